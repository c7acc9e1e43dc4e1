/*
 * Plain holder for one TABLE_SCREEN row of a band and day, read by queryScreen and written whole
 * by replaceScreen.
 */
package com.selmemex.keefit.been;

/** What the band's screen shows for today: steps, distance in km, burn, goal and battery percent. */
public class ScreenData {
	private int step;
	private double distance;
	private int burn;
	private int goal;
	/**
	 * Stored in column KEY_BATTARY; nothing here checks its range.
	 */
	private int battery;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getBurn() {
		return burn;
	}

	public void setBurn(int burn) {
		this.burn = burn;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
}
