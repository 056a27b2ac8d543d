/*
 * Wraps one task for the engine with its task id, its latest execute id and a running flag, and
 * prepares the task lazily on a later execute if preparation has not yet succeeded. canScheduleNow
 * refuses while a run is in progress and otherwise asks the task's schedule. execute holds the
 * flag for the whole call and clears it in finally.
 */
package dataq.model.task.engine;

import dataq.model.task.ITask;
import dataq.util.DateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskEntry {
    static Logger logger = LogManager.getLogger(TaskEntry.class);

    /**
     * Volatile so the scheduler thread sees the updates made by the runner thread.
     */
    private volatile boolean isRunning = Boolean.FALSE;

    private ITask task ;
    private int executeId;
    private int taskId;

    /**
     * null means not prepared yet; the first execute prepares the task and then runs it.
     */
    private volatile Boolean bPrepared = null;



    public int getTaskId() {
        return taskId;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
    public int getExecuteId() {
        return executeId;
    }
    /**
     * Requires the task to have a non-null schedule, since the schedule is used without a check.
     */
    public boolean canScheduleNow(){
        if (isRunning)
            return false;
        else
            return task.getSchedule().canScheduleNow();
    }
    public void setExecuteId(int executeId) {
        this.executeId = executeId;
    }

    public TaskEntry(ITask task){
        this.task = task;
    }
    public boolean isRunning(){
        return isRunning;
    }
    public ITask getTask(){
        return task;
    }
    public String toString(){
        return "taskId="+taskId+",executeId="+executeId+",name="+task.toString();
    }
    /**
     * Both null and false count as not prepared.
     */
    private boolean prepareOK(){
        if (this.bPrepared == Boolean.TRUE)
            return true;
        else
            return false;
    }

    public void execute(){
        // A call made while another run is active returns at once, without preparing or executing.
        if (isRunning) return;
        isRunning = Boolean.TRUE;
        try {
            if (!prepareOK()){
                //task prepare
                DateTime tm0= DateTime.now();
                // A failed preparation leaves false, so the next execute tries preparing again.
                bPrepared = task.prepareForSchedule();
                if (bPrepared){
                    logger.info("任务准备成功["+this +"], 耗时="+ DateTime.elapsedSeconds(tm0)+"s");
                }else{
                    logger.info("任务准备失败["+this +"],耗时="+ DateTime.elapsedSeconds(tm0)+"s");
                }
            }
            // A task prepared in this call runs in the same call.
            if (prepareOK()){
                DateTime tm0= DateTime.now();
                logger.info("开始执行任务["+this +"]");
                // An exception from the task passes to the caller after finally clears the running
                // flag.
                task.execute();
                logger.info("任务执行完成["+this + "],耗时="+ DateTime.elapsedSeconds(tm0)+"s");
            }
        } finally {
            isRunning = Boolean.FALSE;
        }
    }
}
