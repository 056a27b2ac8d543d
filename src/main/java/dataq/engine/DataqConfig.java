/*
 * Reads the agent XML file under the Dataq home and turns its elements into runtime objects: task
 * factories, pipeline managers, Redis event queues, alarm senders, DevOps agents and servers,
 * monitor profiles and task providers. create() parses the file, loads its properties block and
 * registers every taskfactory entry before returning, so later builders that create tasks through
 * TaskFactory find their factories. Each create* method walks one kind of child element of the
 * shared root. Any missing required attribute stops the build with a RuntimeException. A failed
 * Redis connection instead degrades to an empty queue.
 */
package dataq.engine;

import dataq.Dataq;
import dataq.core.Param;
import dataq.core.TagInfo;
import dataq.core.event.EmptyEventQueue;
import dataq.core.event.EventQueue;
import dataq.core.redis.RedisEventQueue;
import dataq.core.xml.XmlObject;
import dataq.devops.Category;
import dataq.devops.Pipeline;
import dataq.devops.PipelineManager;
import dataq.devops.cd.CDService;
import dataq.model.alarm.AlarmSender;
import dataq.model.alarm.AlarmTaskDataHandler;
import dataq.model.alarm.IAlarmSender;
import dataq.model.profile.IProfileProvider;
import dataq.model.profile.IProfileRepository;
import dataq.model.profile.MonitorProfile;
import dataq.model.profile.MonitorProfileRepository;
import dataq.model.profile.ProfileUtil;
import dataq.model.task.GroupTaskDataHandler;
import dataq.model.task.ITaskProvider;
import dataq.model.task.Task;
import dataq.model.task.TaskProvider;
import dataq.model.task.factory.TaskFactory;
import dataq.util.StringUtil;
import dataq.util.TProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redis.clients.jedis.Jedis;

public class DataqConfig extends TProperty{
	public static final String LOCAL_REDIS_SERVER="localhost:6379";
	public static final String REDIS_EVENT_QUEUE="DATAQ_EVENT_QUEUE";
	/**
	 * Built once when the class is initialized, so the Dataq home must already be resolvable by
	 * then.
	 */
	public static final String XML_AGENT_CONFIG = new StringBuilder().append(Dataq.getDataqHome()).append("/etc/dataq-agent.xml").toString();
	private static Logger logger = LogManager.getLogger(DataqConfig.class);
	
	private XmlObject xmlRoot;
	

	private DataqConfig(){
		
	}
	
	/**
	 * Parses the agent file again and returns only its properties block, without registering
	 * factories or keeping the XML root.
	 */
	public static TProperty loadProperties(){
		TProperty props=new TProperty();
		XmlObject xmlRoot = XmlObject.fromFile(XML_AGENT_CONFIG);
		props.loadProperties(xmlRoot.getFirstChild("properties"));
		return props;
	}
	
	/**
	 * The order matters: the root is stored first because registerTaskFactory reads it through
	 * getXmlRoot, and registration finishes before any caller can build profiles or tasks.
	 */
	public static DataqConfig create(){
		DataqConfig config = new DataqConfig();
		config.xmlRoot = XmlObject.fromFile(XML_AGENT_CONFIG);
		config.loadProperties(config.xmlRoot.getFirstChild("properties"));
		config.registerTaskFactory();
		
		return config;
	}
	
	private void registerTaskFactory(){
		// Each taskfactory element needs both tag and class; the first one missing either aborts
		// create() with the offending element in the message.
		for(XmlObject xoFactory : this.getXmlRoot().children("taskfactory")){
			String taskTag = xoFactory.getString("tag");
			if(taskTag == null)
				throw new RuntimeException(new StringBuilder().append("注册TaskFactory失败,未定义tag属性[").append(xoFactory).append("]").toString());
			String factoryClass = xoFactory.getString("class");
			if(factoryClass == null)
				throw new RuntimeException(new StringBuilder().append("注册TaskFactory失败,未定义class属性[").append(xoFactory).append("]").toString());
			TaskFactory.registerFactory(taskTag, factoryClass); 
		}
	}
	
