/*
 * Declares a pluggable source of the current time as a DateTime.
 */
package dataq.util;

public interface ITimeProvider {
	
	
	/**
	 * 获取当前的系统时间
	 * @return
	 */
	public dataq.util.DateTime getCurrentTime();

}
