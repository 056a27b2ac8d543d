/*
 * Builds a PingTask from XML: ip is required, timeout defaults to 10, and port is checked only
 * when the attribute is present.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.PingTask;
import dataq.model.task.Task;
import dataq.util.StringUtil;

/**
 * PING任务工厂
 * <i>
 * <task ip="" port="" />
 * </i>
 * 
 */
public class PingTaskFactory extends TaskFactory {

	@Override
	public Task createObject() {
		PingTask task = new PingTask();
		XmlObject xo = getXmlObject();
		task.setTimeout(xo.getInt("timeout", 10));
		String ip = xo.getString("ip");
		if(StringUtil.isEmpty(ip)){
			throw new RuntimeException("未设定主机IP["+xo.toXML());
		}
		task.setIp(ip);
		if(xo.hasAttr("port")){
			// A present but non-positive port, or one that getInt resolves to the default 0, is
			// rejected.
			int port=xo.getInt("port", 0);//0代表不定义port
			if(port<=0){
				throw new RuntimeException("主机端口错误["+xo.toXML());
			}
			task.setPort(port);
		}
		setAttributes(task);
		return task;
	}

}
