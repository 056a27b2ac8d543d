/*
 * Callback that consumes the data produced by one task run.
 */
package dataq.model.task;

public interface ITaskDataHandler{
	void process(TaskData actionResult);
}
