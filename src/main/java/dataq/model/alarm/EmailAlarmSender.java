/*
 * Mails each alarm to the group named by the group property, with the alarm type in the subject
 * and createMessage as the body.
 */
package dataq.model.alarm;

import dataq.util.EmailHelper;

/**
 * 发邮件告警
 */
public class EmailAlarmSender extends AlarmSender{
	@Override
	public void sendAlarm(Alarm alarm) {
		EmailHelper helper = EmailHelper.create();
		String groupName = this.getProperty("group");
		helper.sendMailToGroup(groupName, "告警信息:"+alarm.getTask().getAlarmDef().getType() , alarm.createMessage() );
	}
}
