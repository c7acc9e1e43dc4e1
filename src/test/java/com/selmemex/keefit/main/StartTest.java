package com.selmemex.keefit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmemex.keefit.AppHost;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.SyncHelper;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int background(MainActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Stores an hour of today through the sync's own code, as band 1 (no band bound yet). */
	static void storeHourToday(int hourOfDay, int steps, int burn, int sleepMoves) {
		Calendar now = CalendarHelper.getToday();
		now.set(Calendar.HOUR_OF_DAY, hourOfDay);
		HistoryHour hour = new HistoryHour();
		hour.setStep(steps);
		hour.setBurn(burn);
		hour.setSleepMove(sleepMoves);
		SyncHelper.saveHistoryHour(RuntimeEnvironment.getApplication(), hour, 1, 1, now);
	}

	@Test
	public void startShowsTodayOnTheActivityTabAndTheFirstStartNoticeOnce() {
		storeHourToday(0, 0, 0, 5);
		storeHourToday(1, 1500, 60, 0);
		ActivityController<MainActivity> first = AppHost.launch();
		MainActivity activity = first.get();

		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.radio_activity)).isChecked());
		Fragment shown = activity.getFragmentManager().findFragmentByTag("FRAGMENT_ACTIVITY");
		assertTrue(shown.isVisible());
		assertEquals("1500", text(activity, R.id.text_value_steps));
		assertEquals("60", text(activity, R.id.text_value_burn));
		assertEquals("1h", text(activity, R.id.text_value_sleep));
		assertEquals("15%", text(activity, R.id.text_value_goals));
		assertEquals(R.drawable.c_15, shadowOf(activity.findViewById(R.id.view_progress).getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.first_start_notice), ShadowToast.getTextOfLatestToast());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE)
				.contains("KEY_IS_FIRST_START"));

		first.pause().stop().destroy();
		ShadowToast.reset();
		AppHost.start();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void tabsShowTheirFragmentAndCheckedBackgrounds() {
		MainActivity activity = AppHost.start();
		assertEquals(R.drawable.button_main_activity_check, background(activity, R.id.radio_activity));
		assertEquals(R.drawable.button_main_history_uncheck, background(activity, R.id.radio_history));

		activity.findViewById(R.id.radio_history).performClick();
		AppHost.idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_PROGRESS").isVisible());
		assertFalse(activity.getFragmentManager().findFragmentByTag("FRAGMENT_ACTIVITY").isVisible());
		assertEquals(R.drawable.button_main_history_check, background(activity, R.id.radio_history));
		assertEquals(R.drawable.button_main_activity_uncheck, background(activity, R.id.radio_activity));

		activity.findViewById(R.id.radio_settings).performClick();
		AppHost.idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS").isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_state_bind).getVisibility());
		assertEquals(R.drawable.button_main_setting_check, background(activity, R.id.radio_settings));
		assertEquals(R.drawable.button_main_history_uncheck, background(activity, R.id.radio_history));
	}
}
