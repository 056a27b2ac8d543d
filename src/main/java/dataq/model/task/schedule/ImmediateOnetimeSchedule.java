/*
 * Returns true on the first canScheduleNow call only; every later call returns false, and
 * isEffective then reports false.
 */
package dataq.model.task.schedule;

public class ImmediateOnetimeSchedule extends Schedule {

	private volatile boolean isScheduled = Boolean.FALSE;

	@Override
	public boolean canScheduleNow() {
		if (isScheduled) {
			return Boolean.FALSE;
		} else {
			isScheduled = Boolean.TRUE;
			return Boolean.TRUE;
		}
	}

	public boolean isEffective() {
		return !isScheduled;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("schedule=onetime");
		return sb.toString();
	}

}
