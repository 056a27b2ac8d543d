package dataq.model.alarm;

import dataq.util.TProperty;

/**
 * 告警发送抽象类
 */
public abstract class AlarmSender extends TProperty implements IAlarmSender {

}
