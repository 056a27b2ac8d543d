/*
 * Holds TimeRange entries parsed from comma-separated text and reports whether any contains a
 * given time or the current local time.
 */
package dataq.util;

import java.time.LocalTime;
import java.util.ArrayList;

public class TimeRangeList {
	ArrayList<TimeRange> rangelist = new ArrayList<TimeRange>();

	public static TimeRangeList parse(String strList) {
		// Null text gives null, not an empty list; a malformed entry makes TimeRange.parse throw
		// and stops the whole parse.
		if (strList == null)
			return null;
		TimeRangeList trlist = new TimeRangeList();
		for (String strTimeRange : StringUtil.split(strList, ",")) {
			TimeRange tr = TimeRange.parse(strTimeRange);
			trlist.add(tr);
		}
		return trlist;
	}

	public void add(TimeRange tr) {
		rangelist.add(tr);
	}

	public boolean containsNow() {
		return contains(LocalTime.now());
	}

	/**
	 * An empty list contains no time.
	 */
	public boolean contains(LocalTime theTime) {
		for (TimeRange range : this.rangelist) {
			if (range.contains(theTime))
				return true;
		}
		return false;
	}
}
