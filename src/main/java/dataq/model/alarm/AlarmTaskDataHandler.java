/*
 * Turns each task run's data into alarms and hands them to every added sender through one group
 * sender. A run that ended in an exception produces nothing. For tasks that are not alarm-only,
 * the alarm definition's trigger builds the content, and any non-empty result is sent at once with
 * no state tracking. For alarm-only tasks, an AlarmStateManager kept per task name decides from
 * whether this run found a fault whether to send an alarm, a recovery or nothing. A missing data
 * file means no fault. Without an extractor, non-null string data is a fault. Otherwise records
 * extracted from the data file are rendered through the message template, and any text produced is
 * a fault.
 */
package dataq.model.alarm;

import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.etl.EtlSource;
import dataq.core.etl.extractor.Extractor;
import dataq.model.task.Task;
import dataq.model.task.TaskData;
import dataq.model.task.TaskDataHandler;
import dataq.util.DateTime;
import dataq.util.StringUtil;
import dataq.util.TokenResolver;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 根据任务数据生成告警并发送
 */
public class AlarmTaskDataHandler extends TaskDataHandler {
    private static Logger logger = LogManager.getLogger(AlarmTaskDataHandler.class);
    
    /**
     * Every added sender is reached in turn by one sendAlarm call on this group.
     */
    private GroupAlarmSender groupSender = new GroupAlarmSender();
    /**
     * Keyed by task name, so successive process calls for the same task share fault counting and
     * recovery tracking; nothing is ever removed.
     */
    private Map<String, AlarmStateManager> stateMap = new HashMap<String, AlarmStateManager>();
    
    public AlarmTaskDataHandler addSender(IAlarmSender sender){
    	groupSender.addSender(sender);
    	return this;
    }
    private IAlarmSender getSender(){
    	return groupSender;
    }
    public boolean hasSenders(){
    	return !groupSender.isEmpty();
    }
    /**
     * The threshold is copied from the task's alarm definition only when the manager is first
     * created for a name, so a later change to it for that name is not picked up.
     */
    private AlarmStateManager getStateManager(TaskData taskData){
    	String alarmSource = getAlarmSource(taskData);    	
    	AlarmStateManager mgr = stateMap.get(alarmSource);    	
    	if(mgr == null) {
    		mgr = new AlarmStateManager();
    		mgr.setTaskName(alarmSource);
    		mgr.setHwmSuccessive(taskData.getTask().getAlarmDef().getHwmSuccessive());
    		stateMap.put(alarmSource, mgr);
    	}
    	return mgr;
    }
    private String getAlarmSource(TaskData taskData){
    	return taskData.getTask().getName();
    }
    /**
     * 用一行记录的字段值解析告警模板,生成一个AlarmDef对象
     * 
     * @param alarmTemplate
     * @param rec
     * @return
     */
    private AlarmDef resolve(AlarmDef alarmTemplate, Record rec) {
    	AlarmDef alarmDef = new AlarmDef();
        TokenResolver tokenManager = new TokenResolver();
        int i=0;
        // Each field value is registered under two tokens: % plus its upper-cased name and $ plus
        // its 1-based position. For example, a first field "host" with value h1 gives both %HOST
        // and $1 → h1. Then msg and tip are resolved with the same tokens.
        for (Field fld: rec.getSchema().fields()){
            String value = rec.getString(i);
            tokenManager.addToken("%"+fld.getName().toUpperCase(), value);
            tokenManager.addToken("$"+(i+1), value);
            i++;
        }
        logger.trace("BEFORE RESOLVE="+alarmTemplate.getMsg());
        String afterMsg =tokenManager.resolve(alarmTemplate.getMsg());
        logger.trace("AFTER  RESOLVE MSG=="+afterMsg);
        alarmDef.setMsg(afterMsg);
        alarmDef.setTip(tokenManager.resolve(alarmTemplate.getTip()));
        return alarmDef;
    }

    private Alarm createAlarm(TaskData taskData,String alarmMsg) {
    	Alarm alarm= new Alarm();
    	alarm.setAlarmTime(taskData.getStartTime()).setTask(taskData.getTask());
    	// An empty message marks the alarm as a recovery. It may have no data file to take its
    	// time from, so it is stamped now, as processAlarm does.
    	if(!StringUtil.isEmpty(alarmMsg)){
    		return alarm.setContent(alarmMsg);
    	}else{
    		return alarm.setAlarmTime(DateTime.now()).setContent(AlarmStateManager.MSG_RECOVERY).setRecovery(Boolean.TRUE);
    	}
    }
    
