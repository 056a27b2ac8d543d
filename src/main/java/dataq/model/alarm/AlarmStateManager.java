package dataq.model.alarm;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 告警状态管理器
 */
public class AlarmStateManager {
    /**
     * Return codes of updateState: nothing to send, send an alarm, or send a recovery notice.
     */
    public static final int SEND_NOTHING = 0;
    public static final int SEND_ALARM = 1;
    public static final int SEND_ALARM_RECOVERY = 2;   
	private static Logger logger = LogManager.getLogger(AlarmStateManager.class);    
    public static final String MSG_RECOVERY = "告警恢复"; // 恢复
    private IAlarmState currentState=new StartState();
    private String taskName;
    public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
    /**
     * Number of consecutive positive updates needed before an alarm is sent; values of 1 or less
     * send on the first one.
     */
    int hwm_successive = 1;
    public void setHwmSuccessive(int hwm_successive) {
		this.hwm_successive = hwm_successive;
	}
	private void setState(IAlarmState state){
    	currentState = state;
    }
    private IAlarmState getState(){
    	return currentState;
    }    
    /**
     * update state and return send status;意味着有了告警或恢复
     * @param hasMsg
     * @return
     */
    public int updateState(boolean hasMsg){
    	String beforeState = this.getState().getClass().getSimpleName();
    	int ret = this.getState().update(hasMsg);
    	String afterState  = this.getState().getClass().getSimpleName();
    	logger.info("task="+this.taskName+",hwm="+this.hwm_successive+",hasmsg="+hasMsg+",beforeState="+beforeState+",afterState="+afterState+",ret="+ret);
    	return ret;
    }
    private class StartState implements IAlarmState{
		@Override
		public int update(boolean hasMsg) {
			if(hasMsg){
				setState(new AlarmState(hwm_successive<=1));
				// With hwm 3, updates true,true,true send nothing, nothing, then SEND_ALARM on the
				// third.
				return hwm_successive<=1?SEND_ALARM:SEND_NOTHING;
			}else{
				return SEND_NOTHING;
			}
		}
    }
    private class AlarmState implements IAlarmState{
    	private int n_successive=1 ;
    	/**
    	 * Whether this fault run has sent an alarm, so that its end is a recovery.
    	 */
    	private boolean alarmed;
    	public AlarmState(boolean alarmed){
    		this.n_successive=1 ;
    		this.alarmed=alarmed;
    	}    	
    	@Override
    	public int update(boolean hasMsg) {
    		if(hasMsg){
    			this.n_successive++ ;
    			// Re-entering AlarmState resets the count to 1, so with hwm 3 an ongoing fault
    			// re-alarms every second further hit; with hwm 1 or 2 it alarms on every hit.
    			if(this.n_successive>=hwm_successive){
    				setState(new AlarmState(true));
    				return SEND_ALARM;
    			}else{
    				return SEND_NOTHING;
    			}
    		}else{
    			// A fault run that never reached the threshold sent no alarm, so it ends without a
    			// recovery.
    			if(!alarmed){
    				setState(new StartState());
    				return SEND_NOTHING;
    			}
    			setState(new RecoveryState());
    			return SEND_ALARM_RECOVERY;
    		}
    	}    	
    }
    private class RecoveryState implements IAlarmState{
    	@Override
    	public int update(boolean hasMsg) {
    		// From recovery a new fault counts as from the start state.
    		return new StartState().update(hasMsg);
    	}    	
    }
    private static interface IAlarmState{
    	int update(boolean hasMsg);
    }    
}
