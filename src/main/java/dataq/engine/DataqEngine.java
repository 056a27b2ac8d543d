/*
 * Builds and runs the long-lived engine: create() reads DataqConfig, sizes the TaskEngine from
 * agent.task_runners (50 as the fallback) and its maintenance windows from agent.maint_times. It
 * then submits work before anything starts: tasks from every task provider, startup profile tasks
 * grouped by host, one CD scheduler per DevOps agent, and an event consumer plus scheduler per
 * DevOps server. start() then launches the TaskEngine once. A second call only logs that it is
 * already running.
 */
package dataq.engine;

import dataq.Version;
import dataq.model.profile.MonitorProfile;
import dataq.model.task.ITask;
import dataq.model.task.ITaskProvider;
import dataq.model.task.Task;
import dataq.model.task.engine.TaskEngine;
import dataq.util.TProperty;
import dataq.util.TimeRangeList;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 长期运行
 */
public class DataqEngine extends TProperty{
	private static Logger logger = LogManager.getLogger(DataqEngine.class);
	
	private TaskEngine taskEngine = new TaskEngine();

    private DataqEngine(){
    
    }
    
    public static DataqEngine create(){
    	DataqConfig config = DataqConfig.create();
    	
    	DataqEngine agent = new DataqEngine();
    	agent.taskEngine.setMaxRunners(config.getIntProperty("agent.task_runners",50));
    	agent.taskEngine.setMaintenanceTimes(TimeRangeList.parse(config.getProperty("agent.maint_times")));
    	
    	List<MonitorProfile> startupProfiles = config.createStartupProfiles();
    	List<ITaskProvider>  taskProviders = config.createTaskProviders();
    	// The engine keeps a copy of the config's properties so its own property lookups see the
    	// same values.
    	agent.setProperties(config.getProperties());
    	
    	//提交任务
        for(ITaskProvider provider:taskProviders){
        	agent.submitTaskProvider(provider);
        }
        for(MonitorProfile pf : startupProfiles){
        	for(Task task : pf.groupTasksByHost()){
        		agent.submitTask(task);
        	}
        }
        for(DevopsAgent runner:config.createDevopsAgents()){
        	agent.submitTask(runner.createCDTaskScheduler());
        }
        for(DevopsServer runner:config.createDevopsServers()){
        	agent.submitTask(runner.createEventConsumerTask());
        	agent.submitTask(runner.createDevopsScheduler());
        }
    	return agent;
    }
    
    public static void main(String args[]){
    	DataqEngine agent = DataqEngine.create();
    	agent.start();
    }
    public void submitTask(Task task){
    	taskEngine.submitTask(task);
    }
    public void submitTaskProvider(ITaskProvider provider){
    	// createTasks is called once at submission; tasks the provider would produce later are not
    	// picked up here.
    	for( ITask t : provider.createTasks()){
    		taskEngine.submitTask(t);
    	}
    }
    public String getDesc(){
    	return new StringBuilder().append("DataQ Engine for DevOps [").append(Version.getVersion()).append("]").toString();
    }
    /**
     * Idempotent: isStarted guards against starting the TaskEngine twice.
     */
    public final void start(){
    	if(taskEngine.isStarted()){
    		logger.info(new StringBuilder().append(getDesc()).append("已经启动").toString());
    		return;
    	}
    	logger.info(new StringBuilder().append("正在启动").append(getDesc()).toString());
    	taskEngine.start();
		logger.info(new StringBuilder().append(getDesc()).append("启动成功").toString());
    }

}
