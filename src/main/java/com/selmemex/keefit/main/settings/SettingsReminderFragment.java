/*
 * Fills the controls from the stored reminder, or from defaults, when the view is built. On back
 * it builds a fresh Reminder from the controls, inserting a row if none exists and updating
 * otherwise. Hours are shown two-digit through Global.df_int_2 and parsed back with
 * Integer.parseInt. The single wheel panel is shared: tapping a value binds text_editing and
 * array_editing, and the commit button writes the chosen entry back into that text.
 */
package com.selmemex.keefit.main.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.keefit.been.Reminder;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.WheelHelper;
import com.selmemex.keefit.main.SettingsFragment;
import com.selmemex.orange.keefit_remix.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The inactivity reminder of profile 1 (TABLE_REMINDER): switch, begin hour, end hour, interval
 * in minutes and weekdays, saved on back. One wheel edits whichever value was tapped. State and
 * weekdays use the alarm's inverted encoding: 0 is on.
 */
public class SettingsReminderFragment extends Fragment {
	/**
	 * Index 0 is Monday through 6 for Sunday. The same index is used for the saved weekday fields
	 * and for the array from getWeek().
	 */
	private static final int[] WEEK_BUTTON_IDS = { R.id.button_mon, R.id.button_tue, R.id.button_wed,
			R.id.button_thu, R.id.button_fri, R.id.button_sat, R.id.button_sun };

	private int profileID = 1;

	private ToggleButton button_switch;
	private TextView text_begin;
	private TextView text_end;
	private TextView text_interval;
	private ToggleButton[] button_week = new ToggleButton[7];
	private View view_wheel;
	private WheelView wheel;

	private String[] array_hour;
	/**
	 * Interval choices in minutes. A stored interval outside this list is still shown as text, but
	 * tapping it leaves the wheel where it was.
	 */
	private String[] array_interval = { "30", "60", "90", "120" };
	/** The text the wheel edits, and its entries. */
	private TextView text_editing;
	private String[] array_editing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_reminder, container, false);
		initUI(view);
		initReminder();
		return view;
	}

	private int stored(int day) {
		return button_week[day].isChecked() ? 0 : 1;
	}

	private void actionSaveReminder() {
		Reminder reminder = new Reminder();
		reminder.setState(button_switch.isChecked() ? 0 : 1);
		// Every shown value comes from array_hour, array_interval or initReminder, all plain
		// integers, so parsing succeeds; "08" parses as 8.
		reminder.setHour(Integer.parseInt(text_begin.getText().toString()));
		reminder.setHourEnd(Integer.parseInt(text_end.getText().toString()));
		reminder.setInterval(Integer.parseInt(text_interval.getText().toString()));
		reminder.setMonday(stored(0));
		reminder.setTuesday(stored(1));
		reminder.setWednesday(stored(2));
		reminder.setThursday(stored(3));
		reminder.setFriday(stored(4));
		reminder.setSaturday(stored(5));
		reminder.setSunday(stored(6));
		// Insert and update are separate calls, so the row is looked up first: it is created once
		// and updated after that.
		if (DatabaseProvider.queryReminder(getActivity(), profileID) == null) {
			DatabaseProvider.insertReminder(getActivity(), profileID, reminder);
		} else {
			DatabaseProvider.updateReminder(getActivity(), profileID, reminder);
		}
	}

	/** With no saved reminder: off, 08 to 20, every 60 minutes, no weekdays. */
	private void initReminder() {
		Reminder reminder = DatabaseProvider.queryReminder(getActivity(), profileID);
		if (reminder == null) {
			reminder = new Reminder();
			reminder.setState(1);
			reminder.setHour(8);
			reminder.setHourEnd(20);
			reminder.setInterval(60);
			reminder.setMonday(1);
			reminder.setTuesday(1);
			reminder.setWednesday(1);
			reminder.setThursday(1);
			reminder.setFriday(1);
			reminder.setSaturday(1);
			reminder.setSunday(1);
		}
		button_switch.setChecked(reminder.getState() == 0);
		// The hour is zero-padded so the text equals an array_hour entry, which lets the wheel
		// preselect it on tap.
		text_begin.setText(Global.df_int_2.format(reminder.getHour()));
		text_end.setText(Global.df_int_2.format(reminder.getHourEnd()));
		text_interval.setText(String.valueOf(reminder.getInterval()));
		// The week array is read in Monday-first order to line up with button_week.
		int[] week = reminder.getWeek();
		for (int i = 0; i < 7; i++) {
			button_week[i].setChecked(week[i] == 0);
		}
	}

	private void actionClickValue(TextView text, String[] array) {
		text_editing = text;
		array_editing = array;
		// A new adapter is set on each tap because the same wheel alternates between hour and
		// interval entries.
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array));
		// The entry matching the shown text is preselected, so committing without scrolling keeps
		// the value.
		WheelHelper.setWheelCurrentItem(text.getText().toString(), array, wheel);
		WheelHelper.showWheel(view_wheel);
	}

	private void initUI(View view) {
		// The 24 entries run from "00" to "23", built once per view.
		array_hour = new String[24];
		for (int i = 0; i < 24; i++) {
			array_hour[i] = Global.df_int_2.format(i);
		}
		view.findViewById(R.id.button_back).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.button_one_wheel_commit).setOnClickListener(myOnClickListener);
		button_switch = (ToggleButton) view.findViewById(R.id.button_reminder_switch);
		text_begin = (TextView) view.findViewById(R.id.text_hour_begin);
		text_begin.setOnClickListener(myOnClickListener);
		text_end = (TextView) view.findViewById(R.id.text_hour_end);
		text_end.setOnClickListener(myOnClickListener);
		text_interval = (TextView) view.findViewById(R.id.text_interval);
		text_interval.setOnClickListener(myOnClickListener);
		for (int i = 0; i < 7; i++) {
			button_week[i] = (ToggleButton) view.findViewById(WEEK_BUTTON_IDS[i]);
		}
		view_wheel = view.findViewById(R.id.layout_wheel_reminder);
		wheel = (WheelView) view.findViewById(R.id.wheel_wheel);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				actionSaveReminder();
				SettingsFragment.actionBack(getActivity(), SettingsReminderFragment.this);
				break;
			case R.id.text_hour_begin:
			case R.id.text_hour_end:
				// Begin and end share array_hour, and the tapped view itself becomes the edited
				// text.
				actionClickValue((TextView) v, array_hour);
				break;
			case R.id.text_interval:
				actionClickValue(text_interval, array_interval);
				break;
			case R.id.button_one_wheel_commit:
				WheelHelper.hideWheel(view_wheel);
				// actionClickValue sets both fields and also shows the wheel panel, so a commit
				// writes back into the value tapped last.
				text_editing.setText(array_editing[wheel.getCurrentItem()]);
				break;
			}
		}
	};
}
