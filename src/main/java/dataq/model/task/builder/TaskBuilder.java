/*
 * Turns a ValueObject into a concrete Task, chosen case-insensitively by its "tasktype" entry and
 * built by that class's fromValueObject. Static helpers build a schedule from interval settings
 * and copy the attributes shared by all tasks between a Task and a ValueObject in both directions.
 * setValueObjectAttributes writes the keys that setTaskAttributes reads, so the key names in the
 * two methods must stay in step.
 */
package dataq.model.task.builder;

import dataq.core.Param;
import dataq.core.TagInfo;
import dataq.core.ValueObject;
import dataq.model.task.AnsibleTask;
import dataq.model.task.AntTask;
import dataq.model.task.ScriptTask;
import dataq.model.task.Task;
import dataq.model.task.TaskFlow;
import dataq.model.task.schedule.Schedule;
import dataq.model.task.sql.SqlTask;
import dataq.model.task.ssh2.SSH2Task;
import dataq.util.StringUtil;

import java.util.List;
import java.util.Map;

public class TaskBuilder
{
  public static final String PROP_TASK_TYPE = "tasktype";
  public static final String SCRIPT_TASK = "script";
  public static final String ANT_TASK = "ant";
  public static final String SQL_TASK = "sql";
  public static final String SSH2_TASK = "ssh2";
  public static final String ANSIBLE_TASK = "ansible";
  public static final String TASK_FLOW = "taskflow";
  /**
   * isValidateTaskType checks only this array, so it must match the branches in createTask.
   */
  private static String[] taskTypes = { "script", "ant", "sql", "ssh2", "ansible", "taskflow" };
  private ValueObject vo = new ValueObject();

  public ValueObject getValueObject() {
    return this.vo;
  }

  public void setValueObject(ValueObject vo) {
    this.vo = vo;
  }

  public static Task createTask(ValueObject vo) {
    TaskBuilder builder = new TaskBuilder();
    builder.setValueObject(vo);
    return builder.createTask();
  }

  /**
   * Returns false for a missing type; matching ignores case, so "SSH2" is accepted.
   */
  public static boolean isValidateTaskType(ValueObject vo)
  {
    String taskType = vo.getString("tasktype");
    if (taskType == null) return false;

    for (String type : taskTypes) {
      if (type.equalsIgnoreCase(taskType)) return true;

    }

    return false;
  }

  /**
   * Throws RuntimeException when tasktype is missing or matches none of the branches; "SQL", for
   * example, yields a SqlTask.
   */
  public Task createTask() {
    String taskType = this.vo.getString("tasktype");
    if (taskType == null) throw new RuntimeException(new StringBuilder().append("创建任务[").append(this.vo.toString()).append("]失败,未定义tasktype").toString());

    if ("script".equalsIgnoreCase(taskType))
      return ScriptTask.fromValueObject(this.vo);
    if ("ant".equalsIgnoreCase(taskType))
      return AntTask.fromValueObject(this.vo);
    if ("sql".equalsIgnoreCase(taskType))
      return SqlTask.fromValueObject(this.vo);
    if ("ssh2".equalsIgnoreCase(taskType))
      return SSH2Task.fromValueObject(this.vo);
    if ("ansible".equalsIgnoreCase(taskType))
      return AnsibleTask.fromValueObject(this.vo);
    if ("taskflow".equalsIgnoreCase(taskType)) {
      return TaskFlow.fromValueObject(this.vo);
    }
    throw new RuntimeException(new StringBuilder().append("创建任务[").append(this.vo.toString()).append("]失败,不支持的任务类型!").toString());
  }
  
  /**
   * A missing or non-positive interval gives a one-time schedule; interval 60 passes begin_time
   * and maint_times, either of which may be null, to fromInterval.
   */
  public static Schedule createScheduleOnly(ValueObject xmlTask){  
    int interval = xmlTask.getInt("interval", 0);
    //不定义interval为OneTime任务
    if (interval > 0) {
      String beginAt = xmlTask.getString("begin_time");
      String mainTimes = xmlTask.getString("maint_times");
      return Schedule.fromInterval(beginAt, interval, mainTimes);
    }
    else return Schedule.fromOnetime();

  }


