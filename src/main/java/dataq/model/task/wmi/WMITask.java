/*
 * Runs a WMIC query against a remote Windows host and returns or saves its CSV output or error
 * text. prepareForSchedule only checks that the local OS is Windows and logs the command line with
 * the password masked. The execute methods build the same command as an argument array and run it
 * through OSExecutor, capturing stdout and stderr into one buffer.
 */
package dataq.model.task.wmi;

import bsh.StringUtil;

import dataq.core.OSExecutor;
import dataq.model.task.Task;
import dataq.model.task.ssh2.SSH2Task;
import dataq.util.OSUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WMITask extends Task {
	private static Logger logger = LogManager.getLogger(SSH2Task.class);
	private String ip;
	private int port;
	private String user;
	private String password;
	private String wmicCommand;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCommand() {
		return wmicCommand;
	}

	public void setCommand(String wmicCommand) {
		this.wmicCommand = wmicCommand;
	}

	@Override
	public boolean prepareForSchedule() {
		if (OSUtil.isWindowsOS()) {
			// keep the password out of the log
			String logCommand = createWMICommand();
			// The replace must match the exact quoted form createWMICommand emits, or the password
			// would appear in the log.
			if (getUser() != null && getPassword() != null) {
				logCommand = logCommand.replace("/PASSWORD:\"" + getPassword() + "\"", "/PASSWORD:\"******\"");
			}
			logger.info("WMIC命令:[" + logCommand + "][" + getName()+"]");
		} else {
			logger.error("WMITask[" + this + "]只能够在Windows平台运行");
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Builds the single-line form used for logging, adding the password only when a user is set.
	 * Example: ip h, user u, password p and command "os get caption" give wmic /node:"h" /USER:"u"
	 * /PASSWORD:"p" os get caption /format:csv.
	 */
	private String createWMICommand() {
		StringBuffer sb = new StringBuffer();
		sb.append("wmic /node:\"" + getIp() + "\" ");
		if (getUser() != null) {
			sb.append("/USER:\"" + getUser() + "\" ");
			if (getPassword() != null) {
				sb.append("/PASSWORD:\"" + getPassword() + "\" ");
			}
		}
		sb.append(getCommand());
		sb.append(" /format:csv");
		return sb.toString();
	}

	/**
	 * Each switch is a separate argument, so values reach wmic as given. The command is split on
	 * spaces, so a quoted token containing spaces becomes several arguments.
	 */
	private String[] createWMIArguments() {
		List<String> args = new ArrayList<>();
		args.add("wmic");
		args.add("/node:" + quoteValue(getIp()));
		if (getUser() != null) {
			args.add("/USER:" + quoteValue(getUser()));
			if (getPassword() != null) {
				args.add("/PASSWORD:" + quoteValue(getPassword()));
			}
		}
		if (getCommand() != null) {
			for (String part : StringUtil.split(getCommand(), " ")) {
				args.add(part);
			}
		}
		args.add("/format:csv");
		return args.toArray(new String[0]);
	}

	private static String quoteValue(String value) {
		// String.valueOf turns null into the text "null". A double quote anywhere is rejected
		// because it would end the quoted value early.
		String text = String.valueOf(value);
		if (text.indexOf('"') >= 0) {
			throw new IllegalArgumentException("WMIC参数不能包含双引号");
		}
		return "\"" + text + "\"";
	}

	@Override
	public Object doExecute1() throws Exception {
		String[] command = createWMIArguments();
		StringWriter writer = new StringWriter();
		// Stdout and stderr share one writer, so the returned or thrown text mixes both streams.
		boolean ret=OSExecutor.fromCommands(command).setWriter(writer).setErrWriter(writer).execute();
		writer.close();
		if(ret){
			return writer.getBuffer().toString();
		}else{
			throw new RuntimeException(writer.getBuffer().toString());
		}
	}

	/**
	 * Unlike doExecute1, a failed run is saved to the store as exception text rather than thrown.
	 */
	@Override
	public void doExecute() throws Exception {
		String[] command = createWMIArguments();
		StringWriter writer = new StringWriter();
		boolean ret=OSExecutor.fromCommands(command).setWriter(writer).setErrWriter(writer).execute();
		writer.close();
		if(ret){
			getStore().saveString(writer.getBuffer().toString());
		}else{
			getStore().saveException(writer.getBuffer().toString());
		}
	}

}
