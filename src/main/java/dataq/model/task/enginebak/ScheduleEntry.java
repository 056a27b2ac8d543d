/*
 * Pairs a Schedule with an execute id and a running flag; toString shows only the wrapped
 * schedule, so it needs a non-null schedule from the constructor.
 */
package dataq.model.task.enginebak;

import dataq.model.task.schedule.Schedule;

/**
 * 计划入口类
 * 
 */
public class ScheduleEntry{
	/**
	 * Volatile, so a flag written by one thread is seen by any other thread reading isRunning.
	 */
	private volatile boolean isRunning=false;
	private Schedule schedule;
	private int executeId;
	
	public int getExecuteId() {
		return executeId;
	}
	public void setExecuteId(int executeId) {
		this.executeId = executeId;
	}
	public ScheduleEntry(Schedule schedule){
		this.schedule=schedule;
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	public Schedule getSchedule() {
		return schedule;
	}

	@Override
	public String toString() {
		return schedule.toString();
	}
}
