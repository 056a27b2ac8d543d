/*
 * Turns a profile XML element into a MonitorProfile. It registers the declared task factories,
 * builds host-derived and directly declared tasks, then gives every task the profile's tags, a
 * data handler group and default parameters. Profile providers and alarm senders are created by
 * reflection from a class attribute, with each attribute of the element copied onto them as a
 * property.
 */
package dataq.model.profile;

import dataq.Dataq;
import dataq.core.Param;
import dataq.core.TagInfo;
import dataq.core.xml.XmlObject;
import dataq.model.alarm.AlarmSender;
import dataq.model.alarm.AlarmTaskDataHandler;
import dataq.model.alarm.IAlarmSender;
import dataq.model.host.HostConfig;
import dataq.model.task.GroupTaskDataHandler;
import dataq.model.task.Task;
import dataq.model.task.factory.TaskFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileUtil {

	public static IProfileProvider createProfileFactory(XmlObject xmlFactory) {
		try {
			if (xmlFactory == null) {
				throw new RuntimeException("参数不能够为空!");
			}
			String className = xmlFactory.getString("class");
			// The class needs an accessible no-argument constructor and must extend
			// AbstractProfileProvider; every attribute, class included, is set as a property.
			AbstractProfileProvider factory = (AbstractProfileProvider)Class.forName(className).newInstance();
			for (String k: xmlFactory.keySet()) {
				factory.setProperty(k, xmlFactory.getString(k));
			}
			return factory;
		}catch(Exception e) {
			// Any failure, the null check included, becomes one exception that keeps only the
			// cause's class name and message, not the cause itself.
			throw new RuntimeException("创建profilefactory失败["+(xmlFactory==null?null:xmlFactory.toXML())+"]出现错误:err="+e.getClass().getName()+",msg="+e.getLocalizedMessage());
		}
	}
	
	public static GroupTaskDataHandler createDataHandler(XmlObject xmlProfile) {
		AlarmTaskDataHandler alarmHandler = new AlarmTaskDataHandler();
		for (XmlObject xoSender: xmlProfile.children("alarm-sender")) {
			alarmHandler.addSender(createAlarmSender(xoSender));
		}
		// With no alarm-sender children, alarms go to the console sender. The alarm handler always
		// comes first, ahead of the data-handler entries in document order.
		if (!alarmHandler.hasSenders()) {
			alarmHandler.addSender(IAlarmSender.CONSOLE_SENDER);
		}
		GroupTaskDataHandler gh = new GroupTaskDataHandler();
		gh.addHandler(alarmHandler);
		for (XmlObject xoHandler: xmlProfile.children("data-handler")) {
			gh.addHandler(TaskFactory.createDataHandler(xoHandler));
		}
		return gh;
	}
	
	public static IAlarmSender createAlarmSender(XmlObject xmlSender) {
		try {
			if (xmlSender == null) {
				return null;
			}
			String className = xmlSender.getString("class");
			AlarmSender sender = (AlarmSender)Class.forName(className).newInstance();
			for (String k: xmlSender.keySet()) {
				sender.setProperty(k, xmlSender.getString(k));
			}
			return sender;
		}catch(Exception e) {
			throw new RuntimeException("创建alarm-sender失败["+xmlSender.toXML()+"]出现错误:err="+e.getClass().getName()+",msg="+e.getLocalizedMessage());
		}
	}
	
	
	private static Map<String,String> createInfluxTags(XmlObject xmlTag){
		if (xmlTag == null) {
			return new HashMap();
		}
		Map<String,String> tagMap = new HashMap();
		for (String k : xmlTag.keySet()) {
			tagMap.put(k, xmlTag.getString(k));
		}
		return tagMap;
	}
	
	public static void registerTaskFactory(XmlObject xmlProfile) {
		for (XmlObject xoFactory: xmlProfile.children("taskfactory")) {
			String taskTag = xoFactory.getString("tag");
			if (taskTag == null) {
				throw new RuntimeException("注册TaskFactory失败,未定义tag属性["+xoFactory+"]");
			}
			String factoryClass = xoFactory.getString("class");
			if (factoryClass == null) {
				throw new RuntimeException("注册TaskFactory失败,未定义class属性["+xoFactory+"]");
			}
			TaskFactory.registerFactory(taskTag, factoryClass);
		}
	}
	
	public static MonitorProfile createProfile(XmlObject xmlProfile) {
		// Factories are registered before any task is created, so tags they serve are known when
		// tasks are built below.
		registerTaskFactory(xmlProfile);
		String pfName = xmlProfile.getString("name");
		if (pfName == null) {
			throw new RuntimeException("监控项目名称不能够为空["+xmlProfile.toXML()+"]!");
		}
		MonitorProfile pf = new MonitorProfile();
		pf.setDescription(xmlProfile.getString("desc"));
		pf.loadProperties(xmlProfile.getFirstChild("properties"));
		//每个监控项目单独创建目录存放数据
		pf.setDataDir(Dataq.getDataDir()+"/"+pfName+"/");
		pf.setWorkDir(Dataq.getTmpDir()+"/profile/"+pfName+"/");
		File workPath = new File(Dataq.getTmpDir()+"/profile/"+pfName+"/");
		workPath.mkdirs();
		pf.setName(pfName);
		
		// The same TagInfo is added to every task below; with no influx-tags element it holds no
		// tags.
		TagInfo tagInfo = new TagInfo();
		tagInfo.addInfluxTags(createInfluxTags(xmlProfile.getFirstChild("influx-tags")));
		
		//创建主机相关的任务
		HostConfig config = HostConfig.fromXmlObject(xmlProfile);
		// Host-derived tasks come before directly declared ones, and a name clash between them
		// makes addTask throw.
		pf.addTasks(config.createTasks());
		
		for (XmlObject xoTask: TaskFactory.findValidateTaskObjects(xmlProfile)) {
			Task task = TaskFactory.createTask(xoTask);
			pf.addTask(task);
		}
		
		// Each task gets its own newly built handler group. Profile param elements are added only
		// where the task lacks a parameter of that name, so task-level values win.
		for (Task task: pf.getTasks()) {
			task.getTagInfo().add(tagInfo);
			task.addDataHandler(createDataHandler(xmlProfile));
			for (XmlObject xmlParam: xmlProfile.children("param")) {
				Param param = Param.fromXml(xmlParam);
				if (!task.hasParam(param.getName())) {
					task.addParam(param);
				}
			}
		}
		
		return pf;
	}
}
