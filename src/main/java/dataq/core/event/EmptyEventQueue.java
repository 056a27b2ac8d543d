/*
 * A queue variant that drops every event put into it and always reports itself empty, so a
 * consumer task built on it never dispatches anything.
 */
package dataq.core.event;

/*
创建只有消费者的EventQueue,没有事件队列,getEvents()每次始终返回空
 */

public class EmptyEventQueue extends EventQueue {
    @Override
    public void putEvent(Event event) {
        //do nothing
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Event getEvent() {
        return null;
    }

    @Override
    public Event[] getEvents(int nMaxEvents) {
        return new Event[0];
    }
}
