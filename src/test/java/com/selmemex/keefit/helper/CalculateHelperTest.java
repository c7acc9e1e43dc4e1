/*
 * Checks CalculateHelper's arithmetic: padding stored hours into a day of 24 slots, turning sleep
 * moves into a sleep pattern, summing hours into week days, letting day rows override those sums,
 * and rolling days into twelve months. The hour and day builders set only the fields a test reads
 * and leave the rest at their defaults. Dates are fixed in 2026, so month lengths are known.
 */
package com.selmemex.keefit.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class CalculateHelperTest {

	/**
	 * Only date, steps and sleep moves are set; the day sums below read nothing else.
	 */
	private static HistoryHour hour(Calendar date, int steps, int sleepMoves) {
		HistoryHour hour = new HistoryHour();
		hour.setDate(date);
		hour.setStep(steps);
		hour.setSleepMove(sleepMoves);
		return hour;
	}

	private static HistoryDay day(Calendar date, int steps, int deep) {
		HistoryDay day = new HistoryDay();
		day.setDate(date);
		day.setStep(steps);
		day.setDeepSleepHour(deep);
		return day;
	}

	@Test
	public void hoursArePaddedToTwentyFourInTheirPlace() {
		Calendar day = new GregorianCalendar(2026, Calendar.MARCH, 3);
		Calendar ten = new GregorianCalendar(2026, Calendar.MARCH, 3, 10, 0);
		HistoryHour stored = hour(ten, 700, 0);
		// The second hour falls on March 4, outside the March 3 map, so it is dropped rather than
		// placed in slot 10.
		List<HistoryHour> hours = CalculateHelper.handleToComplete24Hour(CalendarHelper.get24HourMap(day),
				Arrays.asList(stored, hour(new GregorianCalendar(2026, Calendar.MARCH, 4, 10, 0), 9, 0)));
		assertEquals(24, hours.size());
		// The stored object itself goes into its slot, not a copy. Empty slots get fresh zero
		// hours dated to their own hour, as slot 23 shows.
		assertSame(stored, hours.get(10));
		assertEquals(0, hours.get(11).getStep());
		assertEquals(0, CalculateHelper.getSleepPattern(hours.get(11).getSleepMove()));
		assertEquals(23, hours.get(23).getDate().get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void sleepPatternAndDaySums() {
		// Read with the week sums below, 5 moves count as a deep sleep hour and 20 as a light one.
		// So pattern 2 lines up with deep and 1 with light, while both 0 and 41 moves give 0.
		assertEquals(0, CalculateHelper.getSleepPattern(0));
		assertEquals(2, CalculateHelper.getSleepPattern(1));
		assertEquals(1, CalculateHelper.getSleepPattern(11));
		assertEquals(0, CalculateHelper.getSleepPattern(41));

		// A week ending March 7 gives seven day slots, with March 1 at index 0 and March 7 at
		// index 6.
		Calendar[] week = CalendarHelper.getLastWeekToTomorrow(new GregorianCalendar(2026, Calendar.MARCH, 7));
		List<HistoryDay> days = CalculateHelper.handleToCompleteWeekOrMonthData(CalendarHelper.getDayMap(week),
				Arrays.asList(hour(new GregorianCalendar(2026, Calendar.MARCH, 1, 2, 0), 0, 5),
						hour(new GregorianCalendar(2026, Calendar.MARCH, 1, 9, 0), 300, 0),
						hour(new GregorianCalendar(2026, Calendar.MARCH, 7, 23, 0), 50, 20)));
		assertEquals(7, days.size());
		// March 1 sums to 300 steps. Its one hour with steps counts as active, and its 5-move hour
		// as one deep hour.
		assertEquals(300, days.get(0).getStep());
		assertEquals(1, days.get(0).getActiveHour());
		assertEquals(1, days.get(0).getDeepSleepHour());
		assertEquals(1, days.get(6).getLightSleepHour());
	}

	@Test
	public void dayRowReplacesOnlyWhenItHasAtLeastTheHourlyStepsAndTheYearAddsMissingDays() {
		Calendar first = new GregorianCalendar(2026, Calendar.MARCH, 1);
		Calendar second = new GregorianCalendar(2026, Calendar.MARCH, 2);
		List<HistoryDay> days = new ArrayList<HistoryDay>(Arrays.asList(day(first, 1000, 1), day(second, 1000, 1)));
		List<HistoryDay> rows = Arrays.asList(day(first, 1000, 6), day(second, 999, 6),
				day(new GregorianCalendar(2026, Calendar.MARCH, 3), 50, 2));
		// A row replaces the day only when its steps reach the hourly day's. 1000 against 1000
		// replaces (deep 6), 999 against 1000 does not (deep stays 1), and the March 3 row is not
		// added.
		CalculateHelper.replaceByAudioData(days, rows);
		assertEquals(6, days.get(0).getDeepSleepHour());
		assertEquals(1, days.get(1).getDeepSleepHour());
		assertEquals(2, days.size());
		// The year variant also appends days that had no entry, taking the list from 2 to 3.
		CalculateHelper.replaceByAudioData_year(days, rows);
		assertEquals(3, days.size());
	}

	@Test
	public void monthsSumTheirDaysAndCountTheirLength() {
		List<HistoryDay> days = Arrays.asList(day(new GregorianCalendar(2026, Calendar.FEBRUARY, 27), 100, 6),
				day(new GregorianCalendar(2026, Calendar.FEBRUARY, 28), 200, 4),
				day(new GregorianCalendar(2026, Calendar.MARCH, 1), 400, 0));
		// Scores each day's sleep before the months are summed; February's two days add up to 75 +
		// 50.
		CalculateHelper.calculateSleepQuality(days);
		List<HistoryMonth> months = CalculateHelper.handleToComplete12Month(
				CalendarHelper.get12MonthMap(new GregorianCalendar(2026, Calendar.MARCH, 15)), days);
		assertEquals(12, months.size());
		// The map for March 15 ends with March at index 11. So February is index 10, and index 0
		// is April of the year before, with 30 days.
		HistoryMonth february = months.get(10);
		assertEquals(Calendar.FEBRUARY, february.getDate().get(Calendar.MONTH));
		assertEquals(300, february.getStep());
		assertEquals(10, february.getTotalDeepSleep());
		// Awake hours are 24 a day less deep sleep: (24 - 6) + (24 - 4) = 38.
		assertEquals(38, february.getTotalAwake());
		assertEquals(75 + 50, february.getTotoalSleepQuality());
		// The day count is the calendar length of the month, 28 for February 2026, not the two
		// days with rows.
		assertEquals(28, february.getDayAmount());
		assertEquals(400, months.get(11).getStep());
		assertEquals(30, months.get(0).getDayAmount());
	}
}
