/*
 * Reads input one line at a time and feeds each line to the extractors registered on the source.
 * execute first calls etlStart on every extractor, then calls nextLine until it returns null,
 * passing each line to the extractors whose filter accepts it, and finally calls etlEnd on every
 * extractor. Subclasses supply nextLine; the reader and file variants number lines from 1 and
 * close their reader when input runs out.
 */
package dataq.core.etl;

import dataq.core.etl.extractor.Extractor;
import dataq.util.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class EtlSource {
	
	/**
	 * Shared source that never yields a line, so running it only fires the start and end
	 * callbacks.
	 */
	public static EtlSource emptySource = new EmptyEtlSource();
	
	private List<Extractor> extractors = new ArrayList<Extractor>();
	
	private static Logger logger = LogManager.getLogger(FileEtlSource.class);
	
	/**
	 * 다음 데이터를 반환한다
	 * @return
	 */
	public abstract Line nextLine();

	public List<Extractor> getExtractors() {
		return extractors;
	}

	/**
	 * Returns this so additions can be chained; extractors receive each callback in the order they
	 * were added.
	 */
	public EtlSource addExtractor(Extractor ex) {
		extractors.add(ex);
		return this;
	}
	
	/**
	 * Same loop as execute, but each line's data goes to standard output instead of to the
	 * extractors, which still get their start and end calls.
	 */
	public void print() {
		etlStart();
		for(;;) {
			Line line = nextLine();
			if( line == null ) break;
			System.out.println(line.getData());
		}
		etlEnd();
	}
	
	public void execute() {
		etlStart();
		for(;;) {
			Line line = nextLine();
			if( line == null ) break;
			etlRun(line);
		}
		etlEnd();
	}

	private void etlStart() {
		for(EtlListener listener : extractors ) {
			listener.etlStart();
		}
	}

	private void etlRun(Line line) {
		for( Extractor ex : extractors ) {
			// A line the extractor's filter rejects does not reach that extractor.
			if( ex.getFilter() != null && !ex.getFilter().doFilter(line) ) {
				continue;
			}
			ex.etlRun(line);
		}
	}

	private void etlEnd() {
		for( EtlListener listener : extractors ) {
			listener.etlEnd();
		}
	}
	
	
	public static EtlSource fromReader(Reader reader) {
		RederEtlSource source = new RederEtlSource();
		source.reader = new BufferedReader(reader);
		return source;
	}

	public static FileEtlSource fromFile(File file) {
		return fromFile(file, null);
	}

	/**
	 * A null charset uses the platform default. The modification time is read once here, so every
	 * line from this file carries the same timestamp. A missing file or a failure while opening,
	 * such as an unknown charset name, becomes a RuntimeException.
	 */
	public static FileEtlSource fromFile(File file, String charset) {
		FileEtlSource source = new FileEtlSource();
		if (!file.exists()) {
			throw new RuntimeException("文件不存在[" + file.getAbsolutePath() + "]");
		}
		try {
			if (charset != null) {
				source.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			} else {
				source.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			}
			source.file = file;
			source.lastModified = file.lastModified();
			return source;
		} catch (Exception e) {
			throw new RuntimeException("打开文件错误[" + file.getAbsolutePath() + "]");
		}
	}
	
	
	private static class EmptyEtlSource extends EtlSource {
		
		@Override
		public Line nextLine() {
			return null;
		}
		
	}
	
	
	/**
	 * Reader 기반의 데이터원천
	 * <br><br>
	 * - Extractor 를 이용하여 데이터원천의 내용을 확장하여 연속적인 데이터 처리를 용이하게 할 수 있다 
	 * <br><br>
	 * @see dataq.core.etl.EtlSource
	 * @see dataq.core.etl.Line
	 */
	public static class RederEtlSource extends EtlSource {
		private BufferedReader reader;
		private int lineno = 0;
		
		/**
		 * Close errors are swallowed.
		 */
		private void close() {
			try {
				if( reader != null ) {
					reader.close();
				}
			} catch (Exception e) {}
		}
		
		@Override
		public Line nextLine() {
			try {
				// Counted before reading, so the first line is 1.
				lineno++;
				String s = reader.readLine();
				if (s == null) {
					close();
					return null;
				} else {
					Line line = new Line(s, DateTime.now());
					line.setLineno(lineno);
					return line;
				}
			} catch (Exception e) {
				// A read error is logged and ends the input, as if the reader were exhausted.
				logger.error("错误信息:" + e.getLocalizedMessage() + "[" + lineno + "][忽略]");
				return null;
			}
		}
	}
	
	
	/**
	 * 파일기반의 데이터원천
	 * <br><br>
	 * - Extractor 를 이용하여 데이터원천의 내용을 확장하여 연속적인 데이터 처리를 용이하게 할 수 있다 
	 * <br><br>
	 * @see dataq.core.etl.EtlSource
	 * @see dataq.core.etl.Line
	 */
	public static class FileEtlSource extends EtlSource {
		private File file;
		private BufferedReader reader;
		private int lineno = 0;
		long lastModified;
		
		private String getFileName() {
			return file.getAbsolutePath();
		}
		
		private FileEtlSource() {
		}
		
		private void close() {
			try {
				if( reader != null ) {
					reader.close();
				}
			} catch( Exception ee ) {
				// Unlike the reader source, a close failure is not ignored here.
				throw new RuntimeException("关闭文件错误[" + file.getAbsolutePath() + "]");
			}
		}
		
		@Override
		public Line nextLine()  {
			try {
				lineno++;
				String s = reader.readLine();
				if (s == null) {
					close();
					return null;
				} else {
					Line line = new Line(s, DateTime.fromMiliSeconds(lastModified));
					line.setFileName(file.getAbsolutePath());
					line.setLineno(lineno);
					return line;
				}
			} catch (Exception e) {
				logger.error("错误信息:" + e.getLocalizedMessage() + "[" + lineno + "][" + getFileName() + "][忽略]");
				close();
				return null;
			}
		}
	}

}
