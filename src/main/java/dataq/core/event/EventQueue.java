/*
 * Base class for event queues. Subclasses store the events, while this class keeps the consumer
 * list and builds a scheduled Task that drains the queue. On each run the task takes up to 100
 * events and passes every event to every consumer in turn.
 */
package dataq.core.event;

import dataq.model.task.Task;
import dataq.model.task.schedule.Schedule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件缓冲队列,在EventQueue上增加一个Timer,定时抽取事件队列,将针对每个事件,调用EventConsumer的消费规则,也就是对整个事件队列进行定时Polling
 * getEvent只是一个轮询查看队列中是否存在事件,存在就返回一个事件
 */

public abstract class  EventQueue {


    /**
     * Consumers run in insertion order for every event; they may be added while the consumer task
     * runs.
     */
    private List<EventConsumer> consumerlist = new CopyOnWriteArrayList<>();

    public abstract void putEvent(Event event);

    public abstract Event getEvent();
    public abstract Event[] getEvents(int nMaxEvents);

    public abstract int size();
    /**
     * Derived only from size(), so a subclass needs to implement nothing more for this.
     */
    public boolean isEmpty() {
        if (size() == 0)
            return true;
        else
            return false;
    }

    public void addConsumer(EventConsumer consumer){
        consumerlist.add(consumer);
    }
    private void removeConsumer(EventConsumer consumer){
        consumerlist.remove(consumer);
    }


    /**
     * 为一个EventQueue生成一个EventConsumer,定期搜集新增事件,判断每个事件是否满足Consume条件
     */


    public Task createEventConsumerTask(String taskName, int interval){ //创建一个consumer任务执行
        return new EventConsumerTask(taskName,interval);
    }
    private  class EventConsumerTask extends Task{
        private EventConsumerTask(String taskName, int interval) {
            setName(taskName);
            setSchedule(Schedule.fromInterval(interval));
        }


        @Override
        public Object doExecute1() throws Exception {
            return null;
        }

        @Override
        public void doExecute() throws Exception {
            // Takes at most 100 events per run; any further events stay queued until the next
            // scheduled run.
            for(Event event:getEvents(100)) {
                for (EventConsumer consumer : consumerlist) {
                    // Each call is guarded, so one failing consumer neither stops the other
                    // consumers nor drops the rest of the batch.
                    try {
                        consumer.accept(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
