/*
 * Derives date strings in dash-separated year-month-day form. These include report "context" keys
 * for ten-day, month and year periods, lists of days up to or after a date, and single dates
 * shifted by whole days. The period and day-list methods delegate to YmdHelper, which splits the
 * string on '-' and works on the parts. The shifting methods go through DateTime in fixed one-day
 * millisecond steps and fall back instead of throwing when parsing fails.
 */
package dataq.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期转换工具类。
 */
public class YmdUtil {

	/**
	 * Returns the input unchanged, since a day is its own context.
	 */
	public static String getDayContext(String strDate) {
		return strDate;
	}

	/**
	 * 获取旬报目录，旬定位按照编码的规则定义如下，如2017-01-31： 1-10日: 1-32，11-20日: 1-33，21日–31日: 1-34 而 1
	 * 表示1月份，依次论推。
	 * 
	 * @param strDate
	 * @return
	 */
	public static String getTenDayContext(String strDate) {
		// For example, "2017-01-15" gives "2017-01-33"; the month part is kept as written, not
		// re-padded.
		YmdHelper help = new YmdHelper(strDate);
		return help.getTenDayContext();
	}

	public static String getMonthContext(String strDate) {
		YmdHelper help = new YmdHelper(strDate);
		return help.getMonthContext();
	}

	public static String getYearContext(String strDate) {
		YmdHelper help = new YmdHelper(strDate);
		return help.getYearContext();
	}

	/**
	 * 获取该之前包含该日期的所有日期列表数据。如2017-04-05，则返回2017-04-01,2017-04-02，
	 * 2017-04-03,2017-04-04,2017-04-05 几天的时间。
	 */
	public static String[] getBellowDays(String strDate) {
		YmdHelper help = new YmdHelper(strDate);
		return help.getBellowDays();
	}

	/**
	 * 是否为正常的日期。
	 * 
	 * @param strDate
	 * @return
	 */
	public static boolean isNormalDate(String strDate) {
		YmdHelper help = new YmdHelper(strDate);
		return help.isNormalDate();
	}

	/**
	 * 获取该日期之后的若干天
	 * 
	 * @param baseDate
	 * @param afterDays
	 * @return
	 */
	public static String[] getAfterDays(String baseDate, int afterDays) {
		YmdHelper help = new YmdHelper(baseDate);
		return help.getAfterDays(afterDays);
	}

	/**
	 * 获取某数据区间中的日期列表。
	 * 
	 * @param minDate
	 * @param maxDate
	 * @return
	 */
	public static List<String> getBetweenDates(String minDate, String maxDate) {
		List<String> datelist = new ArrayList<String>();
		try {
			DateTime mintm = DateTime.parse(minDate, "00:00:00");
			DateTime maxtm = DateTime.parse(maxDate, "00:00:00");

			// An inverted range returns an empty list; otherwise both ends are included, so
			// 2017-04-29 to 2017-05-02 gives four dates.
			if (mintm.gt(maxtm))
				return datelist;

			// The first entry is minDate exactly as passed, while later entries come from
			// formatDate, so their formatting can differ from the input.
			datelist.add(minDate);
			int i = 1;
			while (true) {
				// Steps a fixed 86,400,000 ms per day; the long constant keeps the product from
				// overflowing int.
				DateTime newtm = DateTime.fromMiliSeconds(mintm.milliSeconds() + i * DateTime.ONEDAY_MILLISECONDS);
				if (newtm.gt(maxtm))
					break;

				datelist.add(newtm.formatDate());
				i = i + 1;
			}
		} catch (Exception e) {
			// On a parse error the stack trace is printed and whatever was collected so far,
			// possibly nothing, is returned.
			e.printStackTrace();
		}

		return datelist;
	}

	/**
	 * 获取年月日的整数格式，这个主要用于集合的计算。
	 * 
	 * @param strDate
	 * @return int[0] 年份 int[1] 月份 int[2] 日期
	 */
	public static int[] getYMD(String strDate) {
		YmdHelper help = new YmdHelper(strDate);
		return help.getYMD();
	}

	/**
	 * 获取指定天数之前的日期
	 */
	public static String previousDate(String strDate, int days) {
		try {
			DateTime tm = DateTime.parse(strDate, "00:00:00");
			// A negative days count moves forward, and an unparseable date comes back unchanged
			// rather than throwing.
			DateTime newtm = DateTime.fromMiliSeconds(tm.milliSeconds() - days * DateTime.ONEDAY_MILLISECONDS);
			return newtm.formatDate();
		} catch (Exception e) {
			return strDate;
		}
	}

	public static String previousDate(String strDate) {
		return previousDate(strDate, 1);
	}

	public static String nextDate(String strDate) {
		return nextDate(strDate, 1);
	}

