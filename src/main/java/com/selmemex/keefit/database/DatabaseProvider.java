/*
 * Static methods that each open the shared connection through getDatabase and run one query,
 * delete, insert or update, moving values between the been holders and table columns. Replacing a
 * row is a delete followed by an insert. Hour, screen and reset rows are scoped to a profile and a
 * band; day, goal, alarm and reminder rows only to a profile. Where several rows match, the first
 * cursor row is read.
 */
package com.selmemex.keefit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmemex.keefit.been.Alarm;
import com.selmemex.keefit.been.Band;
import com.selmemex.keefit.been.Goal;
import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.Profile;
import com.selmemex.keefit.been.Reminder;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every read and write of the app database, over the tables that DatabaseOpenHelper creates.
 * Hour rows are keyed by the start of their hour (KEY_DATETIME_LONG), day rows by the start of
 * their day (KEY_DATE_LONG), screen and reset rows by their date text (KEY_DATE).
 */
public class DatabaseProvider {
	/**
	 * Both go to DatabaseOpenHelper's constructor together with a null cursor factory.
	 */
	private static final String DATABASE_NAME = "keefit.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * One helper for the whole process, reused by every call; getDatabase is synchronized, so only
	 * one thread at a time creates or swaps it.
	 */
	private static DatabaseOpenHelper helper;
	private static Context helperContext;

