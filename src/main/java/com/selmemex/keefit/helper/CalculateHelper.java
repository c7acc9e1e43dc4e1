/*
 * Turns hour records from the band into the totals that the history pages chart. Hour rows are
 * sorted by time into the fixed slots that CalendarHelper's maps supply and summed into days and
 * months through addHour. Stored day rows then override those sums through replace when they
 * report at least as many steps. Sleep is classified per hour by its move count, and
 * calculateSleepQuality must run after the days have their deep and light hour totals.
 */
package com.selmemex.keefit.helper;

import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules that turn stored hours and days into what the pages show: sleep pattern, goal
 * percent, padding to whole ranges and the day-row replacement.
 */
public class CalculateHelper {
	/** An hour with at most this many sleep moves (and at least one) is deep sleep. */
	private static final int DEEP_SLEEP_MAX_MOVES = 10;
	/** Above deep sleep, an hour with at most this many sleep moves is light sleep. */
	private static final int LIGHT_SLEEP_MAX_MOVES = 40;
	/** Hours of deep sleep that make a night of full quality; a light hour counts half. */
	private static final int FULL_QUALITY_DEEP_HOURS = 8;
	private static final double MILE_PER_KM = 0.621371;

	/** 2 deep, 1 light, 0 awake. An hour with no sleep moves recorded is awake. */
	public static int getSleepPattern(int sleepMove) {
		if (sleepMove <= 0) {
			return 0;
		} else if (sleepMove <= DEEP_SLEEP_MAX_MOVES) {
			return 2;
		} else if (sleepMove <= LIGHT_SLEEP_MAX_MOVES) {
			return 1;
		}
		// Example: 5 moves returns 2, 25 returns 1, and anything above LIGHT_SLEEP_MAX_MOVES, such
		// as 41, falls through to 0.
		return 0;
	}

	public static int calculateGoalPercent(int steps, int goalSteps) {
		// A missing or zero goal gives 0 instead of a division by zero.
		if (goalSteps <= 0) {
			return 0;
		}
		// The long multiply keeps steps * 100 from overflowing int. The result is truncated and
		// can exceed 100: 12345 of 10000 gives 123.
		return (int) (steps * 100L / goalSteps);
	}

	public static double kmToMile(double km) {
		return km * MILE_PER_KM;
	}

	public static List<Integer> getASCsort(List<Integer> list) {
		// Sorts a copy, so the caller's list keeps its order.
		List<Integer> sorted = new ArrayList<Integer>(list);
		Collections.sort(sorted);
		return sorted;
	}

	private static boolean within(Calendar date, Calendar from, Calendar to) {
		// Half-open interval: a date equal to from is inside, and one equal to to belongs to the
		// next bucket.
		return !date.before(from) && date.before(to);
	}

	/** Adds one hour row to a day: steps, burn, an active hour when it has steps, its sleep pattern. */
	private static void addHour(HistoryDay day, HistoryHour hour) {
		day.setStep(day.getStep() + hour.getStep());
		day.setBurn(day.getBurn() + hour.getBurn());
		// An hour counts as active whenever it has at least one step, whatever its sleep pattern.
		if (hour.getStep() > 0) {
			day.setActiveHour(day.getActiveHour() + 1);
		}
		int pattern = getSleepPattern(hour.getSleepMove());
		if (pattern == 2) {
			day.setDeepSleepHour(day.getDeepSleepHour() + 1);
		} else if (pattern == 1) {
			day.setLightSleepHour(day.getLightSleepHour() + 1);
		}
	}

	/** 24 hours in hour order: stored rows in their hour, empty hours as zero hours. */
	public static List<HistoryHour> handleToComplete24Hour(Map<Calendar, HistoryHour> map, List<HistoryHour> rows) {
		List<HistoryHour> list = new ArrayList<HistoryHour>();
		// The keys set the order and the count, so the result always has one entry per map key, 24
		// for get24HourMap.
		for (Calendar hourStart : map.keySet()) {
			HistoryHour found = null;
			if (rows != null) {
				for (HistoryHour row : rows) {
					// Matching is by exact millisecond, so a row must be stored at the start of
					// its hour to be found. When several rows match, the last one in rows wins.
					if (row != null && row.getDate().getTimeInMillis() == hourStart.getTimeInMillis()) {
						found = row;
					}
				}
			}
			if (found == null) {
				found = new HistoryHour();
				found.setDate(hourStart);
			}
			list.add(found);
		}
		return list;
	}

	/** One day per key of the map, summed from the hour rows of that day. */
	public static List<HistoryDay> handleToCompleteWeekOrMonthData(Map<Calendar, HistoryDay> map,
			List<HistoryHour> rows) {
		List<HistoryDay> list = new ArrayList<HistoryDay>();
		// Every key becomes a fresh day, so days with no rows still appear with zero totals and
		// the chart gets one entry per day.
		for (Calendar dayStart : map.keySet()) {
			HistoryDay day = new HistoryDay();
			day.setDate(dayStart);
			Calendar next = CalendarHelper.addADay(dayStart);
			if (rows != null) {
				for (HistoryHour row : rows) {
					// All rows are scanned again for each day. Rows that fall outside every key
					// are ignored.
					if (row != null && within(row.getDate(), dayStart, next)) {
						addHour(day, row);
					}
				}
			}
			list.add(day);
		}
		return list;
	}

