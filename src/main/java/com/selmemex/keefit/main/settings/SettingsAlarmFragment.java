/*
 * Edits the single alarm record stored under profile 1. On creation it reads the 12/24-hour
 * preference, builds the wheel arrays, views and adapters, then loads the stored alarm into the
 * time text, duration text and toggles; with no stored alarm it falls back to defaults and the
 * current clock time. Tapping the time or duration text opens a wheel panel preset from that text,
 * and commit writes the wheel choice back into the text. The texts and toggles are the only copy
 * of the edited values: on back they are parsed into an Alarm, which is inserted or updated before
 * navigating away. The alarm switch turns editing on or off, and every flag is stored as 0 when
 * checked and 1 when unchecked.
 */
package com.selmemex.keefit.main.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.keefit.been.Alarm;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.UnitHelper;
import com.selmemex.keefit.helper.WheelHelper;
import com.selmemex.keefit.main.SettingsFragment;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SettingsAlarmFragment extends Fragment {

	/**
	 * Read once in onCreateView; chooses between the two-wheel and three-wheel time panels and the
	 * text format that is written and later parsed.
	 */
	private int timeDisplay;// 0 is 24-hour; 1 is 12-hour;
	/**
	 * Fixed key used for every alarm query, insert and update in this fragment.
	 */
	private int profileID = 1;

	/**
	 * Holds the hour, a colon, two minute digits and, in 12-hour mode, the am or pm string;
	 * getAlarmAccordingUI parses it back, so any change to this format must match there.
	 */
	private TextView text_time;
	private TextView text_duration;
	private ToggleButton button_mon;
	private ToggleButton button_tue;
	private ToggleButton button_wed;
	private ToggleButton button_thu;
	private ToggleButton button_fri;
	private ToggleButton button_sat;
	private ToggleButton button_sun;

	private View view_time;
	private View view_time_12;
	private View view_week_button;
	private View view_week_button_fake;
	private WheelView wheel_hour;
	private WheelView wheel_minute;
	private WheelView wheel_hour_12;
	private WheelView wheel_minute_12;
	private WheelView wheel_am_pm;
	private ToggleButton button_switch;

	/**
	 * 1 means the time text opened the panel and 2 means the duration text did; the click listener
	 * sets it before actionClickTime, and actionClickCommit reads it again to know which text to
	 * update.
	 */
	private int clickType;

	private String[] array_hour;
	private ArrayWheelAdapter<String> adapter_hour;
	private String[] array_minute;
	private ArrayWheelAdapter<String> adapter_minute;
	/**
	 * Duration choices in minutes, shown on wheel_hour when the two-wheel panel is in duration
	 * mode.
	 */
	private String[] array_period;
	/**
	 * The duration adapters are swapped onto wheel_hour and wheel_minute, so the two-wheel panel
	 * is shared between time and duration.
	 */
	private ArrayWheelAdapter<String> adapter_duration;
	private ArrayWheelAdapter<String> adapter_duration_measure;
	
	private String[] array_hour_12;
	private ArrayWheelAdapter<String> adapter_hour_12;
	private String[] array_minute_12;
	private ArrayWheelAdapter<String> adapter_minute_12;
	private String[] array_am_pm;
	private ArrayWheelAdapter<String> adapter_am_pm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_settings_alarm, container, false);
		// Must be set before initAlarm, which formats the loaded time according to it; initUI must
		// also run first because initAlarm writes to its views and uses array_period.
		timeDisplay = UnitHelper.getTimeDisplay(getActivity());
		initUI(view);
		initAlarm();
		return view;
	}
	
	private void actionBack(){
		SettingsFragment.actionBack(getActivity(), this);
	}
	
	/**
	 * Insert or update, depending on whether profile 1 already has a row; the alarm is built from
	 * the on-screen values.
	 */
	private void actionSaveAlarm(){
		Alarm alarmSave = getAlarmAccordingUI();
		Alarm temp = DatabaseProvider.queryAlarm(getActivity(), profileID);
		if (temp == null) {
			DatabaseProvider.insertAlarm(getActivity(), profileID, alarmSave);
		}else{
			DatabaseProvider.updateAlarm(getActivity(), profileID, alarmSave);
		}
	}

	/**
	 * Builds the Alarm from the current screen state rather than from the wheels, so an
	 * uncommitted wheel selection is not saved.
	 */
	private Alarm getAlarmAccordingUI() {
		Alarm alarm = new Alarm();

		if (button_switch.isChecked()) {
			alarm.setState(0);
		} else {
			alarm.setState(1);
		}

		String time = text_time.getText().toString();
		int index = time.indexOf(":");
		String hourStr = time.substring(0, index);
		// Takes exactly two characters after the colon, which drops any am/pm suffix in 12-hour
		// mode.
		String minuteStr = time.substring(index + 1,
				index + 3);
		int hour = Integer.parseInt(hourStr);
		// In 12-hour mode the hour is converted back to 0..23. For example, "07:30" with the pm
		// string gives 19, 12 with pm stays 12, and 12 with am becomes 0.
		if (timeDisplay == 0) {
			alarm.setHour(hour);
		} else {
			if (time.contains(getString(R.string.pm))) {
				if (hour == 12) {
					alarm.setHour(12);
				} else {
					alarm.setHour(hour + 12);
				}
			} else {
				if (hour == 12) {
					alarm.setHour(0);
				} else {
					alarm.setHour(hour);
				}
			}
		}

		int minute = Integer.parseInt(minuteStr);
		alarm.setMinute(minute);

		String durationStr = text_duration.getText().toString();
		// The minutes label is stripped before parsing. For example, "15" followed by the mins
		// string becomes 15.
		int duration = Integer.parseInt(durationStr.replaceAll(
				getString(R.string.mins), ""));
		alarm.setDuration(duration);

		// A checked weekday is stored as 0 and an unchecked one as 1, matching how initAlarm
		// restores the toggles.
		if (button_mon.isChecked()) {
			alarm.setMonday(0);
		} else {
			alarm.setMonday(1);
		}
		if (button_tue.isChecked()) {
			alarm.setTuesday(0);
		} else {
			alarm.setTuesday(1);
		}
		if (button_wed.isChecked()) {
			alarm.setWednesday(0);
		} else {
			alarm.setWednesday(1);
		}
		if (button_thu.isChecked()) {
			alarm.setThursday(0);
		} else {
			alarm.setThursday(1);
		}
		if (button_fri.isChecked()) {
			alarm.setFriday(0);
		} else {
			alarm.setFriday(1);
		}
		if (button_sat.isChecked()) {
			alarm.setSaturday(0);
		} else {
			alarm.setSaturday(1);
		}
		if (button_sun.isChecked()) {
			alarm.setSunday(0);
		} else {
			alarm.setSunday(1);
		}

		return alarm;
	}
	
	private void actionClickCommit(){
		// Both panels are hidden whichever one was open, and the result goes back into the text.
		WheelHelper.hideWheel(view_time);
		WheelHelper.hideWheel(view_time_12);
		if (clickType == 1) {
			if (timeDisplay == 0) {
				String hour = array_hour[wheel_hour.getCurrentItem()];
				String minute = array_minute[wheel_minute.getCurrentItem()];
				text_time.setText(hour + ":" + minute);
			} else {
				String hour = array_hour_12[wheel_hour_12.getCurrentItem()];
				String minute = array_minute_12[wheel_minute_12.getCurrentItem()];
				String am_pm = array_am_pm[wheel_am_pm.getCurrentItem()];
				text_time.setText(hour + ":" + minute + am_pm);
			}
		} else {
			// In duration mode the choice is read from wheel_hour, because actionClickTime placed
			// adapter_duration on that wheel.
			String duration = array_period[wheel_hour.getCurrentItem()];
			text_duration.setText(duration + getString(R.string.mins));
		}
	}
	
	private void actionClickTime(){
		// Both panels are hidden first, so only one is visible after this call.
		WheelHelper.hideWheel(view_time);
		WheelHelper.hideWheel(view_time_12);
		if (clickType == 1) {
			if (timeDisplay == 0) {
				// The adapters are reset every time because these two wheels may still hold the
				// duration adapters from an earlier duration edit.
				wheel_hour.setViewAdapter(adapter_hour);
				wheel_minute.setViewAdapter(adapter_minute);
				String time = text_time.getText().toString();
				int index = time.indexOf(":");
				String hourStr = time.substring(0, index);
				// In 24-hour text nothing follows the minutes, so the rest of the string is taken.
				String minuteStr = time.substring(index + 1, time.length());
				WheelHelper.setWheelCurrentItem(hourStr, array_hour, wheel_hour);
				WheelHelper.setWheelCurrentItem(minuteStr, array_minute, wheel_minute);
				WheelHelper.showWheel(view_time);
			} else {
				wheel_hour_12.setViewAdapter(adapter_hour_12);
				wheel_minute_12.setViewAdapter(adapter_minute_12);
				String time = text_time.getText().toString();
				if (time != null) {
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					String minuteStr = time.substring(index + 1, index + 3);
					WheelHelper.setWheelCurrentItem(hourStr, array_hour_12, wheel_hour_12);
					WheelHelper.setWheelCurrentItem(minuteStr, array_minute_12, wheel_minute_12);
					// Index 0 is am and index 1 is pm, matching the order of array_am_pm.
					if (time.contains(getString(R.string.am))) {
						wheel_am_pm.setCurrentItem(0);
					} else {
						wheel_am_pm.setCurrentItem(1);
					}
				}
				WheelHelper.showWheel(view_time_12);
			}
		} else {
			// Duration mode reuses the two-wheel panel. wheel_minute only shows the single mins
			// label, so it is set to index 0.
			wheel_hour.setViewAdapter(adapter_duration);
			wheel_minute.setViewAdapter(adapter_duration_measure);
			String duration = text_duration.getText().toString();
			String min = getString(R.string.mins);
			duration = duration.replaceAll(min, "");
			WheelHelper.setWheelCurrentItem(duration, array_period, wheel_hour);
			wheel_minute.setCurrentItem(0);
			WheelHelper.showWheel(view_time);
		}
	}

	/**
	 * initialize alarm meters
	 */
	private void initAlarm() {
		// If an alarm is stored, it fills the screen. Otherwise everything is off, the time is
		// now, and the duration is the first entry of array_period.
		Alarm alarm = DatabaseProvider.queryAlarm(getActivity(), profileID);

		if (alarm != null) {
			int state = alarm.getState();
			int hour = alarm.getHour();
			int minute = alarm.getMinute();
			int duration = alarm.getDuration();
			int monday = alarm.getMonday();
			int tuesday = alarm.getTuesday();
			int wednesday = alarm.getWednesday();
			int thursday = alarm.getThursday();
			int friday = alarm.getFriday();
			int saturday = alarm.getSaturday();
			int sunday = alarm.getSunday();

			if (timeDisplay == 0) {
				text_time.setText(Global.df_int_2.format(hour) + ":" + Global.df_int_2.format(minute));
			} else {
				// Converting 24-hour to 12-hour: 13..23 subtract 12 and use pm, 12 is 12 pm, 0 is
				// 12 am, and 1..11 keep their value with am. For example, 19:05 shows as "07:05"
				// followed by pm.
				if (hour > 12) {
					text_time.setText(Global.df_int_2.format(hour - 12) + ":" + Global.df_int_2.format(minute)
							+ getString(R.string.pm));
				} else {
					if (hour == 12) {
						text_time.setText(Global.df_int_2.format(12) + ":" + Global.df_int_2.format(minute)
								+ getString(R.string.pm));
					} else {
						if (hour == 0) {
							text_time.setText(Global.df_int_2.format(12) + ":" + Global.df_int_2.format(minute)
									+ getString(R.string.am));
						} else if (hour > 0 && hour < 12) {
							text_time.setText(Global.df_int_2.format(hour) + ":" + Global.df_int_2.format(minute)
									+ getString(R.string.am));
						}
					}
				}
			}
			text_duration.setText(duration + getString(R.string.mins));

			// A stored 0 means the day is selected.
			if (monday == 0) {
				button_mon.setChecked(true);
			} else {
				button_mon.setChecked(false);
			}
			if (tuesday == 0) {
				button_tue.setChecked(true);
			} else {
				button_tue.setChecked(false);
			}
			if (wednesday == 0) {
				button_wed.setChecked(true);
			} else {
				button_wed.setChecked(false);
			}
			if (thursday == 0) {
				button_thu.setChecked(true);
			} else {
				button_thu.setChecked(false);
			}
			if (friday == 0) {
				button_fri.setChecked(true);
			} else {
				button_fri.setChecked(false);
			}
			if (saturday == 0) {
				button_sat.setChecked(true);
			} else {
				button_sat.setChecked(false);
			}
			if (sunday == 0) {
				button_sun.setChecked(true);
			} else {
				button_sun.setChecked(false);
			}
			
			// A state of 0 means the alarm is on.
			if(state == 0){
				button_switch.setChecked(true);
			}else{
				button_switch.setChecked(false);
			}
			
		}else{			
			button_switch.setChecked(false);		
			button_mon.setChecked(false);
			button_tue.setChecked(false);
			button_wed.setChecked(false);
			button_thu.setChecked(false);
			button_fri.setChecked(false);
			button_sat.setChecked(false);
			button_sun.setChecked(false);
			
			// With no saved alarm, the current local time is offered as the starting value.
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			if (timeDisplay == 0) {
				text_time.setText(Global.df_int_2.format(hour) + ":" + Global.df_int_2.format(minute));
			} else {
				if (hour > 12) {
					text_time.setText(Global.df_int_2.format(hour - 12) + ":" + Global.df_int_2.format(minute)
							+ getString(R.string.pm));
				} else {
					if (hour == 12) {
						text_time.setText(Global.df_int_2.format(12) + ":" + Global.df_int_2.format(minute)
								+ getString(R.string.pm));
					} else {
						if (hour == 0) {
							text_time.setText(Global.df_int_2.format(12) + ":" + Global.df_int_2.format(minute)
									+ getString(R.string.am));
						} else if (hour > 0 && hour < 12) {
							text_time.setText(Global.df_int_2.format(hour) + ":" + Global.df_int_2.format(minute)
									+ getString(R.string.am));
						}
					}
				}
			}
			// array_period[0] is "0", so the default duration shows as zero minutes.
			text_duration.setText(array_period[0] + getString(R.string.mins));
			
		}
		
		// The switch listener is already attached and only fires when the checked state changes.
		// Setting an unchecked switch to unchecked fires nothing, so the matching state is applied
		// explicitly here.
		if(button_switch.isChecked()){
			alarmSwitchOnState();
		}else{
			alarmSwitchOffState();
		}
	}
	
	/**
	 * set the ui of the alarm switch on
	 */
	private void alarmSwitchOnState(){
		// Hides only the two-wheel panel.
		view_time.setVisibility(View.GONE);
		view_week_button.setVisibility(View.VISIBLE);
		view_week_button_fake.setVisibility(View.GONE);

		// Restores the listeners that alarmSwitchOffState removed, so the time and duration can be
		// edited again.
		text_time.setOnClickListener(myOnClickListener);
		text_duration.setOnClickListener(myOnClickListener);
		button_mon.setClickable(true);
		button_tue.setClickable(true);
		button_wed.setClickable(true);
		button_thu.setClickable(true);
		button_fri.setClickable(true);
		button_sat.setClickable(true);
		button_sun.setClickable(true);
	}
	
	/**
	 * set the ui of the alarm switch off
	 */
	private void alarmSwitchOffState(){
		// Removing the click listeners and making the weekday buttons unclickable keeps the saved
		// values read-only while the alarm is off. The fake week layout is shown in place of the
		// real one. Both time wheels are hidden, so an open picker cannot change the time.
		view_time.setVisibility(View.GONE);
		view_time_12.setVisibility(View.GONE);
		view_week_button.setVisibility(View.GONE);
		view_week_button_fake.setVisibility(View.VISIBLE);
		text_time.setOnClickListener(null);
		text_duration.setOnClickListener(null);
		button_mon.setClickable(false);
		button_tue.setClickable(false);
		button_wed.setClickable(false);
		button_thu.setClickable(false);
		button_fri.setClickable(false);
		button_sat.setClickable(false);
		button_sun.setClickable(false);
	}
	
	/**
	 * initial the data of the arrays
	 */
	private void initArray(){
		// Hours and minutes use the same Global.df_int_2 formatting as text_time, so substrings
		// cut from the text match wheel entries in WheelHelper.setWheelCurrentItem.
		array_hour = new String[24];
		for (int i = 0; i < 24; i++) {
			array_hour[i] = Global.df_int_2.format(i);
		}
		array_minute = new String[60];
		for (int i = 0; i < 60; i++) {
			array_minute[i] = Global.df_int_2.format(i);
		}
		
		// 61 entries, "0" through "60", as plain numbers, so a duration text with the mins label
		// removed matches an entry directly.
		array_period = new String[61];
		for (int i = 0; i < 61; i++) {
			array_period[i] = String.valueOf(i);
		}
		
		// Hours 1..12 are stored at indices 0..11.
		array_hour_12 = new String[12];
		for (int i = 1; i < 13; i++)
			array_hour_12[i - 1] = Global.df_int_2.format(i);

		array_minute_12 = new String[60];
		for (int i = 0; i < 60; i++)
			array_minute_12[i] = Global.df_int_2.format(i);

		// The order am then pm is relied on by actionClickTime when it sets index 0 or 1.
		array_am_pm = new String[]{getString(R.string.am), getString(R.string.pm)};
	}

	/**
	 * initialize ui
	 */
	private void initUI(View view) {
		// Must run before the adapters below, which wrap these arrays.
		initArray();
		
		ImageView button_back = (ImageView)view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		view_week_button = view.findViewById(R.id.layout_week_button);
		view_week_button_fake = view.findViewById(R.id.layout_week_button_fake);
		text_time = (TextView)view.findViewById(R.id.text_time);
		text_time.setOnClickListener(myOnClickListener);
		text_duration = (TextView)view.findViewById(R.id.text_duration);
		text_duration.setOnClickListener(myOnClickListener);	
		button_mon = (ToggleButton)view.findViewById(R.id.button_mon);
		button_tue = (ToggleButton)view.findViewById(R.id.button_tue);
		button_wed = (ToggleButton)view.findViewById(R.id.button_wed);
		button_thu = (ToggleButton)view.findViewById(R.id.button_thu);
		button_fri = (ToggleButton)view.findViewById(R.id.button_fri);
		button_sat = (ToggleButton)view.findViewById(R.id.button_sat);
		button_sun = (ToggleButton)view.findViewById(R.id.button_sun);
		button_switch = (ToggleButton)view.findViewById(R.id.button_alarm_switch);
		// Toggling the switch makes the time, duration and weekday controls editable or read-only.
		button_switch.setOnCheckedChangeListener(myOnCheckedChangeListener);

		view_time = view.findViewById(R.id.layout_wheel_time);
		view_time_12 = view.findViewById(R.id.layout_wheel_time_12);
		Button button_time_commit = (Button)view.findViewById(R.id.button_two_wheel_commit);
		button_time_commit.setOnClickListener(myOnClickListener);
		Button button_time_commit_12 = (Button)view.findViewById(R.id.button_three_wheel_commit);
		button_time_commit_12.setOnClickListener(myOnClickListener);

		// The 24-hour wheels get their adapters when a panel is opened, because they are shared
		// with duration. The 12-hour wheels below get fixed adapters once here.
		adapter_hour = new ArrayWheelAdapter<String>(getActivity(), array_hour);
		adapter_minute = new ArrayWheelAdapter<String>(getActivity(), array_minute);
		adapter_duration = new ArrayWheelAdapter<String>(getActivity(), array_period);
		String[] array_duration_measure = new String[]{getString(R.string.mins)};
		adapter_duration_measure = new ArrayWheelAdapter<String>(getActivity(),array_duration_measure);
		wheel_hour = (WheelView)view.findViewById(R.id.wheel_hour);
		wheel_minute = (WheelView)view.findViewById(R.id.wheel_minute);
		
		wheel_hour_12 = (WheelView) view.findViewById(R.id.wheel_3_hour);
		adapter_hour_12 = new ArrayWheelAdapter<String>(getActivity(),
				array_hour_12);
		wheel_hour_12.setViewAdapter(adapter_hour_12);

		wheel_minute_12 = (WheelView) view.findViewById(R.id.wheel_3_minute);
		adapter_minute_12 = new ArrayWheelAdapter<String>(getActivity(),
				array_minute_12);
		wheel_minute_12.setViewAdapter(adapter_minute_12);

		wheel_am_pm = (WheelView) view.findViewById(R.id.wheel_am_pm);
		adapter_am_pm = new ArrayWheelAdapter<String>(getActivity(),
				array_am_pm);
		wheel_am_pm.setViewAdapter(adapter_am_pm);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.button_back:
				// Saves first, so the on-screen values are stored before the fragment is left.
				actionSaveAlarm();
				actionBack();
				break;

			case R.id.text_time:
				// clickType has to be set before actionClickTime, which branches on it.
				clickType = 1;
				actionClickTime();
				break;

			case R.id.text_duration:
				clickType = 2;
				actionClickTime();
				break;

			// Both commit buttons share one handler, and clickType decides which text is updated.
			case R.id.button_three_wheel_commit:
				actionClickCommit();
				break;

			case R.id.button_two_wheel_commit:
				actionClickCommit();
				break;

			}
		}
	};

	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// isChecked is the switch's new state.
			if (isChecked) {
				alarmSwitchOnState();
			} else {
				alarmSwitchOffState();
			}
		}
	};

}
