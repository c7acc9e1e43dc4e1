/*
 * Plain holder for a month's totals and the number of days they cover. DatabaseProvider has no
 * month table, so every field is set by whoever sums the days, and all stay 0 (date null) until
 * then.
 */
package com.selmemex.keefit.been;

import java.util.Calendar;

/** One month of history, summed from its days. */
public class HistoryMonth {
	/**
	 * The setter keeps the caller's Calendar object itself, so later changes to that object show
	 * here.
	 */
	private Calendar date;
	/**
	 * Totals are ints: 31 days of 20000 steps, 620000, is far below the int limit.
	 */
	private int step;
	private int burn;
	private int totalActivity;
	private int totalDeepSleep;
	private int totalLightSleep;
	private int totalAwake;
	private int totoalSleepQuality;
	/**
	 * The totals hold sums, not averages; dayAmount is the count beside them and stays 0 until
	 * set.
	 */
	private int dayAmount;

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

	public int getTotalActivity() {
		return totalActivity;
	}

	public void setTotalActivity(int totalActivity) {
		this.totalActivity = totalActivity;
	}

	public int getTotalDeepSleep() {
		return totalDeepSleep;
	}

	public void setTotalDeepSleep(int totalDeepSleep) {
		this.totalDeepSleep = totalDeepSleep;
	}

	public int getTotalLightSleep() {
		return totalLightSleep;
	}

	public void setTotalLightSleep(int totalLightSleep) {
		this.totalLightSleep = totalLightSleep;
	}

	public int getTotalAwake() {
		return totalAwake;
	}

	public void setTotalAwake(int totalAwake) {
		this.totalAwake = totalAwake;
	}

	public int getTotoalSleepQuality() {
		return totoalSleepQuality;
	}

	public void setTotoalSleepQuality(int totoalSleepQuality) {
		this.totoalSleepQuality = totoalSleepQuality;
	}

	public int getDayAmount() {
		return dayAmount;
	}

	public void setDayAmount(int dayAmount) {
		this.dayAmount = dayAmount;
	}
}
