/*
 * Static predicates for expressions. The string tests treat null as false. Equality compares two
 * numbers by double value and anything else by toString. The ordering functions compare numbers as
 * doubles.
 */
package dataq.core.expressionengine;

/**
 * FelFunction 中自定义函数的实现
 */
public class ExpressionUtil {

	public static Boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static Boolean isNull(Object o) {
		return o == null;
	}

	/**
	 * 比较时忽略大小写, 数字按数值比较
	 */
	public static Boolean eq(Object a, Object b) {
		return equal(a, b, true);
	}

	/**
	 * 比较时区分大小写, 数字按数值比较
	 */
	public static Boolean eqWithCase(Object a, Object b) {
		return equal(a, b, false);
	}

	private static Boolean equal(Object a, Object b, boolean ignoreCase) {
		// Two nulls are equal, and one null never equals a non-null value.
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			// Mixed number types meet as doubles, so Integer 3 equals Long 3 and Double 3.0.
			// Integer 3 against the string "3" takes the toString path and is equal, but Double
			// 3.0 against "3" compares "3.0" with "3" and is not.
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return ignoreCase ? a.toString().equalsIgnoreCase(b.toString()) : a.toString().equals(b.toString());
	}

	public static Boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static Boolean endsWith(String s, String suffix) {
		return s != null && suffix != null && s.endsWith(suffix);
	}

	public static Boolean contains(String s, String part) {
		return s != null && part != null && s.contains(part);
	}

	/**
	 * Unlike the string tests, these four throw NullPointerException when either argument is null.
	 */
	public static Boolean le(Number a, Number b) {
		return a.doubleValue() <= b.doubleValue();
	}

	public static Boolean lt(Number a, Number b) {
		return a.doubleValue() < b.doubleValue();
	}

	public static Boolean ge(Number a, Number b) {
		return a.doubleValue() >= b.doubleValue();
	}

	public static Boolean gt(Number a, Number b) {
		return a.doubleValue() > b.doubleValue();
	}
}
