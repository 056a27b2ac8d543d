/*
 * Holds one instant as a java.util.Date and converts it to and from text in the JVM default time
 * zone. It reads the forms "yyyy-MM-dd HH:mm:ss" and "dd/MMM/yyyy:HH:mm:ss". Parsing splits date
 * from time: the local midnight for the date text is computed once and cached in datePool under
 * that exact text, and the time's seconds are added to it. getMilliseconds and parseDate are
 * static synchronized, so only one thread uses the shared calendar at a time. Static helpers also
 * measure spans and print them with day, hour, minute and second suffixes.
 */
package dataq.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class DateTime {
	/**
	 * Only parseUTC adds this offset; 28800 seconds is eight hours.
	 */
	public static int TIMEZONEOFFSET = 28800 * 1000; // UTC+8

	/**
	 * Keys are the raw date text, so a zero-padded and an unpadded spelling of one day are
	 * separate entries; each value is a local midnight.
	 */
	private static ConcurrentHashMap<String, DateTime> datePool = new ConcurrentHashMap<String, DateTime>();
	/**
	 * Shared and mutable, so it is touched only inside the synchronized getMilliseconds.
	 */
	private static Calendar CALENDAR = new GregorianCalendar(TimeZone.getDefault());
	public final static long ONEDAY_MILLISECONDS = 86400000;
	public final static long ONEHOUR_MILLISECONDS = 3600000;
	public final static long ONEMINUTE_MILLISECONDS = 60000;

	public static String formatTimeDiff(int elapsed) {
		StringBuffer sb = new StringBuffer();
		// For example, 3725 gives 5 seconds, 62 % 60 = 2 minutes, 1 hour and 0 days, printed as
		// "1小时2分钟5秒"; units that are zero are skipped.
		long diff = elapsed * 1000L;
		long diffSeconds = diff / (1000) % 60;
		long diffMinutes = diff / ONEMINUTE_MILLISECONDS % 60;
		long diffHours = diff / ONEHOUR_MILLISECONDS % 24;
		long diffDays = diff / ONEDAY_MILLISECONDS;
		if (diffDays > 0) {
			sb.append(diffDays + "天");
		}
		if (diffHours > 0) {
			sb.append(diffHours + "小时");
		}
		if (diffMinutes > 0) {
			sb.append(diffMinutes + "分钟");
		}
		// Seconds print when nonzero or when nothing else was appended, so 0 gives "0秒" and 3600
		// gives "1小时".
		if (sb.length() == 0) {
			sb.append(diffSeconds + "秒");
		} else if (diffSeconds > 0) {
			sb.append(diffSeconds + "秒");
		}
		return sb.toString();
	}

	public static String formatTimeDiffRoughly(int seconds) {
		long diff = seconds * 1000L;
		long diffSeconds = diff / (1000) % 60;
		long diffMinutes = diff / ONEMINUTE_MILLISECONDS % 60;
		long diffHours = diff / ONEHOUR_MILLISECONDS % 24;
		long diffDays = diff / ONEDAY_MILLISECONDS;
		// Returns only the largest nonzero unit, truncated, so 3725 gives "1小时".
		if (diffDays > 0) {
			return diffDays + "天";
		} else if (diffHours > 0) {
			return diffHours + "小时";
		} else if (diffMinutes > 0) {
			return diffMinutes + "分钟";
		} else {
			return diffSeconds + "秒";
		}
	}

	public static int elapsedSeconds(DateTime tm) {
		// The result is positive when tm lies in the past.
		return seconds(now(), tm);
	}

	public static long elapsedMilliSeconds(DateTime tm) {
		return milliSeconds(now(), tm);
	}

	public static String format(DateTime tm) {
		return tm.format();
	}

	public static String formatNow() {
		return now().format();
	}

	public static int seconds(DateTime dt1, DateTime dt2) {
		return dt1.seconds() - dt2.seconds();
	}

	public static long milliSeconds(DateTime dt1, DateTime dt2) {
		return dt1.milliSeconds() - dt2.milliSeconds();
	}

	public static DateTime parseUTC(String strUTC) throws Exception {
		final String[] tokens = StringUtil.split(strUTC, " ");
		// Expects the split to give at least two tokens, date then time; fewer throws
		// ArrayIndexOutOfBoundsException.
		return parseUTC(tokens[0], tokens[1]);
	}

	public static DateTime maxDateTime(DateTime tm1, DateTime tm2) {
		if (tm1 == null) {
			return tm2;
		}
		if (tm2 == null) {
			return tm1;
		}
		// For equal instants this returns tm1, while minDateTime returns tm2.
		if (tm1.lt(tm2)) {
			return tm2;
		}
		return tm1;
	}

	public static DateTime minDateTime(DateTime tm1, DateTime tm2) {
		if (tm1 == null) {
			return tm2;
		}
		if (tm2 == null) {
			return tm1;
		}
		if (tm1.lt(tm2)) {
			return tm1;
		}
		return tm2;
	}

	synchronized private static DateTime parseDate(String strDate) {
		final String[] tokens = StringUtil.split(strDate, '-');
		final int year = Integer.parseInt(tokens[0]);
		final int month = Integer.parseInt(tokens[1]);
		final int dd = Integer.parseInt(tokens[2]);
		final long mili = DateTime.getMilliseconds(year, month, dd, 0, 0, 0);
		DateTime dt = new DateTime(mili);
		// The pooled and returned objects are separate, so no caller ever holds the cached
		// instance.
		datePool.putIfAbsent(strDate, dt);
		return new DateTime(mili);
	}

	private static Date parseMMMDate(String strDateTime) {
		try {
			// A new formatter is created on each call because SimpleDateFormat instances are not
			// thread-safe; month names are read in English.
			SimpleDateFormat sft = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);
			return sft.parse(strDateTime);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static DateTime parseMMM(String strDateTime) {
		int pos = strDateTime.indexOf(":");
		// The date text is everything before the first ':', and the time is the eight characters
		// after it (HH:mm:ss). Input with no ':' or too short after it throws
		// StringIndexOutOfBoundsException.
		final String strDatePart = strDateTime.substring(0, pos);
		final String strTimePart = strDateTime.substring(pos + 1, pos + 9);
		long tm = parseTime(strTimePart);
		DateTime datePart = datePool.get(strDatePart);
		if (datePart == null) {
			// On a cache miss the full text is parsed. Its date fields, rebuilt at midnight,
			// become the pool entry that later calls reuse.
			DateTime dt = new DateTime(DateTime.parseMMMDate(strDateTime).getTime());
			datePool.putIfAbsent(strDatePart, new DateTime(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0));
			return dt;
		}
		return new DateTime(datePart.milliSeconds() + tm * 1000L);
	}

	public static DateTime parse(String strDateTime) {
		final String[] tokens = StringUtil.split(strDateTime, " ");
		return parse(tokens[0], tokens[1]);
	}

	public static DateTime parse(String strDate, String strTime) {
		final int seconds = DateTime.parseTime(strTime);
		DateTime dt = datePool.get(strDate);
		if (dt == null) {
			dt = DateTime.parseDate(strDate);
		}
		// The time is added in seconds to the cached midnight; for example, "01:02:03" adds
		// 3723000 ms.
		return new DateTime(dt.milliSeconds() + seconds * 1000L);
	}

	public static DateTime parseUTC(String strDate, String strTime) {
		final int seconds = DateTime.parseTime(strTime);
		DateTime dt = datePool.get(strDate);
		if (dt == null) {
			dt = DateTime.parseDate(strDate);
		}
		// Works the same as parse plus TIMEZONEOFFSET, so with the default value the result is
		// eight hours later than parse gives for the same text.
		return new DateTime(dt.milliSeconds() + seconds * 1000L + DateTime.TIMEZONEOFFSET);
	}

	public static int parseTime(String strTime) {
		final String[] tokens = StringUtil.split(strTime, ':');
		// Values are not range-checked: "25:61:00" gives 90000 + 3660 = 93660 seconds.
		return Integer.parseInt(tokens[0].trim()) * 3600 + Integer.parseInt(tokens[1].trim()) * 60
				+ Integer.parseInt(tokens[2].trim());
	}

	private DateTime(int year, int month, int day, int hour, int minute, int second) {
		dt = new Date(getMilliseconds(year, month, day, hour, minute, second));
	}

	synchronized private static long getMilliseconds(int year, int month, int day, int hour, int minute, int second) {
		CALENDAR.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month 1 is stored as 0.
		CALENDAR.set(Calendar.MONTH, month - 1);
		CALENDAR.set(Calendar.DAY_OF_MONTH, day);
		CALENDAR.set(Calendar.HOUR_OF_DAY, hour);
		CALENDAR.set(Calendar.MINUTE, minute);
		CALENDAR.set(Calendar.SECOND, second);
		// Zeroing the milliseconds keeps the calendar's earlier state out of the result; the
		// lenient calendar rolls any out-of-range field into the next unit.
		CALENDAR.set(Calendar.MILLISECOND, 0);
		return CALENDAR.getTimeInMillis();
	}

	private Date dt;

	public int compareTo(DateTime dt) {
		// Returns whole seconds truncated toward zero, so instants less than a second apart
		// compare as 0; the long difference is then cast to int.
		return (int) ((this.dt.getTime() - dt.milliSeconds()) / 1000);
	}

	public static DateTime now() {
		return new DateTime((new Date()).getTime());
	}

	public int seconds() {
		// Returns int seconds since the epoch; the cast wraps once the count passes
		// Integer.MAX_VALUE.
		return (int) (dt.getTime() / 1000L);
	}

	public long milliSeconds() {
		return dt.getTime();
	}

	public int getHour() {
		// These getters are the deprecated Date ones and read the default time zone.
		return dt.getHours();
	}

	public int getMinute() {
		return dt.getMinutes();
	}

	public int getSecond() {
		return dt.getSeconds();
	}

	public int getYear() {
		// Date counts years from 1900 and months from 0, so these return the calendar year and a
		// month from 1 to 12.
		return dt.getYear() + 1900;
	}

	public int getMonth() {
		return dt.getMonth() + 1;
	}

	public int getDay() {
		return dt.getDate();
	}

	public boolean lt(DateTime tm) {
		// A null argument makes lt false and gt true, while le and ge dereference it and throw.
		if (tm == null) {
			return false;
		}
		if (dt.getTime() < tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public boolean eq(DateTime tm) {
		if (tm == null) {
			return false;
		}
		if (dt.getTime() == tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public boolean le(DateTime tm) {
		if (dt.getTime() <= tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public boolean gt(DateTime tm) {
		if (tm == null) {
			return true;
		}
		if (dt.getTime() > tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public int getWeekDay() {
		// Follows Date.getDay: 0 is Sunday and 6 is Saturday.
		return dt.getDay();
	}

	public boolean ge(DateTime tm) {
		if (dt.getTime() >= tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public boolean isSameDayAs(DateTime dt) {
		// Compares calendar fields in the default time zone, not a 24-hour distance.
		if ((getYear() == dt.getYear()) && (getMonth() == dt.getMonth()) && (getDay() == dt.getDay())) {
			return true;
		}
		return false;
	}

	private DateTime(long miniseconds) {
		dt = new Date(miniseconds);
	}

	public static DateTime fromMiliSeconds(long miniseconds) {
		return new DateTime(miniseconds);
	}

	public String formatDate() {
		final StringBuffer sb = new StringBuffer();
		this.padding(sb, getYear());
		sb.append('-');
		this.padding(sb, getMonth());
		sb.append('-');
		this.padding(sb, getDay());
		return sb.toString();
	}

	public String formatTime() {
		final StringBuffer sb = new StringBuffer();
		this.padding(sb, getHour());
		sb.append(':');
		this.padding(sb, getMinute());
		sb.append(':');
		this.padding(sb, getSecond());
		return sb.toString();
	}

	private void padding(StringBuffer sb, int d) {
		// Adds at most one zero, so 3 becomes "03" while the year prints as it is.
		if (d < 10) {
			sb.append('0');
		}
		sb.append(d);
	}

	public String format() {
		// The output "yyyy-MM-dd HH:mm:ss" is the form that parse(String) reads back.
		final StringBuffer sb = new StringBuffer();
		sb.append(formatDate()).append(' ');
		sb.append(formatTime());
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Casts without a type check, so a non-DateTime argument throws ClassCastException;
		// equality is by millisecond.
		DateTime tm = (DateTime) o;
		if (milliSeconds() == tm.milliSeconds()) {
			return true;
		}
		return false;
	}

	public int compareTo(Object o) {
		DateTime tm = (DateTime) o;
		// Unlike compareTo(DateTime), this compares at millisecond precision and returns only the
		// sign.
		return Long.compare(milliSeconds(), tm.milliSeconds());
	}

	@Override
	public String toString() {
		return format();
	}
}
