/*
 * Produces an AChartEngine dataset and a matching renderer for each history page. A page pairs
 * setDataset_X with the setRenderer_X of the same name and passes both the same list, so the
 * points and the y axis agree. Datasets come from one generic builder fed by ShowValueHelper value
 * functions. Renderers share the axis, margin and colour setup, and then a label pass adds hour,
 * day or month tick text. Label size comes from the static textSize, so setTextSize must run
 * before any renderer is built.
 */
package com.selmemex.keefit.helper;

import android.app.Activity;
import android.graphics.Color;

import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;
import com.selmemex.keefit.global.Global;

import java.util.Calendar;
import java.util.List;
import java.util.function.IntToDoubleFunction;
import java.util.function.ToIntFunction;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Datasets and renderers of the history charts. A chart of n slots spans x 0..n between the left
 * margin LEFT and the right margin RIGHT, the same slots that ShowValueHelper.calculateXArray
 * gives the touch readout. Each point stands in the middle of its slot, where LineValue draws the
 * readout's line: the day charts put hour i in slot i; the week, month and year charts put entry i
 * in slot i + 1, so slot 0 stays empty.
 */
public class ChartHelper {
	/** The charts' left margin in px. */
	public static final int LEFT = 60;
	/** The charts' right margin in px. */
	public static final int RIGHT = 20;
	private static final int COLOR_STEP = Color.rgb(0x2E, 0x9B, 0x4F);
	private static final int COLOR_SLEEP = Color.rgb(0x3F, 0x51, 0xB5);

	/**
	 * Shared by every renderer built afterwards; it stays 12 until setTextSize is called.
	 */
	private static float textSize = 12;

