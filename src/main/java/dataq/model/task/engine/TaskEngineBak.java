/*
 * Runs tasks by taking them one at a time from a blocking queue and either dispatching them to a
 * fixed thread pool or putting them back. submitTask prepares a task first and queues it only if
 * preparation succeeds. The scheduler loop, itself running on the pool, takes the head task and
 * submits a TaskRunner when the task has no schedule or is due; otherwise it re-queues the task at
 * the tail. After each run, putbackTask re-queues the task unless it has no schedule or a one-time
 * schedule, so recurring tasks cycle between the queue and the runners.
 */
package dataq.model.task.engine;

import dataq.model.task.ITask;
import dataq.model.task.MacroTask;
import dataq.model.task.Task;
import dataq.model.task.schedule.ImmediateOnetimeSchedule;
import dataq.model.task.schedule.OnetimeSchedule;
import dataq.model.task.schedule.Schedule;
import dataq.util.DateTime;
import dataq.util.IDGenerator;
import dataq.util.SimpleIDGenerator;
import dataq.util.TimeRangeList;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskEngineBak {
    static Logger logger = LogManager.getLogger(TaskEngineBak.class);

    /**
     * A task leaves this queue when the scheduler takes it and comes back only through
     * putbackTask.
     */
    private BlockingQueue<ITask> readyQueue = new LinkedBlockingQueue<>();
    private TimeRangeList maint_times;

    private int maxTaskRunners = 20;
    private int groupSize = 0;
    private IDGenerator executeIdGenerator=new SimpleIDGenerator(0);
    /**
     * Null until start, which creates it with maxTaskRunners threads; the never-ending scheduler
     * loop takes one of them, so with the default 20 at most 19 tasks run at once.
     */
    private ExecutorService threadPool;
    private AtomicInteger activeTasks = new AtomicInteger(0);

    public int size(){
        return readyQueue.size();
    }

    public void putbackTask(ITask task){
        // A task with a null schedule, a OnetimeSchedule or an ImmediateOnetimeSchedule is dropped
        // here instead of being queued again.
        if (task.getSchedule() !=null && !(task.getSchedule() instanceof OnetimeSchedule) && !(task.getSchedule() instanceof ImmediateOnetimeSchedule)){
            readyQueue.offer(task);
        }
    }
    public boolean submitTask(ITask task){
        // A task whose preparation fails is logged, and false is returned without queuing it.
        if (!task.prepareForSchedule()){
            logger.error("提交任务失败["+task+"]");
            return false;
        }
        readyQueue.offer(task);
        logger.info("提交任务成功["+task +"]");
        return true;
    }
    public ITask nextTask(){
        try{
            // Blocks until a task is available; an interruption returns null, which the scheduler
            // skips.
            return readyQueue.take();
        }catch (InterruptedException e){
            return null;
        }
    }

    public void removeAllTasks(){
        readyQueue.clear();
    }

    public int nextExecuteId(){
        return executeIdGenerator.nextId();
    }

    public void setMaintenanceTimes(TimeRangeList maint_times){
        this.maint_times = maint_times;
    }
    public boolean isInMaintenance(){
        if (maint_times ==null)
            return false;
        return maint_times.contains(LocalTime.now());
    }

    public void setMaxRunners(int maxRunners){
        // Raised to at least 5; it sets the pool size only if called before start, since start
        // builds the pool.
        if (maxRunners <5) maxRunners =5;
        maxTaskRunners = maxRunners;
    }
    public void setGroupSize(int groupSize){
        this.groupSize = groupSize;
    }

    public boolean isStarted(){
        // False only before start while nothing runs; once the pool exists this stays true, even
        // after shutdown.
        if (activeTasks.get() <=0 && threadPool == null)
            return false;
        else
            return true;
    }
    public void start(){
        if (!isStarted()){
            threadPool = Executors.newFixedThreadPool(maxTaskRunners);
            submitTask(new HeartBreakTask());
            threadPool.submit(new TaskScheduler());
            logger.info("任务引擎启动成功!");
        }else{
            logger.info("任务引擎已经启动");
        }
    }

    public void stop(){}

    class TaskRunner implements Runnable{
        ITask task ;
        public TaskRunner(ITask task){
            this.task = task;
        }
        /**
         * The finally block runs even after the swallowed exception, so a failing recurring task
         * still lowers the counter and is re-queued.
         */
        public void run(){
            try {
                activeTasks.incrementAndGet();
                task.execute();
            }catch (Exception e){
                return;
            }finally {
                activeTasks.decrementAndGet();
                putbackTask(task);
            }
        }
    }
    public int getActiveTaskNum(){
        return activeTasks.get();
    }


    class TaskScheduler implements Runnable{
        public void run(){
            // Counts tasks taken since the last pause.
            int k=0;
            while (Boolean.TRUE){
                if (isInMaintenance()){
                    sleepSeconds(60);
                    continue;
                }

                ITask task = nextTask();
                if (task == null) continue;
                k++;
                // A task without a schedule is dispatched at once and is not put back after it
                // runs.
                if (task.getSchedule() ==null ||  task.getSchedule().canScheduleNow()) {
                    threadPool.submit(new TaskRunner(task));
                }else{
                    putbackTask(task);
                    // Once k reaches 5000, the next take that finds a task not yet due resets k
                    // and sleeps one second; with 10 waiting tasks, each is checked about 500
                    // times per pause.
                    if (k >=5000) {
                        k=0;
                        sleepSeconds(1);
                    }
                }

            }
            threadPool.shutdownNow();
            logger.info("TaskEngine 停止运行!");

        }
    }

    /**
     * Flattens one level: a MacroTask contributes its getTasks() list instead of itself, and any
     * other task is added as it is; tasks held by the scheduler or runners at that moment are
     * absent.
     */
    public List<ITask> getReadyTasks(){
        List<ITask> retlist = new ArrayList<>();
        for (ITask schedule:readyQueue){
            if (schedule instanceof MacroTask) {
                MacroTask ms = (MacroTask)schedule;
                        retlist.addAll(ms.getTasks());
            }else {
                retlist.add(schedule);
            }
        }
        return retlist;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("tm="+ DateTime.now().formatTime()+",runnings="+this.getActiveTaskNum() +", readys="+readyQueue.size() +"\n");
        return sb.toString();
    }

    public static void sleepMilliseconds(int milliseconds){
        try{
            TimeUnit.MILLISECONDS.sleep(milliseconds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sleepSeconds(int seconds){
        try{
            TimeUnit.SECONDS.sleep(seconds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isStopped(){
        // True before start, while the pool is still null, and after the pool is shut down.
        if (threadPool == null || threadPool.isShutdown()){
            return true;
        }
        return false;
    }

    /**
     * Queued by start through submitTask with Schedule.fromInterval(60); its interval schedule
     * makes putbackTask re-queue it after each run.
     */
    class HeartBreakTask extends Task{
        public HeartBreakTask(){
            setName("heart_break");
            setSchedule( Schedule.fromInterval(60));
        }
        public Object doExecute1()throws Exception{
            TaskEngineBak.logger.info(TaskEngineBak.this.toString());
            if (TaskEngineBak.this.isInMaintenance()){
                TaskEngineBak.logger.info("维护状态");
            }
            return null;
        }
        @Override
        public void doExecute() throws Exception{
            TaskEngineBak.logger.info(TaskEngineBak.this.toString());
            if (TaskEngineBak.this.isInMaintenance()){
                TaskEngineBak.logger.info("维护状态");
            }
        }
    }


}
