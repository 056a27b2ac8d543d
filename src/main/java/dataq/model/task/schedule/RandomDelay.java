/*
 * Picks a random delay in seconds from 0 up to, but excluding, the smaller of interval and
 * MAX_DELAY_SECONDS.
 */
package dataq.model.task.schedule;

import java.util.Random;

public class RandomDelay {

	public static int MAX_DELAY_SECONDS = 600;

	/**
	 * 获取随机偏移时间
	 */
	public static int getDelaySeconds(int interval) {
		int maxDelay = Math.min(interval, MAX_DELAY_SECONDS);
		Random random = new Random();
		return random.nextInt(maxDelay);
	}

}