	public XmlObject getXmlRoot() {
		return xmlRoot;
	}

	public void setXmlRoot(XmlObject xmlRoot) {
		this.xmlRoot = xmlRoot;
	}

	/**
	 * Each pipeline-provider yields a three-level Category chain (major → middle → minor) from
	 * trimmed attribute values, and the pipelines parsed from its file are attached to the minor
	 * level. For example src "cd.xml" is read from the script dir plus "/cd.xml". New Category
	 * objects are built for every provider element, even when two providers name the same levels.
	 */
	public PipelineManager createPipelineManager(){
		PipelineManager mgr = new PipelineManager();
		for(XmlObject xo : getXmlRoot().children("pipeline-provider")){
			String strSrc = xo.getString("src");
			if(strSrc==null)
				throw new RuntimeException(new StringBuilder().append("未设置pipeline属性[src][").append(xo).append("]").toString());
			String strFile=new StringBuilder().append(Dataq.getScriptDir()).append("/").append(strSrc).toString();
			String major=xo.getString("major");
			String middle=xo.getString("middle");
			String minor=xo.getString("minor");
			if(major == null)
				throw new RuntimeException(new StringBuilder().append("未设置pipeline属性[major][").append(xo).append("]").toString());
			if(middle == null)
				throw new RuntimeException(new StringBuilder().append("未设置pipeline属性[middle][").append(xo).append("]").toString());
			if(minor == null)
				throw new RuntimeException(new StringBuilder().append("未设置pipeline属性[minor][").append(xo).append("]").toString());

			Category majorCategory = new Category(major.trim());
			Category middleCategory = new Category(middle.trim(),majorCategory);
			Category minorCategory = new Category(minor.trim(),middleCategory);
			
			mgr.addCategory(majorCategory);
			mgr.addCategory(middleCategory);
			mgr.addCategory(minorCategory);

			mgr.addPipelines(minorCategory, this.createPipelines(strFile));
		}
		return mgr;
	}
	
	/**
	 * Every pipeline child of the file's root becomes one Pipeline, in document order; a file with
	 * none gives an empty list.
	 */
	private List<Pipeline> createPipelines(String src){
		List<Pipeline> list = new ArrayList<Pipeline>();
		XmlObject xoRoot=XmlObject.fromFile(src);
		for(XmlObject xo:xoRoot.children("pipeline")){
			list.add(Pipeline.fromXmlObject(xo));
		}
		return list;
	}
	
	/**
	 * A null server falls back to localhost:6379; a value without a port uses 6379. On any
	 * connection error this logs and returns an EmptyEventQueue.
	 */
	public EventQueue createEventQueue(String server){
		try{
			if(server==null)
				server=LOCAL_REDIS_SERVER;
			String two[] = StringUtil.splitTwo(server, ':');
			// When the split yields no second part the Redis default port 6379 is used, and the
			// success message is logged only in the explicit-port branch.
			if(two.length==2){
				Jedis jedis = new Jedis(two[0],Integer.parseInt(two[1]));
				jedis.connect();
				logger.info(new StringBuilder().append("连接Redis-Server成功[").append(server).append("]").toString());
				return new RedisEventQueue(jedis,REDIS_EVENT_QUEUE);
			}
			else{
				Jedis jedis = new Jedis(two[0],6379);
				jedis.connect();
				return new RedisEventQueue(jedis,REDIS_EVENT_QUEUE);
			}
		}
		catch(Exception e){
			// Without Redis the queue keeps no events, so the engine still starts.
			logger.error(new StringBuilder().append("连接Redis-Server失败[").append(server).append("]").toString(),e);
			return new EmptyEventQueue();
		}
	}
	
