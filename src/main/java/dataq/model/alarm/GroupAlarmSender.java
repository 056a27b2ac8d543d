/*
 * Fans one alarm out to several senders in the order they were added; a failure in one is logged
 * and the rest still run.
 */
package dataq.model.alarm;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 同时支持多个告警发送者
 */
public class GroupAlarmSender implements IAlarmSender {
	private static Logger logger = LogManager.getLogger(GroupAlarmSender.class);
	private List<IAlarmSender> senderlist = new ArrayList<IAlarmSender>(4); 
	/**
	 * Null and empty groups add nothing. A group's children are copied in at this moment, so
	 * senders added to that group later are not seen here.
	 */
	public GroupAlarmSender addSender(IAlarmSender sender){
		if(sender==null)return this;
		if(sender instanceof GroupAlarmSender){
			GroupAlarmSender gas = (GroupAlarmSender)sender;
			if(gas.isEmpty())return this;
			for(IAlarmSender child: gas.senderlist){
				senderlist.add(child);
			}
			return this;
		}else{
			senderlist.add(sender);
		}
		return this;
	}
	public boolean isEmpty(){
		return this.senderlist.isEmpty();
	}
	@Override
	public void sendAlarm(Alarm alarm) {
		for(IAlarmSender sender: senderlist){
			try{
				logger.debug("开始执行["+sender.getClass().getSimpleName()+"]");
				sender.sendAlarm(alarm);;
			}catch(Exception e){
				logger.error("["+sender.getClass().getSimpleName()+"]执行错误", e);
			}
		}
	}
}
