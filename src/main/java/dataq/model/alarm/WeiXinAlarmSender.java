/*
 * Sends createMessage text to the group named by the group property, loading etc/weixin.xml under
 * the dataq home on every call. With no group set, nothing is sent.
 */
package dataq.model.alarm;

import dataq.Dataq;
import dataq.util.WeiXinHelper;

/**
 * 发微信告警
 */
public class WeiXinAlarmSender extends AlarmSender{
	public static final String XML_WEIXIN_CONFIG = Dataq.getDataqHome()+"/etc/weixin.xml";

	public void sendAlarm(Alarm alarm) {
		WeiXinHelper helper = WeiXinHelper.fromXmlFile(XML_WEIXIN_CONFIG);
		String group = this.getProperty("group");
		if(group==null)return ;
		helper.sendMessage( group, alarm.createMessage());
	}
}
