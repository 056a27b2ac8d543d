/*
 * Runs a task's script or command on a remote host over SSH with JSch, using password login.
 * Before scheduling, a script task creates a remote work directory and uploads its script, with
 * $-tokens filled from environment entries and parameters; a command task skips this step. At
 * execution a fresh session runs the command line, which for scripts is prefixed with a cd into
 * the work directory. The captured standard output, or a downloaded output file when one is
 * configured, becomes the result. Each operation opens its own SSH2Session and closes it in a
 * finally block.
 */
package dataq.model.task.ssh2;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import dataq.core.Param;
import dataq.core.Script;
import dataq.core.ValueObject;
import dataq.model.task.ScriptTask;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.OSUtil;
import dataq.util.StringUtil;
import dataq.util.TokenResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSH2Task extends ScriptTask {
	private static Logger logger = LogManager.getLogger(SSH2Task.class);
	private String ip;
	/**
	 * Zero or negative values passed to setPort leave this at its current value, 22 unless set
	 * before.
	 */
	private int port = 22;
	private String user;
	private String password;
	/**
	 * Insertion order is kept. Each entry becomes a "$name" token when scripts and command lines
	 * are resolved, and a parameter with the same name overrides it.
	 */
	private Map<String, String> envMap = new LinkedHashMap<String, String>();

	/**
	 * Returns this, so several entries can be chained.
	 */
	public SSH2Task addEnv(String name, String value) {
		envMap.put(name, value);
		return this;
	}

	@Override
	public boolean prepareForSchedule() {
		// Declared outside the try so the finally block can close a shell that was opened before a
		// failure.
		IRemoteShell session = null;
		try {
			Script script = getScript();
			// A command is run directly as its resolved line, so nothing has to be uploaded.
			if (script.isCommand()) {
				logger.info(new StringBuilder("远程命令:[").append(getExecuteName()).append("][").append(getName()).append("]").toString());
				return Boolean.TRUE;
			}
			session = createRemoteShell();
			session.open();
			// mkdir -p also succeeds when the directory exists, so scheduling again reuses it; the
			// command's output is ignored.
			session.executeCommand("mkdir -p " + getRemoteWorkDir());
			String remoteFile = script.getNameAndSuffix();
			// Tokens are resolved before upload, so the remote file already holds the final
			// values.
			String runtimeContent = script.resolveContent(createTokenMap());
			session.uploadString(runtimeContent, getRemoteWorkDir() + "/" + remoteFile);
			// close sets the JSch session to null, so the later close in finally does nothing.
			session.close();
			logger.info(new StringBuilder("远程脚本:[").append(getExecuteName()).append("][").append(getName()).append("]").toString());
			return Boolean.TRUE;
		} catch (Exception e) {
			// Any failure, whether connect, mkdir or upload, is logged and reported as false
			// instead of thrown.
			logger.error(new StringBuilder("任务准备失败[").append(this).append("]").toString(), e);
			return Boolean.FALSE;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public Map<String, String> getEnvMap() {
		return envMap;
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

	public int getPort() {
		return port;
	}

	public void setPort(int agentport) {
		if (agentport <= 0) {
			return;
		}
		this.port = agentport;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	// Uses the part after the first '.' of the task name when present
	private String getRemoteWorkDir() {
		String[] two = StringUtil.splitTwo(getName(), '.');
		if (two[1] != null) {
			return "dqtasks/" + two[1];
		}
		// When splitTwo gives no second part, the whole name is used: name "backup" gives
		// "dqtasks/backup".
		return "dqtasks/" + getName();
	}

	public static SSH2Task fromValueObject(ValueObject vo) {
		SSH2Task task = new SSH2Task();
		// Shared task attributes are applied first, then the SSH-specific fields.
		TaskBuilder.setTaskAttributes(task, vo);
		task.setOutputFile(vo.getString("outputFile"));
		ValueObject voScript = (ValueObject) vo.getObject("script");
		if (voScript != null) {
			task.setScript(Script.fromValueObject(voScript));
		}
		task.setIp(vo.getString("ip"));
		// 22 is the fallback when the value object holds no port, and setPort also drops
		// non-positive values.
		task.setPort(vo.getInt("port", 22));
		task.setUser(vo.getString("user"));
		task.setPassword(vo.getString("password"));
		return task;
	}

	@Override
	public ValueObject toValueObject() {
		ValueObject vo = super.toValueObject();
		vo.setString("tasktype", "ssh2");
		vo.setString("ip", ip);
		// The port is written as text and read back by fromValueObject through getInt.
		vo.setString("port", String.valueOf(port));
		vo.setString("user", user);
		vo.setString("password", password);
		return vo;
	}

	// A command runs in the login directory, a script in its upload directory
	private String getRemoteFile(String fileName) {
		// Example: output file "out.txt" for a script task named "job" resolves to
		// "dqtasks/job/out.txt".
		return getScript().isCommand() ? fileName : getRemoteWorkDir() + "/" + fileName;
	}

	/**
	 * Each call returns a new, unopened session, and open must be called before any other method.
	 */
	public IRemoteShell createRemoteShell() {
		return new SSH2Session(this);
	}

	private Map<String, String> createTokenMap() {
		Map<String, String> tokenMap = new HashMap<String, String>();
		for (String name : envMap.keySet()) {
			tokenMap.put("$" + name, envMap.get(name));
		}
		for (Param param : getParams()) {
			// Parameters are put after environment entries, so with env X=1 and param X=2 the
			// token $X maps to 2.
			tokenMap.put("$" + param.getName(), (String) param.getValue());
		}
		return tokenMap;
	}

	private String getExecuteName() {
		Script script = getScript();
		String runtimeLine = TokenResolver.resolve(script.getCommandLine(), createTokenMap());
		if (script.isCommand()) {
			return runtimeLine;
		}
		// Example: script task "job" with line "sh run.sh" gives "cd dqtasks/job;sh run.sh"; with
		// ';' the line runs even if the cd fails.
		return "cd " + getRemoteWorkDir() + ";" + runtimeLine;
	}

	/**
	 * Returns the command's standard output as a String or, when an output file is set, a local
	 * temp file with that remote file's contents; exceptions reach the caller.
	 */
	@Override
	public Object doExecute1() throws Exception {
		IRemoteShell session = createRemoteShell();
		try {
			session.open();
			String result = session.executeCommand(getExecuteName());
			String downloadFile = getOutputFile();
			if (downloadFile == null) {
				return result;
			}
			// The temp file takes the task name as prefix and ".txt" as suffix.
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
	 * Same flow as doExecute1, but results go to the task store and every failure, including
	 * connect errors, is saved with saveException instead of thrown.
	 */
	@Override
	public void doExecute() throws Exception {
		IRemoteShell session = createRemoteShell();
		try {
			session.open();
			String result = session.executeCommand(getExecuteName());
			String downloadFile = getOutputFile();
			if (downloadFile == null) {
				getStore().saveString(result);
			} else {
				File tmpFile = Files.createTempFile(getName(), ".txt").toFile();
				session.downloadFile(getRemoteFile(downloadFile), tmpFile.getAbsolutePath());
				// When a file is downloaded, the command's output text is not stored; the file
				// takes its place.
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
	 * JSch-based IRemoteShell with one Session per open. Address, port, user and password are read
	 * from host at open time, so setter changes apply from the next open on.
	 */
	static class SSH2Session implements IRemoteShell {
		private Session session;
		private SSH2Task host;

		public SSH2Session(SSH2Task host) {
			this.host = host;
		}

		public void open() throws Exception {
			JSch jsch = new JSch();
			// Uses the local user's ~/.ssh/known_hosts, which is registered only when it exists as
			// a regular file.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			session = jsch.getSession(host.getUser(), host.getIp(), host.getPort());
			session.setPassword(host.getPassword());
			// 5 * 60 * 1000 = 300000 ms, five minutes.
			session.setTimeout(5 * 60 * 1000);
			session.connect();
		}

		public void uploadString(String fileContent, String remoteFile) throws Exception {
			// Each transfer opens its own SFTP channel on the shared session and disconnects it
			// when done.
			ChannelSftp chanelSftp = (ChannelSftp) session.openChannel("sftp");
			chanelSftp.connect();
			try (OutputStream out = chanelSftp.put(remoteFile)) {
				// getBytes uses the platform default charset.
				out.write(fileContent.getBytes());
			} finally {
				chanelSftp.disconnect();
			}
		}

		/**
		 * Text and binary uploads share uploadFile: SFTP copies bytes as they are, with no
		 * line-ending conversion.
		 */
		public void uploadTextFile(String localFile, String remoteFile) throws Exception {
			uploadFile(localFile, remoteFile);
		}

		public void uploadBinaryFile(String localFile, String remoteFile) throws Exception {
			uploadFile(localFile, remoteFile);
		}

		public void uploadFile(String localFile, String remoteFile) throws Exception {
			ChannelSftp chanelSftp = (ChannelSftp) session.openChannel("sftp");
			chanelSftp.connect();
			int c = -1;
			// put opens the remote file for writing, and closing bo completes the write before the
			// channel is disconnected.
			BufferedOutputStream bo = new BufferedOutputStream(chanelSftp.put(remoteFile));
			BufferedInputStream bi = new BufferedInputStream(new FileInputStream(new File(localFile)));
			// Copies one byte at a time; the buffered streams keep each call off the underlying
			// stream.
			while (true) {
				c = bi.read();
				if (c < 0)
					break;
				bo.write(c);
			}
			bo.close();
			bi.close();
			chanelSftp.disconnect();
		}

		public void downloadFile(String remoteFile, String localFile) throws Exception {
			ChannelSftp chanelSftp = (ChannelSftp) session.openChannel("sftp");
			chanelSftp.connect();
			int c = -1;
			// The local file is created or truncated before the remote read starts.
			BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(new File(localFile)));
			BufferedInputStream bi = new BufferedInputStream(chanelSftp.get(remoteFile));
			while (true) {
				c = bi.read();
				if (c < 0)
					break;
				bo.write(c);
			}
			bo.close();
			bi.close();
			chanelSftp.disconnect();
		}

		private String toString(InputStream in) throws Exception {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String buf = null;
			StringBuffer sb = new StringBuffer();
			while ((buf = reader.readLine()) != null) {
				// Every line, including a last line without a terminator, gets OSUtil.NEWLINE, so
				// "a\nb" comes back as "a", NEWLINE, "b", NEWLINE.
				sb.append(buf + OSUtil.NEWLINE);
			}
			reader.close();
			return sb.toString();
		}

		public String executeCommand(String cmd) throws Exception {
			ChannelExec channelExec = (ChannelExec) session.openChannel("exec");
			channelExec.setCommand(cmd);
			// No input is given to the command, and the result is built only from the stream read
			// below, which carries standard output.
			channelExec.setInputStream(null);
			channelExec.setErrStream(null);
			// The stream is taken before connect, or output and end of a quick command can be
			// missed and the read never ends.
			InputStream in = channelExec.getInputStream();
			channelExec.connect();
			// Reading continues until the remote side ends the stream, so this call waits for the
			// command to finish.
			return toString(in);
		}

		/**
		 * A second call does nothing because session is null by then; errors are printed, not
		 * thrown.
		 */
		public void close() {
			try {
				if (session != null) {
					session.disconnect();
					session = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
