/*
 * Plain holder for one day's totals; DatabaseProvider fills it from a day row, and DataRead reuses
 * its fields for the band's day packet.
 */
package com.selmemex.keefit.been;

import java.util.Calendar;

/** One day of history: a TABLE_HISTORY_DAY row, or a day summed from hour rows. */
public class HistoryDay {
	/**
	 * queryHistoryDate sets it from the stored day start; replaceHistoryDate re-keys any time
	 * within the day to that day's start.
	 */
	private Calendar date;
	private int step;
	private int burn;
	/**
	 * Stored as given in KEY_SLEEP_QUALITY; the three hour fields map to KEY_SLEEP_DEEP_HOUR,
	 * KEY_SLEEP_LIGHT_HOUR and KEY_ACTIVE_HOUR.
	 */
	private int sleepQuality;
	private int deepSleepHour;
	private int lightSleepHour;
	private int activeHour;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getBurn() {
		return burn;
	}

	public void setBurn(int burn) {
		this.burn = burn;
	}

	public int getSleepQuality() {
		return sleepQuality;
	}

	public void setSleepQuality(int sleepQuality) {
		this.sleepQuality = sleepQuality;
	}

	public int getDeepSleepHour() {
		return deepSleepHour;
	}

	public void setDeepSleepHour(int deepSleepHour) {
		this.deepSleepHour = deepSleepHour;
	}

	public int getLightSleepHour() {
		return lightSleepHour;
	}

	public void setLightSleepHour(int lightSleepHour) {
		this.lightSleepHour = lightSleepHour;
	}

	public int getActiveHour() {
		return activeHour;
	}

	public void setActiveHour(int activeHour) {
		this.activeHour = activeHour;
	}
}
