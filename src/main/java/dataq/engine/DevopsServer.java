package dataq.engine;

import dataq.core.DataqBaseObject;
import dataq.core.event.EventQueue;
import dataq.devops.DevopsProfile;
import dataq.devops.cd.CDService;
import dataq.model.task.Task;
import dataq.model.task.schedule.Schedule;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server side that exposes an event-consumer task and a scheduler task, both timed by interval.
 */
public class DevopsServer extends DataqBaseObject {
	private final static Logger logger= LogManager.getLogger(DevopsServer.class);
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
	 * 创建消费EventQueue的定时任务
	 * @return
	 */
	public Task createEventConsumerTask(){
		return eventQueue.createEventConsumerTask(getName()+"-event_scheduler",interval);
	}
	/**
	 * Name and schedule are fixed at construction, so later setInterval calls do not affect an
	 * existing scheduler.
	 */
	class DevopsScheduler extends Task{
		public DevopsScheduler() {
			setName(getServerName()+"-devops-scheduler");
			setSchedule(Schedule.fromInterval(interval));
		}
		@Override
		public void doExecute() throws Exception {		
		}
		@Override
		public Object doExecute1() throws Exception {		
			return null;
		}
		
	}
	private void processOneProfile(DevopsProfile pf){
		service.nextExecuteId();
	}
	/**
	 * 定时任务调度器
	 * @return
	 */
	public Task createDevopsScheduler(){
		return new DevopsScheduler();
	}

	public String getServerName(){
		return getName();
	}

}
