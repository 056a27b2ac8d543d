/*
 * Transfers files and strings to and from an FTP server with Apache Commons Net. Instances are
 * built through create() and chained setters for address, port (21 by default), user and password.
 * Every transfer opens its own connection with createFtpClient, which connects, logs in, switches
 * to passive mode and checks the reply. It then stores or retrieves one file and logs out and
 * disconnects in a finally block. A refused store or retrieve raises a RuntimeException after that
 * cleanup.
 */
package dataq.model.task.telnet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FtpHelper {
	private static Logger logger = LogManager.getLogger(FtpHelper.class);
	private String ip;
	private int port = 21;
	private String user;
	private String password;

	public String getIp() {
		return ip;
	}

	public FtpHelper setIp(String ip) {
		this.ip = ip;
		return this;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Zero or negative values are ignored, so the port stays 21 unless set before.
	 */
	public FtpHelper setPort(int port) {
		if (port <= 0) {
			return this;
		}
		this.port = port;
		return this;
	}

	public String getUser() {
		return user;
	}

	public FtpHelper setUser(String user) {
		this.user = user;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public FtpHelper setPassword(String password) {
		this.password = password;
		return this;
	}

	public static FtpHelper create() {
		return new FtpHelper();
	}

	/**
	 * Private, so instances come only from create().
	 */
	private FtpHelper() {
	}

	/**
	 * ASCII type lets the server convert line endings, while binary type stores bytes unchanged.
	 */
	public void uploadTextFile(String localPath, String remotePath) throws Exception {
		uploadFile(localPath, remotePath, FTP.ASCII_FILE_TYPE);
	}

	public void uploadBinaryFile(String localPath, String remotePath) throws Exception {
		uploadFile(localPath, remotePath, FTP.BINARY_FILE_TYPE);
	}

	/**
	 * The remote name is the local file's base name in the server's current directory: "/tmp/a.sh"
	 * is stored as "a.sh".
	 */
	public void uploadTextFile(String fname) throws Exception {
		uploadFile(fname, new File(fname).getName(), FTP.ASCII_FILE_TYPE);
	}

	public void uploadBinaryFile(String fname) throws Exception {
		uploadFile(fname, new File(fname).getName(), FTP.BINARY_FILE_TYPE);
	}

	/**
	 * Returns its input unchanged.
	 */
	private String toUnixFormat(String s) {
		return s;
	}

	public void uploadString(String fileContent, String remoteFileName) throws Exception {
		FTPClient ftpClient = createFtpClient();
		// Binary type, so the stored bytes are exactly those getBytes produced with the platform
		// default charset.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		ByteArrayInputStream bi = new ByteArrayInputStream(toUnixFormat(fileContent).getBytes());
		try {
			// storeFile returns false rather than throwing when the server refuses the file.
			boolean success = ftpClient.storeFile(remoteFileName, bi);
			bi.close();
			if (!success) {
				throw new RuntimeException(new StringBuilder("上传字符串至远程文件[").append(remoteFileName).append("][").append(ip).append("]失败!").toString());
			}
			logger.info(new StringBuilder("上传字符串至远程文件[").append(remoteFileName).append("][").append(ip).append("]成功!").toString());
		} finally {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
			if (bi == null) {
				return;
			}
			try {
				bi.close();
				bi = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadFile(String fname, String remoteFile, int fileType) throws Exception {
		FTPClient ftpClient = createFtpClient();
		BufferedInputStream bi = null;
		try {
			File localFile = new File(fname);
			ftpClient.setFileType(fileType);
			bi = new BufferedInputStream(new FileInputStream(localFile));
			boolean success = ftpClient.storeFile(remoteFile, bi);
			bi.close();
			if (!success) {
				throw new RuntimeException(new StringBuilder("上传本地文件[").append(localFile).append("]至远程文件[").append(remoteFile).append("][").append(ip).append("]失败").toString());
			}
			logger.info(new StringBuilder("上传本地文件[").append(localFile).append("]至远程文件[").append(remoteFile).append("][").append(ip).append("]成功!").toString());
		} finally {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
			if (bi != null) {
				try {
					bi.close();
					bi = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void downloadFile(String remoteFileName, String localFileName) throws Exception {
		FTPClient ftpClient = createFtpClient();
		BufferedOutputStream bo = null;
		try {
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			bo = new BufferedOutputStream(new FileOutputStream(localFileName));
			// The local file already exists, created or truncated, even when this retrieve fails.
			boolean success = ftpClient.retrieveFile(remoteFileName, bo);
			if (!success) {
				throw new RuntimeException(new StringBuilder("未能成功下载远程文件[").append(remoteFileName).append("][").append(ip).append("]至本地文件[").append(localFileName).append("]").toString());
			}
			logger.info(new StringBuilder("成功下载远程文件[").append(remoteFileName).append("][").append(ip).append("]至本地文件[").append(localFileName).append("]")
					.toString());
		} finally {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
			if (bo != null) {
				try {
					// Flushing before close writes out any bytes still in the buffer.
					bo.flush();
					bo.close();
					bo = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private FTPClient createFtpClient() throws Exception {
		FTPClient ftpClient = new FTPClient();
		ftpClient.connect(getIp(), getPort());
		ftpClient.login(getUser(), getPassword());
		// Only sets a client-side mode and sends no command, so the reply code read next is still
		// the login's.
		ftpClient.enterLocalPassiveMode();
		int reply = ftpClient.getReplyCode();
		// Positive completion means a 2xx reply: 230 after a good login passes, while 530
		// disconnects and throws.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new RuntimeException(new StringBuilder("登录FTP服务器[").append(getIp()).append(":").append(getPort()).append("]失败!").toString());
		}
		// Set after login, so only later commands, such as those carrying file names, use UTF-8.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.setBufferSize(2048);
		// 30000 ms, 30 seconds, for reads on the data connection; the buffer above is 2048 bytes.
		ftpClient.setDataTimeout(30000);
		return ftpClient;
	}

}
