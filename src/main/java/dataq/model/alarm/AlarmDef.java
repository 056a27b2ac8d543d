/*
 * Holds one task's alarm definition: host name and IP, task name, type, message and tip texts, two
 * levels, hwmSuccessive, healthDeduction, two flags and a trigger. Every field has a plain getter
 * and setter, with no checks.
 */
package dataq.model.alarm;

/**
 * 任务的告警定义, 缺省值与 TaskFactory.setAttributes 相同
 */
public class AlarmDef {
	private String hostName;
	private String hostIp;
	private String taskName;
	private String type;
	private String msg;
	private String tip;
	/**
	 * Level and metricLevel start at 2, hwmSuccessive at 1 and healthDeduction at -1. The setters
	 * take any int without range checks.
	 */
	private int level = 2;
	private int metricLevel = 2;
	private int hwmSuccessive = 1;
	private int healthDeduction = -1;
	/**
	 * Both flags stay false until set.
	 */
	private boolean repeat;
	private boolean autoConfirm;
	/**
	 * Null until set; this class only stores it.
	 */
	private IAlarmTrigger alarmTrigger;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMetricLevel() {
		return metricLevel;
	}

	public void setMetricLevel(int metricLevel) {
		this.metricLevel = metricLevel;
	}

	public int getHwmSuccessive() {
		return hwmSuccessive;
	}

	public void setHwmSuccessive(int hwmSuccessive) {
		this.hwmSuccessive = hwmSuccessive;
	}

	public int getHealthDeduction() {
		return healthDeduction;
	}

	public void setHealthDeduction(int healthDeduction) {
		this.healthDeduction = healthDeduction;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean isAutoConfirm() {
		return autoConfirm;
	}

	public void setAutoConfirm(boolean autoConfirm) {
		this.autoConfirm = autoConfirm;
	}

	public IAlarmTrigger getAlarmTrigger() {
		return alarmTrigger;
	}

	public void setAlarmTrigger(IAlarmTrigger alarmTrigger) {
		this.alarmTrigger = alarmTrigger;
	}
}
