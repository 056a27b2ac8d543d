/*
 * Abstract base for one monitored endpoint. It holds connection settings (address, port,
 * credentials, protocol, charset), environment variables, tag info, an optional maintenance window
 * and the tasks accepted for it. Subclasses decide through canRunTask which tasks addTask keeps,
 * and they supply createRuntimeTask. HostFactory fills these fields from XML, while HostManager
 * and HostGroup store instances and look them up by name.
 */
package dataq.model.host;

import dataq.core.DataqBaseObject;
import dataq.core.TagInfo;
import dataq.model.task.GroupTaskDataHandler;
import dataq.model.task.ITaskDataHandler;
import dataq.model.task.Task;
import dataq.util.TimeRangeList;

import java.nio.charset.Charset;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Host extends DataqBaseObject {
	public static int DEFAULT_DQAGENT_PORT = 6666; 
	public static int DEFAULT_SSH2_PORT = 22;
	public static int DEFAULT_TELNET_PORT = 23;
	public static int DEFAULT_FTP_PORT = 21;
	private List<Task> tasklist = new ArrayList<Task>();
    private String ip;
    private int port;
    private String user;
    private String password;
    private String protocol;
    private String contextDir;
    private TimeRangeList maint_times;
    /**
     * The LinkedHashMap keeps environment entries in the order added. Adding a name a second time
     * overwrites its value but keeps its first position.
     */
    private Map<String, String> envMap = new LinkedHashMap<String, String>();
    private String pluginName;
    /**
     * Stays at the JVM default charset unless HostFactory finds a "charset" attribute.
     */
    private Charset charset = Charset.defaultCharset();
    private TagInfo tagInfo = new TagInfo();
    private GroupTaskDataHandler groupDataHandler = new GroupTaskDataHandler();
    private String dataDir;

	public Host() {
	}
	
	public void addDataHandler(ITaskDataHandler dataHandler) {
		groupDataHandler.addHandler(dataHandler);
	}
	
	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * A task the subclass rejects in canRunTask is dropped without notice, so getTasks can hold
	 * fewer tasks than were passed to addTasks.
	 */
	public void addTask(Task task) {
		if(canRunTask(task))
			tasklist.add(task);
	}
	
	public void addTasks(List<Task> tasks) {
		for(Task task : tasks)
			addTask(task);
	}

	
	/**
	 * Returns the live list, not a copy, so changes a caller makes show up in this host.
	 */
	public List<Task> getTasks() {
		return tasklist;
	}
	
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}
	
	public void setMaintenanceTimes(TimeRangeList maint_times) {
		this.maint_times = maint_times;
	}

	public TagInfo getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}

	/**
	 * With no window set, the host is never in maintenance. Otherwise the current local wall-clock
	 * time is checked, so two calls can give different answers.
	 */
	public boolean isInMaintenance() {
		if(maint_times == null)
			return false;
		return maint_times.contains(LocalTime.now());
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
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
		this.port = agentport;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getContextDir() {
		return contextDir;
	}

	public void setContextDir(String contextDir) {
		this.contextDir = contextDir;
	}

	protected abstract Task createRuntimeTask(Task task) throws Exception;

	public List<Task> createRuntimeTasks() {
		return null;
	}
	public Map<String, String> getEnvMap() {
		return envMap;
	}
	
	public abstract boolean canRunTask(Task task);
	
	/**
	 * A null ip is concatenated as text, so a host named "db1" with no ip gives "db1_null".
	 */
	public String getNameAndIp() {
		return getName()+"_"+getIp();
	}

	public void addEnv(String env, String value) {
		envMap.put(env, value);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("name=" + getName());
		sb.append(" ip=" + getIp());
		sb.append(" protocol=" + getProtocol());
		// Port stays 0 unless the factory read a positive value, so an unset port is left out of
		// the text.
		if(getPort()>0)
			sb.append(" port=" + getPort());
		if(pluginName == null)
			sb.append(" plugin=none");
		else
			sb.append(" plugin=" + pluginName);
		return sb.toString();
	}

}
