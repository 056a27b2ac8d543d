/*
 * Builds alarms from a task's successful output and sends them through a group of senders, for
 * alarm-only tasks only. Each taskSuccess call makes a fresh OneTaskAlarmHandler, but the state
 * manager it uses is looked up by task name in stateMap, so threshold and recovery tracking carry
 * across calls. Output may be a String or a Recordset. A String is first turned into records
 * through a task repository, and records are rendered through the alarm definition's message
 * template. Empty output is a fault-free run and anything else is a fault.
 */
package dataq.model.alarm;

import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.model.task.AbstractTaskListener;
import dataq.model.task.Task;
import dataq.util.DateTime;
import dataq.util.StringUtil;
import dataq.util.TokenResolver;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 告警监听器: 根据任务输出数据和告警状态生成告警并发送
 */
public class AlarmTaskListener extends AbstractTaskListener {
    /**
     * A short-lived helper that binds one task to its shared state manager; each of its alarm
     * methods returns null when nothing should be sent.
     */
    private class OneTaskAlarmHandler {
    	private Task task;
    	private AlarmStateManager stateManager;
    	public OneTaskAlarmHandler(Task task){
    		this.task = task;
    		this.stateManager = getStateManager(task);
    	}
    	/**
    	 * Dispatches on runtime type. Null or any other type returns null without touching state,
    	 * so such a run neither counts as a fault nor ends one.
    	 */
    	public Alarm createAlarm(Object alarmData){    		
    		if(alarmData instanceof String){
    			return processStringData((String)alarmData);
    		}else if(alarmData instanceof Recordset){
    			return processRecordsetData((Recordset)alarmData);
    		}else{
    			return null;
    		}
    	}    	
    	private Alarm createRecoveryAlarm(){
    		return new Alarm().setAlarmTime(DateTime.now()).setTask(task).setContent(AlarmStateManager.MSG_RECOVERY).setRecovery(Boolean.TRUE);
    	}
    	private Alarm createNormalAlarm(String alarmMsg){
    		return new Alarm().setAlarmTime(DateTime.now()).setTask(task).setContent(alarmMsg);
    	}   	
    	/**
    	 * A null or empty set is a clean run; anything else is a fault. Records are rendered only
    	 * when the manager says to send. For example, with threshold 3 the first two straight
    	 * faults return null, and the third renders that third run's records.
    	 */
    	private Alarm processRecordsetData(Recordset alarmData){
    		if(alarmData==null || alarmData.size()==0){
    			int ret = stateManager.updateState(Boolean.FALSE);
    			if(ret==AlarmStateManager.SEND_ALARM_RECOVERY){
    				return createRecoveryAlarm();
    			}
    			return null;
    		}
        	int ret = stateManager.updateState(Boolean.TRUE);
        	if(ret==AlarmStateManager.SEND_ALARM){
	        	TmpConsumer consumer = new TmpConsumer(task); 
	            for (Record rec: alarmData.getRecords()) {
	                consumer.process(rec);
	            }
	            String alarmMsg = consumer.getResult().toString();
	            return createNormalAlarm(alarmMsg);
        	}
            return null;    		
    	}
    	/**
    	 * A null or empty string is a clean run. A non-empty string that the repository turns into
    	 * no records becomes the alarm text itself. Otherwise the parsed records go through
    	 * processRecordsetData, so state is updated once on every path.
    	 */
    	private Alarm processStringData(String alarmData){
    		if(StringUtil.isEmpty(alarmData)){
    			int ret = stateManager.updateState(Boolean.FALSE);
    			if(ret==AlarmStateManager.SEND_ALARM_RECOVERY){
    				return createRecoveryAlarm();
    			}
    			return null;
    		}
        	TaskRepository taskRepo = createTaskRepository(task);
        	Recordset rset = taskRepo.toRecordset(alarmData);
        	if(rset==null || rset.size()==0){
    			int ret = stateManager.updateState(Boolean.TRUE);
    			if(ret==AlarmStateManager.SEND_ALARM){
    				return createNormalAlarm(alarmData);
    			}
    			return null;
        	}
        	return processRecordsetData(rset);            
    	}    	
    }
    private static Logger logger = LogManager.getLogger(AlarmTaskListener.class);
    
    private GroupAlarmSender groupSender = new GroupAlarmSender();
    /**
     * Keyed by task name and shared by every handler built for that name.
     */
    private Map<String, AlarmStateManager> stateMap = new HashMap<String, AlarmStateManager>();
    
    public AlarmTaskListener addSender(IAlarmSender sender){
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
     * The threshold is read from the alarm definition only when a name is first seen.
     */
    private AlarmStateManager getStateManager(Task task){
    	String alarmSource = getAlarmSource(task);    	
    	AlarmStateManager mgr = stateMap.get(alarmSource);    	
    	if(mgr == null) {
    		mgr = new AlarmStateManager();
    		mgr.setTaskName(alarmSource);
    		mgr.setHwmSuccessive(task.getAlarmDef().getHwmSuccessive());
    		stateMap.put(alarmSource, mgr);
    	}
    	return mgr;
    }
    private String getAlarmSource(Task task){
    	return task.getName();
    }

    /**
     * 
     * @param task
     * @param alarmData 1, String - 自定义告警; 2. Recordset - 与表数据比较后的差异记录
     */
    @Override
    public void taskSuccess(Task task, Object alarmData) {
        // 判断是否是单独使用告警的任务
        if(task!=null && task.isAlarmOnly()){
        	// Building a new handler per call loses nothing, because state lives in stateMap. A
        	// null task or one that is not alarm-only is ignored with no state change.
        	OneTaskAlarmHandler handler= new OneTaskAlarmHandler(task);
        	Alarm alarm = handler.createAlarm(alarmData);
        	if(alarm==null)return; // 不发告警
            this.getSender().sendAlarm(alarm);	
            return;
        }                              
    }
	/**
	 * One line per record. When the template resolves to an empty message, the record's own text
	 * is appended with no separator; a resolved message ends with a newline.
	 */
	private static class TmpConsumer extends DataConsumer<Record> {
        StringBuffer msgbuf = new StringBuffer();
        Task task;

        public TmpConsumer(Task task) {
            this.task = task;
        }
        @Override
        public void process(Record rec) {
            AlarmDef alarmDef = resolve(rec);
            if(StringUtil.isEmpty(alarmDef.getMsg())){
            	msgbuf.append(rec.toString());
            }else{
            	msgbuf.append(alarmDef.getMsg()+"\n");
            }
        }

        public StringBuffer getResult() {
            return msgbuf;
        }
	    /**
	     * Uses the same token scheme as the data handler: % plus the upper-cased field name, and $
	     * plus the 1-based position, both mapped to the field's string value.
	     */
	    private AlarmDef resolve( Record rec) {
	    	AlarmDef alarmTemplate = task.getAlarmDef();
	    	AlarmDef alarmDef = new AlarmDef();
	        TokenResolver tokenManager = new TokenResolver();
	        int i=0;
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
    }
}