	/** Groups hour rows into the days they fall in, in the rows' order. */
	public static List<HistoryDay> handleToDay(List<HistoryHour> rows) {
		Map<Long, HistoryDay> days = new LinkedHashMap<Long, HistoryDay>();
		if (rows != null) {
			for (HistoryHour row : rows) {
				// Element 0 is the row's midnight; it keys the map so that all rows of one day
				// land in the same HistoryDay.
				Calendar dayStart = CalendarHelper.getTodayToTomorrow(row.getDate())[0];
				HistoryDay day = days.get(dayStart.getTimeInMillis());
				if (day == null) {
					day = new HistoryDay();
					day.setDate(dayStart);
					days.put(dayStart.getTimeInMillis(), day);
				}
				addHour(day, row);
			}
		}
		// The LinkedHashMap keeps days in the order their first row appears, and days without rows
		// are absent.
		return new ArrayList<HistoryDay>(days.values());
	}

	/** Sleep quality 0..100 from deep and light hours: deep hours count whole, light hours half. */
	public static void calculateSleepQuality(List<HistoryDay> days) {
		for (HistoryDay day : days) {
			// Doubling the deep hours instead of halving the light ones keeps the math in
			// integers. Example: 6 deep and 3 light give (12 + 3) * 100 / 16 = 93.
			int quality = (2 * day.getDeepSleepHour() + day.getLightSleepHour()) * 100
					/ (2 * FULL_QUALITY_DEEP_HOURS);
			// Capped because 8 deep hours already give 100.
			day.setSleepQuality(Math.min(100, quality));
		}
	}

	/**
	 * A stored day row replaces its day's values when its steps are at least the hourly sum (the
	 * rule the pages use). With addMissing, a day that only a day row has is added.
	 */
	private static void replace(List<HistoryDay> days, List<HistoryDay> dayRows, boolean addMissing) {
		if (days == null || dayRows == null) {
			return;
		}
		for (HistoryDay row : dayRows) {
			HistoryDay match = null;
			for (HistoryDay day : days) {
				// If several days share the date, the last one in days is the match.
				if (day.getDate().getTimeInMillis() == row.getDate().getTimeInMillis()) {
					match = day;
				}
			}
			if (match == null) {
				if (addMissing) {
					// The row object itself is appended at the end, so days may no longer be in
					// time order after this call.
					days.add(row);
				}
			} else if (row.getStep() >= match.getStep()) {
				// Equal steps also replace. Example: an hourly sum of 5000 and a row of 5000 take
				// the row's values, while a row of 4999 leaves the hourly values.
				match.setStep(row.getStep());
				match.setBurn(row.getBurn());
				match.setSleepQuality(row.getSleepQuality());
				match.setDeepSleepHour(row.getDeepSleepHour());
				match.setLightSleepHour(row.getLightSleepHour());
				match.setActiveHour(row.getActiveHour());
			}
		}
	}

	public static void replaceByAudioData(List<HistoryDay> days, List<HistoryDay> dayRows) {
		// Only days already in the list are updated; day rows for other dates are dropped.
		replace(days, dayRows, false);
	}

	public static void replaceByAudioData_year(List<HistoryDay> days, List<HistoryDay> dayRows) {
		// Day rows for dates missing from days are appended, so the year view also counts days
		// that are known only from day rows.
		replace(days, dayRows, true);
	}

	/** One month per key of the map, summed from the days in it; its day amount is its length. */
	public static List<HistoryMonth> handleToComplete12Month(Map<Calendar, HistoryMonth> map, List<HistoryDay> days) {
		List<HistoryMonth> list = new ArrayList<HistoryMonth>();
		for (Calendar monthStart : map.keySet()) {
			HistoryMonth month = new HistoryMonth();
			month.setDate(monthStart);
			// getActualMaximum gives the month's real length, such as 29 for February in a leap
			// year.
			month.setDayAmount(monthStart.getActualMaximum(Calendar.DAY_OF_MONTH));
			Calendar next = CalendarHelper.addAMonth(monthStart);
			for (HistoryDay day : days) {
				if (within(day.getDate(), monthStart, next)) {
					month.setStep(month.getStep() + day.getStep());
					month.setBurn(month.getBurn() + day.getBurn());
					month.setTotalActivity(month.getTotalActivity() + day.getActiveHour());
					month.setTotalDeepSleep(month.getTotalDeepSleep() + day.getDeepSleepHour());
					month.setTotalLightSleep(month.getTotalLightSleep() + day.getLightSleepHour());
					// Awake hours are whatever part of a day's 24 hours is neither deep nor light,
					// so a day with no data adds 24 awake hours.
					month.setTotalAwake(month.getTotalAwake() + 24 - day.getDeepSleepHour() - day.getLightSleepHour());
					// Quality is summed over the days, not averaged.
					month.setTotoalSleepQuality(month.getTotoalSleepQuality() + day.getSleepQuality());
				}
			}
			list.add(month);
		}
		return list;
	}
}