	public static String nextDate(String strDate, int days) {
		try {
			DateTime tm = DateTime.parse(strDate, "00:00:00");
			DateTime newtm = DateTime.fromMiliSeconds(tm.milliSeconds() + days * DateTime.ONEDAY_MILLISECONDS);
			return newtm.formatDate();
		} catch (Exception e) {
			return strDate;
		}

	}

	/**
	 * 日期转换辅助类。
	 * <p>
	 * 旬目录：每月共分为三旬，1日至10日为32，11日至20日为33，21日至月末为34。
	 * <p>
	 * 月目录：日部分为00，如2016-04-00。 年目录：月和日部分为00，如2016-00-00。
	 */
	private static class YmdHelper {

		String strDate;
		String strYear;
		String strMonth;
		String strDay;

		public YmdHelper(String strDate) {
			this.strDate = strDate;
			// The date must split into at least three parts, or indexing throws; the parts stay
			// text here, so a non-numeric part fails only in methods that call Integer.parseInt.
			String tokens[] = StringUtil.split(this.strDate, '-');
			strYear = tokens[0];
			strMonth = tokens[1];
			strDay = tokens[2];
		}

		public boolean isNormalDate() {
			int tmpYYYY, tmpMM, tmpDD;
			tmpYYYY = Integer.parseInt(strYear);
			tmpMM = Integer.parseInt(strMonth);
			tmpDD = Integer.parseInt(strDay);

			// Checks only that the day is 1 to 31 and the month 1 to 12, whatever the month's
			// length, so "2017-02-31" passes. Non-numeric parts throw NumberFormatException
			// instead of returning false.
			if (!((tmpDD >= 1 && tmpDD <= 31) && (tmpMM >= 1 && tmpMM <= 12)))
				return false;

			return true;

		}

		public String[] getAfterDays(int afterDays) {
			List<String> datelist = new ArrayList<String>();
			try {
				// Counts below 1 are raised to 1, so getAfterDays(d, 0) still returns the single
				// following day; the base date itself is never included.
				if (afterDays <= 1)
					afterDays = 1;

				DateTime tm = DateTime.parse(strDate, "00:00:00");
				// For example, "2017-01-30" with 3 yields the dates for Jan 31, Feb 1 and Feb 2.
				for (int i = 1; i <= afterDays; i++) {
					DateTime newtm = DateTime.fromMiliSeconds(tm.milliSeconds() + i * DateTime.ONEDAY_MILLISECONDS);
					datelist.add(newtm.formatDate());
				}

			} catch (Exception e) {
				// silent fail.
			}

			return datelist.toArray(new String[0]);
		}

		/**
		 * 获取年月日的整数格式，这个主要用于集合的计算。
		 * 
		 * @return int[0] 年份 int[1] 月份 int[2] 日期
		 */
		public int[] getYMD() {
			int ret[] = new int[3];
			ret[0] = Integer.parseInt(strYear);
			ret[1] = Integer.parseInt(strMonth);
			ret[2] = Integer.parseInt(strDay);

			return ret;

		}

		public String getDayContext() {
			return strDate;

		};

		public String getTenDayContext() {
			String tendaystr;
			int tmpDD;
			tmpDD = Integer.parseInt(strDay);
			// A day outside 1 to 20, including 0 or anything above 31, falls through to 34.
			if (tmpDD >= 1 && tmpDD <= 10) {
				tendaystr = strYear + "-" + strMonth + "-" + 32;
			} else if (tmpDD >= 11 && tmpDD <= 20) {
				tendaystr = strYear + "-" + strMonth + "-" + 33;
			} else {
				tendaystr = strYear + "-" + strMonth + "-" + +34;
			}

			return tendaystr;
		}

		public String getMonthContext() {
			return strYear + "-" + strMonth + "-" + "00";

		}

		public String getYearContext() {
			return strYear + "-" + "00" + "-" + "00";

		}

		public String[] getBellowDays() {
			List<String> retlist = new ArrayList<String>();
			String strBellowDate;
			int yyyy, mm, dd;

			String[] tokens = StringUtil.split(strDate, '-');
			yyyy = Integer.parseInt(tokens[0]);
			mm = Integer.parseInt(tokens[1]);
			dd = Integer.parseInt(tokens[2]);

			// Rebuilds each date with the patterns "0000" and "00", so "2017-4-5" gives 2017-04-01
			// through 2017-04-05; a day of 0 yields an empty array.
			for (int day = 1; day <= dd; day++) {

				strBellowDate = FormatUtil.format(yyyy, "0000") + "-" + FormatUtil.format(mm, "00") + "-"
						+ FormatUtil.format(day, "00");
				retlist.add(strBellowDate);

			}
			return retlist.toArray(new String[0]);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\nday context=" + getDayContext());
			sb.append("\nten day report dir=" + getTenDayContext());
			sb.append("\nmonth report dir=" + getMonthContext());
			sb.append("\nbellow days=");
			// Each day is followed by a comma, including the last.
			for (String day : getBellowDays()) {
				sb.append(day).append(",");
			}
			return sb.toString();

		}

	}

}
