/*
 * Keeps a single shared queue of ready tasks that a fixed set of TaskRunner threads consume. start
 * fills a cached thread pool with maxTaskRunners runners and queues a heartbeat task. Each runner
 * polls nextTask, runs what its schedule allows, then hands the task back through putbackTask, so
 * recurring tasks circulate through the queue indefinitely. submitTask may split a large MacroTask
 * into groups before queuing it. stop only sets a flag that the runners read on each pass of their
 * loop, and a maintenance time window makes them idle.
 */
package dataq.model.task.enginebak;

import dataq.model.task.ITask;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;
import dataq.model.task.schedule.ImmediateOnetimeSchedule;
import dataq.model.task.schedule.OnetimeSchedule;
import dataq.model.task.schedule.Schedule;
import dataq.util.DateTime;
import dataq.util.IDGenerator;
import dataq.util.SimpleIDGenerator;
import dataq.util.TimeRangeList;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskEngine {
	static Logger logger=LogManager.getLogger(TaskEngine.class);
	private boolean stop=false;
	private boolean started=false;
	/**
	 * Stays empty until start, so getMaxActiveTasks returns 0 before then and maxTaskRunners
	 * after.
	 */
	private List<TaskRunner> taskRunners=new ArrayList<TaskRunner>(10);
	public int getMaxActiveTasks(){
		return taskRunners.size();
	}
	/**
	 * Unbounded and thread-safe; all runners take from and return to this one queue.
	 */
	private BlockingQueue<ITask> readyQueue=new LinkedBlockingQueue<ITask>();
	private TimeRangeList maint_times;// 定义维护时间
	private int maxTaskRunners=20;
	private int groupSize=0;
	private IDGenerator executeIdGenerator=new SimpleIDGenerator(0);
	private ExecutorService threadPool;
	public int size() {
		return readyQueue.size();
	}
	public void putbackTask(ITask task) {
		Schedule s=task.getSchedule();
		// Recurring tasks go to the tail of the queue; unscheduled and one-time tasks are dropped
		// after their pass.
		if(s==null || s instanceof OnetimeSchedule || s instanceof ImmediateOnetimeSchedule){
			// 无调度或一次性任务不重新入队
		}else{
			readyQueue.offer(task);
		}
	}
	public boolean submitTask(ITask task) {
		// A task that fails prepareForSchedule is logged and never queued, and the call returns
		// false.
		boolean isValid=task.prepareForSchedule();
		if(!isValid){
			logger.error("提交任务失败["+task+"]");
			return false;
		}else{
			if(task instanceof MacroTask){
				MacroTask ms=(MacroTask)task;
				// An empty macro counts as submitted but adds nothing to the queue.
				if(ms.isEmpty()){//如果为空，则不处理
					return true;
				}
				// With groupSize 0, or a macro no larger than groupSize, the macro is queued
				// whole; otherwise each group from createGroups is queued in its place.
				if(groupSize>0 && groupSize<ms.size()){
					for(MacroTask sub:ms.createGroups(groupSize)){
						readyQueue.offer(sub);
						logger.info("提交任务成功["+sub+"]");
					}
					return true;
				}
			}
			readyQueue.offer(task);
			logger.info("提交任务成功["+task+"]");
			return true;
		}
	}

	public ITask nextTask() {
		// Another runner can empty the queue between the check and the poll, and poll then returns
		// null, so callers must handle null either way.
		if(!readyQueue.isEmpty()){
				return readyQueue.poll();		
		}else return null;
	}
	/**
	 * 删除就绪任务
	 */
	public void removeAllTasks(){
		readyQueue.clear();
	}
	public int nextExecuteId(){
		return executeIdGenerator.nextId();
	}
	public void setMaintenanceTimes(TimeRangeList maint_times) {
		this.maint_times = maint_times;		
	}
	public boolean isInMaintenance() {
		// With no maintenance list set the engine is never in maintenance; otherwise the current
		// local time is checked against the ranges.
		if(maint_times==null) return false;
		return maint_times.contains(LocalTime.now());
	}

	public void setMaxRunners(int maxRunners){
		this.maxTaskRunners=maxRunners;
	}
	public void setGroupSize(int groupSize){
		this.groupSize=groupSize;
	}
	
	private boolean isStarted(){
		return this.started;
	}
	public void start() {
		// stop never resets started, so a second start after stop only logs and does not create
		// new runners.
		if(!isStarted()) {
			started=true;
			stop=false;
			threadPool=Executors.newCachedThreadPool();
			//需要启动heart_break任务
			submitTask(new HeartBreakTask());
			for(int i=0;i<maxTaskRunners;++i){
				taskRunners.add(new TaskRunner(this));
			}
			for(TaskRunner runner:taskRunners){
				threadPool.submit(runner);			
			}
			logger.info("任务引擎启动成功!");
		}else logger.info("任务引擎已经启动");
	}
	public void stop() {
		stop=true;
		logger.info("TaskEngine 停止运行!");
	}
	public List<ITask> getReadyTasks() {
		List<ITask> retlist=new ArrayList<ITask>();
		// Macros are flattened into their sub-tasks, so the list can be longer than size().
		for(ITask schedule:readyQueue){
			if(schedule instanceof MacroTask){
				MacroTask ms=(MacroTask)schedule;
				retlist.addAll(ms.getTasks());
			}else{
				retlist.add(schedule);
			}
		}
		return retlist;
	}
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		int n_runnings=0;
		// Counts runners that are inside task.execute at this moment.
		for(TaskRunner runner:taskRunners){
			if(runner.isRunning()) ++n_runnings;
		}
		sb.append("tm="+DateTime.now().formatTime()+",runnings="+n_runnings+",runners="+this.maxTaskRunners+", readys="+readyQueue.size()+"\n");
		
		return sb.toString();
	}
	
	public static void sleepMilliseconds(int milliseconds) {
		// Exceptions, including interruption, are printed and swallowed, so the caller simply
		// resumes early.
		try{
			TimeUnit.MILLISECONDS.sleep(milliseconds);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void sleepSeconds(int seconds) {
		try{
			TimeUnit.SECONDS.sleep(seconds);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public boolean isStopped() {
		return stop;
	}
	/**
	 * Recurring heartbeat that logs the engine summary and whether the current time falls in a
	 * maintenance window; its interval schedule means putbackTask keeps returning it to the queue.
	 */
	class HeartBreakTask extends Task{

		public HeartBreakTask() {
			super();
			setName("heart_break");
			setSchedule(Schedule.fromInterval(60));//默认1分钟!
		}

		@Override
		public void doExecute() throws Exception {
			TaskEngine.logger.info(TaskEngine.this.toString());
			if(isInMaintenance()) TaskEngine.logger.info("维护状态");
		}

		@Override
		public Object doExecute1() throws Exception {
			TaskEngine.logger.info(TaskEngine.this.toString());
			if(isInMaintenance()) TaskEngine.logger.info("维护状态");
			return null;
		}
		
	}
}
