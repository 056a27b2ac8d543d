/*
 * Schedules the work of a continuous-delivery server. On each run of the configured interval,
 * DevopsScheduler walks the pipeline manager's categories and starts each category that holds
 * pipelines once, as a profile. processOneProfile registers each pipeline with the CD service
 * under one shared execute id and hands it to a runner that takes events from the event queue. The
 * task built by createEventConsumerTask drains that queue on the same interval. The service,
 * pipeline manager and event queue must be set before either task runs, and interval must be set
 * before the tasks are built.
 */
package dataq.engine;

import dataq.core.DataqBaseObject;
import dataq.core.event.EventQueue;
import dataq.devops.Category;
import dataq.devops.DevopsProfile;
import dataq.devops.Pipeline;
import dataq.devops.PipelineManager;
import dataq.devops.cd.CDPipeline;
import dataq.devops.cd.CDPipelineRunner;
import dataq.devops.cd.CDService;
import dataq.devops.cd.CDState;
import dataq.model.task.Task;
import dataq.model.task.schedule.Schedule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DevopsServer extends DataqBaseObject {
	private final static Logger logger= LogManager.getLogger(DevopsServer.class);
	private EventQueue eventQueue;
	public void setEventQueue(EventQueue eventQueue) {
		this.eventQueue = eventQueue;
	}


	private CDService service;
	private PipelineManager pipelineManager;
	/**
	 * Names of the profiles already handed to processOneProfile.
	 */
	private Set<String> startedProfiles=new HashSet<String>();
	/**
	 * Read only when a scheduler or consumer task is built, so changing it later does not
	 * reschedule tasks that already exist.
	 */
	private int interval=10;

	public PipelineManager getPipelineManager() {
		return pipelineManager;
	}
	public void setPipelineManager(PipelineManager pipelineManager) {
		this.pipelineManager = pipelineManager;
	}
	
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
		// Needs eventQueue to be set first. The task name comes from this object's name, so a
		// server named "srv" gives "srv-event_scheduler".
		return eventQueue.createEventConsumerTask(getName()+"-event_scheduler",interval);
	}
	class DevopsScheduler extends Task{
		public DevopsScheduler() {
			// A server named "srv" gives a task named "srv-devops-scheduler"; the schedule uses
			// the interval value held at construction time.
			setName(getServerName()+"-devops-scheduler");
			setSchedule(Schedule.fromInterval(interval));
		}
		/**
		 * Each category of the pipeline manager that holds pipelines is one profile, run once.
		 */
		@Override
		public void doExecute() throws Exception {		
			for(Category category:pipelineManager.getCategories()){
				List<Pipeline> pipelines=pipelineManager.getPipelines(category);
				// Set.add returns false for a name already present, so a started category is
				// skipped on every later run. Empty categories are tested first and are never
				// marked, so one can still start once pipelines appear in it.
				if(pipelines.isEmpty()||!startedProfiles.add(category.getFullName()))
					continue;
				processOneProfile(new DevopsProfile(category,pipelines));
			}
		}
		@Override
		public Object doExecute1() throws Exception {		
			return null;
		}
		
	}
	/**
	 * Adds each pipeline of the profile under one execute id, writes its runtime row and starts a
	 * runner that takes the task events from the server's queue.
	 */
	private void processOneProfile(DevopsProfile pf){
		// Every pipeline of this profile shares this execute id.
		int executeId=service.nextExecuteId();
		logger.info("开始执行[" + pf.getName() + "],executeId=" + executeId);
		for(Pipeline pipeline:pf.getPipelines()){
			CDPipeline cdPipeline=new CDPipeline();
			cdPipeline.setPipeline(pipeline);
			cdPipeline.setExecuteId(executeId);
			cdPipeline.setCategory(pf.getCategory());
			service.addPipeline(cdPipeline);
			cdPipeline.setState(CDState.PIPELINE_EXECUTING);
			service.updatePipelineState(cdPipeline);
			CDPipelineRunner runner=new CDPipelineRunner(cdPipeline);
			// The runner is added as a queue consumer before it starts, so the event consumer task
			// can deliver events to it from its first run.
			eventQueue.addConsumer(runner);
			runner.execute();
		}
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
