/*
 * Base class for a runnable task. Subclasses supply doExecute, and execute() wraps it with the
 * before and after hooks, a store that records the result, and listener events. The task also
 * holds its configuration: params by name, schedule, schema, extractor supplier, tag and alarm
 * info, charset and flags. Its name serves as its id and as the basis of equals and hashCode.
 * During execute the store is swapped for a recording wrapper, so whatever doExecute saves through
 * getStore() is both forwarded and remembered for the listeners, and the previous store is
 * restored afterwards.
 */
package dataq.model.task;

import dataq.core.DataqBaseObject;
import dataq.core.HasId;
import dataq.core.IValueObjectConverter;
import dataq.core.Param;
import dataq.core.TagInfo;
import dataq.core.ValueObject;
import dataq.core.data.schema.Schema;
import dataq.core.etl.extractor.Extractor;
import dataq.model.alarm.AlarmDef;
import dataq.model.task.schedule.Schedule;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 任务抽象类：用户需自定义一个Task扩展此类，并实现doExecute方法。
 */
public abstract class Task extends DataqBaseObject implements ITask, HasId, IValueObjectConverter{
	public static final boolean TASK_SUCCESS=true;
	public static final boolean TASK_FAIL=false;
	public static final int TASK_RRD=100;
	static Logger logger=LogManager.getLogger(Task.class);
	/**
	 * Keyed by param name, so a second param with the same name replaces the first but keeps its
	 * original position.
	 */
	private Map<String,Param> paramMap=new LinkedHashMap<>(3);//参数
	private boolean deployOnly;//是否软件部署。
	private boolean alarmOnly;//只报警
	private boolean pingOnly;//任务只对外输出AVAIL
	private    int rrd=TASK_RRD;
	private Schema schema;//任务绑定的schema对象
	/**
	 * Package-visible; stays null until set, or until getStore first creates a console store.
	 */
	TaskStore taskStore;//任务执行的存储方式控制对象

