/*
 * Cancels a java.util.Timer, doing nothing when given null.
 */
package com.selmemex.keefit.helper;

import java.util.Timer;

public class TimerHelper {
	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
}
