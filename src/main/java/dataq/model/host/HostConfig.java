/*
 * Turns a parsed XML config root into Task lists or host XML nodes. The attributes of a <hosts>
 * group are merged into each child <host>. Each such host gets the group-level task definitions
 * plus its own. Top-level <host> elements use only their own tasks.
 */
package dataq.model.host;

import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.factory.TaskFactory;

import java.util.ArrayList;
import java.util.List;

public class HostConfig {
	private XmlObject xmlRoot;
	private HostConfig() {
	}
	public static HostConfig fromFile(String strFile){
		HostConfig hostConfig = new HostConfig();
		hostConfig.xmlRoot = XmlObject.fromFile(strFile);
		return hostConfig;
	}
	
	public static HostConfig fromXmlObject(XmlObject xoRoot){
		HostConfig hostConfig = new HostConfig();
		hostConfig.xmlRoot = xoRoot;
		return hostConfig;
	}
	
	public List<Task> createTasks() {
		List<Task> tasks = new ArrayList<Task>();
		// Group-level task definitions are found once per group and reused for every host inside
		// it, followed by that host's own tasks.
		for(XmlObject xmlHosts : xmlRoot.children("hosts")) {
			List<XmlObject> xoTasks = TaskFactory.findValidateTaskObjects(xmlHosts);
			for(XmlObject xoHost : xmlHosts.children("host")) {
				xoHost.mergeAttributes(xmlHosts);
				tasks.addAll(TaskFactory.createHostTasks(xoHost, xoTasks));
				tasks.addAll(createOneHostTasks(xoHost));
			}
		}
		for(XmlObject xoHost : xmlRoot.children("host")) 
			tasks.addAll(createOneHostTasks(xoHost));
		
		return tasks;
	}

	private List<Task> createOneHostTasks(XmlObject xoHost) {
		List<XmlObject> xoTasks = TaskFactory.findValidateTaskObjects(xoHost);
		return TaskFactory.createHostTasks(xoHost, xoTasks);
	}
	
	/**
	 * Returns the same node objects held under xmlRoot: hosts inside groups come first, after the
	 * merge, then the top-level hosts.
	 */
	public List<XmlObject> createHostObjects() {
		List<XmlObject> hostlist = new ArrayList<XmlObject>();
		for(XmlObject xmlHosts : xmlRoot.children("hosts")) {
			for(XmlObject xmlHost : xmlHosts.children("host")) {
				xmlHost.mergeAttributes(xmlHosts);
				hostlist.add(xmlHost);
			}
		}
		for(XmlObject xmlHost : xmlRoot.children("host"))
			hostlist.add(xmlHost);

		return hostlist;
	}
	
}
