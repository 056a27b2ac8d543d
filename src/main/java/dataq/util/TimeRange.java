/*
 * Parses "start-end" time text and tests whether a time lies strictly between the two ends.
 */
package dataq.util;

import java.time.LocalTime;

public class TimeRange {
	LocalTime tm1;
	LocalTime tm2;

	public static TimeRange parse(String strTimeRange) {
		String[] items = StringUtil.split(strTimeRange, "-");
		// "08:00 - 12:30" also works, since pieces are trimmed; fewer than two pieces throws, and
		// pieces past the second are ignored.
		if(items.length < 2) {
			throw new RuntimeException("\u02b1\ufffd\u4df6\u03a7\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd["+strTimeRange+"],\ufffd\ufffd\u0237\ufffd\ufffd\u02bd[hh:mm:ss-hh:mm:ss]");
		}
		return new TimeRange(LocalTime.parse(items[0]),LocalTime.parse(items[1]));
	}

	public TimeRange(LocalTime tm1, LocalTime tm2) {
		this.tm1 = tm1;
		this.tm2 = tm2;
	}

	public boolean contains(LocalTime tm) {
		// Both ends are excluded: for 08:00-12:30, 08:00 is outside and 08:00:01 is inside.
		if (tm1.isBefore(tm) && tm2.isAfter(tm))
			return true;
		return false;
	}
}
