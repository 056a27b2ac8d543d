/*
 * Runs submitted tasks on a thread pool, with one scheduler loop re-checking every queued entry
 * about every 100 ms. submitTask wraps a task in a TaskEntry with a fresh task id and queues it.
 * Entries are read by iteration and never taken off, so each one is dispatched again whenever its
 * schedule allows and it is not already running. start sets the started flag, queues a heartbeat
 * task that logs the engine state, and runs the scheduler on the shared pool. The runner threads
 * and the scheduler share the active-task counter, which holds dispatch back once it reaches
 * maxTaskRunners.
 */
package dataq.model.task.engine;

import dataq.model.task.ITask;
import dataq.model.task.Task;
import dataq.model.task.schedule.Schedule;
import dataq.util.DateTime;
import dataq.util.IDGenerator;
import dataq.util.SimpleIDGenerator;
import dataq.util.TimeRangeList;

import java.time.LocalTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskEngine implements ITaskEngine{
    static Logger logger = LogManager.getLogger(TaskEngine.class);

    /**
     * Holds every submitted entry for the engine's lifetime; the scheduler iterates it instead of
     * taking from it.
     */
    private BlockingQueue<TaskEntry> readyQueue = new LinkedBlockingQueue<>();
    /**
     * Null means no maintenance window, so isInMaintenance returns false.
     */
    private TimeRangeList maint_times;

    /**
     * Only compared with the active count by isOverFlow; the cached pool itself puts no limit on
     * its thread count.
     */
    private int maxTaskRunners = 20;

    private volatile boolean bStarted = Boolean.FALSE;
    private  IDGenerator executeIdGenerator=new SimpleIDGenerator(0);
    private IDGenerator taskIdGenerator=new SimpleIDGenerator(0);
    /**
     * Runs both the scheduler loop and each TaskRunner.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Counts TaskRunners currently inside execute; they raise and lower it, and isOverFlow,
     * toString and getActiveTaskNum read it.
     */
    private AtomicInteger activeTasks = new AtomicInteger(0);

    public int size(){
        return readyQueue.size();
    }

    /**
     * The returned id comes from taskIdGenerator, which is separate from the execute ids handed
     * out on each dispatch.
     */
    public int submitTask(ITask task){
        TaskEntry entry = new TaskEntry(task);
        entry.setTaskId(taskIdGenerator.nextId());
        readyQueue.offer(entry);
        logger.info("提交任务成功["+entry +"]");
        return entry.getTaskId();
    }

    private int nextExecuteId(){
        return executeIdGenerator.nextId();
    }

    public void setMaintenanceTimes(TimeRangeList maint_times){
        this.maint_times = maint_times;
    }
    public boolean isInMaintenance(){
        if (maint_times ==null)
            return false;
        // Checks the current local wall-clock time against the configured ranges on every call.
        return maint_times.contains(LocalTime.now());
    }

    public void setMaxRunners(int maxRunners){
        // Values below 5 are raised to 5, so setMaxRunners(3) stores 5 while setMaxRunners(8)
        // stores 8.
        if (maxRunners <5) maxRunners =5;
        maxTaskRunners = maxRunners;
    }


    public boolean isStarted(){
        return bStarted;
    }
    public void start(){
        if (!isStarted()){
            // The flag is set before the heartbeat and the scheduler are submitted; a second start
            // only logs.
            bStarted = Boolean.TRUE;
            submitTask(new HeartBreakTask());
            threadPool.submit(new TaskScheduler());
            logger.info("任务引擎启动成功["+this +"]");
        }else{
            logger.info("任务引擎已经启动");
        }
    }

    public void stop(){}

    class TaskRunner implements Runnable{
        TaskEntry entry;
        public TaskRunner(TaskEntry entry){
            this.entry = entry;
        }
        /**
         * Any exception from the entry is swallowed, and finally still lowers the counter so the
         * overflow check does not stay high.
         */
        public void run(){
            try {
                activeTasks.incrementAndGet();
                entry.execute();
            }catch (Exception e){
                return;
            }finally {
                activeTasks.decrementAndGet();
            }
        }
    }
    public int getActiveTaskNum(){
        return activeTasks.get();
    }
    private boolean isOverFlow(){
        // With the default 20, dispatch pauses once 20 runners are active; the check is made once
        // before each pass, so one pass may submit several entries past the limit.
        if (activeTasks.get() >= maxTaskRunners)
            return true;
        else
            return false;
    }

    class TaskScheduler implements Runnable{
        public void run(){
            while (Boolean.TRUE){
                // During a maintenance window the loop only sleeps 60 seconds per check and
                // dispatches nothing.
                if (isInMaintenance()){
                    logger.info("任务引擎处于维护状态!");
                    sleepSeconds(60);
                    continue;
                }
                if (isOverFlow()){
                    logger.info("任务引擎处于超负荷状态["+TaskEngine.this +"]!");
                    sleepSeconds(30);
                    continue;
                }
                // Iterating a LinkedBlockingQueue is weakly consistent, so an entry submitted
                // during a pass may be seen in that pass or only in the next one.
                for (TaskEntry entry:readyQueue){
                    if (entry.canScheduleNow()){
                        // Every dispatch gets a new execute id, even for an entry that has run
                        // before.
                        entry.setExecuteId(nextExecuteId());
                        threadPool.submit(new TaskRunner(entry));
                    }
                }
                // This pause sets how soon a newly due entry is noticed.
                sleepMilliseconds(100);
            }
            threadPool.shutdownNow();
            logger.info("TaskEngine 停止运行!");

        }
    }
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("tm="+ DateTime.now().format()+",active="+activeTasks +",maxAllowed="+ maxTaskRunners +",total="+readyQueue.size() +"\n");
        return sb.toString();
    }

    /**
     * An interruption is printed and swallowed, so the caller carries on as if the sleep had
     * finished.
     */
    public static void sleepMilliseconds(int milliseconds){
        try{
            TimeUnit.MILLISECONDS.sleep(milliseconds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swallows interruption in the same way as sleepMilliseconds, with the time given in seconds.
     */
    public static void sleepSeconds(int seconds){
        try{
            TimeUnit.SECONDS.sleep(seconds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isStopped(){
        // Reports true only once the shared pool has been shut down.
        return threadPool.isShutdown();
    }

    /**
     * Queued by start with Schedule.fromInterval(30); each run logs toString and adds a notice
     * while in maintenance.
     */
    class HeartBreakTask extends Task{
        public HeartBreakTask(){
            setName("heart_break");
            setSchedule( Schedule.fromInterval(30));
        }
        public Object doExecute1()throws Exception{
            TaskEngine.logger.info(TaskEngine.this.toString());
            if (TaskEngine.this.isInMaintenance()){
                TaskEngine.logger.info("维护状态");
            }
            return null;
        }
        @Override
        public void doExecute() throws Exception{
            TaskEngine.logger.info(TaskEngine.this.toString());
            if (TaskEngine.this.isInMaintenance()){
                TaskEngine.logger.info("维护状态");
            }
        }
    }


}