	public static int getDensityDpi(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/** Scales the label text to the screen density (12 px at 160 dpi). */
	public static void setTextSize(int densityDpi) {
		// Example: 480 dpi gives 36 px labels and 240 dpi gives 18 px.
		textSize = 12f * densityDpi / 160f;
	}

	/** One series of count points, entry i in the middle of slot firstX + i. */
	private static XYMultipleSeriesDataset dataset(String title, int count, int firstX, IntToDoubleFunction value) {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < count; i++) {
			// The + 0.5 puts each point in the middle of its slot: with firstX 1, entry 0 sits at
			// x 1.5.
			series.add(firstX + i + 0.5, value.applyAsDouble(i));
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		return dataset;
	}

	private static XYMultipleSeriesRenderer renderer(XYMultipleSeriesRenderer renderer, int slots, double yMax, int color) {
		// A renderer that is passed in is reused, so its earlier settings stay, and each call adds
		// one more XYSeriesRenderer to it.
		if (renderer == null) {
			renderer = new XYMultipleSeriesRenderer();
		}
		// AChartEngine margins are top, left, bottom, right; the bottom gets twice the text size
		// to leave room for the x labels.
		renderer.setMargins(new int[] { (int) textSize, LEFT, (int) (textSize * 2), RIGHT });
		renderer.setXAxisMin(0);
		// The x axis runs 0..slots, so each slot is one unit wide, which matches the + 0.5
		// centring in dataset.
		renderer.setXAxisMax(slots);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
		renderer.setLabelsTextSize(textSize);
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(color);
		renderer.addSeriesRenderer(seriesRenderer);
		return renderer;
	}

	/** A step axis a tenth above the highest step in the list, 100 when there are no steps. */
	private static <T> double stepAxis(List<T> list, ToIntFunction<T> step) {
		int max = 0;
		for (T entry : list) {
			max = Math.max(max, step.applyAsInt(entry));
		}
		// The 10% headroom keeps the highest point below the top: 8000 steps give an axis of 8800.
		// An empty or all-zero list falls back to 100, so the axis is never 0..0.
		return max <= 0 ? 100 : max * 1.1;
	}

	private static XYMultipleSeriesRenderer hourLabels(XYMultipleSeriesRenderer renderer) {
		// Labels go at x 0, 6, 12 and 18, the left edges of those hours' slots, so 06:00 marks
		// where slot 6 starts.
		for (int hour = 0; hour < 24; hour += 6) {
			renderer.addXTextLabel(hour, Global.df_int_2.format(hour) + ":00");
		}
		return renderer;
	}

	/** Day-of-month labels for x = 1..slots-1, the last being date_query, on every nth day. */
	private static XYMultipleSeriesRenderer dayLabels(XYMultipleSeriesRenderer renderer, int slots,
			Calendar date_query, int every) {
		for (int x = 1; x < slots; x++) {
			// x = slots - 1 is date_query itself, and each step to the left is one day earlier.
			// Example: slots 31 and every 5 label x = 30, 25, 20, 15, 10 and 5.
			int daysBefore = slots - 1 - x;
			if (daysBefore % every == 0) {
				Calendar day = (Calendar) date_query.clone();
				day.add(Calendar.DAY_OF_MONTH, -daysBefore);
				renderer.addXTextLabel(x, Global.df_int_2.format(day.get(Calendar.DAY_OF_MONTH)));
			}
		}
		return renderer;
	}

	/** Month labels for x = 1..slots-1, the last being date_query's month. */
	private static XYMultipleSeriesRenderer monthLabels(XYMultipleSeriesRenderer renderer, int slots, Calendar date_query) {
		for (int x = 1; x < slots; x++) {
			Calendar month = (Calendar) date_query.clone();
			// Months are shown 1-based: with slots 13 and date_query in June, x = 1 shows 07 and x
			// = 12 shows 06.
			month.add(Calendar.MONTH, -(slots - 1 - x));
			renderer.addXTextLabel(x, Global.df_int_2.format(month.get(Calendar.MONTH) + 1));
		}
		return renderer;
	}

	/*************************** datasets ***************************/

	public static XYMultipleSeriesDataset setDataset_chart_progress_day_awake(Activity activity, List<HistoryHour> list) {
		return dataset("step", list.size(), 0, i -> ShowValueHelper.getStepValue_hour(list, i));
	}

	public static XYMultipleSeriesDataset setDataset_chart_progress_day_asleep(Activity activity, List<HistoryHour> list) {
		// Plots the pattern 0, 1 or 2 straight from each hour's sleep moves, which fits the 2.2
		// axis of the asleep renderer.
		return dataset("sleep", list.size(), 0, i -> CalculateHelper.getSleepPattern(list.get(i).getSleepMove()));
	}

	public static XYMultipleSeriesDataset setDataset_chart_progress_week_awake(Activity activity, List<HistoryDay> list) {
		// firstX 1 leaves slot 0 empty, so the renderer needs slots of at least the list size + 1
		// for the last point to fall inside the axis.
		return dataset("step", list.size(), 1, i -> ShowValueHelper.getStepValue_day(list, i));
	}

	public static XYMultipleSeriesDataset setDataset_chart_progress_week_asleep(Activity activity, List<HistoryDay> list) {
		return dataset("sleep", list.size(), 1, i -> ShowValueHelper.getSleepValue_day(list, i));
	}

	public static XYMultipleSeriesDataset setDataset_chart_progress_year_awake(Activity activity, List<HistoryMonth> list) {
		return dataset("step", list.size(), 1, i -> ShowValueHelper.getStepValue_month(list, i));
	}

	public static XYMultipleSeriesDataset setDataset_chart_progress_year_asleep(Activity activity, List<HistoryMonth> list) {
		return dataset("sleep", list.size(), 1, i -> ShowValueHelper.getSleepValue_month(list, i));
	}

	/*************************** renderers ***************************/

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_day_awake(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, List<HistoryHour> list) {
		// The step axis comes from the list passed here, so it must be the same list the dataset
		// plots.
		return hourLabels(renderer(renderer, slots, stepAxis(list, HistoryHour::getStep), COLOR_STEP));
	}

	/** The sleep pattern axis: 0 awake, 1 light, 2 deep. */
	public static XYMultipleSeriesRenderer setRenderer_chart_progress_day_asleep(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots) {
		// 2.2 leaves a little room above deep sleep at 2.
		return hourLabels(renderer(renderer, slots, 2.2, COLOR_SLEEP));
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_week_awake(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query, List<HistoryDay> list) {
		return dayLabels(renderer(renderer, slots, stepAxis(list, HistoryDay::getStep), COLOR_STEP), slots, date_query, 1);
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_month_awake(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query, List<HistoryDay> list) {
		// Same as the week renderer, except that only every fifth day is labelled.
		return dayLabels(renderer(renderer, slots, stepAxis(list, HistoryDay::getStep), COLOR_STEP), slots, date_query, 5);
	}

	/** The sleep quality axis, 0..100. */
	public static XYMultipleSeriesRenderer setRenderer_chart_progress_week_asleep(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query) {
		// 110 is a tenth above a full sleep quality of 100.
		return dayLabels(renderer(renderer, slots, 110, COLOR_SLEEP), slots, date_query, 1);
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_month_asleep(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query) {
		return dayLabels(renderer(renderer, slots, 110, COLOR_SLEEP), slots, date_query, 5);
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_year_awake(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query, List<HistoryMonth> list) {
		return monthLabels(renderer(renderer, slots, stepAxis(list, HistoryMonth::getStep), COLOR_STEP), slots, date_query);
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_progress_year_asleep(Activity activity,
			XYMultipleSeriesRenderer renderer, int slots, Calendar date_query) {
		return monthLabels(renderer(renderer, slots, 110, COLOR_SLEEP), slots, date_query);
	}
}
