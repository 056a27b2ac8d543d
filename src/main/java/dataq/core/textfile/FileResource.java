/*
 * Holds a file name and offers size and last-line lookups on it through RandomAccessFile, opening
 * and closing the file on each call.
 */
package dataq.core.textfile;

import dataq.util.StringUtil;

import java.io.File;
import java.io.RandomAccessFile;

abstract public class FileResource {

	String filename;
	File file;

	long filelen;

	public FileResource() {
	}

	public FileResource(String filename) {
		this.filename=filename;
		file=new File(this.filename);
	}

	public String getFileName() {
		return filename;
	}

	public boolean fileExists() {
		return file.exists();
	}

	public long fileSize() {
		try {
			// Caches the length once it is nonzero, so later growth is not seen; a zero length is
			// measured again on each call.
			if(filelen>0) {
				return filelen;
			}

			var raf=new RandomAccessFile(filename,"r");
			filelen=raf.length();
			raf.close();
			return filelen;
		}catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getLastLine(){
		try {
			var raf=new RandomAccessFile(filename,"r");
	        long len = raf.length();
	        String lastLine="";
	        if (len != 0L) {
	            long pos = len - 1;
	            // Scans backward from the byte before the final one, so a trailing newline is
	            // skipped; when a newline is found the line after it is read, and an empty line
	            // moves the scan further back.
	            while (pos > 0) {
	                pos--;
	                raf.seek(pos);
	                if (raf.readByte() == '\n') {
	                    lastLine = raf.readLine();
	                    if(StringUtil.isEmpty(lastLine)) {
		                    pos--;
		                    raf.seek(pos);
		                    continue;
	                    }
	                    break;
	                }
	            }
	            // No newline before the last line: it is the file's first line.
	            if(StringUtil.isEmpty(lastLine)) {
	                raf.seek(0);
	                lastLine = raf.readLine();
	            }
	        }
	        raf.close();
	        return lastLine;
		}catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