	private static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// Builds a new helper when none exists or the application context differs from the one it
		// was made with, closing the old helper first so its connection is not left open.
		if (helper == null || helperContext != app) {
			if (helper != null) {
				helper.close();
			}
			helper = new DatabaseOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION);
			helperContext = app;
		}
		// Each call fetches the writable database, and the helper is only closed on a swap, so the
		// connection stays open across calls.
		return helper.getWritableDatabase();
	}

	/**
	 * Selection arguments must be strings: String.valueOf turns ints and millisecond longs into
	 * decimal text, and null into the text "null".
	 */
	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * Makes a new formatter per call, since a SimpleDateFormat is not meant to be shared across
	 * threads; Locale.US keeps the digits ASCII. It formats in the default time zone, so the same
	 * instant can give a different KEY_DATE after a zone change.
	 */
	private static String dateText(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, rather
	 * than returning -1.
	 */
	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	/**
	 * Uses the default time zone and locale, so the Calendar reads in local time.
	 */
	private static Calendar toCalendar(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal;
	}

	/***************************** hour rows *****************************/

	/** The band's hour rows whose hour starts in [from, to), oldest first. */
	public static List<HistoryHour> queryHistoryHour(Context context, int profileID, int deviceID,
			Calendar from, Calendar to) {
		// The range is half-open: a row exactly at to is left out, so back-to-back ranges never
		// return one hour twice.
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_HISTORY_HOUR WHERE KEY_PROFILE_ID = ?"
				+ " AND KEY_DEVICE_ID = ? AND KEY_DATETIME_LONG >= ? AND KEY_DATETIME_LONG < ?"
				+ " ORDER BY KEY_DATETIME_LONG",
				args(profileID, deviceID, from.getTimeInMillis(), to.getTimeInMillis()));
		List<HistoryHour> list = new ArrayList<HistoryHour>();
		while (c.moveToNext()) {
			HistoryHour hour = new HistoryHour();
			hour.setDate(toCalendar(c.getLong(c.getColumnIndexOrThrow("KEY_DATETIME_LONG"))));
			hour.setStep(getInt(c, "KEY_STEP"));
			hour.setBurn(getInt(c, "KEY_BURN"));
			hour.setSleepMove(getInt(c, "KEY_SLEEP_MOVE"));
			list.add(hour);
		}
		c.close();
		return list;
	}

	/** The stored hour that starts at hourStart, or null. */
	public static HistoryHour queryHistoryHour(Context context, int profileID, int deviceID, Calendar hourStart) {
		// Cloned so the caller's Calendar is not moved forward an hour.
		Calendar end = (Calendar) hourStart.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		List<HistoryHour> list = queryHistoryHour(context, profileID, deviceID, hourStart, end);
		// Any row starting within the hour matches, not only one exactly at hourStart; the
		// earliest is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Stores the hour at its date, replacing a stored row of the same hour. */
	public static void replaceHistoryHour(Context context, HistoryHour hour, int profileID, int deviceID) {
		SQLiteDatabase db = getDatabase(context);
		long millis = hour.getDate().getTimeInMillis();
		// Only a row with exactly the same millis is removed, so a date off the hour's start
		// leaves another row of that hour in place, and a range query then returns both.
		db.delete("TABLE_HISTORY_HOUR", "KEY_PROFILE_ID = ? AND KEY_DEVICE_ID = ? AND KEY_DATETIME_LONG = ?",
				args(profileID, deviceID, millis));
		ContentValues values = new ContentValues();
		// KEY_DATE and KEY_DATETIME are text copies; every query here on this table filters by
		// KEY_DATETIME_LONG.
		values.put("KEY_DATE", dateText(hour.getDate()));
		values.put("KEY_DATETIME", Global.sdf_1.format(hour.getDate().getTime()));
		values.put("KEY_DATETIME_LONG", millis);
		values.put("KEY_STEP", hour.getStep());
		values.put("KEY_BURN", hour.getBurn());
		values.put("KEY_SLEEP_MOVE", hour.getSleepMove());
		values.put("KEY_PROFILE_ID", profileID);
		values.put("KEY_DEVICE_ID", deviceID);
		db.insert("TABLE_HISTORY_HOUR", null, values);
	}

	/** Deletes the band's hour rows in [from, to) and the profile's day rows in that range. */
	public static void deleteHistory(Context context, int profileID, int deviceID, Calendar from, Calendar to) {
		SQLiteDatabase db = getDatabase(context);
		db.delete("TABLE_HISTORY_HOUR", "KEY_PROFILE_ID = ? AND KEY_DEVICE_ID = ? AND KEY_DATETIME_LONG >= ?"
				+ " AND KEY_DATETIME_LONG < ?", args(profileID, deviceID, from.getTimeInMillis(), to.getTimeInMillis()));
		// Day rows carry no device column, so this removes the profile's days whichever band is
		// given. A day row goes only if its day start is in range, so with from at noon that day's
		// row stays.
		db.delete("TABLE_HISTORY_DAY", "KEY_PROFILE_ID = ? AND KEY_DATE_LONG >= ? AND KEY_DATE_LONG < ?",
				args(profileID, from.getTimeInMillis(), to.getTimeInMillis()));
	}

	/** Deletes every hour row dated after now. */
	public static void deleteHistoryAfterNow(Context context) {
		// Covers every profile and band; the strict greater-than keeps a row dated exactly now.
		getDatabase(context).delete("TABLE_HISTORY_HOUR", "KEY_DATETIME_LONG > ?",
				args(System.currentTimeMillis()));
	}

	/***************************** day rows *****************************/

	/** The profile's day rows whose day starts in [from, to), oldest first. */
	public static List<HistoryDay> queryHistoryDate(Context context, int profileID, Calendar from, Calendar to) {
		// Days match by their stored start: with from at noon, that day's row, keyed at its start,
		// is left out.
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_HISTORY_DAY WHERE KEY_PROFILE_ID = ?"
				+ " AND KEY_DATE_LONG >= ? AND KEY_DATE_LONG < ? ORDER BY KEY_DATE_LONG",
				args(profileID, from.getTimeInMillis(), to.getTimeInMillis()));
		List<HistoryDay> list = new ArrayList<HistoryDay>();
		while (c.moveToNext()) {
			HistoryDay day = new HistoryDay();
			day.setDate(toCalendar(c.getLong(c.getColumnIndexOrThrow("KEY_DATE_LONG"))));
			day.setStep(getInt(c, "KEY_STEP"));
			day.setBurn(getInt(c, "KEY_BURN"));
			day.setSleepQuality(getInt(c, "KEY_SLEEP_QUALITY"));
			day.setDeepSleepHour(getInt(c, "KEY_SLEEP_DEEP_HOUR"));
			day.setLightSleepHour(getInt(c, "KEY_SLEEP_LIGHT_HOUR"));
			day.setActiveHour(getInt(c, "KEY_ACTIVE_HOUR"));
			list.add(day);
		}
		c.close();
		return list;
	}

	/** The profile's day row of that day, or null. */
	public static HistoryDay queryHistoryDate(Context context, int profileID, Calendar day) {
		// range[0] and range[1] bound the day that holds day; range[0] is also the key
		// replaceHistoryDate writes.
		Calendar[] range = CalendarHelper.getTodayToTomorrow(day);
		List<HistoryDay> list = queryHistoryDate(context, profileID, range[0], range[1]);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Stores the day row of the day's date, replacing a stored one. */
	public static void replaceHistoryDate(Context context, HistoryDay day, int profileID) {
		Calendar[] range = CalendarHelper.getTodayToTomorrow(day.getDate());
		SQLiteDatabase db = getDatabase(context);
		// Clears every row within that day, even one keyed off the day's start, before inserting
		// one keyed at range[0], so a replace leaves one row per day.
		db.delete("TABLE_HISTORY_DAY", "KEY_PROFILE_ID = ? AND KEY_DATE_LONG >= ? AND KEY_DATE_LONG < ?",
				args(profileID, range[0].getTimeInMillis(), range[1].getTimeInMillis()));
		ContentValues values = new ContentValues();
		values.put("KEY_DATE", dateText(range[0]));
		values.put("KEY_DATE_LONG", range[0].getTimeInMillis());
		values.put("KEY_STEP", day.getStep());
		values.put("KEY_BURN", day.getBurn());
		values.put("KEY_SLEEP_QUALITY", day.getSleepQuality());
		values.put("KEY_SLEEP_DEEP_HOUR", day.getDeepSleepHour());
		values.put("KEY_SLEEP_LIGHT_HOUR", day.getLightSleepHour());
		values.put("KEY_ACTIVE_HOUR", day.getActiveHour());
		values.put("KEY_PROFILE_ID", profileID);
		db.insert("TABLE_HISTORY_DAY", null, values);
	}

	/***************************** screen rows *****************************/

	/** The band's screen row of that day, or null. */
	public static ScreenData queryScreen(Context context, Calendar day, int profileID, int deviceID) {
		// Matched by date text rather than millis, so the time of day in day plays no part.
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_SCREEN WHERE KEY_DATE = ?"
				+ " AND KEY_PROFILE_ID = ? AND KEY_DEVICE_ID = ?", args(dateText(day), profileID, deviceID));
		ScreenData screen = null;
		// Only the first matching row is read; null when none.
		if (c.moveToFirst()) {
			screen = new ScreenData();
			screen.setStep(getInt(c, "KEY_STEP"));
			screen.setDistance(c.getDouble(c.getColumnIndexOrThrow("KEY_DISTANCE")));
			screen.setBurn(getInt(c, "KEY_BURN"));
			screen.setGoal(getInt(c, "KEY_GOAL"));
			screen.setBattery(getInt(c, "KEY_BATTARY"));
		}
		c.close();
		return screen;
	}

	/** Stores the band's screen row of that day, replacing a stored one. */
	public static void replaceScreen(Context context, ScreenData screen, Calendar day, int profileID, int deviceID) {
		SQLiteDatabase db = getDatabase(context);
		// Delete and insert use the same date text, so each band, profile and day keeps a single
		// screen row.
		db.delete("TABLE_SCREEN", "KEY_DATE = ? AND KEY_PROFILE_ID = ? AND KEY_DEVICE_ID = ?",
				args(dateText(day), profileID, deviceID));
		ContentValues values = new ContentValues();
		values.put("KEY_DATE", dateText(day));
		values.put("KEY_STEP", screen.getStep());
		values.put("KEY_DISTANCE", screen.getDistance());
		values.put("KEY_BURN", screen.getBurn());
		values.put("KEY_GOAL", screen.getGoal());
		values.put("KEY_BATTARY", screen.getBattery());
		values.put("KEY_PROFILE_ID", profileID);
		values.put("KEY_DEVICE_ID", deviceID);
		db.insert("TABLE_SCREEN", null, values);
	}

	/***************************** reset after power loss *****************************/

	public static boolean isHaveResetTime(Context context, Calendar cal, int profileID, int deviceID) {
		// Checks only that a row exists for that day; the time stored with it is not compared.
		Cursor c = getDatabase(context).rawQuery("SELECT _id FROM TABLE_RESET_TIME WHERE KEY_DATE = ?"
				+ " AND KEY_PROFILE_ID = ? AND KEY_DEVICE_ID = ?", args(dateText(cal), profileID, deviceID));
		boolean have = c.moveToFirst();
		c.close();
		return have;
	}

	/**
	 * Inserts without checking: a second call on the same day adds a second row, and
	 * isHaveResetTime answers true either way.
	 */
	public static void insertResetTime(Context context, Calendar cal, int profileID, int deviceID) {
		ContentValues values = new ContentValues();
		values.put("KEY_DATE", dateText(cal));
		values.put("KEY_DATETIME", Global.sdf_1.format(cal.getTime()));
		values.put("KEY_PROFILE_ID", profileID);
		values.put("KEY_DEVICE_ID", deviceID);
		getDatabase(context).insert("TABLE_RESET_TIME", null, values);
	}

	public static void deleteResetHistoryHour(Context context, int profileID, int deviceID, Calendar cal) {
		// Matched by the date text of cal, so every row of that day for the band is removed.
		getDatabase(context).delete("TABLE_RESET_HISTORY_HOUR", "KEY_DATE = ? AND KEY_PROFILE_ID = ?"
				+ " AND KEY_DEVICE_ID = ?", args(dateText(cal), profileID, deviceID));
	}

	/***************************** goal *****************************/

	public static Goal queryGoal(Context context, int profileID) {
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_GOAL WHERE KEY_PROFILE_ID = ?",
				args(profileID));
		Goal goal = null;
		// With several goal rows for a profile, the first one the cursor returns is read.
		if (c.moveToFirst()) {
			goal = new Goal();
			goal.setStep(getInt(c, "KEY_GOAL_STEP"));
			goal.setBurn(getInt(c, "KEY_GOAL_BURN"));
			goal.setSleep(c.getDouble(c.getColumnIndexOrThrow("KEY_GOAL_SLEEP")));
		}
		c.close();
		return goal;
	}

	private static ContentValues goalValues(int profileID, Goal goal) {
		ContentValues values = new ContentValues();
		values.put("KEY_GOAL_STEP", goal.getStep());
		values.put("KEY_GOAL_BURN", goal.getBurn());
		values.put("KEY_GOAL_SLEEP", goal.getSleep());
		values.put("KEY_PROFILE_ID", profileID);
		return values;
	}

	/**
	 * Adds a row without checking; a profile that already has one gets a second.
	 */
	public static void insertGoal(Context context, int profileID, Goal goal) {
		getDatabase(context).insert("TABLE_GOAL", null, goalValues(profileID, goal));
	}

	/**
	 * Rewrites every row of the profile; when none is stored it changes nothing and reports
	 * nothing, so a first goal goes through insertGoal.
	 */
	public static void updateGoal(Context context, int profileID, Goal goal) {
		getDatabase(context).update("TABLE_GOAL", goalValues(profileID, goal), "KEY_PROFILE_ID = ?", args(profileID));
	}

	/***************************** alarm and reminder *****************************/

	private static final String[] WEEK_COLUMNS = { "KEY_MONDAY", "KEY_TUESDAY", "KEY_WEDNESDAY",
			"KEY_THURSDAY", "KEY_FRIDAY", "KEY_SATURDAY", "KEY_SUNDAY" };

	/** The state and weekday columns shared by TABLE_ALARM and TABLE_REMINDER. */
	private static ContentValues weekValues(int profileID, Alarm alarm) {
		// getWeek and WEEK_COLUMNS are both Monday first, so index i pairs a weekday with its
		// column.
		int[] week = alarm.getWeek();
		ContentValues values = new ContentValues();
		values.put("KEY_STATE", alarm.getState());
		for (int i = 0; i < 7; i++) {
			values.put(WEEK_COLUMNS[i], week[i]);
		}
		values.put("KEY_PROFILE_ID", profileID);
		return values;
	}

	/**
	 * The reverse of weekValues, one setter per column; state keeps the stored meaning, 0 on and 1
	 * off.
	 */
	private static void readWeek(Cursor c, Alarm alarm) {
		alarm.setState(getInt(c, "KEY_STATE"));
		alarm.setMonday(getInt(c, WEEK_COLUMNS[0]));
		alarm.setTuesday(getInt(c, WEEK_COLUMNS[1]));
		alarm.setWednesday(getInt(c, WEEK_COLUMNS[2]));
		alarm.setThursday(getInt(c, WEEK_COLUMNS[3]));
		alarm.setFriday(getInt(c, WEEK_COLUMNS[4]));
		alarm.setSaturday(getInt(c, WEEK_COLUMNS[5]));
		alarm.setSunday(getInt(c, WEEK_COLUMNS[6]));
	}

	public static Alarm queryAlarm(Context context, int profileID) {
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_ALARM WHERE KEY_PROFILE_ID = ?",
				args(profileID));
		Alarm alarm = null;
		// Only the first row of the profile is read; null when none.
		if (c.moveToFirst()) {
			alarm = new Alarm();
			readWeek(c, alarm);
			alarm.setHour(getInt(c, "KEY_HOUR"));
			alarm.setMinute(getInt(c, "KEY_MINUTE"));
			alarm.setDuration(getInt(c, "KEY_DURATION"));
		}
		c.close();
		return alarm;
	}

	/**
	 * Adds hour, minute and duration to the shared week columns, so insertAlarm and updateAlarm
	 * write the same set.
	 */
	private static ContentValues alarmValues(int profileID, Alarm alarm) {
		ContentValues values = weekValues(profileID, alarm);
		values.put("KEY_HOUR", alarm.getHour());
		values.put("KEY_MINUTE", alarm.getMinute());
		values.put("KEY_DURATION", alarm.getDuration());
		return values;
	}

	public static void insertAlarm(Context context, int profileID, Alarm alarm) {
		getDatabase(context).insert("TABLE_ALARM", null, alarmValues(profileID, alarm));
	}

	public static void updateAlarm(Context context, int profileID, Alarm alarm) {
		// Like updateGoal, this changes nothing when the profile has no alarm row yet.
		getDatabase(context).update("TABLE_ALARM", alarmValues(profileID, alarm), "KEY_PROFILE_ID = ?", args(profileID));
	}

	public static Reminder queryReminder(Context context, int profileID) {
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_REMINDER WHERE KEY_PROFILE_ID = ?",
				args(profileID));
		Reminder reminder = null;
		if (c.moveToFirst()) {
			reminder = new Reminder();
			readWeek(c, reminder);
			// The inherited hour field carries the begin hour; minute and duration are left at 0.
			reminder.setHour(getInt(c, "KEY_HOUR_BEGIN"));
			reminder.setHourEnd(getInt(c, "KEY_HOUR_END"));
			reminder.setInterval(getInt(c, "INTERVAL"));
		}
		c.close();
		return reminder;
	}

	private static ContentValues reminderValues(int profileID, Reminder reminder) {
		ContentValues values = weekValues(profileID, reminder);
		values.put("KEY_HOUR_BEGIN", reminder.getHour());
		values.put("KEY_HOUR_END", reminder.getHourEnd());
		// The interval column is INTERVAL, without the KEY_ prefix, both here and in
		// queryReminder.
		values.put("INTERVAL", reminder.getInterval());
		return values;
	}

	public static void insertReminder(Context context, int profileID, Reminder reminder) {
		getDatabase(context).insert("TABLE_REMINDER", null, reminderValues(profileID, reminder));
	}

	public static void updateReminder(Context context, int profileID, Reminder reminder) {
		getDatabase(context).update("TABLE_REMINDER", reminderValues(profileID, reminder), "KEY_PROFILE_ID = ?",
				args(profileID));
	}

	/***************************** profile *****************************/

	public static Profile queryProfile(Context context, int profileID) {
		// Profiles are found by their own _id, not by a KEY_PROFILE_ID column.
		Cursor c = getDatabase(context).rawQuery("SELECT * FROM TABLE_PROFILE WHERE _id = ?", args(profileID));
		Profile profile = null;
		if (c.moveToFirst()) {
			profile = new Profile();
			profile.setName(c.getString(c.getColumnIndexOrThrow("KEY_NAME")));
			profile.setLanguage(c.getString(c.getColumnIndexOrThrow("KEY_LANGUAGE")));
			profile.setGender(getInt(c, "KEY_GENDER"));
			profile.setHeight(c.getDouble(c.getColumnIndexOrThrow("KEY_HEIGHT")));
			profile.setWeight(c.getDouble(c.getColumnIndexOrThrow("KEY_WEIGHT")));
			profile.setAge(getInt(c, "KEY_AGE"));
		}
		c.close();
		return profile;
	}

	/** Updates the profile row, or inserts it under that id; the end time is the time of saving. */
	public static void saveProfile(Context context, int profileID, Profile profile) {
		// One timestamp serves both columns, so a first save has equal begin and end times.
		String now = Global.sdf_1.format(Calendar.getInstance().getTime());
		ContentValues values = new ContentValues();
		values.put("KEY_NAME", profile.getName());
		values.put("KEY_LANGUAGE", profile.getLanguage());
		values.put("KEY_GENDER", profile.getGender());
		values.put("KEY_HEIGHT", profile.getHeight());
		values.put("KEY_WEIGHT", profile.getWeight());
		values.put("KEY_AGE", profile.getAge());
		values.put("KEY_DATETIME_END", now);
		SQLiteDatabase db = getDatabase(context);
		// update returns the number of rows changed. 0 means no row has this id, so one is
		// inserted with the id set explicitly plus a begin time, which later saves leave
		// untouched.
		if (db.update("TABLE_PROFILE", values, "_id = ?", args(profileID)) == 0) {
			values.put("_id", profileID);
			values.put("KEY_DATETIME_BEGIN", now);
			db.insert("TABLE_PROFILE", null, values);
		}
	}

	/***************************** device *****************************/

	/** The band stored under that address, or null. */
	public static Band queryDevice(Context context, String address) {
		// Only _id is selected, so column 0 is the row id.
		Cursor c = getDatabase(context).rawQuery("SELECT _id FROM TABLE_DEVICE WHERE KEY_DEVICE_ADDRESS = ?",
				args(address));
		Band band = null;
		if (c.moveToFirst()) {
			band = new Band();
			band.setDeviceID(c.getInt(0));
		}
		c.close();
		return band;
	}

	/** Stores the address once. */
	public static void insertDevice(Context context, String address) {
		// Reads before inserting, so an address already stored gets no second row; the new row's
		// id comes from the table and is read back through queryDevice.
		if (queryDevice(context, address) == null) {
			ContentValues values = new ContentValues();
			values.put("KEY_DEVICE_ADDRESS", address);
			getDatabase(context).insert("TABLE_DEVICE", null, values);
		}
	}
}