	/**
	 * A null element yields a null sender. Every attribute, including class itself, is passed to
	 * setProperty after the class is instantiated reflectively. Any failure, including a class
	 * that is not an AlarmSender, is rethrown with the element's XML and the error's class and
	 * message in the text.
	 */
	public IAlarmSender createAlarmSender(XmlObject xmlSender){
		try{
			if(xmlSender==null)
				return null;
			String className = xmlSender.getString("class");
			
			AlarmSender sender = (AlarmSender)Class.forName(className).newInstance();
			
			for(String k:xmlSender.keySet()){
				sender.setProperty(k, xmlSender.getString(k));
			}
			return sender;
		}
		catch(Exception e){
			throw new RuntimeException(new StringBuilder()
					.append("创建alarm-sender失败[").append(xmlSender.toXML()).append("]")
					.append("出现错误:err=").append(e.getClass().getName()).append(",msg=").append(e.getLocalizedMessage())
					.toString());
		}
	}
	/**
	 * Copies each attribute of the element into a map of tag name to value; a missing element
	 * gives an empty map, so callers can merge global and profile tags without null checks.
	 */
	private static Map<String,String> createInfluxTags(XmlObject xmlTag){
		if(xmlTag==null)
			return new HashMap<String,String>();
		Map<String,String> tagMap = new HashMap<String, String>();
		for(String k:xmlTag.keySet()){
			tagMap.put(k, xmlTag.getString(k));
		}
		return tagMap;
	}
	
	/**
	 * One agent per devops-agent element, each with its own Redis queue from its redis-server
	 * attribute (null falls back to the local server) and an interval with 10 as the fallback.
	 */
	public List<DevopsAgent> createDevopsAgents(){
		List<DevopsAgent> retlist = new ArrayList<DevopsAgent>();
		for(XmlObject xmlAgent : getXmlRoot().children("devops-agent")){
			EventQueue sendQueue = createEventQueue(xmlAgent.getString("redis-server"));
			DevopsAgent agent = new DevopsAgent();
			agent.setName(xmlAgent.getString("name"));
			agent.setEventQueue(sendQueue);
			agent.setInterval(xmlAgent.getInt("interval",10));
			agent.setService(CDService.create());
			retlist.add(agent);
		}
		return retlist;
	}
	/**
	 * Each server calls createPipelineManager itself, so every server gets its own manager and the
	 * pipeline files are parsed again for each one.
	 */
	public List<DevopsServer> createDevopsServers(){
		List<DevopsServer> retlist = new ArrayList<DevopsServer>();
		for(XmlObject xmlServer : getXmlRoot().children("devops-server")){
			EventQueue sendQueue = createEventQueue(xmlServer.getString("redis-server"));
			DevopsServer server = new DevopsServer();
			server.setName(xmlServer.getString("name"));
			server.setEventQueue(sendQueue);
			server.setInterval(xmlServer.getInt("interval",10));
			server.setService(CDService.create());
			server.setPipelineManager(createPipelineManager());
			retlist.add(server);
		}
		return retlist;
	}
	
	/**
	 * The alarm handler is always the first member of the group, and falls back to the console
	 * sender when the profile defines no alarm-sender. Custom data-handler entries follow in
	 * document order.
	 */
	private GroupTaskDataHandler createDataHandler(XmlObject xmlProfile){
		//设置AlarmTaskDataHandler
		AlarmTaskDataHandler alarmHandler = new AlarmTaskDataHandler();
		for(XmlObject xoSender : xmlProfile.children("alarm-sender")){
			alarmHandler.addSender(this.createAlarmSender(xoSender));
		}
		if(!alarmHandler.hasSenders())
			alarmHandler.addSender(IAlarmSender.CONSOLE_SENDER);
		
		GroupTaskDataHandler gh = new GroupTaskDataHandler();
		gh.addHandler(alarmHandler);
		//添加自定义DataHandler
		for(XmlObject xoHandler:xmlProfile.children("data-handler")){
			gh.addHandler(TaskFactory.createDataHandler(xoHandler));
		}
		return gh;
	}
	
