/*
 * Contract for sending alarms, with a built-in sender that prints them to standard output.
 */
package dataq.model.alarm;

/**
 * 告警发送接口
 */
public interface IAlarmSender {
    void sendAlarm(Alarm alarm);
    IAlarmSender CONSOLE_SENDER = new IAlarmSender(){
		@Override
		public void sendAlarm(Alarm alarm) {
			if(alarm==null)return;
			System.out.println("告警信息:"+alarm);
		}    	
    };
}
