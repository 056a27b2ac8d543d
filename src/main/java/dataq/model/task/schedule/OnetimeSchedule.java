/*
 * Fires once, at the first check made after a given time; a null time fires on the first check.
 * After firing, isEffective reports false.
 */
package dataq.model.task.schedule;

import dataq.util.DateTime;

public class OnetimeSchedule extends Schedule {

	private DateTime scheduleTime;

	private boolean isScheduled = Boolean.FALSE;

	public OnetimeSchedule(DateTime scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public boolean isEffective() {
		return !isScheduled;
	}

	@Override
	public boolean canScheduleNow() {
		if (isScheduled) {
			return Boolean.FALSE;
		}
		if (scheduleTime == null) {
			isScheduled = Boolean.TRUE;
			return Boolean.TRUE;
		}
		// Negative when scheduleTime is earlier than now. For example, scheduled 08:00:00 and
		// checked 08:00:01 gives -1000, so the schedule fires.
		long diff = DateTime.milliSeconds(scheduleTime, DateTime.now());
		if (diff < 0) {
			isScheduled = Boolean.TRUE;
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		int diff = DateTime.seconds(scheduleTime, DateTime.now());
		sb.append("schedule=" + "onetime" + ",diff=" + diff + "s");
		return sb.toString();
	}
}
