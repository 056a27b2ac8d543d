/*
 * Builds a TelnetTask. The script comes from ScriptTaskFactory.createScript, and the connection
 * settings default to port 23 for telnet and 21 for FTP. The element's env children are added, and
 * the generic properties and common attributes are applied last.
 */
package dataq.model.task.factory;

import dataq.core.Script;
import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.telnet.TelnetTask;

public class TelnetTaskFactory extends TaskFactory{
	private static int DEFAULT_TELNET_PORT = 23;
	private static int DEFAULT_FTP_PORT = 21;
	
	@Override
	public Task createObject() {
		XmlObject xoTask = getXmlObject();
		// Unlike ScriptTaskFactory, a null script is not rejected here.
		Script script = ScriptTaskFactory.createScript(xoTask);
		
		TelnetTask task = new TelnetTask();
		task.setScript(script);
		task.setOutputFile(xoTask.getString("outputfile"));
		task.setIp(xoTask.getString("ip"));
		task.setUser(xoTask.getString("user"));
		task.setPassword(xoTask.getString("password"));
		task.setPort(xoTask.getInt("port",DEFAULT_TELNET_PORT));
		// FTP credentials fall back to the telnet ones, e.g. user="admin" with no ftp_user gives
		// FTP user admin.
		task.setFtpUser(xoTask.getString("ftp_user",xoTask.getString("user")));
		task.setFtpPassword(xoTask.getString("ftp_password",xoTask.getString("password")));
		task.setFtpPort(xoTask.getInt("ftp_port",DEFAULT_FTP_PORT));
		
		task.setProperties(xoTask); //fill data to task
		
		for(XmlObject envXml:xoTask.children("env")){
			task.addEnv(envXml.getString("name"),envXml.getString("value"));
		}
		
		this.setAttributes(task);
		return task;
	}
	

}
