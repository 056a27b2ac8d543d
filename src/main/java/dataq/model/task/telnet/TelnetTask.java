/*
 * Runs a shell command or an uploaded script on a remote host over telnet, then hands back its
 * output or a downloaded output file. prepareForSchedule resolves $name tokens from env entries
 * and params in the script content, and uploads the result over FTP into a per-task directory.
 * doExecute and doExecute1 open a TelnetSession, which logs in by waiting for the login label,
 * then the password label, then the prompt. They then run the command line and strip echo and
 * prompt lines from the reply. File transfers use an FtpHelper whose credentials default to the
 * telnet ones.
 */
package dataq.model.task.telnet;

import dataq.core.Param;
import dataq.core.Script;
import dataq.model.task.ScriptTask;
import dataq.model.task.ssh2.IRemoteShell;
import dataq.util.StringUtil;
import dataq.util.TokenResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectBuilder;
import net.sf.expectit.matcher.Matchers;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TelnetTask extends ScriptTask {
	private static Logger logger = LogManager.getLogger(TelnetTask.class);
	private String ip;
	private int port = 23;
	String promptString;//如果用户为root以#号结束;普通用户以$结束;
	int timeout = 30;//秒
	String passwordLabel;//登录提示为Password:
	String loginLabel;//登录提示为login:
	public int getFtpPort() {
		return ftpPort;
	}
	public void setFtpPort(int ftpPort) {
		this.ftpPort = ftpPort;
	}

	int ftpPort = 21;
	public String getFtpPassword() {
		// A null FTP password falls back to the telnet password, so FTP and telnet share one login
		// unless they are set apart.
		if(ftpPassword==null){
			return getPassword();	
		}
		return ftpPassword;
	}
	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	private String ftpPassword;

	public String getFtpUser() {
		// As with the password, a null FTP user falls back to the telnet user.
		if(ftpUser==null){
			return getUser();
		}
		return ftpUser;
	}
	public void setFtpUser(String ftpUser) {
		this.ftpUser = ftpUser;
	}

	private String ftpUser;
	/**
	 * Keeps insertion order; createTokenMap turns each entry into a $name token, and a param of
	 * the same name overrides it.
	 */
	private Map<String, String> envMap = new LinkedHashMap<>();

	public TelnetTask addEnv(String name, String value) {
		envMap.put(name, value);
		return this;
	}

	public String getLoginLabel() {
		if(loginLabel==null){
			return "login:";	
		}
		return loginLabel;
	}

	public void setLoginLabel(String loginLabel) {
		this.loginLabel = loginLabel;
	}

	public String getPasswordLabel() {
		if(passwordLabel==null){
			return "Password:";	
		}
		return passwordLabel;
	}

	public void setPasswordLabel(String passwordLabel) {
		this.passwordLabel = passwordLabel;
	}

	/**
	 * With no explicit prompt, "root" in any letter case waits for "#", and any other user,
	 * including null, waits for "$". The value is matched with contains both after login and after
	 * each command.
	 */
	public String getPromptString() {
		if(promptString!=null){
			return promptString;
		}
		if("root".equalsIgnoreCase(getUser())){
			return "#";
		}else{
			return "$";
		}
	}
	public void setPromptString(String promptString) {
		this.promptString = promptString;
	}
	@Override
	public boolean prepareForSchedule() {
		IRemoteShell session = null;
		try {
			Script script = getScript();
			// Plain commands need no upload; getExecuteName runs them in the login directory.
			if (script.isCommand()) {
				logger.info("远程命令:[" + getExecuteName() + "][" + getName() + "][" + getIp() + "]");
				return Boolean.TRUE;
			}
			session = createRemoteShell();
			session.open();
			// mkdir -p lets this succeed whether or not the directory already exists.
			session.executeCommand("mkdir -p " + getRemoteWorkDir());
			String remoteFile = script.getNameAndSuffix();
			// Tokens are resolved before upload, so the remote file holds final values.
			String runtimeContent = script.resolveContent(createTokenMap());
			session.uploadString(runtimeContent, getRemoteWorkDir() + "/" + remoteFile);
			session.close();
			logger.info("远程脚本:[" + getExecuteName() + "][" + getName() + "][" + getIp() + "]");
		} catch (Exception e) {
			// Any failure marks the task as not schedulable instead of propagating.
			logger.error("创建任务失败[" + getName() + "][" + getIp() + "]", e);
			return Boolean.FALSE;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return Boolean.TRUE;
	}
	
	public Map<String, String> getEnvMap() {
		return envMap;
	}

	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		// Zero or negative ports are ignored, keeping the default 23.
		if (port <= 0) {
			return;
		}
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	private String getRemoteWorkDir() {
		// When splitTwo yields a second part, only that part names the directory; otherwise the
		// whole task name does.
		String[] two = StringUtil.splitTwo(getName(), '.');
		if (two[1] != null) {
			return "dqtasks/" + two[1];
		}
		return "dqtasks/" + getName();
	}

	/**
	 * A command runs in the login directory, a script in its upload directory; the output file is
	 * taken from where it ran.
	 */
	private String getRemoteFile(String fileName) {
		return getScript().isCommand() ? fileName : getRemoteWorkDir() + "/" + fileName;
	}

	public IRemoteShell createRemoteShell() {
		return new TelnetSession(this);
	}
	
	/**
	 * Params are added after env entries, so a shared name resolves to the param's value. Each
	 * param value is cast to String, so a non-string value throws ClassCastException.
	 */
	private Map<String, String> createTokenMap() {
		Map<String, String> tokenMap = new HashMap<>();
		for (String name : envMap.keySet()) {
			tokenMap.put("$" + name, envMap.get(name));
		}
		for (Param param : getParams()) {
			tokenMap.put("$" + param.getName(), (String) param.getValue());
		}
		return tokenMap;
	}
	
	private String getExecuteName() {
		Script script = getScript();
		final String runtimeLine = TokenResolver.resolve(script.getCommandLine(), createTokenMap());
		if (script.isCommand()) {
			return runtimeLine;
		}
		// Scripts run from their upload directory: with work dir dqtasks/job and line "sh run.sh"
		// this gives "cd dqtasks/job;sh run.sh".
		return "cd " + getRemoteWorkDir() + ";" + runtimeLine;
	}
	
	/**
	 * Returns the cleaned command output, or, when an output file is set, a local temp file
	 * holding its FTP download. Errors propagate after the session is closed.
	 */
	@Override
	public Object doExecute1() throws Exception {
		IRemoteShell session = createRemoteShell();
		try {
			session.open();
			String result = session.executeCommand(getExecuteName());
			String downloadFile = getOutputFile();
			if (downloadFile==null) {
				return result;
			}
			// The temp file name starts with the task name, and the caller receives it; nothing
			// here deletes it.
			File tmpFile = Files.createTempFile(getName(), ".txt").toFile();
			session.downloadFile(getRemoteFile(downloadFile), tmpFile.getAbsolutePath());
			return tmpFile;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
	}
	
	/**
	 * Same flow as doExecute1, but results go to the store, and any failure is saved there as an
	 * exception instead of being thrown.
	 */
	@Override
	public void doExecute() throws Exception {
		IRemoteShell session = createRemoteShell();
		
		try {
			session.open();
			String result = session.executeCommand(getExecuteName());
			String downloadFile = getOutputFile();
			if (downloadFile==null) {
				getStore().saveString(result);
			}else {
					File tmpFile = Files.createTempFile(getName(), ".txt").toFile();
					session.downloadFile(getRemoteFile(downloadFile), tmpFile.getAbsolutePath());
					getStore().saveFile(tmpFile, null);
			}
		} catch (Exception e) {
			getStore().saveException(e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	/**
	 * Drops every line containing the command text, which covers its echo but also any output line
	 * that happens to contain it. When the last line contains the prompt, that line is dropped
	 * too, and each kept line ends with "\n". Output of one line or less is returned unchanged.
	 * Example: "ls\nA\nB\n$ " with command ls and prompt $ splits into four lines, nline stays 3,
	 * "ls" is skipped, and the result is "A\nB\n".
	 */
	public String removeUnnecessaryLines(String command, String strResult) {
		StringBuffer buf = new StringBuffer();
		String[] lines = strResult.split("\n");
		if (lines.length <= 1) {
			return strResult;
		}
		int nline = lines.length - 1;
		if (!lines[nline].contains(getPromptString())) {
			nline = lines.length;
		}
		for (int i = 0; i < nline; i++) {
			if (!lines[i].contains(command)) {
				buf.append(lines[i] + "\n");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Same filtering as removeUnnecessaryLines, but the last line is kept even when it holds the
	 * prompt.
	 */
	public String removeUnnecessaryLinesBak(String command, String strResult) {
		StringBuffer buf = new StringBuffer();
		String[] lines = strResult.split("\n");
		if (lines.length <= 1) {
			return strResult;
		}
		for (int i = 0; i < lines.length; i++) {
			if (!lines[i].contains(command)) {
				buf.append(lines[i] + "\n");
			}
		}
		return buf.toString();
	}

	/**
	 * A new FtpHelper is built for each transfer from the FTP settings, on the same IP as the
	 * telnet host.
	 */
	private FtpHelper createFtpHelper() {
		return FtpHelper.create().setIp(getIp()).setPassword(getFtpPassword()).setUser(getFtpUser())
				.setPort(getFtpPort());
	}
	
	/**
	 * Wraps one telnet connection. open must run before executeCommand, because it creates the
	 * Expect instance that commands use. close sets the client to null, so a session serves one
	 * open/close cycle.
	 */
	static class TelnetSession implements IRemoteShell{
		private TelnetTask host;
		private TelnetClient telnetClient = new TelnetClient();//  生成TELNETCLIENT对象
		Expect expect;
		/**
		 * Echo of both sent and received traffic accumulates here for the life of the session.
		 */
		StringBuilder wholeBuffer = new StringBuilder();
		private InputStream in;
		public TelnetSession(TelnetTask host){
			this.host=host;
		}

		public void open() throws Exception {
			// A second open on an already connected session does nothing.
			if (telnetClient.isConnected()) {
				return;
			}
			telnetClient.connect(host.getIp(),host.getPort());//连接主机
			try {
				// Build expect with the task's timeout. Exception
				// on failure.
				this.expect = new ExpectBuilder().withOutput(telnetClient.getOutputStream())
						.withInputs(telnetClient.getInputStream()).withEchoOutput(wholeBuffer)
						.withEchoInput(wholeBuffer).withTimeout(host.getTimeout(), TimeUnit.SECONDS).withExceptionOnFailure()
						.build();
				// Each wait fails with an exception once the task timeout, in seconds, passes
				// without a match.
				expect.expect(Matchers.contains(host.getLoginLabel()));
				// Enter the username
				expect.sendLine(host.getUser());
				expect.expect(Matchers.contains(host.getPasswordLabel()));
				expect.sendLine(host.getPassword());
				expect.expect(Matchers.contains(host.getPromptString()));
			} catch (Exception e) {
				// On any login failure the connection is dropped before the exception is rethrown.
				this.expect.close();
				if (telnetClient.isConnected()) {
					telnetClient.disconnect();
				}
				throw e;
			}
		}

		@Override
		public void close() {
			// Errors during close are swallowed, so cleanup in finally blocks does not throw from
			// here.
			try{
				expect.close();
				if (telnetClient.isConnected()) {
					telnetClient.disconnect();
				}
				telnetClient = null;
			}catch(Exception e){
			}
		}

		@Override
		public String executeCommand(String cmd) throws Exception {
			String ret = sendCommand(cmd);
			return host.removeUnnecessaryLines(cmd,ret);
		}
		private String sendCommand(String command) throws Exception {
			try {
				expect.sendLine(command);
				// The text received up to the prompt match is returned, and executeCommand then
				// trims it with removeUnnecessaryLines.
				return expect.expect(Matchers.contains(host.getPromptString())).getInput();
			} catch (Exception e) {
				// A failed command closes the connection, so the session cannot run further
				// commands.
				this.expect.close();
				telnetClient.disconnect();
				throw e;
			}

		}
		
		@Override
		public void uploadString(String fileContent, String remoteFile) throws Exception {
			// Uploads go over FTP, not through the telnet stream.
			host.createFtpHelper().uploadString(fileContent, remoteFile);
		}

		@Override
		public void downloadFile(String remoteFileName, String localFileName) throws Exception {
			FtpHelper ftpHost= host.createFtpHelper();
			ftpHost.downloadFile(remoteFileName, localFileName);
		}

		/**
		 * Reads one char at a time, and only when a char equals the pattern's last char does it
		 * check whether the buffer ends with the pattern. If "Login incorrect" is seen at such a
		 * point instead, it throws. Returns null when no input stream is set.
		 */
		public String readUntil(String pattern) throws Exception {
			char lastChar = pattern.charAt(pattern.length() - 1);
			StringBuffer sb = new StringBuffer();
			if (in != null) {
				char ch = (char) in.read();
				while (true) {
					sb.append(ch);
					if (ch == lastChar) {
						if (sb.toString().endsWith(pattern)) {
							return sb.toString();
						} else if (sb.toString().contains("Login incorrect")) {
							throw new RuntimeException("\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						}
					}
					ch = (char) in.read();
				}
			}
			return null;
		}
		@Override
		public void uploadTextFile(String localFileName, String remoteFileName) throws Exception {
			FtpHelper ftpHelper = host.createFtpHelper();
			ftpHelper.uploadTextFile(localFileName, remoteFileName);
		}
		@Override
		public void uploadBinaryFile(String localFileName, String remoteFileName) throws Exception {
			FtpHelper ftpHelper = host.createFtpHelper();
			ftpHelper.uploadBinaryFile(localFileName, remoteFileName);
		}

	}

}
