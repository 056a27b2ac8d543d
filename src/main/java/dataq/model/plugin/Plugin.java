/*
 * Wraps the path of a plugin XML file and reads only its description when loaded. The file is
 * parsed again on each task request, and TaskFactory builds tasks from the task elements it
 * accepts, either bound to one host element or without a host.
 */
package dataq.model.plugin;

import dataq.core.DataqBaseObject;
import dataq.core.xml.XmlObject;
import dataq.model.task.Task;
import dataq.model.task.factory.TaskFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Plugin extends DataqBaseObject{
	private String pluginFile;
	private Plugin(String pluginFile) {
		this.pluginFile = pluginFile;
	}
	
	public static Plugin fromXML(String pluginFile) {
		try {
			Plugin plugin = new Plugin(pluginFile);
			File f = new File(pluginFile);
			if (!f.exists()) {
				throw new RuntimeException("插件文件不存在");
			}
			XmlObject xmlPlugin = XmlObject.fromFile(pluginFile);
			plugin.setDescription(xmlPlugin.getString("description"));
			return plugin;
		}catch(Exception e) {
			// Every failure is rethrown as one format error carrying the path, including the
			// missing-file exception thrown just above.
			throw new RuntimeException("插件["+pluginFile+"]格式错误", e);
		}
	}
	
	public List<Task> createHostTasks(XmlObject xoHost){
		XmlObject xmlPlugin = XmlObject.fromFile(this.getPluginFile());
		return TaskFactory.createHostTasks(xoHost, TaskFactory.findValidateTaskObjects(xmlPlugin));
	}
	
	public List<Task> createTasks(){
		File f = new File(this.getPluginFile());
		// A missing file gives an empty list here, while createHostTasks has no such check.
		if (!f.exists()){
			return new ArrayList<Task>(0);
		}
		XmlObject xmlPlugin = XmlObject.fromFile(this.getPluginFile());
		return TaskFactory.createTasks(TaskFactory.findValidateTaskObjects(xmlPlugin));
	}

	public String getPluginFile() {
		return pluginFile;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nplugin ="+this.getName());
		return sb.toString();
	}
	
	
}