	/**
	 * Matches the name case-insensitively, and the first matching profile element wins. Elements
	 * without a name never match, because equalsIgnoreCase(null) is false. No match raises a
	 * RuntimeException.
	 */
	public MonitorProfile createProfile(String profileName){
		for(XmlObject xmlProfile : getXmlRoot().children("profile")){//判断是否是静态定义的Profile
			if(!profileName.equalsIgnoreCase(xmlProfile.getString("name")))
				continue;
			return createProfile(xmlProfile);
		}
		
		throw new RuntimeException(new StringBuilder().append("监控项目不存在[").append(profileName).append("]").toString());
	}
	private MonitorProfile createProfile(XmlObject xmlProfile){
		IProfileRepository repo = MonitorProfileRepository.create();
		TagInfo tagInfo = new TagInfo();
		XmlObject xmlRoot = getXmlRoot();
		
		String pfname = xmlProfile.getString("name");
		if(pfname == null)
			throw new RuntimeException(new StringBuilder().append("监控项目名称不能够为空[").append(xmlProfile.toXML()).append("]!").toString());
		
		File profileFile = new File(new StringBuilder().append(Dataq.getProfileDir()).append("/").append(pfname).append(".xml").toString());
		// A file named <profile name>.xml in the profile dir replaces everything below. Only the
		// name from the agent config is copied into it, and the global properties, influx tags,
		// handlers and params of this method are not applied.
		if(profileFile.exists()){
			XmlObject xoProfile = XmlObject.fromFile(new StringBuilder().append(Dataq.getProfileDir()).append("/").append(pfname).append(".xml").toString());
			xoProfile.setString("name", xmlProfile.getString("name"));
			return ProfileUtil.createProfile(xoProfile);
		}
		
		MonitorProfile pf = repo.queryProfile(pfname);
		pf.setDescription(xmlProfile.getString("desc"));
		// Global properties are loaded before the profile's own, and the influx tags are merged in
		// the same order, global then profile.
		pf.loadProperties(xmlRoot.getFirstChild("properties"));
		pf.loadProperties(xmlProfile.getFirstChild("properties"));
		tagInfo.addInfluxTags(createInfluxTags(xmlRoot.getFirstChild("influx-tags")));
		tagInfo.addInfluxTags(createInfluxTags(xmlProfile.getFirstChild("influx-tags")));
		
		for(XmlObject xoTask : TaskFactory.findValidateTaskObjects(xmlProfile)){
			pf.addTask(TaskFactory.createTask(xoTask));
		}
		
		// createDataHandler runs once per task, so each task gets its own handler group and its
		// own alarm sender instances.
		for(Task task:pf.getTasks()){
			task.getTagInfo().add(tagInfo);
			task.addDataHandler(this.createDataHandler(xmlProfile));
			//设置task参数
			for(XmlObject xmlParam:xmlProfile.children("param")){
				Param param = Param.fromXml(xmlParam);
				// A param already on the task is kept, so task-level values take precedence over
				// the profile-level param elements.
				if(!task.hasParam(param.getName()))
					task.addParam(param);
			}
		}
		return pf;
	}

