/*
 * Runs a set of named child tasks as a chain. The first task added runs first, and each finished
 * task's ok_task or fail_task property names the next one. Children are kept by name in insertion
 * order and can be built from, or turned into, a ValueObject with a "tasks" list.
 * prepareForSchedule gives each child a work directory under the flow's and a listener that queues
 * follow-ons into the shared taskQueue; doExecute1 relies on that listener. doExecute also queues
 * follow-ons itself and writes a text log of the run to the flow's store.
 */
package dataq.model.task;

import dataq.core.ValueObject;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.DateTime;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 任务流：按成功/失败的后续任务依次执行多个任务。
 */
public class TaskFlow extends Task{
	static Logger logger=LogManager.getLogger(TaskFlow.class);
	/**
	 * Keyed by task name; insertion order decides which task starts.
	 */
	private Map<String,Task> taskMap=new LinkedHashMap<String,Task>(3);
	/**
	 * Shared by doExecute, doExecute1 and every TmpListener, and cleared at the start of each run.
	 */
	private Queue<Task> taskQueue =new LinkedList<Task>();
	/**
	 * 加入任务，任务名已存在时返回false；任务流不能嵌套。
	 * @param task
	 * @return
	 */
	public boolean addTask(Task task){
		if(task instanceof TaskFlow){
			throw new RuntimeException("任务流(taskflow)不能够嵌套!");
		}
		// A second task with a name already present is rejected, and the first one is kept.
		if(taskMap.containsKey(task.getName())){
			return Boolean.FALSE;
		}else{
			taskMap.put(task.getName(), task);
			return Boolean.TRUE;
		}
	}
	/**
	 * Registers the listener on each current child, not on the flow itself, so children added
	 * later do not get it and the flow's own execute does not notify it.
	 */
	public void addListener(ITaskListener listener){
		for(Task task:getTasks()){
			task.addListener(listener);
		}
	}
	/**
	 * Inner class so it can reach the flow's taskMap and taskQueue; it only queues follow-ons and
	 * ignores the begin and progress events.
	 */
	class TmpListener implements ITaskListener{

		@Override
		public void taskBegin(Task task) {
		}

		@Override
		public void taskExecuting(Task task, Object taskProgress) {
		}

		@Override
		public void taskSuccess(Task task,Object taskData) {
			Task nextTask=getOKTask(task);
			if(nextTask!=null){
				taskQueue.add(nextTask);
			}
		}

		@Override
		public void taskFail(Task task, Exception exception) {
			Task nextTask=getFailTask(task);
			if(nextTask!=null){
				taskQueue.add(nextTask);
			}
		}

	}
	@Override
	public boolean prepareForSchedule(){
		for(Task task:getTasks()){
			// Example: a flow work dir of /w and a child named load give /w/load.
			task.setWorkDir(new StringBuilder().append(getWorkDir()).append("/").append(task.getName()).toString());
			task.prepareForSchedule();
			// This listener is what lets doExecute1 follow the chain.
			task.addListener(new TmpListener());
		}
		return Boolean.TRUE;
	}
	public List<Task> getTasks() {
		return new ArrayList<Task>(taskMap.values());
	}

	public static TaskFlow fromValueObject(ValueObject vo){
		TaskFlow flow=new TaskFlow();
		TaskBuilder.setTaskAttributes(flow, vo);
		// Unchecked cast of the "tasks" entry. A missing list yields a flow with no children, and
		// addTask drops duplicate names.
		List<ValueObject>  volist=(List<ValueObject>)vo.getObject("tasks");
		if(volist==null){
			return flow;
		}
		for(ValueObject taskVo:volist){
			flow.addTask(TaskBuilder.createTask(taskVo));
		}
		return flow;
	}

	@Override
	public ValueObject toValueObject(){
		ValueObject vo=new ValueObject();
		vo.setString("tasktype", "taskflow");
		TaskBuilder.setValueObjectAttributes(vo,this);
		List<ValueObject> list=new ArrayList<ValueObject>();
		for(Task task:taskMap.values()){
			list.add(task.toValueObject());
		}
		vo.setObject("tasks", list);
		return vo;
	}
	/**
	 * Throws on the first ok_task or fail_task name that is not a child. doExecute does not call
	 * it, so without it an unknown name simply ends the chain.
	 */
	public void ensureValidate(){
		for(Task task:taskMap.values()){
			String succName=task.getOkTaskName();
			if(succName!=null){
				if(taskMap.get(succName)==null){
					throw new RuntimeException(new StringBuilder().append("任务流[").append(getName()).append("]中的任务[").append(succName).append("]未定义!").toString());
				}
			}
			String failName=task.getFailTaskName();
			if(failName!=null){
				if(taskMap.get(failName)==null){
					throw new RuntimeException(new StringBuilder().append("任务流[").append(getName()).append("]中的任务[").append(failName).append("]未定义!").toString());
				}
			}
		}
	}

