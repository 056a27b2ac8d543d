/*
 * Worker loop for one engine thread: until the engine or this runner is stopped, it idles during
 * maintenance, polls for a task, executes it if its schedule allows, and always hands it back to
 * the engine for possible requeueing.
 */
package dataq.model.task.enginebak;

import dataq.model.task.ITask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunner implements Runnable {
	static Logger logger=LogManager.getLogger(TaskRunner.class);
	TaskEngine engine;
	private volatile boolean stopFlag=false;
	private volatile boolean isRunning;
	private ITask task;
	public void setStop(boolean stopFlag) {
		this.stopFlag=stopFlag;
	}
	public TaskRunner(TaskEngine engine){
		this.engine=engine;
	}
	public boolean isRunning() {
		return isRunning;
	}
	public ITask getTask() {
		return task;
	}
	@Override
	public void run() {
		while(!engine.isStopped() && !stopFlag){
			if(engine.isInMaintenance()){
				// Checks for maintenance again only once a minute, so a stop can take up to that
				// long to be noticed.
				TaskEngine.sleepSeconds(60);
				//暂停每一分钟检查一次维护状态
				continue;
			}
			ITask task=engine.nextTask();
			this.task=task;
			if(task==null){
				TaskEngine.sleepMilliseconds(100);
			}else {
				// A task whose schedule says it cannot run yet still goes back to the queue, so
				// waiting tasks keep circulating until their time comes.
				if(task.getSchedule()==null || task.getSchedule().canScheduleNow()){
					isRunning=true;
					task.execute();
					isRunning=false;
				}
				//when execute one task over, put task back to execute queue
				engine.putbackTask(task);
			}
		}
	}

}
