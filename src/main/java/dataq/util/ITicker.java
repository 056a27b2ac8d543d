package dataq.util;

public interface ITicker {
	
	/**
	 * 正在运行
	 * @return
	 */
	public boolean isTicking();
	
	
	/**
	 * 已经运行的时间,单位ms
	 * 
	 * @return
	 */
	public int getElapsed();

}