	private Task getStartTask(){ 
		if(taskMap.isEmpty()){
			return null;
		}
		// The first value of the LinkedHashMap, which is the first task added.
		return taskMap.values().toArray(new Task[0])[0];
	}
	private Task getNextTask(Task currentTask,int ret){
		// 0 means success and any other value means failure, matching retValue in doExecute.
		if(ret==0){ 
			return getOKTask(currentTask);
		}else{
			return getFailTask(currentTask);
		}
	}

	private Task getOKTask(Task currentTask) {
		String succName=currentTask.getOkTaskName();
		// A null or unknown name gives null, which ends the chain.
		return  taskMap.get(succName);
	}

	private Task getFailTask(Task currentTask) {
		String failName=currentTask.getFailTaskName();
		return  taskMap.get(failName);
	}
	
	public String toString(){
		StringBuffer sb=new StringBuffer();
		for(Task task:taskMap.values()){
			sb.append(new StringBuilder().append("\n").append(task.getName()).toString())
			.append(new StringBuilder().append(" succ=").append(task.getOkTaskName()).toString())
			.append(new StringBuilder().append("， fail=").append(task.getFailTaskName()).toString());
		}
		return sb.toString();
	}
	
	/**
	 * 任务流用队列来实现。不采用递归调用。
	 */
	@Override
	public void doExecute() throws Exception {

		// An empty flow returns without saving anything to its store.
		Task startTask=getStartTask();
		if(startTask==null){
			return;
		}
		// Entries that a TmpListener queued while a child ran outside this loop would otherwise
		// run ahead of the start task.
		taskQueue.clear();//必须执行
		taskQueue.add(startTask);
		
		StringWriter writer=new StringWriter();
		writer.write(new StringBuilder().append("\n开始执行任务流[").append(getName()).append("]").toString());
		int errTasks=0;
		while (!taskQueue.isEmpty()) {
			DateTime tm0=DateTime.now();
			Task task=taskQueue.poll();
			writer.write(new StringBuilder().append("\n\n开始执行任务[").append(task.getName()).append("][").append(tm0.format()).append("]").toString());
			// A fresh buffer store for each child replaces whatever store it had, so the log and
			// the success check see only this run.
			BufferTaskStore store=new BufferTaskStore(task);
			task.setStore(store);
			try{
				// execute saves exceptions from beforeExecute and doExecute to the store itself,
				// so this catch only sees what escapes execute, such as an exception from
				// afterExecute or a listener.
				task.execute();
			}catch(Exception e){
				//只计数异常，下面根据成功、失败得到相应的下一处理任务
				errTasks++;
			}
			
			int elapsed=DateTime.elapsedSeconds(tm0);
			writer.write(new StringBuilder().append("\n").append(store.toString()).toString());
			// Example: A has ok_task=B and fail_task=C. If A's store holds an exception, retValue
			// is 1, C is queued, and errTasks ends above zero, so the flow saves its log as an
			// exception.
			int retValue=store.isSuccess()?0:1;
			if(retValue>0){
				errTasks++;
				writer.write(new StringBuilder().append("\n执行失败[").append(task.getName()).append("],耗时=").append(elapsed).toString());
			}else{
				writer.write(new StringBuilder().append("\n执行成功[").append(task.getName()).append("],耗时=").append(elapsed).toString());
			}
			// The flow stops when the chosen follow-on name is null or unknown. A cycle of
			// follow-ons keeps the loop running.
			// The TmpListener attached in prepareForSchedule may have queued it already.
			Task nextTask=getNextTask(task, retValue);
			if(nextTask!=null && !taskQueue.contains(nextTask)){
				taskQueue.add(nextTask);
			}
		}
		// The whole log goes to the flow's store once, as a string on full success and as an
		// exception otherwise.
		if(errTasks==0){
			writer.write(new StringBuilder().append("\n任务流执行成功[").append(getName()).append("]").toString());
			getStore().saveString(writer.getBuffer().toString());
		}else{
			writer.write(new StringBuilder().append("\n任务流执行失败[").append(getName()).append("]").toString());
			getStore().saveException(writer.getBuffer().toString());
		}
	}

	/**
	 * 执行任务流，不输出结果。
	 * @throws Exception
	 */
	public Object doExecute1() throws Exception {
		// Runs the children without per-task stores or a log. This loop queues nothing itself, so
		// follow-ons run only if prepareForSchedule attached the TmpListener.
		Task startTask=getStartTask();
		if(startTask==null){
			return null;
		}
		taskQueue.clear();//必须执行
		taskQueue.add(startTask);
		
		while (!taskQueue.isEmpty()) {
			DateTime tm0=DateTime.now();
			Task task=taskQueue.poll();
			task.execute();
			DateTime.elapsedSeconds(tm0);
		}
		return null;
	}
}
