/*
 * Builds an SSH2Task from XML: the script comes from ScriptTaskFactory, connection fields come
 * from attributes with the port defaulting to 22, and each env child adds one environment
 * variable.
 */
package dataq.model.task.factory;

import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.ssh2.SSH2Task;

public class SSH2TaskFactory extends TaskFactory {
	private static int DEFAULT_SSH2_PORT=22;
	public SSH2TaskFactory() {
		super();
	}

	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		// The script is resolved by ScriptTaskFactory from the same element.
		Script script = ScriptTaskFactory.createScript(xoTask);
		SSH2Task task = new SSH2Task();
		task.setScript(script);
		task.setOutputFile(xoTask.getString("outputfile"));
		task.setIp(xoTask.getString("ip"));
		task.setUser(xoTask.getString("user"));
		task.setPassword(xoTask.getString("password"));
		int port=xoTask.getInt("port", DEFAULT_SSH2_PORT);
		task.setPort(port);
		task.setProperties(xoTask);
		// Each env child supplies one name/value pair, added in document order.
		for(XmlObject envXml:xoTask.children("env")) {
			task.addEnv(envXml.getString("name"), envXml.getString("value"));
		}
		setAttributes(task);
		return task;
	}

}
