/*
 * Rewrites a file's bytes into a marked form and back again. Encoding puts a fixed prefix in front
 * of the content stored back to front. Decoding drops the prefix and reverses the rest.
 * isAlreadyEncrypted is the shared test that stops either direction from running twice.
 */
package dataq.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

// Marks content with a fixed prefix and stores the remaining bytes in reverse order.
public class AESHelper {
	final static private String MAGIC_STRING = "MIIEowIBAAKCAQEAo6lPDZiVOPbDIXjzsAADLDH3g46PU39bIIsez473+qyKHWlg";
	private Path path;
	public AESHelper(File file){
		this.path = file.toPath();
	}
	public AESHelper(Path path){
		this.path = path;
	}

	public void encodeFile() throws Exception{
		// The encoded output is never shorter than the file, so writing over it with CREATE alone
		// leaves no old bytes behind.
		Files.write(this.path, AESEncode(Files.readAllBytes(this.path)), StandardOpenOption.CREATE);
	}
	public void decodeFile() throws Exception{
		byte[] bytes = AESDecode(Files.readAllBytes(this.path));
		// Decoded bytes are shorter than the file, and CREATE alone does not truncate. Deleting
		// the file first keeps the old tail from surviving.
		Files.delete(this.path);
		Files.write(this.path,bytes , StandardOpenOption.CREATE);
	}
	public File decodeToTemp(){
		try {
		byte[] bytes = Files.readAllBytes(this.path);
		// A file without the prefix gives null, and so does any read or write failure below.
		if(!isAlreadyEncrypted(bytes)) {
			return null;
		}
		byte[] decodedBytes = AESDecode(bytes);
		File tempFile = File.createTempFile("dataq-tmp-","."+"xml");
		Files.write(tempFile.toPath(),decodedBytes , StandardOpenOption.CREATE);
		return tempFile;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean isEncrypted() {
		try {
			byte[] content = Files.readAllBytes(path);
			return isAlreadyEncrypted(content);
		}catch(Exception e) {
			return false;
		}
	}
	private boolean isAlreadyEncrypted(byte[] content) {
		// Content must be strictly longer than the prefix. Encoding empty content yields exactly
		// the prefix, and that result counts as unmarked here.
		if(content.length <= MAGIC_STRING.length()) {
			return false;
		}
		for(int i=0;i < MAGIC_STRING.length();i++) {
			// Each prefix char is compared by its low byte.
			if(content[i] != (byte) MAGIC_STRING.charAt(i)) {
				return false;
			}
		}
		return true;
	}
	private byte[] AESEncode(byte content[]) {
		if(isAlreadyEncrypted(content)) { 
			return content;
		}
		int magicLength = MAGIC_STRING.length();
		byte[] finalBytes = new byte[content.length + magicLength];
		for(int j=0;j < finalBytes.length;j++) {
			if( j < magicLength) {
				finalBytes[j] = (byte) MAGIC_STRING.charAt(j);
			}else {
				// Fills from the end of content backward. With content "abc" and prefix length m,
				// j = m takes 'c', then 'b', then 'a'.
				finalBytes[j] = content[content.length + magicLength - j -1];	
			}
		}
		return finalBytes;
	}
	private byte[] AESDecode(byte content[]) throws Exception {
		if(!isAlreadyEncrypted(content)) { 
			return content;
		}
		byte[] finalBytes = new byte[content.length - MAGIC_STRING.length()];
		for(int i=0;i < finalBytes.length;i++) {
			// Reads backward from the last byte and stops just before the prefix, so prefix +
			// "cba" gives "abc" and undoes the encoding.
			finalBytes[i] = content[content.length - i - 1];
		}
		return finalBytes;
	}
}
