/*
 * Builds the time ranges and slot maps behind every history page. A page asks for a range such as
 * the last 7 days, then for a LinkedHashMap whose keys are the slot starts, and CalculateHelper
 * fills one entry per key. Ranges are two-element arrays with an inclusive start and an exclusive
 * end, both at a midnight or at the start of an hour. All arithmetic clones first, through add and
 * the start-of helpers, so callers can keep reusing their Calendar.
 */
package com.selmemex.keefit.helper;

import android.app.Activity;
import android.widget.TextView;

import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;
import com.selmemex.keefit.global.Global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Day, week, month and year arithmetic for the pages. Every method returns new Calendar objects
 * and leaves its argument as it is; the maps iterate in time order.
 */
public class CalendarHelper {

	private static Calendar add(Calendar cal, int field, int amount) {
		// Calendar.add clamps the day to the new month, so 31 January plus one month becomes the
		// last day of February.
		Calendar result = (Calendar) cal.clone();
		result.add(field, amount);
		return result;
	}

	/** The start of cal's hour. */
	public static Calendar startOfHour(Calendar cal) {
		Calendar result = (Calendar) cal.clone();
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	private static Calendar startOfDay(Calendar cal) {
		Calendar result = startOfHour(cal);
		// Zeroing the hour after startOfHour leaves 00:00:00.000 of the same day.
		result.set(Calendar.HOUR_OF_DAY, 0);
		return result;
	}

	private static Calendar startOfMonth(Calendar cal) {
		Calendar result = startOfDay(cal);
		// Day 1 at midnight; this is the start of the month buckets and of the year range.
		result.set(Calendar.DAY_OF_MONTH, 1);
		return result;
	}

	/** Today at 00:00:00.000. */
	public static Calendar getToday() {
		return startOfDay(Calendar.getInstance());
	}

	public static Calendar minADay(Calendar cal) {
		return add(cal, Calendar.DAY_OF_MONTH, -1);
	}

	public static Calendar addADay(Calendar cal) {
		return add(cal, Calendar.DAY_OF_MONTH, 1);
	}

	public static Calendar minAWeek(Calendar cal) {
		return add(cal, Calendar.DAY_OF_MONTH, -7);
	}

	public static Calendar addAWeek(Calendar cal) {
		return add(cal, Calendar.DAY_OF_MONTH, 7);
	}

	public static Calendar minAMonth(Calendar cal) {
		return add(cal, Calendar.MONTH, -1);
	}

	public static Calendar addAMonth(Calendar cal) {
		return add(cal, Calendar.MONTH, 1);
	}

	public static Calendar minAYear(Calendar cal) {
		return add(cal, Calendar.YEAR, -1);
	}

	public static Calendar addAYear(Calendar cal) {
		return add(cal, Calendar.YEAR, 1);
	}

	/** [day 00:00, next day 00:00] */
	public static Calendar[] getTodayToTomorrow(Calendar day) {
		Calendar start = startOfDay(day);
		return new Calendar[] { start, addADay(start) };
	}

	/** The 7 days ending with day: [first 00:00, day after 00:00] */
	public static Calendar[] getLastWeekToTomorrow(Calendar day) {
		Calendar[] range = getTodayToTomorrow(day);
		// Going 6 days back from today's midnight gives 7 whole days: for the 10th, the range runs
		// from the 4th 00:00 to the 11th 00:00.
		return new Calendar[] { add(range[0], Calendar.DAY_OF_MONTH, -6), range[1] };
	}

	/** The 30 days ending with day: [first 00:00, day after 00:00] */
	public static Calendar[] getLastMonthToTomorrow(Calendar day) {
		Calendar[] range = getTodayToTomorrow(day);
		// 29 days back plus today make 30 days: for 30 April, the range runs from 1 April to 1
		// May.
		return new Calendar[] { add(range[0], Calendar.DAY_OF_MONTH, -29), range[1] };
	}

	/** The 12 months ending with day's month: [first of the first month 00:00, day after 00:00] */
	public static Calendar[] getLastYearToTomorrow(Calendar day) {
		// The start is the first of the month 11 months back, and the end is the day after day,
		// not the month's end: for 15 June, the range runs from 1 July of the year before to 16
		// June.
		return new Calendar[] { add(startOfMonth(day), Calendar.MONTH, -11), getTodayToTomorrow(day)[1] };
	}

	/** The 24 hours of day, keyed by their start. */
	public static Map<Calendar, HistoryHour> get24HourMap(Calendar day) {
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();
		Calendar start = startOfDay(day);
		for (int i = 0; i < 24; i++) {
			map.put(add(start, Calendar.HOUR_OF_DAY, i), null);
		}
		return map;
	}

	/** Each day of [range[0], range[1]), keyed by its start. */
	public static Map<Calendar, HistoryDay> getDayMap(Calendar[] range) {
		Map<Calendar, HistoryDay> map = new LinkedHashMap<Calendar, HistoryDay>();
		// Starts at range[0]'s midnight and stops before range[1], so a 7-day range gives 7 keys;
		// each key is a new Calendar from addADay.
		for (Calendar day = startOfDay(range[0]); day.before(range[1]); day = addADay(day)) {
			map.put(day, null);
		}
		return map;
	}

	/** The 12 months ending with day's month, keyed by their first day. */
	public static Map<Calendar, HistoryMonth> get12MonthMap(Calendar day) {
		Map<Calendar, HistoryMonth> map = new LinkedHashMap<Calendar, HistoryMonth>();
		Calendar month = startOfMonth(day);
		// Counting i down from 11 inserts the oldest month first, which keeps the map in time
		// order.
		for (int i = 11; i >= 0; i--) {
			map.put(add(month, Calendar.MONTH, -i), null);
		}
		return map;
	}

	/** Label 0..71 -> the start of the hour that many hours before the current one. */
	public static Map<Integer, Calendar> get72HourMap() {
		Map<Integer, Calendar> map = new LinkedHashMap<Integer, Calendar>();
		Calendar hour = startOfHour(Calendar.getInstance());
		for (int label = 0; label < 72; label++) {
			// Label 0 is the start of the current hour and label 71 is 71 hours earlier, so labels
			// grow going back in time.
			map.put(label, add(hour, Calendar.HOUR_OF_DAY, -label));
		}
		return map;
	}

	/** Writes the date into the text view: a day, a month or a year. */
	public static void setDateInformation(Activity activity, Calendar cal, TextView textView,
			Global.CalendarType type) {
		String pattern = "yyyy-MM-dd";
		if (type == Global.CalendarType.MONTH) {
			pattern = "yyyy-MM";
		} else if (type == Global.CalendarType.YEAR) {
			pattern = "yyyy";
		}
		// Builds a new formatter per call; Locale.US fixes the digits whatever the device locale
		// is.
		textView.setText(new SimpleDateFormat(pattern, Locale.US).format(cal.getTime()));
	}
}
