/*
 * Wraps a model Task as a delivery object and keeps a result string beside it. Setting the task
 * copies its name, description and agent name into the inherited fields. Value-object conversion
 * goes through the wrapped task, and TaskResult records are stamped with the current time.
 */
package dataq.devops.cd;

import dataq.core.ValueObject;
import dataq.devops.TaskResult;
import dataq.model.task.Task;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.DateTime;

public class CDTask extends CDObject {

	private String result;

	public String toString() {
		return new StringBuilder().append("id=").append(getId()).append(",task=").append(getName()).append(",agent=")
				.append(getAgentName()).toString();
	}

	private Task task;

	public String getResult() {
		return this.result;
	}

	public Task getTask() {
		return this.task;
	}
	
	/**
	 * The task must be non-null. The mappers call this first and then overwrite the agent name
	 * from the row.
	 */
	public void setTask(Task task) {
		this.task = task;
		setName(task.getName());
		setDesc(task.getDescription());
		setAgentName(task.getAgentName());
	}

	public CDTask setResult(String result) {
		this.result = result;
		return this;
	}

	/**
	 * The end time is always the moment of this call, not any end time already held by this
	 * object.
	 */
	public TaskResult createTaskResult(String result, boolean success) {
		return new TaskResult().setTaskId(getId()).setAgentName(getAgentName()).setEndTime(DateTime.now().format())
				.setResult(result).setSuccess(success);
	}

	/**
	 * Needs setTask first, because it delegates to the wrapped task.
	 */
	public ValueObject toValueObject() {
		return task.toValueObject();
	}

	/**
	 * Builds and returns a new Task without attaching it to this object.
	 */
	public Task fromValueObject(ValueObject vo) {
		return TaskBuilder.createTask(vo);
	}
}
