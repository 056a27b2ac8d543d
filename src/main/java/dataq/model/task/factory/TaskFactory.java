/*
 * Keeps a static registry from task element tags and short type names to factory class names, and
 * turns XML task elements into configured Task objects. createTask resolves the tag, where a
 * generic "task" tag uses its type attribute and defaults to script. It then instantiates the
 * registered factory by reflection and lets it build the task. Properties, common attributes, data
 * handlers and a schedule are applied afterwards. findValidateTaskObjects walks nested group
 * elements to collect task elements, and createTasks and createHostTasks build lists from them
 * while rejecting duplicate task names. setAttributes holds the settings every task type shares.
 */
package dataq.model.task.factory;

import dataq.Dataq;
import dataq.core.Param;
import dataq.core.data.schema.Schema;
import dataq.core.xml.XmlObject;
import dataq.core.xml.XmlObjectFactory;
import dataq.model.alarm.BshAlarmTrigger;
import dataq.model.alarm.IAlarmTrigger;
import dataq.model.task.BshDataHandler;
import dataq.model.task.ITaskDataHandler;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;
import dataq.model.task.TaskDataHandler;
import dataq.model.task.schedule.Schedule;
import dataq.util.KV;
import dataq.util.KVList;
import dataq.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TaskFactory extends XmlObjectFactory<Task>{

	/**
	 * Shared static registry of key to factory class name, held as a String. It is filled by the
	 * static block and by registerFactory.
	 */
	private static KVList factorylist = new KVList();
	
	public static final String TAG_TASK = "task";
	
	public static final String TAG_TASKS = "tasks";
	
	public static final String TAG_SCRIPT_TASK = "scripttask";
	
	public static final String TAG_TASKFLOW_TASK = "taskflow";
	
	public static final String TAG_ANT_TASK = "anttask";
	
	public static final String TAG_SQL_TASK = "sqltask";
	
	public static final String TAG_SSH2_TASK = "ssh2";
	
	public static final String TAG_TELNET_TASK = "telnet";
	
	public static final String TAG_MACRO_TASK = "macrotask";
	
	public static final String TAG_WMI_TASK = "wmitask";
	
	public static final String TAG_ANSIBLE_TASK = "ansible";
	
	public static final String TAG_BSH_TASK = "bshtask";
	
	public static final String TAG_JAVA_TASK = "javatask";
	
	public static final String TAG_PM2_TASK = "pm2task";
	
	public static final String TAG_PING_TASK = "ping";
	
	//以下是任务类型的短名称
	
	public static final String ANT_TASK = "ant";
	
	public static final String SCRIPT_TASK = "script";
	
	public static final String SQL_TASK = "sql";
	public static final String JDBC_TASK = "jdbc";
	
	public static final String SSH2_TASK = "ssh2";
	
	public static final String TELNET_TASK = "telnet";
	
	public static final String ANSIBLE_TASK = "ansible";
	
	public static final String WMI_TASK = "wmi";
	
	public static final String BSH_TASK = "beanshell";
	
	public static final String JAVA_TASK = "java";
	
	public static final String PM2_TASK = "pm2";
	
	public static final String PING_TASK = "ping";
	//-------------------------------------
	
	//------- 配置 ----------------
	static{
		// Element tags and the short names used in a type attribute point at the same factory
		// classes; ssh2, telnet, ansible and ping are the same string in both groups.
		factorylist.addObject(TAG_SCRIPT_TASK,"dataq.model.task.factory.ScriptTaskFactory");
		factorylist.addObject(TAG_ANT_TASK,"dataq.model.task.factory.AntTaskFactory");
		factorylist.addObject(TAG_TASKFLOW_TASK,"dataq.model.task.factory.TaskFlowFactory");
		factorylist.addObject(TAG_MACRO_TASK,"dataq.model.task.factory.MacroTaskFactory");
		factorylist.addObject(TAG_SQL_TASK,"dataq.model.task.factory.SqlTaskFactory");
		factorylist.addObject(TAG_SSH2_TASK,"dataq.model.task.factory.SSH2TaskFactory");
		factorylist.addObject(TAG_TELNET_TASK,"dataq.model.task.factory.TelnetTaskFactory");
		factorylist.addObject(TAG_ANSIBLE_TASK,"dataq.model.task.factory.AnsibleTaskFactory");
		factorylist.addObject(TAG_WMI_TASK,"dataq.model.task.factory.WMITaskFactory");
		factorylist.addObject(TAG_BSH_TASK,"dataq.model.task.factory.BshTaskFactory");
		factorylist.addObject(TAG_JAVA_TASK,"dataq.model.task.factory.JavaTaskFactory");
		factorylist.addObject(TAG_PM2_TASK,"dataq.model.task.factory.Pm2TaskFactory");
		factorylist.addObject(TAG_PING_TASK,"dataq.model.task.factory.PingTaskFactory");
		
		factorylist.addObject(ANT_TASK,"dataq.model.task.factory.AntTaskFactory");
		factorylist.addObject(SCRIPT_TASK,"dataq.model.task.factory.ScriptTaskFactory");
		factorylist.addObject(SQL_TASK,"dataq.model.task.factory.SqlTaskFactory");
		factorylist.addObject(JDBC_TASK,"dataq.model.task.factory.SqlTaskFactory");
		factorylist.addObject(SSH2_TASK,"dataq.model.task.factory.SSH2TaskFactory");
		factorylist.addObject(TELNET_TASK,"dataq.model.task.factory.TelnetTaskFactory");
		factorylist.addObject(ANSIBLE_TASK,"dataq.model.task.factory.AnsibleTaskFactory");
		factorylist.addObject(WMI_TASK,"dataq.model.task.factory.WMITaskFactory");
		factorylist.addObject(BSH_TASK,"dataq.model.task.factory.BshTaskFactory");
		factorylist.addObject(JAVA_TASK,"dataq.model.task.factory.JavaTaskFactory");
		factorylist.addObject(PM2_TASK,"dataq.model.task.factory.Pm2TaskFactory");
		factorylist.addObject(PING_TASK,"dataq.model.task.factory.PingTaskFactory");
	}
	
	/**
	 * An element marked comment="true" is never a task. Otherwise it is valid only when its
	 * resolved tag has a registered factory; a generic task tag without a type resolves to script.
	 */
	public static boolean isValidateTaskObject(XmlObject xoTask){
		if(xoTask.getBoolean("comment", Boolean.FALSE)){
			return Boolean.FALSE;
		}
		String tag = xoTask.getTag();
		if(tag.equalsIgnoreCase(TaskFactory.TAG_TASK)){
			tag = xoTask.getString("type",SCRIPT_TASK);
		}
		
		if(factorylist.getKV(tag) != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 动态注册
	 * @param tagName
	 * @param factoryClass
	 * @return
	 */
	public static boolean registerFactory(String tagName,String factoryClass){
		// Registering the same class again under a tag is accepted, and a different class under a
		// taken tag throws. The factory is instantiated once, before it is added, to check that it
		// can be built and cast to TaskFactory.
		String strClass = (String) factorylist.getObject(tagName);
		if(strClass != null && !strClass.equals(factoryClass)){
			throw new RuntimeException("注册TaskFactory失败,任务类型["+tagName+"]已经注册!");
		}
		
		try{
			@SuppressWarnings("unused")
			TaskFactory factory = (TaskFactory)Class.forName(factoryClass).newInstance();
			factorylist.addObject(tagName, factoryClass);
			return true;
		}catch(Exception e){
			throw new RuntimeException("注册TaskFactory失败["+factoryClass+"]",e);
		}
	}

	/**
	 * Each task element is copied with its children and with the task's attributes merged first,
	 * then the host's, so one task definition can be built for many hosts.
	 */
	public static List<Task> createHostTasks(XmlObject xoHost,List<XmlObject> xoTasks){
		Map<String,Task> taskMap = new LinkedHashMap<String,Task>();
		for(XmlObject xoTask:xoTasks){
			
			XmlObject xoTaskNew = new XmlObject(xoTask.getTag());
			for(XmlObject xoChild:xoTask.children()){ //拷贝子元素
				xoTaskNew.addElement(xoChild);
			}
			xoTaskNew.mergeAttributes(xoTask);
			xoTaskNew.mergeAttributes(xoHost);
			
			Task task = TaskFactory.createTask(xoTaskNew);
			// The alarm definition keeps the unprefixed task name. The task itself is then renamed
			// host.task, for example host "db1" and task "cpu" give "db1.cpu".
			task.getAlarmDef().setHostName(xoHost.getString("name"));
			task.getAlarmDef().setHostIp(xoHost.getString("ip"));
			task.getAlarmDef().setTaskName(task.getName());
			task.setName(xoHost.getString("name")+"."+xoTask.getString("name")); 
			
			// influx_tags on the host lists host attribute names, and each tag's value is read
			// from the host attribute of that name.
			for(String tagName:StringUtil.split(xoHost.getString("influx_tags"), ",")) {
				task.getTagInfo().addInfluxTag(tagName,xoHost.getString(tagName));
			}
			if(xoHost.getString("name") != null) {
				task.getTagInfo().addInfluxTag("host_name",xoHost.getString("name"));
			}
			
			// Duplicates are detected on the prefixed name, and the LinkedHashMap keeps the tasks
			// in input order.
			if(taskMap.put(task.getName(), task) != null){
				throw new RuntimeException("任务 ["+xoTask.toString()+"]重复定义!");
			}
		}
		return new ArrayList<Task>(taskMap.values());
	}
	
	
	/**
	 * Recursive walk. Children of a tasks group get the group's attributes merged into them.
	 * monitor-tasks children are flattened as they are. alarm-tasks children are all marked
	 * alarmonly. Any other element is skipped.
	 */
	public static List<XmlObject> findValidateTaskObjects(XmlObject xmlRoot){
		List<XmlObject> xolist = new ArrayList<XmlObject>();
		for(XmlObject xoTask:xmlRoot.children()){
			if(isValidateTaskObject(xoTask)){
				xolist.add(xoTask);
			}else if(xoTask.tagEquals(TAG_TASKS)){
				List<XmlObject> subTaskObjects = findValidateTaskObjects(xoTask);
				for(XmlObject xo:subTaskObjects){
					xo.mergeAttributes(xoTask);
				}
				xolist.addAll(subTaskObjects);
			}else if(xoTask.tagEquals("monitor-tasks")){
				xolist.addAll(findValidateTaskObjects(xoTask));
			}else if(xoTask.tagEquals("alarm-tasks")){
				List<XmlObject> subTaskObjects = findValidateTaskObjects(xoTask);
				for(XmlObject xo:subTaskObjects){
					xo.setString("alarmonly", Boolean.TRUE); //alarm-tasks下的任务全部设置为ALARMONLY
				}
				xolist.addAll(subTaskObjects);
			}
		}
		return xolist;
	}
	
	/**
	 * 创建多个任务
	 * @param xmlTasks
	 * @return
	 */
	public static List<Task> createTasks(List<XmlObject> xmlTasks){
		// Builds each element in order and throws as soon as two tasks share a name; the first
		// task of that name has already been built by then.
		Map<String,Task> taskMap = new LinkedHashMap<String,Task>();
		for(XmlObject xoTask:xmlTasks){
			Task task = TaskFactory.createTask(xoTask);
			if(taskMap.put(task.getName(), task) != null){
				throw new RuntimeException("任务 ["+xoTask.toString()+"]重复定义!");
			}
		}
		return new ArrayList<Task>(taskMap.values());
	}
	
	/**
	 * A positive interval gives an interval schedule using begin_time and maint_times. A missing
	 * or zero interval gives a one-time schedule.
	 */
	private static Schedule createScheduleOnly(XmlObject xmlTask){
		int interval = xmlTask.getInt("interval",0);
		if(interval > 0){
			String beginAt = xmlTask.getString("begin_time");
			String mainTimes = xmlTask.getString("maint_times");
			return Schedule.fromInterval(beginAt, interval,mainTimes);
		}
		return Schedule.fromOnetime();
	}
	
	/**
	 * 创建单个任务
	 * @param xo
	 * @return
	 */
	public static Task createTask(XmlObject xo){
		// Every failure, including an unknown type, is rethrown with the element's XML and the
		// original cause.
		try{
			String tag = xo.getTag();
			if(tag.equalsIgnoreCase(TaskFactory.TAG_TASK)){
				tag = xo.getString("type",SCRIPT_TASK);
			}
			KV kv = factorylist.getKV(tag);
			if(kv == null){
				throw new RuntimeException("未知Task类型["+tag+"]");
			}
			String factoryClass = (String)kv.getValue();
			// A new factory instance is made per task because each one holds the XML element it is
			// building from.
			TaskFactory factory = (TaskFactory)Class.forName(factoryClass).newInstance();
			factory.setXmlObject(xo);
			Task task = factory.createObject();
			// setAttributes runs again after setProperties, so the attributes it sets win over
			// generic properties. Most factories already called it inside createObject, so the
			// data handlers are added here, once.
			task.setProperties(xo);
			factory.setAttributes(task);
			for(XmlObject xoHandler: xo.children("data-handler")){
				task.addDataHandler(TaskFactory.createDataHandler(xoHandler));
			}
			
			// A macro task keeps its own schedule, which queues its due children.
			if(!(task instanceof MacroTask)){
				task.setSchedule(createScheduleOnly(xo));
			}
			return task;
		}catch(Exception e){
			throw new RuntimeException("创建任务["+xo.toXML()+"]失败",e);
		}
	}
	
	/**
	 * With a src attribute, a BeanShell handler is built on that file under the script directory,
	 * and the file must exist. Otherwise the class attribute is instantiated and every attribute,
	 * class included, is passed on as a property. Errors are rethrown with only the exception
	 * class name and message, not the cause.
	 */
	public static ITaskDataHandler createDataHandler(XmlObject xmlHandler){
		if(xmlHandler == null){
			return null;
		}
		
		try{
			String strFile = xmlHandler.getString("src");
			if(strFile != null){
				File srcFile = new File(Dataq.getScriptDir()+strFile);
				if(!srcFile.exists()){
					throw new RuntimeException("创建data-handler失败,BeanShell文件["+ srcFile.getAbsolutePath() +"]不存在 !");
				}
				BshDataHandler handler = new BshDataHandler();
				handler.setConfig(xmlHandler);
				handler.setScriptFile(Dataq.getScriptDir()+strFile);
				
				return handler;
			}else{
				String className = xmlHandler.getString("class");
				TaskDataHandler handler = (TaskDataHandler)Class.forName(className).newInstance();
				for(String k:xmlHandler.keySet()){
					handler.setProperty(k, xmlHandler.get(k));
				}
				return handler;
			}
			
		}catch(Exception e){
			throw new RuntimeException("创建data-handler失败["+xmlHandler.toXML()+"]出现错误:err="+e.getClass().getName()+",msg="+e.getLocalizedMessage());
		}
	}
	
	@Override
	public void setAttributes(Task task){
		XmlObject xoTask = this.getXmlObject();
		
		if(xoTask.getString("name") == null){
			throw new RuntimeException("任务名称不能够为空["+xoTask.toString()+"]");
		}
		
		task.setName(xoTask.getString("name"));
		task.setCaption(xoTask.getString("caption"));
		task.setDescription(xoTask.getString("description"));

		task.setAgentName(xoTask.getString("agent"));

		task.setProperty("ok_task", xoTask.getString("ok_task"));
		task.setProperty("fail_task", xoTask.getString("fail_task"));
		
		
		task.setDeployOnly(xoTask.getBoolean("deployonly", false));	
		task.setAlarmOnly(xoTask.getBoolean("alarmonly", false));
		task.setPingOnly(xoTask.getBoolean("pingonly", false));		
		task.getTagInfo().setInfluxTable(xoTask.getString("influx_table", task.getName()));
		
		for(String tagName:StringUtil.split(xoTask.getString("influx_tags"), ",")) {
			// Each tag value comes from the task attribute of the same name, e.g.
			// influx_tags="region" with region="east" adds region=east.
			task.getTagInfo().addInfluxTag(tagName,xoTask.getString(tagName));
		}
		
		for(String fldTag:StringUtil.split(xoTask.getString("field_tags"), ",")) {
			task.getTagInfo().addFieldTag(fldTag);
		}
		
		for(XmlObject xmlParam:xoTask.children("param")){
			task.addParam(Param.fromXml(xmlParam));
		}
		
		XmlObject xmlSchema = xoTask.getFirstChild("schema");
		if(xmlSchema != null){
			Schema schema = Schema.fromXML(xmlSchema);
			task.setSchema(schema);
		}
		
		//设置报警定义信息
		task.getAlarmDef().setType(task.getName()); //未指定全部默认为TaskName
		// Without an alarm child, only the alarm type is set, and it stays the task name.
		XmlObject xmlAlarm = xoTask.getFirstChild("alarm");
		if(xmlAlarm != null){
			task.getAlarmDef().setLevel(xmlAlarm.getInt("level",2));
			task.getAlarmDef().setMsg(xmlAlarm.getString("msg"));
			task.getAlarmDef().setTip(xmlAlarm.getString("tip"));
			task.getAlarmDef().setType(xmlAlarm.getString("type",task.getName()));
			task.getAlarmDef().setMetricLevel(xmlAlarm.getInt("metric_level",2));
			task.getAlarmDef().setRepeat(xmlAlarm.getBoolean("repeat", Boolean.FALSE));
			task.getAlarmDef().setHwmSuccessive(xmlAlarm.getInt("hwm_successive", 1));
			task.getAlarmDef().setAlarmTrigger(createAlarmTrigger(xmlAlarm.getString("trigger")));
			task.getAlarmDef().setHealthDeduction(xmlAlarm.getInt("health_deduction",-1));
			task.getAlarmDef().setAutoConfirm(xmlAlarm.getBoolean("auto_confirm", Boolean.FALSE));
		}
		
		//设置最大的RRA连续计数
		task.setRRD(xoTask.getInt("rrd",20));
	}
	
	/**
	 * A value naming an existing file under the script directory gives a BeanShell trigger. Any
	 * other value is loaded as a class name. Failures are rethrown without the cause.
	 */
	private IAlarmTrigger createAlarmTrigger(String triggerSrcOrClass){
		if(triggerSrcOrClass == null){
			return null;
		}
		
		try{
			File srcFile = new File(Dataq.getScriptDir()+triggerSrcOrClass);
			if(srcFile.exists()){
				BshAlarmTrigger trigger = new BshAlarmTrigger();
				trigger.setScriptFile(Dataq.getScriptDir() + triggerSrcOrClass);
				return trigger;
			}
			return (IAlarmTrigger)Class.forName(triggerSrcOrClass).newInstance();
		}catch(Exception e){
			throw new RuntimeException("创建AlarmTrigger失败["+triggerSrcOrClass+"]");
		}
	}
	

}
