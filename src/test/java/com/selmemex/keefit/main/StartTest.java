/*
 * Launches MainActivity fresh and checks its start state. The activity tab is selected and visible
 * with today's totals, and a first-start toast appears once, recorded in shared preferences. The
 * tab radio buttons swap their fragments and check drawables.
 */
package com.selmemex.keefit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.selmemex.keefit.AppHost;
import com.selmemex.orange.keefit_remix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTodayOnTheActivityTabAndTheFirstStartNoticeOnce() {
		// Hour 0 has 5 sleep moves, and hour 1 holds 1500 steps and 60 burn.
		AppHost.storeHourToday(0, 0, 0, 5);
		AppHost.storeHourToday(1, 1500, 60, 0);
		ActivityController<MainActivity> first = AppHost.launch();
		MainActivity activity = first.get();

		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.radio_activity)).isChecked());
		Fragment shown = activity.getFragmentManager().findFragmentByTag("FRAGMENT_ACTIVITY");
		assertTrue(shown.isVisible());
		assertEquals("1500", AppHost.text(activity, R.id.text_value_steps));
		assertEquals("60", AppHost.text(activity, R.id.text_value_burn));
		assertEquals("1h", AppHost.text(activity, R.id.text_value_sleep));
		// 1500 of the default 10000-step goal is 15%, which also picks the c_15 progress drawable.
		assertEquals("15%", AppHost.text(activity, R.id.text_value_goals));
		assertEquals(R.drawable.c_15, shadowOf(activity.findViewById(R.id.view_progress).getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.first_start_notice), ShadowToast.getTextOfLatestToast());
		// The first start writes KEY_IS_FIRST_START to the KEEFIT preferences. The second launch
		// below finds it and shows no toast.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE)
				.contains("KEY_IS_FIRST_START"));

		first.pause().stop().destroy();
		// Clearing the recorded toasts is needed, or the first launch's notice would still be the
		// latest.
		ShadowToast.reset();
		AppHost.start();
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * Each tab click shows its own fragment and hides the previous one. The chosen radio gets its
	 * checked drawable and the others their unchecked ones.
	 */
	@Test
	public void tabsShowTheirFragmentAndCheckedBackgrounds() {
		MainActivity activity = AppHost.start();
		assertEquals(R.drawable.button_main_activity_check, AppHost.background(activity, R.id.radio_activity));
		assertEquals(R.drawable.button_main_history_uncheck, AppHost.background(activity, R.id.radio_history));

		activity.findViewById(R.id.radio_history).performClick();
		AppHost.idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_PROGRESS").isVisible());
		assertFalse(activity.getFragmentManager().findFragmentByTag("FRAGMENT_ACTIVITY").isVisible());
		assertEquals(R.drawable.button_main_history_check, AppHost.background(activity, R.id.radio_history));
		assertEquals(R.drawable.button_main_activity_uncheck, AppHost.background(activity, R.id.radio_activity));

		activity.findViewById(R.id.radio_settings).performClick();
		AppHost.idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS").isVisible());
		// The bind image is visible once the settings fragment shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_state_bind).getVisibility());
		assertEquals(R.drawable.button_main_setting_check, AppHost.background(activity, R.id.radio_settings));
		assertEquals(R.drawable.button_main_history_uncheck, AppHost.background(activity, R.id.radio_history));
	}
}
