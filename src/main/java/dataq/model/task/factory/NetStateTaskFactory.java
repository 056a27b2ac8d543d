/*
 * Builds a NetStateTask around an inner command task, telnet by default or SSH2 when requested,
 * built from the same XML element. It then requires a non-empty whitelist of hosts and a
 * local_port attribute, throwing a RuntimeException if either is missing.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.NetStateTask;
import dataq.model.task.Task;
import dataq.model.task.ssh2.SSH2Task;
import dataq.model.task.telnet.TelnetTask;
import dataq.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NetStateTaskFactory extends TaskFactory {

	public NetStateTaskFactory() {
		super();
	}

	@Override
	public Task createObject() {
		XmlObject xo = getXmlObject();
		NetStateTask task = new NetStateTask();

		// Defaults to telnet; with ssh2 true an SSH2 task runs the command.
		boolean ssh2=xo.getBoolean("ssh2",Boolean.FALSE);
		if(ssh2) {
			SSH2TaskFactory factory=new SSH2TaskFactory();
			factory.setXmlObject(xo);
			SSH2Task ssh2Task=(SSH2Task)factory.createObject();
			// Applies the common attributes to the inner task built by the helper factory.
			factory.setAttributes(ssh2Task);
			task.setSsh2Task(ssh2Task);
		} else {
			TelnetTaskFactory factory = new TelnetTaskFactory();
			factory.setXmlObject(xo);
			TelnetTask telnetTask = (TelnetTask)factory.createObject();
			factory.setAttributes(telnetTask);

			// The telnet task goes through the same setter as the SSH2 one, so that setter's
			// parameter type accepts both.
			task.setSsh2Task(telnetTask);
		}


		// Whitelist entries are split by StringUtil using the ", " separator.
		for(String host: StringUtil.split(xo.getString("whitelist"),", ")){
			task.addWhiteHost(host);
		}

		if(task.getWhiteList().isEmpty()){
			throw new RuntimeException("未定义白名单");
		}

		String localPort=xo.getString("local_port");
		if(localPort==null) throw new RuntimeException("未定义本机端口属性(local_port)");
		task.setLocalPort(localPort);

		return task;
	}

	/**
	 * 连续的逗号分隔的数字字符串转List<Integer>
	 */
	private List<Integer> getBlackPortsFromCommaSeparatedString(String ports) {
		// Empty input gives an empty list; otherwise each comma-separated part is trimmed and
		// parsed, so "22, 80" gives [22, 80].
		if(StringUtil.isEmpty(ports)) {
			return new ArrayList<>(1);
		}
		String[] portsString=ports.split(",");
		List<Integer> blackPorts=new ArrayList<>();
		for(String p: portsString) {
			try{
				int portValue=Integer.valueOf(p.trim());
				// Ports must lie between 1 and 65535; 70000 throws here, and this exception is not
				// caught by the NumberFormatException handler below.
				if(portValue<=0 || portValue>=65536) {
					throw new RuntimeException("配置文件配置错误: ... > ssh2 > blacklist 所定义的端口应为不超过65535的正整数，当前: "+portValue);
				}
				blackPorts.add(portValue);
			}catch(NumberFormatException ignore) {
				throw new RuntimeException("配置文件配置错误: ... > ssh2 > blacklist 包含非数字类型或连续的逗号分隔符: "+p.trim());
			}
		}
		return blackPorts;
	}

	/**
	 * 连续的逗号分隔的数字字符串转List<Integer>
	 */
	private List<Integer> getBlackPortsFromCommaSeparatedStringA(String ports) {
		// Same parsing as the method above: trimmed comma-separated parts, each required to lie
		// between 1 and 65535.
		if(StringUtil.isEmpty(ports)) {
			return new ArrayList<>(1);
		}
		String[] portsString=ports.split(",");
		List<Integer> blackPorts=new ArrayList<>();
		for(String p: portsString) {
			try{
				int portValue=Integer.valueOf(p.trim());
				if(portValue<=0 || portValue>=65536) {
					throw new RuntimeException("配置文件配置错误: ... > ssh2 > blacklist 所定义的端口应为不超过65535的正整数，当前: "+portValue);
				}
				blackPorts.add(portValue);
			}catch(NumberFormatException ignore) {
				throw new RuntimeException("配置文件配置错误: ... > ssh2 > blacklist 包含非数字类型或连续的逗号分隔符: "+p.trim());
			}
		}
		return blackPorts;
	}
}
