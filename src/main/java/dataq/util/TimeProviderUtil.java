/*
 * Returns an ITimeProvider whose getCurrentTime calls DateTime.now() anew on each call.
 */
package dataq.util;

public class TimeProviderUtil {
	/**
	 * 本机的系统时间
	 */
	public static ITimeProvider fromLocalHost() {
		return new ITimeProvider() {
			@Override
			public DateTime getCurrentTime() {
				return DateTime.now();
			}
		};
	}
}
