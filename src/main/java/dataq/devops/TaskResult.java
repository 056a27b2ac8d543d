/*
 * Carries the outcome of one task run, with chained setters: task id, agent name, result text,
 * success flag, and start and end times. createEvent wraps the object in a TaskExecuteOk or
 * TaskExecuteFail event under the property "result". TaskResultConsumer and CDPipelineRunner read
 * it back from that property.
 */
package dataq.devops;

import dataq.core.event.DataqEvent;
import dataq.core.event.Event;

public class TaskResult {
	private int id;
	private String agentName;
	private String result;
	private boolean success;
	private String startTime,endTime;
	public boolean isSuccess() {
		return success;
	}
	public TaskResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}
	public String toString() {
		return new StringBuilder("TaskResult [taskId=")
				.append(id)
				.append(", agentName=")
				.append(agentName)
				.append(", success=")
				.append(success)
				.append("]").toString();
	}
	public String getAgentName() {
		return agentName;
	}
	public String getResult() {
		return result;
	}
	public TaskResult setResult(String result) {
		this.result = result;
		return this;
	}
	public TaskResult setAgentName(String agentName) {
		this.agentName = agentName;
		return this;
	}
	public String getStartTime() {
		return startTime;
	}
	public TaskResult setStartTime(String startTime) {
		this.startTime = startTime;
		return this;
	}
	public String getEndTime() {
		return endTime;
	}
	public TaskResult setEndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}
	public int getTaskId() {
		return id;
	}
	public TaskResult setTaskId(int id) {
		this.id = id;
		return this;
	}
	
	public static TaskResult fromEvent(Event evt) {
		return null;
	}
	
	/**
	 * The success flag alone picks the event type.
	 */
	public Event createEvent() {
		if(this.isSuccess())
			return DataqEvent.TaskExecuteOk.createEvent().prop("result", this);
		else
			return DataqEvent.TaskExecuteFail.createEvent().prop("result", this);
	}
}
