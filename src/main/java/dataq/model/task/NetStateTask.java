/*
 * Runs a wrapped task that yields text, one record per line, and in alarm-only mode keeps only
 * lines whose local port equals localPort and whose foreign host is not on the white list.
 * doExecute captures the wrapped task's output in a BufferTaskStore and saves through this task's
 * store; doExecute1 takes the wrapped result directly and returns it. Lines are parsed with this
 * task's schema, which supplies the local_address and foreign_address fields.
 */
package dataq.model.task;

import dataq.core.data.schema.Record;
import dataq.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class NetStateTask extends Task{
	private Task ssh2Task;

	private Set<String> whiteList =new HashSet<>();
	private String localPort;
	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	public Set<String> getWhiteList() {
		return whiteList;
	}

	public static String parseHost(String hostAndPort) {
		String s = hostAndPort.trim();//去除首尾空白
		String port = s.substring(s.lastIndexOf('.')+1);
		port = port.substring(port.lastIndexOf(':')+1);
		// Text with no '.' or ':' before a port, such as a header word, is all host.
		int end = s.lastIndexOf(port)-1;
		return end < 0 ? s : s.substring(0,end);
	}

	public static String parsePort(String hostAndPort) {
		String s = hostAndPort.trim();//去除首尾空白
		s = s.substring(s.lastIndexOf('.')+1);
		s = s.substring(s.lastIndexOf(':')+1);
		return s;
	}

	@Override
	public boolean prepareForSchedule() {
		return ssh2Task.prepareForSchedule();
	}



	/**
	 * Each matching line is kept with a trailing newline; an empty result means nothing to report.
	 */
	public String judgeBlackList(String taskResult) {
		StringBuffer sb = new StringBuffer();
		for(String line : StringUtil.split(taskResult,"\n")) {
			Record rec = this.getSchema().parseRecord(line);
			String foreignAddr =rec.getString("foreign_address");
			String localAddr = rec.getString("local_address");
			String localPort = parsePort(localAddr);
			String foreignHost = parseHost(foreignAddr);
			// If localPort is unset, equalsIgnoreCase gets null and no line matches.
			if(localPort.equalsIgnoreCase(this.localPort) && !this.whiteList.contains(foreignHost)) {
				sb.append(line).append("\n");
			}
		}
		return sb.toString();
	}

	@Override
	public void doExecute() {
		// The buffer store captures output in memory and stays set on the wrapped task after this
		// call.
		BufferTaskStore store =new BufferTaskStore(ssh2Task);
		ssh2Task.setStore(store);
		ssh2Task.execute();
		if(!store.isSuccess()) {
			// Failure text from the wrapped task is forwarded as this task's exception.
			this.getStore().saveException(store.toString());
			return;
		}

		String result =store.toString();
		// In alarm mode nothing is saved when no line qualifies.
		if(this.isAlarmOnly()) {
			String blackList = judgeBlackList(result);
			if(!StringUtil.isEmpty(blackList)) {
				this.getStore().saveString(blackList);
			}
		}else {
			this.getStore().saveString(result);
		}
	}

	@Override
	public Object doExecute1() throws Exception{
		// The wrapped task must return a String here.
		String result = (String)ssh2Task.doExecute1();
		if(this.isAlarmOnly()) {
			String blackList = judgeBlackList(result);
			if(!StringUtil.isEmpty(blackList)) {
				return blackList;
			}else {
				return null;
			}
		}else {
			return result;
		}
	}

	public NetStateTask addWhiteHost(String host) {
		this.whiteList.add(host);
		return this;
	}
	public Task getScriptTask() {
		return ssh2Task;
	}

	public NetStateTask setSsh2Task(Task ssh2Task) {
		this.ssh2Task = ssh2Task;
		return this;
	}
}
