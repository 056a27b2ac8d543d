/*
 * Declares how tasks are submitted for an int id, and how an engine is started and stopped.
 */
package dataq.model.task.engine;

import dataq.model.task.ITask;

public interface ITaskEngine {

    int submitTask(ITask task);

    void start();
    void stop();
}
