/*
 * Pins the byte layout that ParserHelper.requestAllData builds from the stored goal, alarm and
 * reminder. It checks first with nothing stored, then after inserting one of each. Fields are read
 * by byte offset, and two-byte values through word.
 */
package com.selmemex.keefit.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selmemex.keefit.been.Alarm;
import com.selmemex.keefit.been.Goal;
import com.selmemex.keefit.been.Reminder;
import com.selmemex.keefit.database.DatabaseProvider;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {

	private static int word(byte[] value, int from) {
		// Joins two bytes high first, masking each to undo Java's signed bytes. For example, 26500
		// comes from 0x67 then 0x84: 103 * 256 + 132.
		return ((value[from] & 0xff) << 8) | (value[from + 1] & 0xff);
	}

	@Test
	public void requestAllDataCarriesTheLinkTheDateAndTheStoredGoalAlarmAndReminder() {
		Context app = RuntimeEnvironment.getApplication();
		byte[] empty = ParserHelper.requestAllData(app, 0);
		// Byte 0 follows the second argument: 0 gives 0x01, 1 gives 0x02.
		assertEquals(0x01, empty[0]);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, empty[2]);
		// With no stored goal, the step goal in bytes 7 and 8 defaults to 10000.
		assertEquals(10000, word(empty, 7));
		// ORed together so one check shows these four bytes all stay zero while nothing is stored.
		assertEquals(0, empty[9] | empty[13] | empty[15] | empty[19]);

		Goal goal = new Goal();
		goal.setStep(26500);
		DatabaseProvider.insertGoal(app, 1, goal);
		Alarm alarm = new Alarm();
		alarm.setHour(6);
		alarm.setMinute(45);
		alarm.setDuration(20);
		alarm.setTuesday(1);
		alarm.setWednesday(1);
		alarm.setThursday(1);
		alarm.setFriday(1);
		alarm.setSaturday(1);
		DatabaseProvider.insertAlarm(app, 1, alarm);
		Reminder reminder = new Reminder();
		reminder.setState(1);
		reminder.setHour(9);
		reminder.setHourEnd(18);
		reminder.setInterval(120);
		reminder.setMonday(1);
		reminder.setTuesday(1);
		reminder.setWednesday(1);
		reminder.setThursday(1);
		reminder.setSaturday(1);
		reminder.setSunday(1);
		DatabaseProvider.insertReminder(app, 1, reminder);

		byte[] value = ParserHelper.requestAllData(app, 1);
		assertEquals(0x02, value[0]);
		assertEquals(26500, word(value, 7));
		assertEquals(1, value[9]);
		// Bytes 10 to 12 carry the alarm's hour, minute and duration unchanged.
		assertEquals(6, value[10]);
		assertEquals(45, value[11]);
		assertEquals(20, value[12]);
		assertEquals(0x41, value[13]);
		assertEquals(0, value[15]);
		// Bytes 16 and 17 carry the reminder's start and end hour, and byte 18 its interval in
		// minutes.
		assertEquals(9, value[16]);
		assertEquals(18, value[17]);
		assertEquals(120, value[18] & 0xff);
		assertEquals(0x10, value[19]);
	}
}
