/*
 * Tests emptiness across several types: null, zero-length character sequences, zero-length arrays,
 * and empty collections and maps.
 */
package dataq.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
	/**
	 * null, 空字符串, 空数组, 空集合和空Map都视为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		// Array.getLength also handles primitive arrays, so new int[0] counts as empty.
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other object counts as not empty, as does a blank string such as " ", whose length
		// is 1.
		return false;
	}
}
