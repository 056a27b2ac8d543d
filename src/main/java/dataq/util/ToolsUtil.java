/*
 * Converts loosely typed values, such as text read from configuration or parsed data, to strings,
 * numbers and booleans, and falls back to a caller-supplied default instead of throwing wherever a
 * default is taken. Every numeric getter goes through toNumber. toNumber passes a Number through
 * unchanged. Any other value is stripped of spaces, quotes and commas by toNumberString, parsed as
 * a double and then narrowed by the caller.
 */
package dataq.util;

public class ToolsUtil {
	

	/**
	 * toBoolean matches these case-insensitively against the whole untrimmed string; a value found
	 * in neither array gives the default.
	 */
	static final String[] trueValues = { "true", "y", "1", "yes" };
	static final String[] falseValues = { "false", "n", "0", "no" };

	public static String toString(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof String) {
			return (String) o;
		} else {
			return o.toString();
		}

	}

	public static String toString(Object o, String defaultvalue) {
		if (o == null) {
			return defaultvalue;
		}
		String s = o.toString();
		// Both null and a toString() result that StringUtil.isEmpty reports as empty fall back to
		// the default, so toString("", "n/a") gives "n/a".
		if (StringUtil.isEmpty(s)){
			return defaultvalue;
		}
		return s;
	}

	public static double toDouble(Object o, double defaultValue) {
		return toNumber(o, defaultValue).doubleValue();
	}

	public static long toLong(Object o) {
		return toNumber(o, 0).longValue();
	}

	public static long toLong(Object o, long defaultvalue) {
		return toNumber(o, defaultvalue).longValue();
	}

	public static int toInt(Object o) {
		// Narrowing truncates toward zero: toInt("12.7") parses 12.7 and returns 12.
		return toNumber(o, 0).intValue();
	}

	public static int toInt(Object o, int defaultvalue) {
		return toNumber(o, defaultvalue).intValue();
	}

	public static float toFloat(Object o, float defaultvalue) {
		return toNumber(o, defaultvalue).floatValue();
	}

	public static float toFloat(Object o) {
		return toNumber(o, 0).floatValue();
	}

	public static boolean isNumber(Object o) {
		if (o == null) {
			return Boolean.FALSE;
		}
		if (o instanceof Number) {
			return Boolean.TRUE;
		}
		String s = o.toString();
		try {
			// Text that parses counts as a number even though the argument is not a Number, e.g.
			// isNumber("1,234") is true once the comma is stripped.
			Double.parseDouble(toNumberString(s));
			return Boolean.TRUE;
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	/**
	 * Null or a Number returns at once; a string that will not parse yields the default, so
	 * toInt("abc", 5) gives 5.
	 */
	public static Number toNumber(Object o, Number defaultvalue) {
		if (o == null) {
			return defaultvalue;
		}
		if (o instanceof Number) {
			return (Number) o;
		}
		String s = o.toString();
		try {
			// String input always comes back as a Double, even for "42".
			return Double.parseDouble(toNumberString(s));
		} catch (Exception e) {
			return defaultvalue;
		}
	}

	public static String toNumberString(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only these four characters are dropped, wherever they occur, so "\"1,234.5\"" parses
			// as 1234.5 while "$5" still fails.
			if ((c == ' ') || (c == '\"') || (c == '\'') || (c == ',')) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * This variant has no default: o must not be null, since o.toString() would throw, and text
	 * that does not parse throws NumberFormatException from Double.parseDouble.
	 */
	public static Number toNumber(Object o) {
		if (o instanceof Number) {
			return (Number) o;
		}
		String s = o.toString();
		return Double.parseDouble(toNumberString(s));

	}

	public static boolean toBoolean(Object o) {
		return toBoolean(o, false);
	}

	public static boolean toBoolean(Object o, boolean defaultvalue) {
		if (o == null) {
			return defaultvalue;
		}
		String s = o.toString();
		if (StringUtil.isEmpty(s)){
			return defaultvalue;
		}
		// The input is not trimmed, so "YES" is true but " yes" with a leading space matches
		// neither array and yields the default.
		for (String tv : trueValues) {
			if (tv.equalsIgnoreCase(s)) {
				return true;
			}
		}
		for (String tv : falseValues) {
			if (tv.equalsIgnoreCase(s)) {
				return false;
			}
		}
		return defaultvalue;
	}

}