	public String getWorkDir() {
		return workDir;
	}
	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}
	/**
	 * Never returns null: a null field is filled with a new ConsoleTaskStore bound to this task.
	 */
	public TaskStore getStore() {
		if(taskStore==null){
			taskStore=new ConsoleTaskStore(this);
		}
		return taskStore;
	}
	/**
	 * execute() calls this twice per run, once to install its recording wrapper and once to put
	 * the previous store back, so a store set from inside doExecute is replaced at the end.
	 */
	public void setStore(TaskStore taskContext) {
		this.taskStore = taskContext;
	}
	private TagInfo tagInfo=new TagInfo();
	private AlarmDef alarmDef=new AlarmDef();
	private Supplier<Extractor> extractorSupplier; 
	private String agentName;
	private Schedule schedule=Schedule.onetimeImmediate;//缺省为立即执行一次
	/**
	 * Fan-out handler returned by getDataHandler; handlers added with addDataHandler are grouped
	 * in it.
	 */
	private GroupTaskDataHandler groupDataHandler=new GroupTaskDataHandler();
	/**
	 * Receives the begin, success and fail events that execute() raises, and passes them on to
	 * each listener added with addListener.
	 */
	private GroupTaskListener groupTaskListener=new GroupTaskListener();
	private String workDir;//工作目录
	private String charEncode;//控制采集的编码问题

	public void addListener(ITaskListener listener){
		groupTaskListener.addListener(listener);
	}
	public void removeListener(ITaskListener listener){
		groupTaskListener.removeListener(listener);
	}
	public void addDataHandler(ITaskDataHandler dataHandler){
		groupDataHandler.addHandler(dataHandler);
	}
	public void removeDataHandler(ITaskDataHandler dataHandler){
		groupDataHandler.removeHandler(dataHandler);
	}
	public Schedule getSchedule() {
		return schedule;
	}

	public String getCharEncode() {
		return charEncode;
	}
	public void setCharEncode(String charEncode) {
		this.charEncode = charEncode;
	}
	/**
	 * A null encoding means the JVM default charset; an unknown name makes Charset.forName throw
	 * instead of falling back.
	 */
	public Charset getCharset(){
		if(charEncode==null){
			return Charset.defaultCharset();
		}
		return Charset.forName(getCharEncode());
	}
	
	
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	@Override
	public ValueObject toValueObject() {
		throw new RuntimeException("需要使用ValueObject类实现序列化的应实现此操作...");
	}

	/**
	 * True only when a param with this name was added and its map entry is not null.
	 */
	public boolean hasParam(String pName){
		if(paramMap.get(pName)!=null){
			return true;
		}
		return false;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	/**
	 * Follow-on task names come from the properties ok_task and fail_task; TaskFlow looks them up
	 * to pick the next task.
	 */
	public String getOkTaskName(){
		return  getProperty("ok_task");
	}
	public String getFailTaskName(){
		return  getProperty("fail_task");
	}

	public TagInfo getTagInfo() {
		return tagInfo;
	}
	public void setTagInfo(TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}
	public Supplier<Extractor> getExtractorSupplier(){
		return extractorSupplier;
	}
	public void setExtractorSupplier(Supplier<Extractor> extractorSupplier){
		this.extractorSupplier=extractorSupplier;
	}
	public Schema getSchema() {
		return schema;
	}
	public void setSchema(Schema schema) {
		this.schema = schema;
	}
	public boolean isAlarmOnly() {
		return alarmOnly;
	}
	public void setAlarmOnly(boolean alarmOnly) {
		this.alarmOnly = alarmOnly;
	}
	public AlarmDef getAlarmDef() {
		return alarmDef;
	}
	public boolean isPingOnly() {
		return pingOnly;
	}
	public void setPingOnly(boolean availOnly) {
		this.pingOnly = availOnly;
	}
	public int getRRD() {
		return rrd;
	}
	public void setRRD(int rrd) {
		this.rrd = rrd;
	}
	
	/**
	 * 默认返回null，子类可覆盖。
	 */
	public String getOutputFile() {
		return null;
	}
	public boolean isDeployOnly() {
		return deployOnly;
	}

	public void setDeployOnly(boolean deployonly) {
		this.deployOnly = deployonly;
	}
	public ITaskDataHandler getDataHandler(){
		return groupDataHandler;
	}
	 
	public void addParam(Param param){
		paramMap.put(param.getName(), param);
	}

	/**
	 * Returns a new list in insertion order, so changes to the list do not alter the task's
	 * params.
	 */
	public List<Param> getParams(){
		return new ArrayList<Param>(paramMap.values());
	}
	
	public Param getParam(String pname){
		return paramMap.get(pname);
	}
	
	public boolean prepareForSchedule(){
		return Boolean.TRUE;
	}
	public abstract void doExecute() throws Exception;

	/**
	 * Does nothing and returns null here; TaskFlow overrides it to run its children.
	 */
	public Object doExecute1() throws Exception{
		return null;
	}
	public void beforeExecute(){};
	public void afterExecute(){};

	/**
	 * Exceptions from beforeExecute or doExecute are saved to the store and not rethrown, so
	 * callers judge failure by the store, not by a catch. afterExecute runs in every case, even
	 * after the early return. The listeners hear taskBegin first, then taskFail with the saved
	 * exception, or taskSuccess with the saved string or file.
	 */
	public final void execute() {  
		// Kept before wrapping so the finally block can restore it; getStore may create the
		// console store here.
		TaskStore store=getStore();
		ListenedStore listened=new ListenedStore(this,store);
		setStore(listened);
		groupTaskListener.taskBegin(this);
		try {
			beforeExecute();
			doExecute();
		} catch (Exception e) {
			// At this point getStore() returns the wrapper, so the exception is both saved and
			// recorded for taskFail.
			getStore().saveException(e);
			return;
		}finally{
			afterExecute();
			setStore(store);
			// The outcome comes from what the wrapper recorded, not from whether doExecute threw,
			// so a doExecute that calls saveException and returns normally still reports failure.
			if(listened.exception!=null){
				groupTaskListener.taskFail(this,listened.exception);
			}else{
				groupTaskListener.taskSuccess(this,listened.result);
			}
		}
	}

	/**
	 * Passes every save on to the task's own store and keeps the last result or exception for the
	 * listeners.
	 */
	private static class ListenedStore extends TaskStore{
		private TaskStore store;
		private Object result;
		private Exception exception;
		ListenedStore(Task task,TaskStore store){
			super(task);
			this.store=store;
		}
		public void saveString(String data,Schema schema){
			result=data;
			store.saveString(data,schema);
		}
		public void saveFile(File dataFile,Schema schema){
			result=dataFile;
			store.saveFile(dataFile,schema);
		}
		public void saveException(Exception e){
			exception=e;
			store.saveException(e);
		}
	}

	/**
	 * Falls back to the class name when the task has no name.
	 */
	String getBanner() {
		if(getName()==null){
			return getClass().getName();
		}
		return getName();
	}
	@Override
	public String toString() {
		// Gives "name,schedule"; an unnamed task prints as "null," followed by its schedule.
		return new StringBuilder().append(getName()).append(",").append(getSchedule()).toString();
	}
	/**
	 * Names compare case-insensitively; a task with a null name equals only itself. hashCode
	 * matches this.
	 */
	public boolean equals(Object args){
		if(args==this)
			return true;
		if(args==null||getName()==null)
			return false;
		if(args instanceof Task){
			Task theTask=(Task)args;
			if(theTask.getName()==null){
				return false;
			}
			return getName().equalsIgnoreCase(theTask.getName());
		}
		return false;
	}
	@Override
	public int hashCode() {
		if(getName()==null)
			return 0;
		int h=0;
		// Each character as equalsIgnoreCase compares it.
		for(char c:getName().toCharArray())
			h=31*h+Character.toLowerCase(Character.toUpperCase(c));
		return h;
	}
	@Override
	public String getId() {
		return getName();
	}
}