  /**
   * Reads from this builder's own value object.
   */
  public void setTaskAttributes(Task task){
	setTaskAttributes(task, getValueObject());
  }

  /**
   * Copies the task's identity fields and flags into the value object.
   */
  public static void setValueObjectAttributes(ValueObject xoTask, Task task){ 
    xoTask.setString("name", task.getName());
    xoTask.setString("caption", task.getCaption());
    xoTask.setString("description", task.getDescription());
    xoTask.setString("agent", task.getAgentName());

    xoTask.setString("ok_task", task.getOkTaskName());
    xoTask.setString("fail_task", task.getFailTaskName());
    // Booleans are written as "true" or "false", the text that getBoolean parses on the way back
    // in.
    xoTask.setString("deployonly", String.valueOf(task.isDeployOnly()));
    xoTask.setString("alarmonly", String.valueOf(task.isAlarmOnly()));
    xoTask.setString("pingonly", String.valueOf(task.isPingOnly()));
    
    // Saved the way setTaskAttributes reads them back: each tag listed in influx_tags is also a
    // key whose value is the tag's value.
    TagInfo tagInfo = task.getTagInfo();
    xoTask.setString("influx_table", tagInfo.getInfluxTable());
    // influx_tags is written only when there are tags, so reading back yields no tags rather than
    // an empty name.
    if (!tagInfo.getInfluxTags().isEmpty()) {
    	xoTask.setString("influx_tags", String.join(",", tagInfo.getInfluxTags().keySet()));
    	for (Map.Entry<String, String> tag : tagInfo.getInfluxTags().entrySet()) {
    		xoTask.setString(tag.getKey(), tag.getValue());
    	}
    }
    if (!tagInfo.getFieldTags().isEmpty()) {
        xoTask.setString("field_tags", String.join(",", tagInfo.getFieldTags()));
    }
  }	  

  @SuppressWarnings(value = { "unchecked" })
  public static void setTaskAttributes(Task task, ValueObject xoTask)
  {
    // A name is required; without one a RuntimeException is thrown before any field is set.
    if (xoTask.getString("name") == null) {
      throw new RuntimeException(new StringBuilder().append("任务名称不能够为空[").append(xoTask.toString()).append("]").toString());
    }
    task.setName(xoTask.getString("name"));

    task.setCaption(xoTask.getString("caption"));
    task.setDescription(xoTask.getString("description"));
    task.setAgentName(xoTask.getString("agent"));

    task.setProperty("ok_task", xoTask.getString("ok_task"));
    task.setProperty("fail_task", xoTask.getString("fail_task"));
    task.setDeployOnly(xoTask.getBoolean("deployonly", false));
    task.setAlarmOnly(xoTask.getBoolean("alarmonly", false));
    task.setPingOnly(xoTask.getBoolean("pingonly", false));
        
    // Runs after setName, so a missing influx_table falls back to the name just assigned.
    task.getTagInfo().setInfluxTable(xoTask.getString("influx_table", task.getName()));
    // With influx_tags "host,region", each name is added with the value stored under the keys
    // "host" and "region".
    for (String tagName : StringUtil.split(xoTask.getString("influx_tags"), ",")) {
    	task.getTagInfo().addInfluxTag(tagName, xoTask.getString(tagName));  
    }
    for (String fldTag : StringUtil.split(xoTask.getString("field_tags"), ",")) {
        task.getTagInfo().addFieldTag(fldTag);  
    }
    // params is expected to be a list of ValueObject; the unchecked cast fails only when an
    // element is used.
    List<ValueObject> params = (List)xoTask.getObject("params");
    if (params != null) {
      for (ValueObject voProp : params) {
    	task.addParam(Param.fromValueObject(voProp));
      }

    }

    // Falls back to 500 when rrd is absent.
    task.setRRD(xoTask.getInt("rrd", 500));
  }
}
