/*
 * Runs every startup profile's tasks a single time instead of scheduling them: tasks are grouped
 * by host and handed to a fixed pool of 10 threads. shutdown() stops new submissions but lets
 * queued tasks finish, and runOnetime returns without waiting for them. The pool's non-daemon
 * threads keep the JVM alive until the last task completes.
 */
package dataq.engine;

import dataq.model.profile.MonitorProfile;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;
import dataq.util.DateTime;
import dataq.util.Debug;
import dataq.util.TProperty;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短期运行
 */
public class DataqOnetimeRunner extends TProperty{
	
    private DataqOnetimeRunner(){
    
    }
    
    public static void main(String args[]){
    	DataqOnetimeRunner runner = new DataqOnetimeRunner();
    	runner.runOnetime();
    }
    
    public void runOnetime(){
    	DataqConfig config = DataqConfig.create();
    	List<MonitorProfile> startupProfiles = config.createStartupProfiles();
    	
    	ExecutorService threadPool=Executors.newFixedThreadPool(10); 
    	
        for(MonitorProfile pf : startupProfiles){
        	for(Task task : pf.groupTasksByHost()){
        		threadPool.submit(new TaskRunner(task));
        	}
        }
        threadPool.shutdown();
    }
    
    private static class  TaskRunner implements Runnable{
    	private Task task;
    	
    	public TaskRunner(Task task){
    		this.task=task;
    	}
    	
    	/**
    	 * Logs start and end with timestamps. When prepareForSchedule returns false the task is
    	 * skipped but the completion line is still logged. A MacroTask runs through
    	 * executeImmediate, and other tasks through execute.
    	 */
    	public void run() {
    		Debug.info(new StringBuilder()
			.append("开始执行任务[").append(DateTime.now())
			.append("][").append(task).append("]")
			.toString()
			);
    		if(task.prepareForSchedule()){
    			if(task instanceof MacroTask)
    				((MacroTask)task).executeImmediate();
    			else
    				task.execute();
    		}
    		Debug.info(new StringBuilder()
			.append("执行任务完成[").append(DateTime.now())
			.append("][").append(task).append("]")
			.toString()
			);
    	}
    	
    }
}
