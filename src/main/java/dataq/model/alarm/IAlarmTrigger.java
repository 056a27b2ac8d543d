/*
 * Builds alarm content from a task and its result; empty content means no alarm.
 */
package dataq.model.alarm;

import dataq.model.task.Task;

/**
 * 告警触发器,如果生成告警内容,则报警
 */
public interface IAlarmTrigger {
    String createAlarmContent(Task task,String taskResult);
}
