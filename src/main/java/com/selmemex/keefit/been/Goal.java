/*
 * Holds one profile's daily goals as DatabaseProvider reads and writes them from a single
 * TABLE_GOAL row; only sleep is a double.
 */
package com.selmemex.keefit.been;

/** A TABLE_GOAL row: the daily step, burn and sleep goals. */
public class Goal {
	private int step;
	private int burn;
	private double sleep;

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

	public double getSleep() {
		return sleep;
	}

	public void setSleep(double sleep) {
		this.sleep = sleep;
	}
}
