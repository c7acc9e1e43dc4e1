/*
 * Plain holder for one profile's alarm. DatabaseProvider maps each field to a TABLE_ALARM column
 * and reuses state and the weekdays for Reminder. Hour, minute and duration are stored as given,
 * with no range check.
 */
package com.selmemex.keefit.been;

/**
 * A TABLE_ALARM row. State and each weekday are stored inverted: 0 is on, 1 is off.
 */
public class Alarm {
	/**
	 * A freshly made Alarm has every field 0, which under the inverted meaning is on, for every
	 * weekday too.
	 */
	private int state;
	private int hour;
	private int minute;
	private int duration;
	private int monday;
	private int tuesday;
	private int wednesday;
	private int thursday;
	private int friday;
	private int saturday;
	private int sunday;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getMonday() {
		return monday;
	}

	public void setMonday(int monday) {
		this.monday = monday;
	}

	public int getTuesday() {
		return tuesday;
	}

	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}

	public int getWednesday() {
		return wednesday;
	}

	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}

	public int getThursday() {
		return thursday;
	}

	public void setThursday(int thursday) {
		this.thursday = thursday;
	}

	public int getFriday() {
		return friday;
	}

	public void setFriday(int friday) {
		this.friday = friday;
	}

	public int getSaturday() {
		return saturday;
	}

	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}

	public int getSunday() {
		return sunday;
	}

	public void setSunday(int sunday) {
		this.sunday = sunday;
	}

	/** The seven weekday values, Monday first. */
	public int[] getWeek() {
		return new int[] { monday, tuesday, wednesday, thursday, friday, saturday, sunday };
	}
}
