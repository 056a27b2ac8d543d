/*
 * Builds a TimeDiffTask around an agent task that is built from the same element by the SSH2
 * factory or the telnet factory. It adds a threshold defaulting to 10 and a time provider. The
 * provider is the local host unless time-provider names a class to instantiate.
 */
package dataq.model.task.factory;

import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.TimeDiffTask;
import dataq.model.task.ssh2.SSH2Task;
import dataq.model.task.telnet.TelnetTask;
import dataq.util.ITimeProvider;
import dataq.util.TimeProviderUtil;

public class TimeDiffTaskFactory extends TaskFactory{
	@Override
	public Task createObject() {
		TimeDiffTask task = new TimeDiffTask();
		XmlObject xo = this.getXmlObject();
		
		// The agent task reads the remote clock over telnet, or over SSH2 when ssh2 is true.
		boolean ssh2 = xo.getBoolean("ssh2",Boolean.FALSE);
		if(ssh2){ // SSH2Task
			SSH2TaskFactory factory = new SSH2TaskFactory();
			factory.setXmlObject(xo);
			SSH2Task ssh2Task = (SSH2Task)factory.createObject();
			// Nested factories skip createTask, so attributes are applied here; for telnet this
			// repeats the call its createObject already made.
			factory.setAttributes(ssh2Task);
			task.setAgentTask(ssh2Task);
		}else{
			TelnetTaskFactory factory = new TelnetTaskFactory();
			factory.setXmlObject(xo);
			TelnetTask ssh2Task = (TelnetTask)factory.createObject();
			factory.setAttributes(ssh2Task);
			task.setAgentTask(ssh2Task);
		}
		
		try{
			// Reflection failures for the provider class are wrapped in a RuntimeException that
			// keeps the cause.
			task.setThreshold(xo.getInt("threshold", 10));
			
			if(xo.getString("time-provider") == null){
				task.setTimeProvider(TimeProviderUtil.fromLocalHost());
			}else{
				task.setTimeProvider((ITimeProvider)Class.forName(xo.getString("time-provider")).newInstance());
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		
		
		return task;
	}
	

}
