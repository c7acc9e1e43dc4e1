/*
 * Lets the user pick a daily step goal stored under id 1. The stored goal, or a default, is shown
 * as a bare number. Tapping it opens a wheel of 50 labelled choices preset to that value, and
 * commit strips the label and writes the number back. On back the number is parsed and saved as a
 * Goal, the host activity is notified, and the fragment returns. The host activity must implement
 * OnGoalUpdateListener, which onAttach enforces.
 */
package com.selmemex.keefit.main.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.keefit.been.Goal;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.helper.ParserHelper;
import com.selmemex.keefit.helper.WheelHelper;
import com.selmemex.keefit.main.SettingsFragment;
import com.selmemex.orange.keefit_remix.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SettingsGoalFragment extends Fragment {

	/**
	 * Implemented by the host activity, which is notified after a goal is saved.
	 */
	public interface OnGoalUpdateListener {
		public void onGoalUpdate();
	}
	
	private TextView text_goal;
	private View view_wheel_goal;
	private WheelView wheel_goal;
	private String[] array_goal;
	private ArrayWheelAdapter<String> adapter_goal_step;
	

	/**
	 * Set in onAttach from the host activity and used on back.
	 */
	private OnGoalUpdateListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_goal, container, false);
		initUI(view);
		initGoal();
		return view;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, a ClassCastException is rethrown with
			// a message that names the activity.
			mCallback = (OnGoalUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoalUpdateListener");
		}
	}

	/**
	 * text_goal holds only digits, for example "8000". Burn and sleep are written as 0 and 0.0,
	 * which replaces any stored values for them.
	 */
	private void actionSaveGoal(){
		String goalStepStr = text_goal.getText().toString();
		int goalStepValue = Integer.parseInt(goalStepStr);

		Goal goal = new Goal();
		goal.setStep(goalStepValue);
		goal.setBurn(0);
		goal.setSleep(0.0);

		// Id 1 is used for both the lookup and the write, so there is at most one goal here.
		Goal temp = DatabaseProvider.queryGoal(getActivity(), 1);
		if(temp == null){
			DatabaseProvider.insertGoal(getActivity(), 1, goal);
		}else{
			DatabaseProvider.updateGoal(getActivity(), 1, goal);
		}
	}
	
	private void actionBack(){
		SettingsFragment.actionBack(getActivity(), this);
	}
	
	private void actionClickGoalSelect(){
		WheelHelper.hideWheel(view_wheel_goal);
		
		String goalStepStr = text_goal.getText().toString();
		// Rebuilds the wheel label so it matches an array entry. For example, 8000 matches index
		// (8000-2000)/500 = 12.
		String step = goalStepStr + " " + getString(R.string.steps_per_day);
		WheelHelper.setWheelCurrentItem(step, array_goal, wheel_goal);
		
		WheelHelper.showWheel(view_wheel_goal);
	}
	
	private void actionClickGoalCommit(){
		WheelHelper.hideWheel(view_wheel_goal);
		
		String steps = array_goal[wheel_goal.getCurrentItem()];
		// Removes the space and the steps label, leaving only the number for text_goal.
		steps = steps.replaceAll(" "+getString(R.string.steps_per_day), "");
		text_goal.setText(steps);
		
	}
	
	private void initGoal(){
		Goal goal = DatabaseProvider.queryGoal(getActivity(), 1);
		if(goal != null){
			text_goal.setText(String.valueOf(goal.getStep()));
		}else{
			// Used when no goal has been stored yet.
			text_goal.setText(String.valueOf(ParserHelper.DEFAULT_GOAL_STEP));
		}
	}
	
	private void initArrayGoal(){
		array_goal = new String[50];
		String measure = getString(R.string.steps_per_day);
		// 50 steps of 500 starting at 2000, so the last entry is 2000+500*49 = 26500.
		int begin = 2000;
		for(int i = 0;i < 50;i++){
			array_goal[i] = (begin + 500*i) + " " + measure;
		}
	}
	
	private void initUI(View view){
		initArrayGoal();
		
		ImageView button_back = (ImageView)view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		Button button_goal_commit = (Button)view.findViewById(R.id.button_one_wheel_commit);
		button_goal_commit.setOnClickListener(myOnClickListener);
		
		text_goal = (TextView)view.findViewById(R.id.text_value_steps);
		text_goal.setOnClickListener(myOnClickListener);
		
		view_wheel_goal = view.findViewById(R.id.layout_wheel_goal);
		wheel_goal = (WheelView)view.findViewById(R.id.wheel_wheel);
		adapter_goal_step = new ArrayWheelAdapter<String>(getActivity(), array_goal);
		wheel_goal.setViewAdapter(adapter_goal_step);
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_one_wheel_commit:
				actionClickGoalCommit();
				break;
				
			case R.id.text_value_steps:
				actionClickGoalSelect();
				break;
				
			case R.id.button_back:
				actionSaveGoal();
				// Called after the save, so the host sees the new value.
				mCallback.onGoalUpdate();
				actionBack();
				break;
			}
		}		
	};

}
