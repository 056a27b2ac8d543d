/*
 * Reads a text file line by line as a DataReader of strings: a fromFile factory picks the charset,
 * beforeRead opens a buffered reader and notes the start time, read returns one line per call
 * until null, and afterRead closes the stream. readAll collects every line by iterating the
 * reader.
 */
package dataq.core.textfile;

import dataq.core.data.DataReader;
import dataq.util.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 读系统分隔行数据文件的简单WRAPPER类。
 * */
public class TextFileReader extends DataReader<String> {
	private static Logger logger=LogManager.getLogger(TextFileReader.class);
	private DateTime tm0;
	private int lineno=0;
	private BufferedReader reader;
	private File file;
	private Charset charset;

	public static TextFileReader fromFile(File file) {
		// Unlike the other factories this one does not check that the file exists; beforeRead
		// reports a missing file instead.
		return new TextFileReader(file,Charset.defaultCharset());
	}

	public static TextFileReader fromFile(File file,Charset charset) {
		if(!file.exists()) {
			throw new RuntimeException("文件不存在["+file.getAbsolutePath()+"]");
		}
		// A null charset falls back to the platform default.
		if(charset==null) {
			return new TextFileReader(file,Charset.defaultCharset());
		}

		return new TextFileReader(file,charset);
	}

	public static TextFileReader fromFile(File file,String charsetName) {
		if(!file.exists()) {
			throw new RuntimeException("文件不存在["+file.getAbsolutePath()+"]");
		}
		if(charsetName==null) {
			return new TextFileReader(file,Charset.defaultCharset());
		}

		return new TextFileReader(file,Charset.forName(charsetName));
	}

	private TextFileReader(File file,Charset charset) {
		this.file=file;
		this.charset=charset;

		logger.trace("using charset ["+charset+"] for reading ["+file.getAbsolutePath()+"]");
	}

	public static String readAll(File file) {
		return readAll(file,null);
	}

	/**
	 * Appends a newline after every line, so a two-line file yields each line followed by a
	 * newline even if it lacked a final one or used CRLF; any failure is rethrown unchecked.
	 */
	public static String readAll(File file,String charset) {
		try{
			var sb=new StringBuffer();
			var reader=TextFileReader.fromFile(file,charset);
			for(var s:reader) {
				sb.append(s+"\n");
			}
			return sb.toString();
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public DateTime getLastDateTime() {
		return DateTime.fromMiliSeconds(file.lastModified());
	}

	private String getFileName() {
		return file.getAbsolutePath();
	}

	private long getFileSize() {
		return file.length();
	}

	@Override
	public void beforeRead(){
		try {
			if(!file.exists()) {
				throw new FileNotFoundException("文件不存在["+getFileName()+"]");
			}

			if(this.charset!=null) {
				this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),charset));
			}else {
				this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			}

			tm0=DateTime.now();
		} catch (Exception e) {
			// Closes any reader already opened before rethrowing the failure unchecked.
			try {
				if (this.reader != null)
					this.reader.close();
			} catch (Exception ignore) {
			}
			throw new RuntimeException("打开文件错误[" + getFileName()+"]",e);
		}
	}

	@Override
	public void afterRead(){
		try {
			if (reader != null) {
				reader.close();
				reader=null;
			}
			logger.trace("关闭文件成功[" + getFileName()+"]");

		}catch (Exception e) {
			logger.error("关闭文件错误 [" + getFileName()+"]:"+e.getLocalizedMessage(),e);
		}
	}

	private String toMbytes(long wktotal) {
		// Integer division truncates, so a 1,572,864-byte file shows as 1M and anything under 1
		// MiB as 0M.
		return (wktotal/1024/1024)+"M";
	}

	/**
	 * Returns null at end of file and also after a read error, which is logged with the number of
	 * lines read so far; lineno counts only returned lines.
	 */
	@Override
	public String read() {
		try {
	        String line = reader.readLine();
	        if (line == null) {
				// At end of file, logs the seconds since beforeRead and the size in whole
				// megabytes.
				DateTime tm=DateTime.now();
	        	logger.trace("文件读取完毕["+getFileName()+"]["+toMbytes(getFileSize())+"],耗时"+DateTime.seconds(tm,tm0)+"s");
	        	return null;
	        }
	        lineno++;
			return line;
		}catch(Exception e) {
			logger.error("错误信息:"+e.getLocalizedMessage()+"["+lineno+"][" +getFileName()+ "][忽略]");
			return null;
		}
	}
}
