/*
 * isTicking returns true on the first call, then false until DateTime.seconds(now, tm0) reaches
 * seconds, and then true again, restarting the wait from now.
 */
package dataq.util;

public class TimerTicker implements ITicker {
	DateTime tm0;
	private static final boolean TRUE = true;
	private static final boolean FALSE = false;


	public TimerTicker(int seconds) {
		this.seconds = seconds;
	}


	@Override
	public int getElapsed() {
		return 0;
	}

	public boolean isTicking() {
		// tm0 holds the time of the last true result and is null only before the first call.
		if(tm0 == null) {
			tm0 = DateTime.now();
			return TRUE;
		}
		else { //tm0较早
			if(DateTime.seconds(DateTime.now(), tm0)  < seconds) {
					return FALSE;
			}
			else {
				tm0 = DateTime.now();
				return TRUE;
			}
		}
	}
	int seconds;
}
