/*
 * Writes text to one file through a lazily opened BufferedWriter that stays open until close: the
 * first write or append opens it, write truncating the file and append keeping its content, and
 * later calls reuse that stream whichever method they use. createConsumer wraps this as a
 * DataConsumer that writes each item's toString plus a newline and closes the file after
 * processing.
 */
package dataq.core.textfile;

import dataq.core.data.DataConsumer;
import dataq.util.OSUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextFileWriter {
	private static Logger logger=LogManager.getLogger(TextFileWriter.class);

	private File file;
	private Charset cs;
	private BufferedWriter writer;

	public static TextFileWriter fromFile(File file,  Charset charset) {
		return new TextFileWriter(file,charset);
	}

	public static TextFileWriter fromFile(File file, String charset) {
		// Charset.forName throws for an unknown name, before the file is touched.
		return new TextFileWriter(file,Charset.forName(charset));
	}

	public static TextFileWriter fromFile(File file) {
		return new TextFileWriter(file,Charset.defaultCharset());
	}

	/**
	 * Temp-file factories use File.createTempFile, so the file already exists, empty, under a
	 * generated name; a null dir means the system temp directory.
	 */
	public static TextFileWriter fromTemp(String preffix) {
		return fromTemp(preffix,".txt",null);
	}

	public static TextFileWriter fromTemp(String preffix,String suffix) {
		return fromTemp(preffix,suffix,null);
	}

	public static TextFileWriter fromTemp(String preffix,String suffix,File dir) {
		try {
			return new TextFileWriter(File.createTempFile(preffix, suffix,dir));
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	private TextFileWriter(File file) {
		this(file,Charset.defaultCharset());
	}

	private TextFileWriter(File file,Charset cs) {
		this.file=file;
		this.cs=cs;
		logger.trace("using charset ["+cs.name()+"] for writing ["+file.getAbsolutePath()+"]");
	}

	public File getFile() {
		return file;
	}

	public void beforeWrite(){
	}

	public void afterWrite(){
		close();
	}

	public <T> DataConsumer<T> createConsumer(){
		return new TempConsumer<T>();
	}

	/**
	 * Inner class bound to its writer, so every consumer created from one TextFileWriter writes to
	 * the same file.
	 */
	class TempConsumer<T> extends DataConsumer<T> {

		@Override
		public void beforeProcess() {
			TextFileWriter.this.beforeWrite();
		}

		@Override
		public void process(T t) {
			TextFileWriter.this.write(t.toString()+OSUtil.NEWLINE);
		}

		@Override
		public void afterProcess() {
			TextFileWriter.this.afterWrite();
		}

		@Override
		public String getProgress() {
			return null;
		}

	}

	private BufferedWriter getWriter() {
		return getWriter(false);
	}

	private BufferedWriter getWriter(boolean bAppend) {
		// Once open, the writer is reused, so bAppend only matters on the first call after opening
		// or closing.
		if(writer!=null) 	return writer;

		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,bAppend), cs));
			return writer;
		}catch (Exception e) {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception ignore) {
			}

			throw new RuntimeException("打开文件错误[" + file.getAbsolutePath()+"]",e);
		}
	}

	public void flush() {
		try {
			// Only an open writer is flushed; opening one here would truncate the file.
			if (writer != null)
				writer.flush();
		}catch (Exception e) {
		}
	}

	public void close() {
		try {
			if (writer != null) {
				writer.flush();
				writer.close();
				writer=null;
			}

			logger.trace("关闭文件成功[" + getFile().getAbsolutePath()+"]!");
		}catch (Exception e) {
			// Unlike flush, which ignores errors, a failed flush or close here is rethrown
			// unchecked.
			throw new RuntimeException("关闭文件错误[" + getFile().getAbsolutePath()+ "] ", e);
		}
	}

	public void append(String strData) {
		// Null data is ignored without opening the file.
		if(strData==null) {
			return;
		}

		try {
			getWriter(true).write(strData);
		} catch (Exception e) {
			throw new RuntimeException("写文件错误[" + getFile().getAbsolutePath()+"]", e);
		}
	}

	public void write(String strData) {
		if(strData==null) {
			return;
		}

		try {
			getWriter().write(strData);
		} catch (Exception e) {
			throw new RuntimeException("写文件错误[" + getFile().getAbsolutePath()+"]", e);
		}
	}
}
