/*
 * Overrides createTask to return a new, empty TaskFlow; the value object is read only to label the
 * RuntimeException that wraps a failure.
 */
package dataq.model.task.builder;

import dataq.core.ValueObject;
import dataq.model.task.Task;
import dataq.model.task.TaskFlow;

public class TaskFlowBuilder extends TaskBuilder
{
  public Task createTask()
  {
    ValueObject xoFlow = getValueObject();
    try {
      TaskFlow flow = new TaskFlow();
      return flow;
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("创建任务流[").append(xoFlow.toString()).append("]失败").toString(), e);
    }
  }
}
