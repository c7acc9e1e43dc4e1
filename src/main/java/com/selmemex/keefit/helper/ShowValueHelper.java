/*
 * Turns chart history lists into display values and maps touch positions on a chart to slots. Each
 * lookup method takes a list of hour, day or month records plus an index. It checks that the list
 * is non-null, the index is within [0, size) and the record is non-null, and otherwise returns a
 * fixed fallback instead of throwing. calculateXArray splits the usable screen width into evenly
 * spaced boundaries. getLineXValue and getXValueIndex then find which slot a touch x coordinate
 * falls in, so a touch can be turned into a slot position or index.
 */
package com.selmemex.keefit.helper;

import android.app.Activity;
import android.content.Context;

import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;
import com.selmemex.keefit.global.Global;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;
import java.util.List;

public class ShowValueHelper {

	/**
	 * @param historyList_24hour
	 * @param hourIndex
	 * @return stepValue
	 */
	public static int getStepValue_hour(List<HistoryHour> historyList_24hour, int hourIndex) {

		// A null list, an out-of-range index or a null entry all yield 0 steps, the same value as
		// an hour with no recorded steps.
		if (historyList_24hour != null) {
			int listSize = historyList_24hour.size();
			if (hourIndex < listSize && hourIndex >= 0) {

				HistoryHour historyHour = historyList_24hour.get(hourIndex);
				if (historyHour != null) {
					return historyHour.getStep();
				}
			}
		}

		return 0;
	}

	/**
	 * @param historyList_day
	 * @param dayIndex
	 * @return stepValue
	 */
	public static int getStepValue_day(List<HistoryDay> historyList_day, int dayIndex) {

		if (historyList_day != null) {
			int listSize = historyList_day.size();
			if (dayIndex < listSize && dayIndex >= 0) {

				HistoryDay historyDay = historyList_day.get(dayIndex);
				if (historyDay != null) {
					return historyDay.getStep();
				}
			}
		}
		return 0;
	}

	/**
	 * @param historyList_month
	 * @param monthIndex
	 * @return stepValue
	 */
	public static int getStepValue_month(List<HistoryMonth> historyList_month, int monthIndex) {
		if (historyList_month != null) {
			int listSize = historyList_month.size();
			if (monthIndex < listSize && monthIndex >= 0) {

				HistoryMonth historyMonth = historyList_month.get(monthIndex);
				if (historyMonth != null) {
					return historyMonth.getStep();
				}
			}
		}
		return 0;
	}

	/**
	 * @param historyList_24hour
	 * @param hourIndex
	 * @return the sleep pattern text: Deep, Light or Awake
	 */
	public static String getSleepValue_hour(Context context, List<HistoryHour> historyList_24hour, int hourIndex) {

		if (historyList_24hour != null) {
			int listSize = historyList_24hour.size();
			if (hourIndex < listSize && hourIndex >= 0) {
				HistoryHour historyHour = historyList_24hour.get(hourIndex);
				if (historyHour != null) {
					int move = historyHour.getSleepMove();
					// The movement count is classified by CalculateHelper; only the pattern codes
					// 2, 1 and 0 are mapped to text here.
					int pattern = CalculateHelper.getSleepPattern(move);
					if (pattern == 2) {
						return context.getString(R.string.Deep);
					} else if (pattern == 1) {
						return context.getString(R.string.Light);
					} else if (pattern == 0) {
						return context.getString(R.string.Awake);
					}
				}
			}
		}
		// Reached for a null list, an out-of-range index, a null record or any pattern code other
		// than 0, 1 or 2, so missing data is displayed as Awake.
		return context.getString(R.string.Awake);
	}

	/**
	 * @param historyList_day
	 * @param dayIndex
	 * @return sleep quality of the day
	 */
	public static int getSleepValue_day(List<HistoryDay> historyList_day, int dayIndex) {
		if (historyList_day != null) {
			int listSize = historyList_day.size();
			if (dayIndex < listSize && dayIndex >= 0) {
				HistoryDay historyDay = historyList_day.get(dayIndex);

				if (historyDay != null) {
					return historyDay.getSleepQuality();
				}
			}
		}
		return 0;
	}

	/**
	 * @param historyList_month
	 * @param monthIndex
	 * @return totoalSleepQuality/dayAmount
	 */
	public static int getSleepValue_month(List<HistoryMonth> historyList_month, int monthIndex) {
		if (historyList_month != null) {
			int listSize = historyList_month.size();
			if (monthIndex < listSize && monthIndex >= 0) {
				HistoryMonth historyMonth = historyList_month.get(monthIndex);

				if (historyMonth != null) {
					// Integer division averages the month's summed quality over its days and drops
					// the remainder: a total of 250 over 3 days gives 83.
					return historyMonth.getTotoalSleepQuality() / historyMonth.getDayAmount();
				}
			}
		}
		return 0;
	}

