/*
 * Holds a closed span between two DateTime instants plus an optional label. Static factories build
 * spans for today, the last N seconds, minutes, hours or days, the current month, or whole days.
 * Each factory ends in fromMiliSeconds, which puts the earlier instant first, so the minimum from
 * any factory is never after its maximum. The factories other than fromCurrentMonth and
 * fromMiliSeconds print any exception and return null.
 */
package dataq.util;

public class DatetimeRange {
	private DateTime d_datetime1;
	private DateTime d_datetime2;
	private String desc;

	public static DatetimeRange fromMiliSeconds(long d_datetime1, long d_datetime2) {
		DatetimeRange dt = new DatetimeRange();
		// Equal inputs take the else branch and give the same result.
		if (d_datetime1 < d_datetime2) {
			dt.d_datetime1 = DateTime.fromMiliSeconds(d_datetime1);
			dt.d_datetime2 = DateTime.fromMiliSeconds(d_datetime2);
		} else {
			dt.d_datetime1 = DateTime.fromMiliSeconds(d_datetime2);
			dt.d_datetime2 = DateTime.fromMiliSeconds(d_datetime1);
		}
		return dt;
	}

	public int getMaxSeconds() {
		return d_datetime2.seconds();
	}

	public int getMinSeconds() {
		return d_datetime1.seconds();
	}

	public static DatetimeRange fromToday() {
		try {
			final String strToday = DateTime.now().formatDate();
			// Gets today's midnight by formatting now as date text and parsing it back with a zero
			// time.
			final long todayBeginSeconds = DateTime.parse(strToday, "00:00:00").milliSeconds();
			// The end comes from a second now() call, so it falls slightly after the moment used
			// for the date.
			return DatetimeRange.fromMiliSeconds(todayBeginSeconds, DateTime.now().milliSeconds()).setDescription("当日");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromRecentSeconds(int seconds) {
		try {
			long d_dt1 = DateTime.now().milliSeconds();
			// A negative count puts d_dt2 in the future; fromMiliSeconds then swaps the ends, so
			// the window still runs forward.
			long d_dt2 = DateTime.now().milliSeconds() - seconds * 1000L;
			return DatetimeRange.fromMiliSeconds(d_dt2, d_dt1).setDescription("最近" + seconds + "秒");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromRecentMinutes(int minutes) {
		try {
			long d_dt1 = DateTime.now().milliSeconds();
			// An int times a long is computed in long, so minutes * 60000 does not overflow int.
			long d_dt2 = DateTime.now().milliSeconds() - minutes * DateTime.ONEMINUTE_MILLISECONDS;
			return DatetimeRange.fromMiliSeconds(d_dt2, d_dt1).setDescription("最近" + minutes + "分钟");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromRecentHours(int hours) {
		try {
			long d_dt1 = DateTime.now().milliSeconds();
			long d_dt2 = DateTime.now().milliSeconds() - hours * DateTime.ONEHOUR_MILLISECONDS;
			return DatetimeRange.fromMiliSeconds(d_dt2, d_dt1).setDescription("最近" + hours + "小时");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromCurrentMonth() {
		final DateTime today = DateTime.now();
		final int yy = today.getYear();
		final int mm = today.getMonth();
		// Builds "yyyy-M-1 00:00:00" with an unpadded month, so its pool key differs from
		// zero-padded dates. This factory sets no description and catches no exception.
		final DateTime firstDay = DateTime.parse(String.format("%4s-%s-1 00:00:00", yy, mm));
		return DatetimeRange.fromMiliSeconds(firstDay.milliSeconds(), today.milliSeconds());
	}

	public static DatetimeRange fromRecentDays(int days) {
		// Zero means the calendar day so far rather than an empty window, while 1 means the last
		// 24 hours, not since yesterday's midnight.
		if (days == 0) {
			return fromToday();
		}
		try {
			long d_dt1 = DateTime.now().milliSeconds();
			long d_dt2 = DateTime.now().milliSeconds() - days * DateTime.ONEDAY_MILLISECONDS;
			return DatetimeRange.fromMiliSeconds(d_dt2, d_dt1).setDescription("最近" + days + "天");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromDate(String strDate1, String strDate2) {
		try {
			final DateTime dt1 = DateTime.parse(strDate1, "00:00:00");
			final DateTime dt2 = DateTime.parse(strDate2, "00:00:00");
			// The end is 24 hours after strDate2's midnight, so all of strDate2 is covered. Equal
			// dates give one day, and reversed dates are swapped.
			DateTime dt3 = DateTime.fromMiliSeconds(dt2.milliSeconds() + DateTime.ONEDAY_MILLISECONDS);
			return DatetimeRange.fromMiliSeconds(dt1.milliSeconds(), dt3.milliSeconds())
					.setDescription("[" + strDate1 + "," + strDate2 + ")");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DatetimeRange fromDate(String strDate) {
		try {
			final DateTime dt1 = DateTime.parse(strDate, "00:00:00");
			final DateTime dt2 = DateTime.fromMiliSeconds(dt1.milliSeconds() + DateTime.ONEDAY_MILLISECONDS);
			// Spans one day from midnight and sets no description.
			return DatetimeRange.fromMiliSeconds(dt1.milliSeconds(), dt2.milliSeconds());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public DatetimeRange setDescription(String desc) {
		this.desc = desc;
		// Returns this so factories can chain the call.
		return this;
	}

	public String getDesccription() {
		if (desc == null) {
			// With no label set, this falls back to "[start,end]" from toString.
			return toString();
		}
		return desc;
	}

	@Override
	public String toString() {
		return "[" + d_datetime1.format() + "," + d_datetime2.format() + "]";
	}

	public DateTime getMinDateTime() {
		return d_datetime1;
	}

	public DateTime getMaxDateTime() {
		return d_datetime2;
	}
}
