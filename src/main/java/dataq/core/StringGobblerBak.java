/*
 * Runs as the same line-copying thread as StringGobbler, with the writer typed as
 * OutputStreamWriter and an autoCloseWriter flag. The flag decides whether the writer is closed
 * after copying. Without a writer the output falls back to System.out and the flag is forced off.
 * Set the reader, writer and flag through the chained setters before start().
 */
package dataq.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StringGobblerBak extends Thread{
	private OutputStreamWriter writer;
	private InputStreamReader reader;
	/**
	 * Defaults to true, so a writer passed in is closed once its reader reaches end of stream.
	 */
	private boolean autoCloseWriter=Boolean.TRUE;
	
	public boolean isAutoCloseWriter() {
		return autoCloseWriter;
	}
	public StringGobblerBak setAutoCloseWriter(boolean autoCloseWriter) {
		this.autoCloseWriter = autoCloseWriter;
		return this;
	}
	public InputStreamReader getReader() {
		return reader;
	}
	public StringGobblerBak setReader(InputStreamReader reader) {
		this.reader = reader;
		return this;
	}
	private OutputStreamWriter getWriter() {
		return writer;
	}
	public StringGobblerBak setWriter(OutputStreamWriter writer) {
		this.writer = writer;
		return this;
	}
	public static StringGobblerBak create(){
		return new StringGobblerBak();
	}
	private StringGobblerBak(){
		
	}
	@Override
	public void run() {
		if(this.reader==null){
			return;
		}
		if(this.writer==null){
			// Standard output is flushed at the end but never closed.
			this.writer=new OutputStreamWriter(System.out);
			// This overrides any earlier setAutoCloseWriter(true), because the fallback writer
			// wraps System.out.
			this.autoCloseWriter=false;
		}
		 BufferedReader br=null;
         try{
			 br = new BufferedReader(this.reader);
	
			String line;
			while ((line = br.readLine()) != null){
				writer.write(line);
				writer.write("\n");
			}
			// Turn this off when several gobblers write to one writer or to System.out; the writer
			// is then flushed here and left open.
			writer.flush();
			// Close comes after flush; on the exception path below neither happens to the writer.
			if(autoCloseWriter){
				writer.close();
			}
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
