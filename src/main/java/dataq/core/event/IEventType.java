/*
 * Contract for event kinds: a name, a description, and a factory that creates events of that kind.
 */
package dataq.core.event;

/**
 * 定义事件类型
 */
public interface IEventType {
    String getName();
    String getDescription();
    Event createEvent();
}
