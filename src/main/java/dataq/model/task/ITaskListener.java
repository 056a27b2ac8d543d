/*
 * Receives task events: start, progress, success with result, failure.
 */
package dataq.model.task;

public interface ITaskListener{
	void taskBegin(Task task);
	void taskExecuting(Task task,Object taskProgress);
	void taskSuccess(Task task,Object taskResult);
	void taskFail(Task task,Exception e);
}
