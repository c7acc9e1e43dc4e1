/*
 * Adds the end hour and interval to Alarm's fields; DatabaseProvider stores them in KEY_HOUR_END
 * and INTERVAL, and the inherited hour in KEY_HOUR_BEGIN.
 */
package com.selmemex.keefit.been;

/**
 * A TABLE_REMINDER row. It shares the alarm's inverted state and weekdays; the begin hour is the
 * alarm's hour, and minute and duration are unused.
 */
public class Reminder extends Alarm {
	private int hourEnd;
	private int interval;

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
