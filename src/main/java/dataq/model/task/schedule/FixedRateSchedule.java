/*
 * Fires at most once per interval seconds, and never while the current time falls inside the
 * maintenance time ranges. Without a begin time, the first run waits for a random delay counted
 * from construction. With a begin time, the first run lands on the next point of the begin-time
 * grid after now. Later runs are spaced from the last firing moment.
 */
package dataq.model.task.schedule;

import dataq.util.DateTime;
import dataq.util.TimeRangeList;

public class FixedRateSchedule extends Schedule {

	int interval;

	private DateTime delayBaseTime;

	/**
	 * 调度时钟偏移时间(秒)
	 */
	int delaySeconds;

	/**
	 * 已执行次数
	 */
	int npoll;

	DateTime tm0;

	TimeRangeList maint_times;

	private static boolean TRUE = true;

	private static boolean FALSE = false;

	public FixedRateSchedule(int interval) {
		this.interval = interval;
		this.delaySeconds = RandomDelay.getDelaySeconds(interval);
		this.delayBaseTime = DateTime.now();
	}

	public FixedRateSchedule(DateTime beginTime, int interval) {
		// tm0 is the last run time, so it starts one interval before the begin time and the first
		// run falls on the begin time.
		this.tm0 = DateTime.fromMiliSeconds(adjustBeginTime(beginTime, interval).milliSeconds() - interval * 1000L);
		this.delaySeconds = RandomDelay.getDelaySeconds(interval);
		this.interval = interval;
	}

	private boolean isInMaintenance() {
		if (maint_times != null && maint_times.containsNow()) {
			return true;
		} else {
			return false;
		}
	}

	public void setMaintenanceTimes(TimeRangeList maint_times) {
		this.maint_times = maint_times;
	}

	/**
	 * 把起始时间调整为下个最近的时间点
	 */
	private DateTime adjustBeginTime(DateTime beginTime, int interval) {
		DateTime now = DateTime.now();
		int diff = DateTime.seconds(beginTime, now);
		if (diff > 0)
			return beginTime;
		// Steps forward whole intervals until the time is strictly after now. For example, with
		// begin 10:00, interval 300 and now 10:07, 10:05 is not yet later, so 10:10 is returned.
		int n = 1;
		while (true) {
			DateTime newtm = DateTime.fromMiliSeconds(beginTime.milliSeconds()
					+ n * interval * 1000L);
			if (DateTime.seconds(newtm, now) > 0)
				return newtm;
			n++;
		}
	}

	@Override
	public boolean canScheduleNow() {
		if (isInMaintenance()) {
			return FALSE;
		}
		if (tm0 == null) { // 没有指定起始时间，延时后执行
			if (DateTime.elapsedSeconds(delayBaseTime) > delaySeconds) {
				this.tm0 = DateTime.now();
				npoll += 1;
				return TRUE;
			} else {
				return FALSE;
			}
		}
		// 已经指定了起始时间，无需延时
		if (DateTime.seconds(DateTime.now(), tm0) < interval) {
			return FALSE;
		} else {
			this.tm0 = DateTime.now();
			npoll += 1;
			return TRUE;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("schedule=" + interval + "s," + "delay=" + this.delaySeconds
				+ "s");
		return sb.toString();
	}

}