	/**
	 * @param historyList_24hour
	 * @param hourIndex
	 * @return time eg: 12:00
	 */
	public static String getTime_hour(List<HistoryHour> historyList_24hour, int hourIndex) {
		if (historyList_24hour != null) {
			int listSize = historyList_24hour.size();
			if (hourIndex < listSize && hourIndex >= 0) {
				HistoryHour historyHour = historyList_24hour.get(hourIndex);
				if (historyHour != null) {
					// Only the hour field of the record's Calendar is used, so the minutes part is
					// always the literal 00; HOUR_OF_DAY runs from 0 to 23, so 14 produces a label
					// for 14:00.
					int hour = historyHour.getDate().get(Calendar.HOUR_OF_DAY);
					return Global.df_int_2.format(hour) + ":00";

				}
			}
		}
		return "00:00";
	}

	/**
	 * @param historyList_day
	 * @param dayIndex
	 * @return time eg: 08-12
	 */
	public static String getTime_day(List<HistoryDay> historyList_day, int dayIndex) {
		if (historyList_day != null) {
			int listSize = historyList_day.size();
			if (dayIndex < listSize && dayIndex >= 0) {
				HistoryDay historyDay = historyList_day.get(dayIndex);

				if (historyDay != null) {

					Calendar calendar = historyDay.getDate();
					// Calendar.MONTH is zero-based, so August comes back as 7 and is shown as
					// month 8.
					int month = (calendar.get(Calendar.MONTH) + 1);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					return Global.df_int_2.format(month) + "-" + Global.df_int_2.format(day);

				}
			}
		}
		return "01:01";
	}

	/**
	 * @param historyList_month
	 * @param monthIndex
	 * @return time eg: 2014-08
	 */
	public static String getTime_month(List<HistoryMonth> historyList_month, int monthIndex) {
		if (historyList_month != null) {
			int listSize = historyList_month.size();
			if (monthIndex < listSize && monthIndex >= 0) {
				HistoryMonth historyMonth = historyList_month.get(monthIndex);

				if (historyMonth != null) {

					Calendar calendar = historyMonth.getDate();
					int year = calendar.get(Calendar.YEAR);
					int month = (calendar.get(Calendar.MONTH) + 1);

					// The year is concatenated unformatted; only the month goes through
					// Global.df_int_2.
					return year + "-" + Global.df_int_2.format(month);

				}
			}
		}
		return "01";
	}

	/**
	 * @Description: calculate xArray by the point amount in the xAxis
	 */
	public static float[] calculateXArray(Activity context, int pointAmount) {

		// pointAmount slots need pointAmount + 1 boundaries, one at each slot edge.
		float[] xArray = new float[pointAmount + 1];

		// Uses the right edge of the activity's content view, which Android only sets once that
		// view has been laid out.
		int contentRight = context.getWindow().findViewById(android.R.id.content).getRight();
		float width = contentRight - ChartHelper.LEFT - ChartHelper.RIGHT;
		// Example: right edge 1080, LEFT 60, RIGHT 20 and 4 points. Width is 1080 - 60 - 20 = 1000
		// and splitX is 250, giving boundaries 60, 310, 560, 810, 1060.
		float splitX = width / pointAmount;

		int xValue = ChartHelper.LEFT;

		for (int i = 0; i < pointAmount + 1; i++) {
			xArray[i] = xValue + i * splitX;
		}
		return xArray;
	}

	/**
	 * @param x_event
	 * @param xArray
	 * @return x_value
	 */
	public static float getLineXValue(int x_event, float[] xArray) {
		// Slots are half-open, [xArray[i], xArray[i+1]): with boundaries 60, 310, 560, 810, 1060,
		// a touch at 400 returns 310, and so does a touch at exactly 310. A touch left of the
		// first boundary, or at or beyond the last one, returns 0.
		for (int i = 0; i < xArray.length; i++) {
			// This guard stops the last boundary from being compared against a next element that
			// does not exist.
			if (i + 1 < xArray.length) {
				if (x_event >= xArray[i] && x_event < xArray[i + 1]) {
					return xArray[i];
				}
			}
		}
		return 0;
	}

	/**
	 * @param x_event
	 * @param xArray
	 * @return index
	 */
	public static int getXValueIndex(int x_event, float[] xArray) {
		// Same half-open search as getLineXValue, but it returns the slot number, so a touch at
		// 400 with the example boundaries gives 1. A miss also gives 0, which cannot be told apart
		// from a hit in the first slot.
		for (int i = 0; i < xArray.length; i++) {
			if (i + 1 < xArray.length) {
				if (x_event >= xArray[i] && x_event < xArray[i + 1]) {
					return i;
				}
			}
		}
		return 0;
	}

}
