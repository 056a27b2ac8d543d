/*
 * A process-wide, in-memory event queue backed by an unbounded LinkedBlockingQueue and reached
 * through a lazily created singleton. Puts do not block and are logged with the event's
 * properties. Reads do not wait for events.
 */
package dataq.core.event;

import dataq.util.Debug;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalEventQueue extends EventQueue {
    private BlockingQueue<Event> eventQueue = new LinkedBlockingQueue<Event>();


    private LocalEventQueue() {

    }

    private static LocalEventQueue instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LocalEventQueue getInstance() {
        if (instance == null) {
            instance = new LocalEventQueue();
        }
        return instance;
    }


    public void putEvent(Event event){
        eventQueue.offer(event);
        Debug.println("putting  event ["+ event.propsToString()+"]");
    }

    @Override
    //获取当前队列中事件个数
    public int size(){
        return eventQueue.size();
    }


    @Override
    //如果队列中没有事件,则返回envent对象为空
    public Event getEvent(){
       return eventQueue.poll();
    }

    @Override
    public Event[] getEvents(int nMaxEvents) {
        ArrayList<Event> retlist = new ArrayList<Event>();
        // drainTo moves at most nMaxEvents events in FIFO order without waiting; an empty queue
        // gives an empty array.
        eventQueue.drainTo(retlist,nMaxEvents);
        return retlist.toArray(new Event[0]);
    }


}
