/*
 * Encodes app settings into fixed 20-byte command packets for the band and decodes the band's
 * hour, screen and day replies into model objects. Every request is built by request, which puts
 * the command type in byte 0 and one argument in byte 1. requestAllData then fills in the clock,
 * goal, alarm and reminder of profile 1 from the database. Replies are read field by field with
 * unsigned, which strips the sign of Java bytes.
 */
package com.selmemex.keefit.helper;

import android.content.Context;

import com.selmemex.keefit.been.Alarm;
import com.selmemex.keefit.been.DataRead;
import com.selmemex.keefit.been.Goal;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.Reminder;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;

import java.util.Calendar;

/**
 * Builds the 20-byte requests to the band and reads its replies. Numbers of two or more bytes
 * are big-endian and unsigned.
 */
public class ParserHelper {
	public static final int PACKET_LENGTH = 20;
	public static final byte REQUEST_ALL_DATA_JACK = 0x01;
	public static final byte REQUEST_ALL_DATA_BLE = 0x02;
	public static final byte REQUEST_SCREEN = 0x03;
	public static final byte REQUEST_ONE_HOUR = 0x04;
	public static final byte REQUEST_UNIT = 0x05;
	/** The step goal while none is stored. */
	public static final int DEFAULT_GOAL_STEP = 10000;

	private static int unsigned(byte[] value, int from, int length) {
		int result = 0;
		for (int i = 0; i < length; i++) {
			// Each byte is masked to 0..255 before it is shifted in, so the bytes 0x01, 0x2C read
			// as 300.
			result = (result << 8) | (value[from + i] & 0xff);
		}
		return result;
	}

	/** Alarm and reminder rows store on as 0; the band takes 1 for on. */
	private static byte isOn(int stored) {
		// Example: a stored 0 sends 1, and any other stored value sends 0.
		return (byte) (stored == 0 ? 1 : 0);
	}

	/** Bit 0 Monday .. bit 6 Sunday, each set when that day is on. */
	private static byte weekBits(Alarm alarm) {
		int[] week = alarm.getWeek();
		int bits = 0;
		for (int i = 0; i < 7; i++) {
			// Example: with only Monday and Sunday stored as on (0), bits 0 and 6 are set, giving
			// 0x41.
			bits |= isOn(week[i]) << i;
		}
		return (byte) bits;
	}

	private static byte[] request(byte type, int argument) {
		byte[] value = new byte[PACKET_LENGTH];
		value[0] = type;
		// Only the low 8 bits of argument are kept; the other 18 bytes stay 0 until the caller
		// fills them.
		value[1] = (byte) argument;
		return value;
	}

	/**
	 * @param link 0 for the audio jack, 1 for BLE
	 * @return now, the step goal, the alarm and the reminder of profile 1
	 */
	public static byte[] requestAllData(Context context, int link) {
		Calendar now = Calendar.getInstance();
		// Byte 1 carries the years since 2000, and byte 2 carries the month + 1 because Calendar
		// months start at 0.
		byte[] value = request(link == 0 ? REQUEST_ALL_DATA_JACK : REQUEST_ALL_DATA_BLE, now.get(Calendar.YEAR) - 2000);
		value[2] = (byte) (now.get(Calendar.MONTH) + 1);
		value[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		value[4] = (byte) now.get(Calendar.HOUR_OF_DAY);
		value[5] = (byte) now.get(Calendar.MINUTE);
		value[6] = (byte) now.get(Calendar.SECOND);
		Goal goal = DatabaseProvider.queryGoal(context, 1);
		int goalStep = goal == null ? DEFAULT_GOAL_STEP : goal.getStep();
		// The goal goes big-endian into bytes 7 and 8, so only its low 16 bits are sent; 10000 is
		// sent as 0x27, 0x10.
		value[7] = (byte) (goalStep >> 8);
		value[8] = (byte) goalStep;
		Alarm alarm = DatabaseProvider.queryAlarm(context, 1);
		// Without a stored alarm, bytes 9 to 13 stay 0, which is the same as isOn's off value.
		if (alarm != null) {
			value[9] = isOn(alarm.getState());
			value[10] = (byte) alarm.getHour();
			value[11] = (byte) alarm.getMinute();
			value[12] = (byte) alarm.getDuration();
			value[13] = weekBits(alarm);
		}
		Reminder reminder = DatabaseProvider.queryReminder(context, 1);
		if (reminder != null) {
			// Byte 14 stays 0 between the alarm block and the reminder block.
			value[15] = isOn(reminder.getState());
			value[16] = (byte) reminder.getHour();
			value[17] = (byte) reminder.getHourEnd();
			value[18] = (byte) reminder.getInterval();
			value[19] = weekBits(reminder);
		}
		return value;
	}

	public static byte[] requestScreenData() {
		return request(REQUEST_SCREEN, 0);
	}

	public static byte[] request1HourData(int label) {
		return request(REQUEST_ONE_HOUR, label);
	}

	/** @param unit 0 metric, 1 imperial */
	public static byte[] requestUnit(int unit) {
		return request(REQUEST_UNIT, unit);
	}

	/** An hour packet: its label, steps, burn and sleep moves. */
	public static HistoryHour parserBLEValue(byte[] value) {
		// Layout: byte 0 is the label, bytes 1-2 the steps, bytes 3-4 the burn and byte 5 the
		// sleep moves; bytes 6 to 19 are not read.
		HistoryHour hour = new HistoryHour();
		hour.setLabel(value[0] & 0xff);
		hour.setStep(unsigned(value, 1, 2));
		hour.setBurn(unsigned(value, 3, 2));
		hour.setSleepMove(value[5] & 0xff);
		return hour;
	}

	/** A screen packet; the distance arrives in units of 10 m and is returned in km. */
	public static ScreenData parserScreenValue(byte[] value) {
		ScreenData screen = new ScreenData();
		screen.setStep(unsigned(value, 1, 4));
		// Example: the bytes 0x01, 0xF4 are 500, which is 5.00 km.
		screen.setDistance(unsigned(value, 5, 2) / 100.0);
		screen.setBurn(unsigned(value, 7, 2));
		// Goal and battery are single unsigned bytes, 0..255.
		screen.setGoal(value[9] & 0xff);
		screen.setBattery(value[10] & 0xff);
		return screen;
	}

	/** The day packet of the audio jack. */
	public static DataRead parser35mmValue(byte[] value) {
		DataRead dataRead = new DataRead();
		// Starts from today's midnight so that the time fields are zero, and then set() replaces
		// the year, month and day; the month byte is 1-based, hence the - 1.
		Calendar date = CalendarHelper.getToday();
		date.set(2000 + (value[1] & 0xff), (value[2] & 0xff) - 1, value[3] & 0xff);
		dataRead.setDate(date);
		// Layout: bytes 1-3 the date, 4-7 the steps, 8-9 the burn, 10 the quality, 11 the deep
		// hours, 12 the light hours and 13 the active hours.
		dataRead.setStep(unsigned(value, 4, 4));
		dataRead.setBurn(unsigned(value, 8, 2));
		dataRead.setSleepQuality(value[10] & 0xff);
		dataRead.setDeepSleepHour(value[11] & 0xff);
		dataRead.setLightSleepHour(value[12] & 0xff);
		dataRead.setActiveHour(value[13] & 0xff);
		return dataRead;
	}
}
