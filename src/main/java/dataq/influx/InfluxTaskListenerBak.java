/*
 * Task listener whose begin, progress, success and failure callbacks all do nothing, so
 * registering it leaves task runs unchanged.
 */
package dataq.influx;

import dataq.model.task.AbstractTaskListener;
import dataq.model.task.Task;

/**
 * 封装InfluxDB附加
 * 
 */
public class InfluxTaskListenerBak extends AbstractTaskListener {

    @Override
	public void taskBegin(Task task){
	}

	@Override
	public void taskExecuting(Task task,Object taskProgress){

	}
	
	public void taskSuccess(Task task,Object taskData){


	   
	}
	
	@Override
	public void taskFail(Task task,Exception e){

	   
		
	}
	
}
