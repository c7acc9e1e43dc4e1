/*
 * Opens each settings page by tapping the row whose text matches, then changes values through its
 * wheels, switches and fields. It leaves with the back button and checks both the saved database
 * row and what the page shows when opened again. The activity starts on a test's first open and is
 * kept in a field, so later opens and checks share it. Every click is followed by AppHost.idle so
 * fragment changes have committed before a page is looked up. Two tests also cover the database
 * upgrade and a start on an unlisted locale.
 */
package com.selmemex.keefit.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmemex.keefit.AppHost;
import com.selmemex.keefit.been.Alarm;
import com.selmemex.keefit.been.Reminder;
import com.selmemex.keefit.database.DatabaseOpenHelper;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.main.MainActivity;
import com.selmemex.orange.keefit_remix.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until a test's first open; kept so a test can reopen pages in the same activity.
	 */
	private MainActivity activity;

	private View page(String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		// Null when the fragment is not added, which lets back check that a page was removed.
		return fragment == null ? null : fragment.getView();
	}

	/**
	 * Depth-first search for a TextView with exactly this text. The first match in child order
	 * wins, and null means none, on which open's click throws a NullPointerException.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts the app, opens the settings tab and taps the row of that page. */
	private View open(int rowText, String tag) {
		if (activity == null) {
			activity = AppHost.start();
		}
		// The tab is clicked again on every open, so a page can be reached after back or after
		// another tab was chosen.
		activity.findViewById(R.id.radio_settings).performClick();
		AppHost.idle();
		click(find(page("FRAGMENT_SETTINGS"), activity.getString(rowText)));
		return page(tag);
	}

	private static void click(View view) {
		view.performClick();
		AppHost.idle();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps the value, turns the wheel to the item and commits it. */
	private static void pick(View page, int textId, int wheelId, int item, int commitId) {
		// The text opens the wheel panel. Setting the item directly skips scrolling, and commit
		// writes the chosen value to the page.
		click(page.findViewById(textId));
		((WheelView) page.findViewById(wheelId)).setCurrentItem(item);
		click(page.findViewById(commitId));
	}

	private void back(View page, String tag) {
		click(page.findViewById(R.id.button_back));
		// Back removes the page's fragment and shows the settings list again.
		assertNull(activity.getFragmentManager().findFragmentByTag(tag));
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS").isVisible());
	}

	@Test
	public void workoutGoalIsSavedOnBackAndFollowedByTheActivityTab() {
		AppHost.storeHourToday(0, 6000, 0, 0);
		View goal = open(R.string.Workout_goal, "FRAGMENT_SETTINGS_GOAL");
		assertEquals("10000", text(goal, R.id.text_value_steps));
		// Wheel item 20 gives 12000 steps.
		pick(goal, R.id.text_value_steps, R.id.wheel_wheel, 20, R.id.button_one_wheel_commit);
		assertEquals("12000", text(goal, R.id.text_value_steps));
		back(goal, "FRAGMENT_SETTINGS_GOAL");

		// The goal is saved on back and read here as 12000.
		assertEquals(12000, DatabaseProvider.queryGoal(app, 1).getStep());
		activity.findViewById(R.id.radio_activity).performClick();
		AppHost.idle();
		// Today's 6000 steps against the new 12000 goal is 50%.
		assertEquals("50%", AppHost.text(activity, R.id.text_value_goals));
		assertEquals("12000", text(open(R.string.Workout_goal, "FRAGMENT_SETTINGS_GOAL"), R.id.text_value_steps));
	}

	@Test
	public void smartAlarmIsSavedOnBackAndShownAgain() {
		View alarm = open(R.string.Smart_alarm, "FRAGMENT_SETTINGS_ALARM");
		// The fake week layout shows before the alarm is edited; after reopening with saved data,
		// the real week buttons show.
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.layout_week_button_fake).getVisibility());
		// The switch toggles the default, saved as state 0.
		click(alarm.findViewById(R.id.button_alarm_switch));
		click(alarm.findViewById(R.id.text_time));
		((WheelView) alarm.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		((WheelView) alarm.findViewById(R.id.wheel_minute)).setCurrentItem(30);
		click(alarm.findViewById(R.id.button_two_wheel_commit));
		// Duration uses the two-wheel panel's hour wheel; item 20 saves 20 minutes.
		pick(alarm, R.id.text_duration, R.id.wheel_hour, 20, R.id.button_two_wheel_commit);
		// Tapping Wednesday saves that day as 0, while untouched Monday keeps its default 1.
		click(alarm.findViewById(R.id.button_wed));
		back(alarm, "FRAGMENT_SETTINGS_ALARM");

		Alarm saved = DatabaseProvider.queryAlarm(app, 1);
		assertEquals(0, saved.getState());
		assertEquals(7, saved.getHour());
		assertEquals(30, saved.getMinute());
		assertEquals(20, saved.getDuration());
		assertEquals(0, saved.getWednesday());
		assertEquals(1, saved.getMonday());
		alarm = open(R.string.Smart_alarm, "FRAGMENT_SETTINGS_ALARM");
		assertEquals("07:30", text(alarm, R.id.text_time));
		assertEquals("20" + activity.getString(R.string.mins), text(alarm, R.id.text_duration));
		assertTrue(((CompoundButton) alarm.findViewById(R.id.button_wed)).isChecked());
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.layout_week_button).getVisibility());
	}

	@Test
	public void twelveHourAlarmShowsMidnightAndNoonAndSavesThemBack() {
		// Display mode 1 in the KEEFIT preferences makes the page show 12-hour times.
		app.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).edit().putInt("KEY_TIME_DISPLAY", 1).commit();
		int[] hours = { 0, 12, 13, 11 };
		// Each pair traces the 12-hour display at minute 5: hour 0 shows 12 AM, 12 shows 12 PM, 13
		// shows 01 PM and 11 shows 11 AM.
		String[] shown = { "12:05AM", "12:05PM", "01:05PM", "11:05AM" };
		Alarm alarm = new Alarm();
		alarm.setMinute(5);
		DatabaseProvider.insertAlarm(app, 1, alarm);
		for (int i = 0; i < hours.length; i++) {
			alarm.setHour(hours[i]);
			DatabaseProvider.updateAlarm(app, 1, alarm);
			View page = open(R.string.Smart_alarm, "FRAGMENT_SETTINGS_ALARM");
			assertEquals(shown[i], text(page, R.id.text_time));
			// Blanking the stored alarm while the page is open means the hour found after back
			// must come from the page's own save, not the earlier row.
			DatabaseProvider.updateAlarm(app, 1, new Alarm());
			back(page, "FRAGMENT_SETTINGS_ALARM");
			assertEquals(hours[i], DatabaseProvider.queryAlarm(app, 1).getHour());
		}
		View page = open(R.string.Smart_alarm, "FRAGMENT_SETTINGS_ALARM");
		click(page.findViewById(R.id.text_time));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_wheel_time_12).getVisibility());
		// The last loop left hour 11. The 12-hour wheel puts it at item 10, and AM at item 0.
		assertEquals(10, ((WheelView) page.findViewById(R.id.wheel_3_hour)).getCurrentItem());
		assertEquals(0, ((WheelView) page.findViewById(R.id.wheel_am_pm)).getCurrentItem());
	}

	@Test
	public void profileIsSavedOnBackAndItsHeightSetsTheDistance() {
		// 10000 steps today, so the history distance shows how the height sets the step length.
		AppHost.storeHourToday(0, 10000, 0, 0);
		View profile = open(R.string.My_profile, "FRAGMENT_SETTINGS_PROFILE");
		((EditText) profile.findViewById(R.id.edit_name)).setText("Ann");
		((EditText) profile.findViewById(R.id.edit_height)).setText("200");
		click(profile.findViewById(R.id.radio_female));
		back(profile, "FRAGMENT_SETTINGS_PROFILE");

		assertEquals(200, DatabaseProvider.queryProfile(app, 1).getHeight(), 0);
		activity.findViewById(R.id.radio_history).performClick();
		AppHost.idle();
		// At 200 cm, 10000 steps give 8.30 km, 0.83 m a step.
		assertEquals("8.30", text(page("FRAGMENT_PROGRESS"), R.id.text_value_km));
		profile = open(R.string.My_profile, "FRAGMENT_SETTINGS_PROFILE");
		assertEquals("Ann", text(profile, R.id.edit_name));
		assertEquals("200", text(profile, R.id.edit_height));
		assertTrue(((CompoundButton) profile.findViewById(R.id.radio_female)).isChecked());
	}

	@Test
	public void anotherLanguageSwitchesTheTabsAndKeepsTheProfilePage() {
		View profile = open(R.string.My_profile, "FRAGMENT_SETTINGS_PROFILE");
		((Spinner) profile.findViewById(R.id.spinner_language)).setSelection(1);
		AppHost.idle();

		assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
		assertEquals(R.drawable.button_main_setting_check_de, AppHost.background(activity, R.id.radio_settings));
		assertEquals(R.drawable.button_main_history_uncheck_de, AppHost.background(activity, R.id.radio_history));
		assertEquals("de", DatabaseProvider.queryProfile(app, 1).getLanguage());
		assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_PROFILE").isVisible());
		// The activity fragment is gone after the switch while the profile page stays shown.
		// Clicking the tab builds it again with the German drawables.
		assertNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_ACTIVITY"));
		activity.findViewById(R.id.radio_activity).performClick();
		AppHost.idle();
		assertEquals(R.drawable.button_main_activity_check_de, AppHost.background(activity, R.id.radio_activity));
	}

	@Test
	public void upgradeKeepsTheIdsThatOtherRowsPointAt() {
		// A separate upgrade.db at version 1, so the app's own database is not touched.
		SQLiteDatabase db = new DatabaseOpenHelper(app, "upgrade.db", null, 1).getWritableDatabase();
		for (int i = 1; i <= 3; i++) {
			db.execSQL("INSERT INTO TABLE_PROFILE (KEY_NAME,KEY_LANGUAGE,KEY_GENDER,KEY_HEIGHT,KEY_WEIGHT,"
					+ "KEY_AGE,KEY_DATETIME_BEGIN,KEY_DATETIME_END) VALUES ('P" + i + "','en',0,170,70,30,'','')");
			db.execSQL("INSERT INTO TABLE_DEVICE (KEY_DEVICE_ADDRESS) VALUES ('D" + i + "')");
		}
		// Deleting row 2 leaves a gap in both tables. The upgrade must not renumber row 3, since
		// other rows point at these ids.
		db.execSQL("DELETE FROM TABLE_PROFILE WHERE _id = 2");
		db.execSQL("DELETE FROM TABLE_DEVICE WHERE _id = 2");
		db.close();

		// Opening with version 2 runs the upgrade on the existing file.
		db = new DatabaseOpenHelper(app, "upgrade.db", null, 2).getWritableDatabase();
		assertEquals("P3", db.compileStatement("SELECT KEY_NAME FROM TABLE_PROFILE WHERE _id = 3").simpleQueryForString());
		assertEquals("D3", db.compileStatement("SELECT KEY_DEVICE_ADDRESS FROM TABLE_DEVICE WHERE _id = 3")
				.simpleQueryForString());
		db.close();
	}

	/**
	 * Starts under the ja qualifier, a language the profile spinner does not list, and checks that
	 * opening the profile leaves the locale as it is.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void openingMyProfileOnAnUnlistedLanguageKeepsIt() {
		open(R.string.My_profile, "FRAGMENT_SETTINGS_PROFILE");
		assertEquals("ja", activity.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void reminderIsSavedOnBackAndShownAgain() {
		View reminder = open(R.string.Reminder_setting, "FRAGMENT_SETTINGS_REMINDER");
		click(reminder.findViewById(R.id.button_reminder_switch));
		// The begin and end wheels pick hours 9 and 18, and interval item 2 saves 90 minutes.
		pick(reminder, R.id.text_hour_begin, R.id.wheel_wheel, 9, R.id.button_one_wheel_commit);
		pick(reminder, R.id.text_hour_end, R.id.wheel_wheel, 18, R.id.button_one_wheel_commit);
		pick(reminder, R.id.text_interval, R.id.wheel_wheel, 2, R.id.button_one_wheel_commit);
		// As with the alarm days, tapping Friday saves it as 0, while untouched Sunday keeps 1.
		click(reminder.findViewById(R.id.button_fri));
		back(reminder, "FRAGMENT_SETTINGS_REMINDER");

		Reminder saved = DatabaseProvider.queryReminder(app, 1);
		assertEquals(0, saved.getState());
		assertEquals(9, saved.getHour());
		assertEquals(18, saved.getHourEnd());
		assertEquals(90, saved.getInterval());
		assertEquals(0, saved.getFriday());
		assertEquals(1, saved.getSunday());
		reminder = open(R.string.Reminder_setting, "FRAGMENT_SETTINGS_REMINDER");
		// The start hour reopens zero-padded, as "09".
		assertEquals("09", text(reminder, R.id.text_hour_begin));
		assertEquals("90", text(reminder, R.id.text_interval));
		assertTrue(((CompoundButton) reminder.findViewById(R.id.button_fri)).isChecked());
	}

	@Test
	public void usefulTipsAndAboutUsShowTheirTextWithBack() {
		// Both pages show a fixed string resource in text_content and leave through the shared
		// back check.
		View tips = open(R.string.Useful_tips, "FRAGMENT_SETTINGS_TIPS");
		assertEquals(activity.getString(R.string.useful_tips_text), text(tips, R.id.text_content));
		back(tips, "FRAGMENT_SETTINGS_TIPS");
		View about = open(R.string.About_us, "FRAGMENT_SETTINGS_ABOUT_US");
		assertEquals(activity.getString(R.string.about_us_text), text(about, R.id.text_content));
		back(about, "FRAGMENT_SETTINGS_ABOUT_US");
	}
}
