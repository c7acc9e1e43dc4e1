/*
 * Turns what one band sync delivers into database rows through DatabaseProvider. Hour records get
 * their timestamp from the sync time and their label, and the screen record is always dated today.
 * A day's history is wiped over the range from that day's start to the next. Every method is a
 * stateless static pass-through, so callers choose the profile and device IDs and the order of
 * saves and deletes.
 */
package com.selmemex.keefit.helper;

import android.content.Context;

import com.selmemex.keefit.been.DataRead;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;

import java.util.Calendar;

/** Stores what a sync brings from the band. */
public class SyncHelper {

	/** Stores the hour at (now's hour - its label), replacing a stored row of the same hour. */
	public static void saveHistoryHour(Context context, HistoryHour hour, int profileID, int deviceID, Calendar now) {
		// Example: now 14:37 starts the hour at 14:00, and a label of 3 then dates the record
		// 11:00. A label larger than the hour of day rolls the date back into the previous day.
		Calendar date = CalendarHelper.startOfHour(now);
		date.add(Calendar.HOUR_OF_DAY, -hour.getLabel());
		hour.setDate(date);
		DatabaseProvider.replaceHistoryHour(context, hour, profileID, deviceID);
	}

	/** Stores today's screen row, replacing today's. */
	public static void saveScreenData(Context context, ScreenData screen, int profileID, int deviceID) {
		DatabaseProvider.replaceScreen(context, screen, CalendarHelper.getToday(), profileID, deviceID);
	}

	/** Stores the day row of the packet's date, replacing a stored one. */
	public static void saveHistoryDate(Context context, DataRead dataRead, int profileID) {
		DatabaseProvider.replaceHistoryDate(context, dataRead, profileID);
	}

	/** Deletes that day's hour rows and its day row. */
	public static void deleteAllHistoryToday(Context context, int profileID, int deviceID, Calendar day) {
		Calendar[] range = CalendarHelper.getTodayToTomorrow(day);
		DatabaseProvider.deleteHistory(context, profileID, deviceID, range[0], range[1]);
	}
}
