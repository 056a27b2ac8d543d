/*
 * Runs named child tasks as a chain, starting from the first one added and choosing each next task
 * by the finished task's ok_task or fail_task name, then logs the run into the flow's store. It
 * matches TaskFlow with these differences: no listener is attached to the children, addListener is
 * not overridden, and follow-ons are queued only by the doExecute loop, with no duplicate check.
 * Its doExecute1 runs nothing and returns null.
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

/**
 * 任务流：按成功/失败的后续任务依次执行多个任务。
 */
public class TaskFlowBak extends Task{
	private Map<String,Task> taskMap=new LinkedHashMap<String,Task>(3);
	/**
	 * Reused across runs and cleared at the start of doExecute.
	 */
	private Queue<Task> taskQueue=new LinkedList<Task>();

	public boolean addTask(Task task){
		// Nesting another TaskFlowBak throws; a duplicate name returns false and keeps the first
		// task.
		if(task instanceof TaskFlowBak){
			throw new RuntimeException("任务流(taskflow)不能够嵌套!");
		}
		if(taskMap.containsKey(task.getName())){
			return Boolean.FALSE;
		}else{
			taskMap.put(task.getName(), task);
			return Boolean.TRUE;
		}
	}
	@Override
	public boolean prepareForSchedule(){
		for(Task task:getTasks()){
			// A child's work dir is the flow's plus "/" plus the child name; for example, /w and
			// load give /w/load.
			task.setWorkDir(new StringBuilder().append(getWorkDir()).append("/").append(task.getName()).toString());
			task.prepareForSchedule();
		}
		return Boolean.TRUE;
	}
	public List<Task> getTasks() {
		return new ArrayList<Task>(taskMap.values());
	}

	public static TaskFlowBak fromValueObject(ValueObject vo){
		TaskFlowBak flow=new TaskFlowBak();
		TaskBuilder.setTaskAttributes(flow, vo);
		// Unchecked cast of the "tasks" entry. A missing list gives an empty flow, and duplicate
		// names are dropped.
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
	 * Throws on the first follow-on name that is not a child; doExecute does not call this check.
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
		// The first task added becomes the start task.
		return taskMap.values().toArray(new Task[0])[0];
	}
	private Task getNextTask(Task currentTask,int retValue){
		// 0 picks ok_task and any other value picks fail_task; a null or unknown name gives null
		// and ends the chain.
		if(retValue==0){ 
			String succName=currentTask.getOkTaskName();
			return  taskMap.get(succName);
		}else{
			String failName=currentTask.getFailTaskName();
			return  taskMap.get(failName);
		}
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

		Task startTask=getStartTask();
		if(startTask==null){
			return;
		}
		taskQueue.clear();//必须执行
		taskQueue.add(startTask);
		
		StringWriter writer=new StringWriter();
		writer.write(new StringBuilder().append("\n开始执行任务流[").append(getName()).append("]").toString());
		int errTasks=0;
		while (!taskQueue.isEmpty()) {
			DateTime tm0=DateTime.now();
			Task task=taskQueue.poll();
			writer.write(new StringBuilder().append("\n\n开始执行任务[").append(task.getName()).append("][").append(tm0.format()).append("]").toString());
			// A fresh store for each child, so the success check and the log reflect only this
			// run.
			BufferTaskStore store=new BufferTaskStore(task);
			task.setStore(store);
			try{
				// execute already saves exceptions from doExecute to the store, so only what
				// escapes execute lands in this catch.
				task.execute();
			}catch(Exception e){
				//只计数异常，下面根据成功、失败得到相应的下一处理任务
				errTasks++;
			}
			
			int elapsed=DateTime.elapsedSeconds(tm0);
			writer.write(new StringBuilder().append("\n").append(store.toString()).toString());
			int retValue=store.isSuccess()?0:1;
			if(retValue>0){
				errTasks++;
				writer.write(new StringBuilder().append("\n执行失败[").append(task.getName()).append("],耗时=").append(elapsed).toString());
			}else{
				writer.write(new StringBuilder().append("\n执行成功[").append(task.getName()).append("],耗时=").append(elapsed).toString());
			}
			// Example: A with ok_task=B succeeds, so B is queued. B has no ok_task, so the loop
			// ends, and errTasks of 0 makes the flow save its log as a string.
			Task nextTask=getNextTask(task, retValue);
			if(nextTask!=null){
				taskQueue.add(nextTask);
			}
		}
		if(errTasks==0){
			writer.write(new StringBuilder().append("\n任务流执行成功[").append(getName()).append("]").toString());
			getStore().saveString(writer.getBuffer().toString());
		}else{
			writer.write(new StringBuilder().append("\n任务流执行失败[").append(getName()).append("]").toString());
			getStore().saveException(writer.getBuffer().toString());
		}
	}

	/**
	 * Does nothing and returns null, unlike TaskFlow, which runs the chain here.
	 */
	public Object doExecute1() throws Exception {
		return null;
	}
}
