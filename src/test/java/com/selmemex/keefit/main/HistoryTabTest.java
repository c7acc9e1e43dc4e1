/*
 * Seeds today's hours and one older day row, opens the history tab and checks its daily totals,
 * the step chart's touch readout, the yearly totals and paging a week back. The chart is touched
 * through the window's decor view, so the events travel the normal dispatch path to it. What the
 * chart draws is caught on a shadow Canvas.
 */
package com.selmemex.keefit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.keefit.AppHost;
import com.selmemex.keefit.been.DataRead;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.ChartHelper;
import com.selmemex.keefit.helper.SyncHelper;
import com.selmemex.orange.keefit_remix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The texts the step chart's readout draws. */
	private static String readout(View page) {
		// Draws the step line view into an offscreen bitmap and joins every text the shadow canvas
		// recorded. An empty result means no text was drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		page.findViewById(R.id.linevalue_step).draw(canvas);
		String drawn = "";
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			drawn += shadowOf(canvas).getDrawnTextEvent(i).text + " ";
		}
		return drawn;
	}

	@Test
	public void historyShowsTotalsMovesByItsUnitAndReadsOutTheTouchedHour() {
		// Hour 0 has 5 sleep moves and hour 1 has 20. Hours 9 and 10 hold 1000 and 2000 steps with
		// 50 and 100 burn.
		AppHost.storeHourToday(0, 0, 0, 5);
		AppHost.storeHourToday(1, 0, 0, 20);
		AppHost.storeHourToday(9, 1000, 50, 0);
		AppHost.storeHourToday(10, 2000, 100, 0);
		// One month and one day back lies outside today and this week but inside the year.
		Calendar earlier = CalendarHelper.minADay(CalendarHelper.minAMonth(CalendarHelper.getToday()));
		DataRead day = new DataRead();
		day.setDate(earlier);
		day.setStep(5000);
		day.setActiveHour(3);
		SyncHelper.saveHistoryDate(RuntimeEnvironment.getApplication(), day, 1);
		MainActivity activity = AppHost.start();
		activity.findViewById(R.id.radio_history).performClick();
		AppHost.idle();
		View page = activity.getFragmentManager().findFragmentByTag("FRAGMENT_PROGRESS").getView();

		// Two hours have steps, so activity is 2h. The 3000 steps and 150 kcal are the sums of
		// hours 9 and 10.
		assertEquals("2h", text(page, R.id.text_value_activity));
		assertEquals("3000", text(page, R.id.text_value_steps));
		assertEquals("150", text(page, R.id.text_value_kcal));
		// The 5-move hour counts as deep and the 20-move hour as light: 2h sleep in all and 24 - 2
		// = 22h awake.
		assertEquals("2h", text(page, R.id.text_value_sleep));
		assertEquals("1h", text(page, R.id.text_value_deep));
		assertEquals("1h", text(page, R.id.text_value_light));
		assertEquals("22h", text(page, R.id.text_value_awake));

		// a finger on the daily step chart over hour 10: down, drag, lift
		View chart = ((ViewGroup) page.findViewById(R.id.layout_graph_step)).getChildAt(0);
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		int right = activity.getWindow().findViewById(android.R.id.content).getRight();
		// The plot width is the content's right edge less ChartHelper.LEFT and a further 20
		// pixels, split into 24 slots. 10.5 slots in lands in the middle of hour 10.
		float x = at[0] + ChartHelper.LEFT + (right - ChartHelper.LEFT - 20) / 24f * 10.5f;
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, at[1] + 10, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, at[1] + 10, 0));
		String drawn = readout(page);
		// The readout shows while the finger is down and has moved, with hour 10's 2000 steps and
		// its time.
		assertTrue(drawn, drawn.contains("2000") && drawn.contains("10:00"));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, at[1] + 10, 0));
		// Lifting the finger clears the readout.
		assertEquals("", readout(page));

		page.findViewById(R.id.radio_yearly).performClick();
		AppHost.idle();
		// The year adds the older day's 5000 steps to today's 3000, and its 3 active hours to
		// today's 2.
		assertEquals("8000", text(page, R.id.text_value_steps));
		assertEquals("5h", text(page, R.id.text_value_activity));

		page.findViewById(R.id.radio_weekly).performClick();
		page.findViewById(R.id.button_date_left).performClick();
		AppHost.idle();
		Calendar weekBefore = CalendarHelper.minAWeek(CalendarHelper.getToday());
		// Paging left moves the weekly range back exactly one week, shown as yyyy-MM-dd; that week
		// holds no steps.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(weekBefore.getTime()),
				text(page, R.id.text_date));
		assertEquals("0", text(page, R.id.text_value_steps));

	}
}
