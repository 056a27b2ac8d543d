/*
 * Runs as a thread that copies lines from a reader to a writer, ending each with "\n", so a
 * process output stream can be drained alongside other work. Configure it through the chained
 * setters before start(). With no reader, run does nothing; with no writer, lines go to
 * System.out. The reader is closed afterwards, but the writer is only flushed.
 */
package dataq.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StringGobbler extends Thread{
	private Writer writer;
	private InputStreamReader reader;
	public InputStreamReader getReader() {
		return reader;
	}
	public StringGobbler setReader(InputStreamReader reader) {
		this.reader = reader;
		return this;
	}
	private Writer getWriter() {
		return writer;
	}
	public StringGobbler setWriter(Writer writer) {
		this.writer = writer;
		return this;
	}
	public static StringGobbler create(){
		return new StringGobbler();
	}
	private StringGobbler(){
		
	}
	@Override
	public void run() {
		if(this.reader==null){
			return;
		}
		if(this.writer==null){
			// Defaults to standard output; the writer is flushed at the end, never closed, so
			// System.out stays open.
			this.writer=new OutputStreamWriter(System.out);
		}
		 BufferedReader br=null;
         try{
			 br = new BufferedReader(this.reader);
	
			String line;
			// readLine drops the line terminator, so "\r\n" input comes out as "\n".
			while ((line = br.readLine()) != null){
				writer.write(line);
				writer.write("\n");
			}
			writer.flush();
			br.close();
		}catch(Exception e){
			e.printStackTrace();
			if(br!=null){
				try {
					br.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
