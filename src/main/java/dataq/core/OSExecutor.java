/*
 * Runs an external command through ProcessBuilder and copies its standard output and error to two
 * writers on separate StringGobbler threads. fromCommands is the only way to create one;
 * setWorkDir and addEnv then configure the shared builder before executeWithExitCode starts the
 * process. Console streams are decoded as GBK on Windows and UTF8 elsewhere.
 */
package dataq.core;

import dataq.util.ExceptionUtil;
import dataq.util.OSUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSExecutor {
	private static final String CONSOLE_ENCODING = 
			(OSUtil.isWindowsOS()?"GBK":"UTF8");
	private static Logger logger = LogManager.getLogger(OSExecutor.class);
	private Writer outWriter = new OutputStreamWriter(System.out);
	/**
	 * Both default writers wrap System.out, so error text lands in the same stream as normal
	 * output unless setErrWriter is called.
	 */
	private Writer errWriter = new OutputStreamWriter(System.out);
	private File workDir;
	private String[] commands;
	private ProcessBuilder builder = new ProcessBuilder();
	public OSExecutor setWriter(Writer writer){
		this.outWriter = writer;
		return this;
	}
	public OSExecutor setErrWriter(Writer writer){
		this.errWriter = writer;
		return this;
	}
	public OSExecutor setWorkDir(File dir){
		this.workDir = dir;
		builder.directory(dir);
		return this;
	}
	private OSExecutor(){}
	/**
	 * Adds to the environment the builder copied from this process, so inherited variables stay
	 * unless overwritten.
	 */
	public OSExecutor addEnv(String name,String value){
		builder.environment().put(name, value);
		return this;
	}
	private String getCommandLine(){
		StringBuffer sb = new StringBuffer();
		for(String s : commands ){
			sb.append(s).append(" ");
		}
		return sb.toString();
	}
	private Process createProcess() throws Exception{
		return builder.start();
	}
	/**
	 * Used only for the log line; with no directory set the process inherits the current one,
	 * logged as ".".
	 */
	private File getWorkDir(){
		if( workDir!=null )
			return workDir;
		return new File(".");
	}
	/**
	 * The array goes to the builder as separate arguments, with no shell parsing.
	 */
	public static OSExecutor fromCommands(String[] commands){
		OSExecutor osExecutor = new OSExecutor();
		osExecutor.commands = commands;
		osExecutor.builder.command(commands);
		return osExecutor;
	}
	/**
	 * Returns the process exit code, or 1 when starting or waiting fails, in which case the stack
	 * trace is written to errWriter.
	 */
	public int executeWithExitCode(){
		Process p = null;
		try {
			logger.info("["+getCommandLine()+"]["+
					getWorkDir().getAbsolutePath()+"]");
			p = createProcess();
			// Both streams are drained at the same time; reading them one after the other could
			// leave the child blocked once a pipe buffer fills.
			StringGobbler outGobbler = StringGobbler.create()
				.setReader(new InputStreamReader(p.getInputStream(), CONSOLE_ENCODING))
				.setWriter(outWriter);
			outGobbler.start();
			
			StringGobbler errorGobbler = StringGobbler.create()
				.setReader(new InputStreamReader(p.getErrorStream(), CONSOLE_ENCODING))
				.setWriter(errWriter);
			errorGobbler.start();
			
			// After exit, waits for both gobblers, so all of stdout and stderr is written before the
			// writers are flushed.
			int exitVal = p.waitFor();
			outGobbler.join();
			errorGobbler.join();
			return exitVal;
		} catch (Exception e) {
			try {
				errWriter.write( ExceptionUtil.statckStaceToString(e) );
			} catch (Exception e1) {
			}
		}
		finally {
			// Both writers are flushed, not closed, after every run: the defaults write to
			// System.out, and a writer passed in stays its caller's to close.
			try {
				outWriter.flush();
				errWriter.flush();
			} catch (Exception e) {
			}
		}
		return 1;
	}
	public boolean execute(){
		int retCode = executeWithExitCode();
		if( retCode==0 )
			return true;
		return false;
	}
}