    @Override
    public void process(TaskData taskData) {
        Task task = taskData.getTask();
        // Returning before any state update means an exception run neither counts toward a fault
        // run nor ends one.
        if (taskData.isException()){
        	//TODO 任务异常就不产生告警了吗？
        	return;
        }

        // 非单独使用告警的任务,由告警触发器生成告警内容
        if(!task.isAlarmOnly()){
        	// This path bypasses the state manager, so there is no threshold, no repeat
        	// suppression and no recovery notice.
        	IAlarmTrigger trigger = task.getAlarmDef().getAlarmTrigger();
        	if(trigger == null)return;
        	String alarmContent = trigger.createAlarmContent(task, taskData.getStringData());
        	if(StringUtil.isEmpty(alarmContent)){
        		return;        		
        	}
            Alarm alarm = this.createAlarm(taskData,alarmContent);
            if(alarm == null)return;
            this.getSender().sendAlarm(alarm);	
            return;
        }        
        // With no data file the run counts as fault-free. An update with false can only end a
        // fault run, sending a recovery if that run had alarmed; it never yields SEND_ALARM.
        if (!taskData.getDataFile().exists()) {
        	boolean hasAlarm=Boolean.FALSE;
        	int ret = getStateManager(taskData).updateState(hasAlarm);
        	if(ret==AlarmStateManager.SEND_NOTHING)return ;
        	if(ret==AlarmStateManager.SEND_ALARM_RECOVERY){
        		this.getSender().sendAlarm(createAlarm(taskData,null));
        	} 	
            return;
        }       
        // 优先判断是否是自定义告警
        Extractor extractor = taskData.createExtractor();
        if (extractor == null) {
            // The whole string data becomes the alarm text, and any non-null value, empty
            // included, counts as a fault.
            String alarmMsg = taskData.getStringData();
        	int ret = getStateManager(taskData).updateState(alarmMsg!=null);
        	if(ret==AlarmStateManager.SEND_ALARM){
        		// 告警
        		this.getSender().sendAlarm(createAlarm(taskData,alarmMsg));
        	}else if(ret==AlarmStateManager.SEND_ALARM_RECOVERY){
        		this.getSender().sendAlarm(createAlarm(taskData,null));
        	} 
        } else {
            // The extractor feeds every record to the consumer. execute must finish before the
            // consumer's buffer is read.
            TmpConsumer consumer = new TmpConsumer(taskData);
            extractor.setConsumer(consumer); 
            EtlSource.fromFile(taskData.getDataFile()).addExtractor(extractor).execute();
            processAlarm(taskData,consumer.getResult()); 
        }
    }   
    /**
     * Any non-empty buffer is a fault. Both the alarm and the recovery are stamped with the
     * current time rather than the run's start time.
     */
    private void processAlarm(TaskData taskData, StringBuffer alarmMsg) {
    	int ret = getStateManager(taskData).updateState(alarmMsg.length() > 0);
    	switch(ret){
    		case AlarmStateManager.SEND_NOTHING:
    			break;
    		case AlarmStateManager.SEND_ALARM:{
		        Alarm alarm = new Alarm();
		        alarm.setAlarmTime(DateTime.now());
		        alarm.setTask(taskData.getTask());
		        alarm.setContent(alarmMsg.toString());
		        this.getSender().sendAlarm(alarm);
        	}break;
    		case AlarmStateManager.SEND_ALARM_RECOVERY:{
		        Alarm alarm = new Alarm();
		        alarm.setAlarmTime(DateTime.now());
		        alarm.setTask(taskData.getTask());
		        alarm.setContent(AlarmStateManager.MSG_RECOVERY);
		        alarm.setRecovery(Boolean.TRUE);
		        this.getSender().sendAlarm(alarm);    		
        	}break;
    	}
        //TODO 记录日志
    }
 
	/**
	 * Non-static so that it can call the handler's resolve. One instance serves one run, and its
	 * buffer gains one newline-ended line per record.
	 */
	class TmpConsumer extends DataConsumer<Record> {
        StringBuffer msgbuf = new StringBuffer();
        TaskData taskData;

        public TmpConsumer(TaskData taskData) {
            this.taskData = taskData;
        }

        @Override
        public void process(Record rec) {
            AlarmDef alarmDef = resolve(taskData.getTask().getAlarmDef(), rec);
            // Without a message template the record's own text is used, as AlarmTaskListener does.
            if(StringUtil.isEmpty(alarmDef.getMsg())){
            	msgbuf.append(rec.toString()+"\n");
            }else{
            	msgbuf.append(alarmDef.getMsg()+"\n");
            }
        }

        public StringBuffer getResult() {
            return msgbuf;
        }
    }
}
