/*
 * Plain holder for one hour row as DatabaseProvider stores it, plus the band's label.
 */
package com.selmemex.keefit.been;

import java.util.Calendar;

/** One hour of band data: the hour's start, steps, burn and sleep moves. */
public class HistoryHour {
	/** Hours before the current hour, as the band labels the packet (0 = this hour). */
	private int label;
	/**
	 * Serves as the row key: replaceHistoryHour deletes and stores by its exact millisecond value.
	 */
	private Calendar date;
	private int step;
	private int burn;
	private int sleepMove;

	/**
	 * queryHistoryHour never sets label, so hours read back keep 0.
	 */
	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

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

	public int getSleepMove() {
		return sleepMove;
	}

	public void setSleepMove(int sleepMove) {
		this.sleepMove = sleepMove;
	}
}
