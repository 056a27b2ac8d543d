/*
 * Defines the fixed set of event types for agent liveness and task outcomes. Each constant carries
 * a display description and creates events tagged with itself.
 */
package dataq.core.event;

public enum  DataqEvent implements IEventType{

    AgentAlive("Agent运行中"),
    TaskExecuteOk("任务执行成功"), TaskExecuteFail("任务执行失败");


    private String desc;

    DataqEvent(String desc){
        this.desc = desc;
    }
    @Override
    public String getName() {
        return this.name();
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public Event createEvent() {
        return new Event(this);
    }
}
