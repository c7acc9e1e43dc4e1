/*
 * Seeds hour, day and screen rows through SyncHelper, starts MainActivity and checks what the
 * activity tab shows. It covers paging through days, which stored source wins for a day, sharing,
 * the unit switch and unbinding a band. AppHost.idle follows every click so the posted redraw has
 * run before a text is read. Device ids decide whose stored hours the tab shows.
 */
package com.selmemex.keefit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.keefit.AppHost;
import com.selmemex.keefit.been.DataRead;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.SyncHelper;
import com.selmemex.keefit.helper.UnitHelper;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void storeHour(Calendar day, int hourOfDay, int steps, int deviceID) {
		// Cloned so that setting the hour does not move the caller's day, which is reused for
		// other rows.
		Calendar now = (Calendar) day.clone();
		now.set(Calendar.HOUR_OF_DAY, hourOfDay);
		HistoryHour hour = new HistoryHour();
		hour.setStep(steps);
		// Burn is steps / 20 throughout, so 3000 steps show as 150.
		hour.setBurn(steps / 20);
		SyncHelper.saveHistoryHour(app, hour, 1, deviceID, now);
	}

	private void storeDay(Calendar day, int steps, int deep, int light) {
		DataRead dataRead = new DataRead();
		dataRead.setDate(day);
		dataRead.setStep(steps);
		dataRead.setBurn(steps / 20);
		dataRead.setDeepSleepHour(deep);
		dataRead.setLightSleepHour(light);
		SyncHelper.saveHistoryDate(app, dataRead, 1);
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.idle();
	}

	private String steps(MainActivity activity) {
		return AppHost.text(activity, R.id.text_value_steps);
	}

	/**
	 * Today holds 2000 steps at midnight and yesterday 3000. Two days back holds nothing, so it
	 * reads 0.
	 */
	@Test
	public void leftAndRightStepThroughDaysButNeverPastToday() {
		Calendar today = CalendarHelper.getToday();
		Calendar yesterday = CalendarHelper.minADay(today);
		storeHour(today, 0, 2000, 1);
		storeHour(yesterday, 3, 3000, 1);
		MainActivity activity = AppHost.start();
		assertEquals("2000", steps(activity));
		String todayText = AppHost.text(activity, R.id.text_date);

		click(activity, R.id.button_date_left);
		assertEquals("3000", steps(activity));
		assertEquals("150", AppHost.text(activity, R.id.text_value_burn));
		click(activity, R.id.button_date_left);
		assertEquals("0", steps(activity));
		// Three presses right after two left would pass today by one. The unchanged date text
		// shows the last press is ignored.
		click(activity, R.id.button_date_right);
		click(activity, R.id.button_date_right);
		click(activity, R.id.button_date_right);
		assertEquals(todayText, AppHost.text(activity, R.id.text_date));
		assertEquals("2000", steps(activity));
	}

	/**
	 * Yesterday's day row has 3000 steps against an hourly sum of 3000, so it wins and its 4 + 3
	 * sleep hours show as 7h. The day before has a row of 2999 against 3000, so the hourly sum
	 * stays and sleep reads 0h.
	 */
	@Test
	public void dayRowWinsFromTheHourlySumAndTheScreenRowOverridesTodayOnly() {
		Calendar today = CalendarHelper.getToday();
		Calendar yesterday = CalendarHelper.minADay(today);
		Calendar before = CalendarHelper.minADay(yesterday);
		storeHour(yesterday, 1, 3000, 1);
		storeDay(yesterday, 3000, 4, 3);
		storeHour(before, 1, 3000, 1);
		storeDay(before, 2999, 4, 3);
		storeHour(today, 0, 100, 1);
		ScreenData screen = new ScreenData();
		screen.setStep(4000);
		screen.setDistance(2.5);
		screen.setGoal(40);
		// The screen row for today replaces the 100 hourly steps with its own steps, distance and
		// goal.
		SyncHelper.saveScreenData(app, screen, 1, 1);
		MainActivity activity = AppHost.start();

		assertEquals("4000", steps(activity));
		assertEquals("2.50", AppHost.text(activity, R.id.text_value_distance));
		assertEquals("40%", AppHost.text(activity, R.id.text_value_goals));
		click(activity, R.id.button_date_left);
		assertEquals("3000", steps(activity));
		assertEquals("7h", AppHost.text(activity, R.id.text_value_sleep));
		// Yesterday's goal is 3000 of the default 10000 steps, 30%.
		assertEquals("30%", AppHost.text(activity, R.id.text_value_goals));
		click(activity, R.id.button_date_left);
		assertEquals("3000", steps(activity));
		assertEquals("0h", AppHost.text(activity, R.id.text_value_sleep));
	}

	/**
	 * One image share target is registered with the package manager. The first of the two share
	 * choices finds it, and the second finds nothing.
	 */
	@Test
	public void shareSendsTheScreenToAnInstalledAppElseNotices() {
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), facebook);
		MainActivity activity = AppHost.start();

		click(activity, R.id.image_share);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(0);
		AppHost.idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The sent intent is aimed at the registered activity by package and class name.
		assertEquals(facebook.activityInfo.name, sent.getComponent().getClassName());
		assertEquals("com.facebook.katana", sent.getComponent().getPackageName());

		click(activity, R.id.image_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.idle();
		// With no target for the second choice, nothing starts and a notice toast is shown
		// instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.No_Twitter), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imperialUnitRedrawsTheActivityAndHistoryTabsInMiles() {
		// 12000 steps show as 8.47 km with the default profile; the same distance in miles is
		// 5.26.
		storeHour(CalendarHelper.getToday(), 0, 12000, 1);
		MainActivity activity = AppHost.start();
		assertEquals("8.47", AppHost.text(activity, R.id.text_value_distance));
		// History and settings are opened first so their fragments exist before the unit changes.
		// This checks that the change redraws views already built.
		click(activity, R.id.radio_history);
		click(activity, R.id.radio_settings);

		click(activity, R.id.button_measure_imperial);
		assertEquals(1, UnitHelper.getUnit(app));
		click(activity, R.id.radio_activity);
		assertEquals(activity.getString(R.string.mile), AppHost.text(activity, R.id.text_km));
		assertEquals("5.26", AppHost.text(activity, R.id.text_value_distance));
		click(activity, R.id.radio_history);
		View history = activity.getFragmentManager().findFragmentByTag("FRAGMENT_PROGRESS").getView();
		assertEquals(activity.getString(R.string.Mile), ((TextView) history.findViewById(R.id.text_km)).getText());
		assertEquals("5.26", ((TextView) history.findViewById(R.id.text_value_km)).getText().toString());
	}

	@Test
	public void bindImageShowsTheBandAndUnbindingForgetsItAndReloadsTheTabs() {
		// Two bands, the second marked as last synced. Hours stored for device 1 (100 steps) and
		// device 2 (900 steps) show which band the tab follows.
		DatabaseProvider.insertDevice(app, "0C:61:CF:00:00:01");
		DatabaseProvider.insertDevice(app, "0C:61:CF:00:00:02");
		BindHelper.saveLastSyncDeviceAddress(app, "0C:61:CF:00:00:02");
		storeHour(CalendarHelper.getToday(), 0, 100, 1);
		storeHour(CalendarHelper.getToday(), 0, 900, 2);
		MainActivity activity = AppHost.start();
		// 900 steps shows that the tab reads the last-synced band's hours.
		assertEquals("900", steps(activity));
		click(activity, R.id.radio_settings);
		ImageView bind = activity.findViewById(R.id.image_state_bind);
		assertEquals(R.drawable.image_state_bind, shadowOf(bind.getDrawable()).getCreatedFromResId());

		click(activity, R.id.image_state_bind);
		// Confirming the dialog forgets the last-synced address, swaps to the unbound image and
		// toasts success.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertNull(BindHelper.getLastSyncDeviceAddress(app));
		assertEquals(R.drawable.image_state_unbind, shadowOf(bind.getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.Unbound_succeeded), ShadowToast.getTextOfLatestToast());
		click(activity, R.id.radio_activity);
		// With no band bound, the tab shows device 1's 100 steps.
		assertEquals("100", steps(activity));

		// Once unbound, tapping the bind image again opens no new dialog; the latest dialog is
		// still the earlier one.
		AlertDialog unbindDialog = ShadowAlertDialog.getLatestAlertDialog();
		click(activity, R.id.radio_settings);
		click(activity, R.id.image_state_bind);
		assertSame(unbindDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
