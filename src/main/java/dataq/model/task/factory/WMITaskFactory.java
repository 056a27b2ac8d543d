/*
 * Builds a WMI task from the factory's XML element, copying the command, connection fields and the
 * whole element onto it; a missing or empty command makes creation fail.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.wmi.WMITask;
import dataq.util.StringUtil;

public class WMITaskFactory extends TaskFactory {

	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		WMITask task = new WMITask();
		String wmicCommand = xoTask.getString("command");
		if (wmicCommand == null) {
			wmicCommand = xoTask.getContent();
			if (StringUtil.isEmpty(wmicCommand)) {
				throw new RuntimeException("创建任务["
						+ xoTask.toXML() + "]失败:未指定命令");
			}
		}
		task.setCommand(wmicCommand);
		task.setIp(xoTask.getString("ip"));
		task.setUser(xoTask.getString("user"));
		task.setPassword(xoTask.getString("password"));
		// A missing port reads as -1, and only a positive value is set on the task.
		int port = xoTask.getInt("port", -1);
		if (port > 0)
			task.setPort(port);
		task.setProperties(xoTask);
		return task;
	}
}