	private MonitorProfile createProfileBak(XmlObject xmlProfile){
		TagInfo tagInfo = new TagInfo();
		XmlObject xmlRoot = getXmlRoot();
		
		String pfname = xmlProfile.getString("name");
		if(pfname == null){
			logger.warn(new StringBuilder().append("监控项目名称不能够为空[").append(xmlProfile.toXML()).append("]!").toString());
			return null;
		}
		
		MonitorProfile pf = new MonitorProfile();
		pf.setName(pfname);
		pf.setDataDir(new StringBuilder().append(Dataq.getDataDir()).append("/").append(pf.getName()).append("/").toString());
		pf.setDescription(xmlProfile.getString("desc"));
		pf.loadProperties(xmlRoot.getFirstChild("properties"));
		pf.loadProperties(xmlProfile.getFirstChild("properties"));
		tagInfo.addInfluxTags(createInfluxTags(xmlRoot.getFirstChild("influx-tags")));
		tagInfo.addInfluxTags(createInfluxTags(xmlProfile.getFirstChild("influx-tags")));
		//设置AlarmTaskDataHandler
		AlarmTaskDataHandler alarmHandler = new AlarmTaskDataHandler();
		for(XmlObject xoSender : xmlProfile.children("alarm-sender")){
			alarmHandler.addSender(this.createAlarmSender(xoSender));
		}
		if(!alarmHandler.hasSenders())
			alarmHandler.addSender(IAlarmSender.CONSOLE_SENDER);
		
		GroupTaskDataHandler gh = new GroupTaskDataHandler();
		gh.addHandler(alarmHandler);
		
		//添加自定义DataHandler
		for(XmlObject xoHandler:xmlProfile.children("data-handler")){
			gh.addHandler(TaskFactory.createDataHandler(xoHandler));
		}
		
		for(XmlObject xoTask : TaskFactory.findValidateTaskObjects(xmlProfile)){
			Task task = TaskFactory.createTask(xoTask);
			task.getTagInfo().add(tagInfo);
			task.addDataHandler(gh);
			pf.addTask(TaskFactory.createTask(xoTask));
		}
		
		for(Task task:pf.getTasks()){
			//设置task参数
			for(XmlObject xmlParam:xmlProfile.children("param")){
				Param param = Param.fromXml(xmlParam);
				if(!task.hasParam(param.getName()))
					task.addParam(param);
			}
		}
		return pf;
	}
	
	/**
	 * Profiles from profileprovider factories come first, then static profile elements marked
	 * startup. A factory that cannot be created, or that returns null or an empty list,
	 * contributes nothing.
	 */
	public List<MonitorProfile> createStartupProfiles(){
		List<MonitorProfile> retlist = new ArrayList<MonitorProfile>();
		for(XmlObject xmlfactory : getXmlRoot().children("profileprovider")){
			IProfileProvider factory = ProfileUtil.createProfileFactory(xmlfactory);
			if(factory==null)
				continue;
			List<MonitorProfile> pflist = factory.createProfiles();
			if(pflist == null ||pflist.isEmpty())
				continue;
			retlist.addAll(pflist);
		}
		for(XmlObject xmlProfile : getXmlRoot().children("profile")){
			boolean isStartup = xmlProfile.getBoolean("startup");
			if(!isStartup)
				continue;
			MonitorProfile pf = createProfile(xmlProfile);
			if(pf == null)
				continue;
			retlist.add(pf);
		}
		return retlist;
	}
	
	private ITaskProvider createTaskProvider(XmlObject xo){
		try{
			String className = xo.getString("class");
			
			// Reflective instantiation; only TaskProvider subclasses receive the element's
			// attributes as properties, while other ITaskProvider implementations are used as
			// constructed.
			ITaskProvider provider = (ITaskProvider)Class.forName(className).newInstance();
			
			if(provider instanceof TaskProvider){
				for(String k:xo.keySet()){
					((TaskProvider)provider).setProperty(k, xo.get(k));
				}
			}
			return provider;
		}
		catch(Exception e){
			throw new RuntimeException(new StringBuilder()
					.append("创建task-provider失败[").append(xo.toXML()).append("]")
					.append("出现错误:err=").append(e.getClass().getName()).append(",msg=").append(e.getLocalizedMessage())
					.toString());
		}
		
	}
	
	/**
	 * One provider per task-provider element in document order; the first failure aborts the whole
	 * list.
	 */
	public List<ITaskProvider> createTaskProviders(){
		List<ITaskProvider> retlist = new ArrayList<ITaskProvider>();
		for(XmlObject xmlProvider : getXmlRoot().children("task-provider")){
			retlist.add(createTaskProvider(xmlProvider));
		}
		return retlist;
	}
	
}
