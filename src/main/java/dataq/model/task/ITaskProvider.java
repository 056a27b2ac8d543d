/*
 * Source that builds the list of tasks to be scheduled.
 */
package dataq.model.task;

import java.util.List;

public interface ITaskProvider{
	List<? extends ITask> createTasks();
}
