/*
 * Keeps the runtime state of one task: its name, a string parameter map, an execution counter,
 * accumulated seconds, the last execution outcome and a list of recent file names. The parameter
 * map can be written to a Java properties file and read back, and getParamMap, setParamValue,
 * saveParams and loadParams all share that one map. Errors while saving or loading are logged and
 * never thrown to the caller.
 */
package dataq.model.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskState {
	/**
	 * Filled by addRecent; clearRecent puts a new empty list in place instead of emptying this
	 * one.
	 */
	List<String> recent_list = new ArrayList();

	static Logger logger = LogManager.getLogger(TaskState.class);
	private String taskName;
	/**
	 * Defaults to 10; in this class it is only stored and returned.
	 */
	private int mru = 10;
	private boolean last_execute_state;
	private int total_executes;
	private int total_seconds;
	private Map<String, String> paramMap = new HashMap();

	public TaskState(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public int getMru() {
		return this.mru;
	}

	public void setMru(int mru) {
		this.mru = mru;
	}

	/**
	 * With an empty map the method returns before opening the file, so a file written by an
	 * earlier save stays as it was. Otherwise every entry is stored with a comment naming the
	 * task.
	 */
	public void saveParams(File paramFile) {
		if (this.paramMap.isEmpty())
			return;
		try {
			Properties props = new Properties();
			for (String key : this.paramMap.keySet()) {
				props.setProperty(key, this.paramMap.get(key));
			}
			try (FileOutputStream out = new FileOutputStream(paramFile)) {
				props.store(out, new StringBuilder().append("parameters for task [").append(this.taskName)
						.append("]").toString());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder().append("保存任务参数失败[").append(paramFile.getName()).append("]").toString(), e);
		}
	}

	/**
	 * Loaded keys are put into the existing map without clearing it, so a loaded value replaces an
	 * entry with the same key and other entries stay. Returns false when the file is absent or
	 * reading fails.
	 */
	public boolean loadParams(File paramFile) {
		if (!paramFile.exists())
			return Boolean.valueOf(false);
		Properties props = new Properties();
		try {
			props.load(new FileInputStream(paramFile));
			for (Object k : props.keySet()) {
				this.paramMap.put((String) k, (String) props.get(k));
			}
			return Boolean.valueOf(true);
		} catch (Exception e) {
			logger.error(new StringBuilder().append("恢复任务参数失败[").append(paramFile.getName()).append("]").toString(), e);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Returns the live map, so changes made through it are what saveParams writes.
	 */
	public Map<String, String> getParamMap() {
		return this.paramMap;
	}

	public void setParamValue(String pname, String pValue) {
		this.paramMap.put(pname, pValue);
	}

	public Object getParamValue(String pname) {
		return this.paramMap.get(pname);
	}

	public boolean getLastExecuteState() {
		return this.last_execute_state;
	}

	public void setLastExecuteState(boolean last_execute_state) {
		this.last_execute_state = last_execute_state;
	}

	public int getTotal_executes() {
		return this.total_executes;
	}

	public void updateTotalEexecutes() {
		this.total_executes += 1;
	}

	public int getTotalSeconds() {
		return this.total_seconds;
	}

	/**
	 * Adds to the running total; a negative argument lowers it.
	 */
	public void updateTotalSeconds(int seconds) {
		this.total_seconds += seconds;
	}

	public void addRecent(String fname) {
		this.recent_list.add(fname);
	}

	public void clearRecent() {
		this.recent_list = new ArrayList();
	}
}
