/*
 * Abstracts a remote host connection: open it first, run shell commands and get their output, move
 * files or text either way, then close it.
 */
package dataq.model.task.ssh2;

public interface IRemoteShell {

	public String executeCommand(String cmd) throws Exception;

	public void open() throws Exception;

	public void close();

	public void uploadString(String fileContent, String remoteFile) throws Exception;

	public void downloadFile(String remoteFile, String localFile) throws Exception;

	public void uploadTextFile(String localFile, String remoteFile) throws Exception;

	public void uploadBinaryFile(String localFile, String remoteFile) throws Exception;
}
