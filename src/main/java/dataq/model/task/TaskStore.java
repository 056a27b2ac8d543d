/*
 * Acts as the sink that a task writes its output to: subclasses implement the three abstract save
 * methods, and the overloads here only fill in defaults before passing on.
 */
package dataq.model.task;

import dataq.core.data.schema.Schema;

import java.io.File;

public abstract class TaskStore
{
  private Task task;

  public abstract void saveString(String data, Schema schema);

  public abstract void saveFile(File dataFile, Schema schema);

  public abstract void saveException(Exception exception);

  public TaskStore(Task task)
  {
    this.task = task;
  }

  public Task getTask()
  {
    return this.task;
  }

  /**
   * Passes a null schema, so implementations must accept a null schema.
   */
  public void saveString(String result)
  {
    saveString(result, null);
  }

  public void saveFile(File dataFile)
  {
    saveFile(dataFile, null);
  }
  /**
   * Wraps the message in a RuntimeException so that subclasses handle errors only as exceptions.
   */
  public void saveException(String errMsg){
	saveException(new RuntimeException(errMsg));  
  }
}
