/*
 * A schedulable unit of work with a schedule and a preparation step.
 */
package dataq.model.task;

import dataq.model.task.schedule.Schedule;

public interface ITask{
	void execute();
	Schedule getSchedule();
	boolean prepareForSchedule();
}
