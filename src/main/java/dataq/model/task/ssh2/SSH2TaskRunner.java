/*
 * Deploys and runs an SSH2Task's script under a fixed remote directory, "dqtasks/" plus the full
 * task name. beforeExecute must run first: it creates the directory and uploads the script.
 * execute then runs the command line after a cd into that directory and stores the output text or
 * a downloaded output file in the task's store. Both token maps are empty, so no environment or
 * parameter values are supplied when resolving.
 */
package dataq.model.task.ssh2;

import dataq.core.Script;
import dataq.model.task.TaskData;
import dataq.util.Debug;
import dataq.util.TokenResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSH2TaskRunner {
	static Logger logger = LogManager.getLogger(SSH2TaskRunner.class);
	private String contextDir;
	private SSH2Task task;

	public SSH2TaskRunner(SSH2Task task) {
		super();
		this.task = task;
		// Unlike SSH2Task, the whole name is used with its dots: "a.b" gives "dqtasks/a.b".
		this.contextDir = "dqtasks/" + task.getName();
	}

	public void beforeExecute() {
		IRemoteShell session = null;
		try {
			session = task.createRemoteShell();
			session.open();
			deployTask(session);
			session.close();
		} catch (Exception e) {
			// Deployment failures are handed to TaskData instead of being thrown to the caller.
			TaskData.fromException(task, e).process();
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	private String getExecuteName() {
		Script script = task.getScript();
		String runtimeLine = TokenResolver.resolve(script.getCommandLine(), createTokenMap());
		// The cd prefix is added for commands too, so every line runs inside the context
		// directory.
		return "cd " + getContextDir() + ";" + runtimeLine;
	}

	public String getContextDir() {
		return contextDir;
	}

	public void execute() throws Exception {
		Debug.println("uuu");
		IRemoteShell session = task.createRemoteShell();
		try {
			session.open();
			String result = session.executeCommand(getExecuteName());
			String downloadFile = task.getOutputFile();
			if (downloadFile == null) {
				task.getStore().saveString(result);
			} else {
				File tmpFile = Files.createTempFile(task.getName(), ".txt").toFile();
				session.downloadFile(getContextDir() + "/" + downloadFile, tmpFile.getAbsolutePath());
				task.getStore().saveFile(tmpFile, null);
			}
		} catch (Exception e) {
			// Failures, including connect errors, are stored in the task store instead of thrown.
			task.getStore().saveException(e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	private static Map<String, String> createTokenMap() {
		Map<String, String> tokenMap = new HashMap<String, String>();
		return tokenMap;
	}

	private void deployTask(IRemoteShell session) throws Exception {
		Script script = task.getScript();
		String taskContextDir = getContextDir();
		session.executeCommand("mkdir -p " + taskContextDir);
		String remoteFile = script.getNameAndSuffix();
		String runtimeContent = TokenResolver.resolve(script.getContent(), createTokenMap());
		session.uploadString(runtimeContent, taskContextDir + "/" + remoteFile);
		logger.info(String.format("为主机%s部署任务[%s]成功", task.getIp(), task.getName()));
	}
}
