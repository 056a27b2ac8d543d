/*
 * Carries one alarm or recovery notice: when it happened, which task it concerns, its text and
 * whether it is a recovery. Setters return the object so calls chain, and createMessage renders
 * the text that senders deliver.
 */
package dataq.model.alarm;

import dataq.model.task.Task;
import dataq.util.DateTime;

/**
 * 告警对象
 */
public class Alarm {
	private DateTime alarmTime;
	private Task task;
	private String content;
	private boolean isRecovery;

	public DateTime getAlarmTime() {
		return alarmTime;
	}

	public Alarm setAlarmTime(DateTime alarmTime) {
		this.alarmTime = alarmTime;
		return this;
	}

	public boolean isRecovery() {
		return isRecovery;
	}

	public Alarm setRecovery(boolean isRecovery) {
		this.isRecovery = isRecovery;
		return this;
	}

	public Task getTask() {
		return task;
	}

	public Alarm setTask(Task task) {
		this.task = task;
		return this;
	}

	public String getContent() {
		return content;
	}

	public Alarm setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * The alarm time and a task with an alarm definition must be set first. The result is three
	 * lines, each led by a newline: time, level, then content.
	 */
	public String createMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n告警时间:").append(this.getAlarmTime().formatTime())
				.append("\n告警级别:").append(this.getTask().getAlarmDef().getLevel())
				.append("\n告警内容:").append(this.getContent());
		return sb.toString();
	}

	public String toString() {
		return new StringBuilder("Alarm [ alarmTime=").append(alarmTime)
				.append(", task=").append(task).append(", alarmType=")
				.append(task.getAlarmDef().getType()).append(", content=")
				.append(content).append("]").toString();
	}
}
