/*
 * Builds a Pm2Task that carries an SSH2Task built from the same XML element.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.Pm2Task;
import dataq.model.task.Task;
import dataq.model.task.ssh2.SSH2Task;

/**
 * 创建Pm2Task的工厂类
 *
 * 可用脚本、参数的形式定义Pm2命令及其参数
 *
 */
public class Pm2TaskFactory extends TaskFactory {
	@Override
	public Task createObject() {
		XmlObject xo = getXmlObject();
		Pm2Task task = new Pm2Task();
		// All connection and script settings come from SSH2TaskFactory; this factory adds nothing
		// of its own.
		SSH2TaskFactory factory=new SSH2TaskFactory();
		factory.setXmlObject(xo);
		SSH2Task ssh2Task=(SSH2Task)factory.createObject();
		factory.setAttributes(ssh2Task);
		task.setSsh2Task(ssh2Task);
		return task;
	}
}
