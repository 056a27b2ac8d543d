package dataq.engine;

import dataq.Dataq;
import dataq.core.DataqBaseObject;
import dataq.core.event.EventQueue;
import dataq.devops.TaskResult;
import dataq.devops.cd.CDService;
import dataq.devops.cd.CDTask;
import dataq.model.task.DefaultTaskStore;
import dataq.model.task.ITaskDataHandler;
import dataq.model.task.Task;
import dataq.model.task.TaskData;
import dataq.model.task.schedule.Schedule;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Agent that pulls pending CD tasks from the service under its own name on a fixed interval.
 */
public class DevopsAgent extends DataqBaseObject {
	private final static Logger logger= LogManager.getLogger(DevopsAgent.class);
	private EventQueue eventQueue;
	public void setEventQueue(EventQueue eventQueue) {
		this.eventQueue = eventQueue;
	}


	private CDService service;
	private int interval=10;
	
	public CDService getService() {
		return service;
	}
	public void setService(CDService service) {
		this.service = service;
	}


	public EventQueue getEventQueue() {
		return eventQueue;
	}

	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	/**
	 * Reads interval and the agent name when constructed, so setInterval and setName must be
	 * called before createCDTaskScheduler.
	 */
	class CDTaskScheduler extends Task{
		public CDTaskScheduler() {
			// DevopsAgent.this: inside the Task subclass getAgentName is Task's own.
			setName(DevopsAgent.this.getAgentName()+"-cdtask-scheduler");
			setSchedule(Schedule.fromInterval(interval));
		}
		@Override
		public void doExecute() throws Exception {	
			// One service call per run; every task returned is handed to executeOneTask in list
			// order.
			List<CDTask> tasks=service.getNextTasks(DevopsAgent.this.getAgentName());
			for(CDTask cdTask:tasks){
				executeOneTask(cdTask);
			}
		}
		@Override
		public Object doExecute1() throws Exception {		
			return null;
		}
		
	}
	
	/**
	 * 定时任务调度器
	 * @return
	 */
	public Task createCDTaskScheduler(){
		return new CDTaskScheduler();
	}
	public String getAgentName(){
		return getName();
	}

	/**
	 * Per-task handler: logs the outcome, stores the result through the service, and publishes an
	 * event when a queue is set.
	 */
	private class CDTaskDataHandler implements ITaskDataHandler{
		private CDTask cdTask;
		public CDTaskDataHandler(CDTask cdTask) {
			this.cdTask=cdTask;
		}
		public void process(TaskData taskData){
			
			if(taskData.isException()){
				logger.info("执行失败["+cdTask+"],耗时="+taskData.getElapsed()+"s");
			}else{
				logger.info("执行成功["+cdTask+"],耗时="+taskData.getElapsed()+"s");
			}
			
			// Success here comes from isSuccess while the log branch uses isException, so the two
			// may disagree. A failed run has no data file; its result is the exception's message.
			String result=taskData.isException()?taskData.getException().getMessage():taskData.getStringData();
			TaskResult tr=cdTask.createTaskResult(result, taskData.isSuccess());
			service.updateTaskResult(tr);
			// The event queue is optional; without one, results are only stored through the
			// service.
			if(eventQueue!=null) {
				eventQueue.putEvent(tr.createEvent());
			}
		}
	}
	
	/**
	 * Runs the CD task's own task in a work dir of this agent; its result, or its failure, goes
	 * through the store to CDTaskDataHandler.
	 */
	private void executeOneTask(CDTask cdTask){
		logger.info("开始执行任务 CDTask["+cdTask+"]");
		Task task=cdTask.getTask();
		String path=new StringBuilder().append("/devops/").append(getAgentName()).append("/").append(task.getName()).toString();
		task.setWorkDir(Dataq.getTmpDir()+path);
		task.setStore(new DefaultTaskStore(task,Dataq.getDataDir()+path));
		task.addDataHandler(new CDTaskDataHandler(cdTask));
		if(task.prepareForSchedule()){
			task.execute();
		}else{
			TaskData.fromException(task,"任务准备失败["+cdTask+"]").process();
		}
	}	
	
}
