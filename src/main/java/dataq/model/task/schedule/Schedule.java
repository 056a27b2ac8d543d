/*
 * Base for schedules that a caller polls through canScheduleNow. It also holds factories that
 * build one-time or fixed-rate schedules from time strings, and a volatile running flag any thread
 * can read or set.
 */
package dataq.model.task.schedule;

import dataq.util.DateTime;
import dataq.util.StringUtil;
import dataq.util.TimeRangeList;

public abstract class Schedule {

	private volatile boolean running;

	/**
	 * 是否可立即调度任务执行
	 */
	public abstract boolean canScheduleNow();

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * A single shared ImmediateOnetimeSchedule, so it fires for the first caller only, across
	 * everyone who uses it.
	 */
	public static Schedule onetimeImmediate = fromOnetime();

	public static Schedule fromOnetime() {
		return new ImmediateOnetimeSchedule();
	}

	public static Schedule fromOnetime(String strTime) {
		return new OnetimeSchedule(parseDateTime(strTime));
	}

	public static Schedule fromInterval(int interval) {
		return new FixedRateSchedule(interval);
	}

	public static Schedule fromInterval(String strTime, int interval,
			String maintTimes) {
		TimeRangeList trlist = TimeRangeList.parse(maintTimes);
		FixedRateSchedule schedule = null;
		if (StringUtil.isEmpty(strTime)) {
			schedule = new FixedRateSchedule(interval);
		} else {
			schedule = new FixedRateSchedule(parseDateTime(strTime), interval);
		}
		schedule.setMaintenanceTimes(trlist);
		return schedule;
	}

	private static DateTime parseDateTime(String strTime) {
		try {
			String strNewTime = appendSecondsPart(strTime);
			// The string carries only the time of day, so today's date is prepended. Any parse
			// error is rethrown carrying the bad text.
			return DateTime.parse(DateTime.now().formatDate(), strNewTime);
		} catch (Exception e) {
			throw new RuntimeException("时间格式错误 [" + strTime + "]");
		}
	}

	private static String appendSecondsPart(String strTime) {
		String[] tokens = StringUtil.split(strTime, ":");
		// "08:30" gives two tokens and becomes "08:30:00"; three tokens pass through unchanged.
		if (tokens.length < 3) {
			return strTime + ":00";
		}
		return strTime;
	}
}
