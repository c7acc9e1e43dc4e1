/*
 * Shows one day of activity totals (steps, calories burned, distance, sleep hours and goal
 * percent) for the current profile and the last synced band, and lets the user page back through
 * earlier days and share a screenshot. onCreateView loads the goal, unit and band settings and
 * binds the views; onStart resets the shown day to today and runs the query. Every refresh goes
 * through queryDataAndUpdateUI, which reads hourly, daily and screen records from DatabaseProvider
 * and hands them to updateUIUseBLEData, which picks the values and writes them out through
 * setTextValue. The public receive methods let the host re-read one setting and jump back to
 * today.
 */
package com.selmemex.keefit.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.keefit.been.Band;
import com.selmemex.keefit.been.Goal;
import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.CalculateHelper;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.DialogHelper;
import com.selmemex.keefit.helper.DistanceHelper;
import com.selmemex.keefit.helper.ParserHelper;
import com.selmemex.keefit.helper.ProgressHelper;
import com.selmemex.keefit.helper.ShareHelper;
import com.selmemex.orange.keefit_remix.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ActivityFragment extends Fragment {
	private SharedPreferences mPrefs = null;
	private Calendar date_today ;
	private Calendar date_query ;
	/**
	 * Fixed at 1; nothing in this class changes it, so every query uses profile 1.
	 */
	private int profileID = 1;
	/**
	 * Set by initBand to the last synced band's ID, or 1 when no band has synced.
	 */
	private int deviceID ;
	private int goalStep;
	/**
	 * 0 means metric; setTextValue treats any other value as imperial.
	 */
	private int measure;
	
	private TextView text_goal;
	private TextView text_sleep;
	private TextView text_burn;
	private TextView text_steps;
	private TextView text_distance;
	private TextView text_km;
	private TextView text_date;
	
	private View view_progress;
	
	private AlertDialog dialog_share ;
	private Bitmap bmp;
	private View decorView = null;
	private Map<String, ResolveInfo> mapResolveInfo;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
	  // The init calls need getActivity(), and initUI must run before onStart because the later
	  // refreshes write into the text views it binds.
	  View view = inflater.inflate(R.layout.fragment_main_activity, container, false);
	  mapResolveInfo = ShareHelper.setShareApp(this.getActivity());
	  initGoalValue();
	  initMeasure();
	  initBand();
	  initUI(view);
	  showFirstStart();
	  return view;
  }
  @Override
	public void onStart() {
		super.onStart();
		// Both days are reset on every start, so returning to the fragment always shows today. The
		// receive methods below do not refresh date_today.
		date_today = CalendarHelper.getToday();
		date_query = CalendarHelper.getToday();
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
		queryDataAndUpdateUI(date_query, date_today);  //对系统进行首次数据更新
	}
  
  
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_date_left:actionClickDateLeft();break;
			case R.id.button_date_right:
				// Moving right is only allowed while the shown day is before today.
				if (date_query.before(date_today)){  //闸门，用户不能超越今天
					actionClickDateRight();
				}break;
			case R.id.image_share:
				actionClickShare();
				break;
			}
		}
	}; 
	
	private void actionClickDateLeft() {
		date_query = CalendarHelper.minADay(date_query);
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
		queryDataAndUpdateUI(date_query, date_today);
	} 
	
	private void actionClickDateRight() {
		date_query = CalendarHelper.addADay(date_query);
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
		queryDataAndUpdateUI(date_query, date_today);
	} 
	
	/**触发分享界面*/
	private void actionClickShare(){
        // Drops the bitmap cached by the previous share before a new screenshot is taken.
        if (decorView!=null){  //缓存销毁
        	decorView.destroyDrawingCache();
        }    
        decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        // bmp is the window's drawing cache, so it shows the whole screen, not just this fragment.
        // The dialog only opens when a cache bitmap was produced.
        bmp = decorView.getDrawingCache();
        
        if (bmp!=null){
        	showShareSelectDialog();
        }
	}
 	
 	private void showShareSelectDialog(){
        String[] items = getResources().getStringArray(R.array.item);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Share_via)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							// which is the index into the item string array; shareImage only acts
							// on 0 and 1.
							public void onClick(DialogInterface dialog,	int which) {
								if (bmp!=null){
									shareImage(bmp,which);
								}
							}

						}).show().setCanceledOnTouchOutside(true);
	}
	
	
	/**
	 * 分享到其他应用程序
	 */
	private void shareImage(Bitmap bmp,int which) {
		// Each case looks up a share target by activity class name in the map built by
		// ShareHelper.setShareApp in onCreateView. If the entry is missing, the user gets a toast.
		// If the map itself is null, nothing happens.
		switch (which) {
		case 0: // facebook
			if (mapResolveInfo!=null){
				ResolveInfo resolveInfo = mapResolveInfo
						.get("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
				if (resolveInfo!=null){
					String activityName = resolveInfo.activityInfo.name;
					if (activityName != null) {
						ShareHelper.actionShare_default(resolveInfo,
								getActivity(),bmp,"");
						DialogHelper.cancelDialog(dialog_share);
					} else {
						Toast.makeText(getActivity(), getString(R.string.No_Facebook),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.No_Facebook),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case 1: // twitter
			if (mapResolveInfo!=null){
				ResolveInfo resolveInfo = mapResolveInfo
						.get("com.twitter.android.composer.ComposerActivity");
				if (resolveInfo!=null){
					String activityName = resolveInfo.activityInfo.name;
					if (activityName != null) {
						ShareHelper.actionShare_default(resolveInfo,
								getActivity(),bmp,"");
						DialogHelper.cancelDialog(dialog_share);
					} else {
						Toast.makeText(getActivity(), getString(R.string.No_Twitter),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), getString(R.string.No_Twitter),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		default:
			break;
		}
		
	}
	
	private void queryDataAndUpdateUI(Calendar date_query, Calendar date_today){
		// calArray[0] and calArray[1] bound the hourly query for the shown day.
		Calendar[] calArray = CalendarHelper.getTodayToTomorrow(date_query);
		List<HistoryHour> historyList_ble = DatabaseProvider.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
		HistoryDay history_day = DatabaseProvider.queryHistoryDate(getActivity(), profileID, date_query);
		// The screen record is always read for today, not for the shown day; updateUIUseBLEData
		// only uses it when the shown day is today.
		ScreenData screenData = DatabaseProvider.queryScreen(getActivity(), date_today, profileID, deviceID);
		
		updateUIUseBLEData(historyList_ble, history_day, screenData, date_query, date_today);
	}
	
	
	private void updateUIUseBLEData(List<HistoryHour> historyList_ble, HistoryDay history_date,
			ScreenData screenData,Calendar date_query, Calendar date_today) {
		
		// Hourly records are summed first. Each hour whose sleep pattern is 1 or 2 adds one hour
		// of sleep.
		int steps = 0;
		int burn = 0;
		int sleep = 0;
		
		if (historyList_ble != null) {
			for (int i = 0; i < historyList_ble.size(); i++) {
				HistoryHour historyHour = historyList_ble.get(i);
				if (historyHour!=null){
					int sleepMove = historyHour.getSleepMove();
					int sleepPattern = CalculateHelper .getSleepPattern(sleepMove);
					if ((sleepPattern == 2) || (sleepPattern == 1)) {
						sleep += 1;
					}
					steps += historyHour.getStep();
					burn += historyHour.getBurn();
				}
			}
		}
		
		// The daily record replaces all three hourly sums when its step count is at least the
		// hourly total. For example, with hourly steps summing to 3000, a daily record of 3200
		// steps wins, while one of 2800 leaves the hourly sums in place.
		if (history_date!=null){
			if (history_date.getStep()>=steps){
				steps = history_date.getStep();
				burn = history_date.getBurn();
				sleep = history_date.getDeepSleepHour() + history_date.getLightSleepHour();
			}
		}
		
		// Distance and goal percent are derived from whichever step count was chosen above.
		double distance_km = DistanceHelper.calculateDistance(getActivity(), steps);
		int goal = CalculateHelper.calculateGoalPercent(steps, goalStep);
		
		
		// For today, the screen record overrides steps, burn, distance and goal. Sleep still comes
		// from the hourly or daily data.
		if (date_query.equals(date_today) && (screenData != null)) {
			steps = screenData.getStep();
			burn = screenData.getBurn();
			distance_km = screenData.getDistance();
			goal = screenData.getGoal();
		}
		
		setTextValue(steps, burn, distance_km, sleep, goal); //updateView
	}
	
	private void setTextValue(int steps, int burn, double distance_km,
			int sleep, int goal) {
		text_goal.setText(goal + "%");
		text_burn.setText(String.valueOf(burn));
		text_steps.setText(String.valueOf(steps));
		
		if (measure==0){    //公制单位
			text_distance.setText(DistanceHelper.distanceFormat(distance_km));
			text_km.setText(getString(R.string.km));
		}else{				//英制单位
			// The imperial branch converts the kilometre value and formats it with two decimals;
			// the metric branch uses DistanceHelper's format.
			double distance_mile = CalculateHelper.kmToMile(distance_km);
			text_distance.setText(Global.df_double_2.format(distance_mile));
			text_km.setText(getString(R.string.mile));
		}
		text_sleep.setText(sleep+"h");	
		
		//设置进度条
		ProgressHelper.setProgress(null, view_progress, goal);
	}
	
	
	
	/**响应目标设置的变化*/
	public void receiveGoalUpdate(){
		// Re-reads the goal and jumps back to today; the other two receive methods follow the same
		// pattern for the band and the unit.
		initGoalValue();
		date_query = CalendarHelper.getToday();
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);   
		queryDataAndUpdateUI(date_query, date_today);
	}
	
	
	/**响应同步完成*/
	public void receiveSyncDataUpdate() {
		initBand();
		date_query = CalendarHelper.getToday();
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date,Global.CalendarType.DAY);
		queryDataAndUpdateUI(date_query, date_today);
	}

	/**响应系统度量单位的变化*/
	public void receiveMeasureUpdate(){
		initMeasure();
		date_query = CalendarHelper.getToday();
		CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);   
		queryDataAndUpdateUI(date_query, date_today);
	}
	
	private void showFirstStart(){
		// Uses the same preferences file as initMeasure. The flag defaults to true, so the notice
		// appears once and is then switched off.
		SharedPreferences mPref = getActivity().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE);
		boolean isFirstStart = mPref.getBoolean("KEY_IS_FIRST_START", true);
		if (isFirstStart){
			Toast.makeText(getActivity(), getString(R.string.first_start_notice), Toast.LENGTH_LONG).show();
			SharedPreferences.Editor edit = mPref.edit();
			edit.putBoolean("KEY_IS_FIRST_START", false);
			edit.commit();
		}
	}
	
	/**--------------------------------------------------------
	 * 从本地数据库获取目标步数
	 */
	private void initGoalValue(){
		// The default step goal is used when no goal is stored for the profile.
		goalStep = ParserHelper.DEFAULT_GOAL_STEP;
		// With no stored goal, the default step goal stays in place.
		Goal goal = DatabaseProvider.queryGoal(getActivity(), profileID);
		if (goal!=null){
			goalStep = goal.getStep();
		}
	}
	
	/**
	 * 初始化度量单位
	 */
	private void initMeasure(){
		// The preferences object is fetched once and reused, so later calls from
		// receiveMeasureUpdate only re-read the value.
		if (mPrefs==null){
			mPrefs = getActivity().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE);
		}
		measure = mPrefs.getInt("KEY_MEASURE", 0);
	}
	
	/**
	 * 初始化上次同步的手环ID号
	 */
	private void initBand(){
		// With no synced band, device 1 is queried.
		Band band = BindHelper.getLastSyncDevice(getActivity());
		if (band!=null){
			deviceID = band.getDeviceID();
		}else{
			deviceID = 1;
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI(View view){
		// The date buttons and the share image all go through the same click listener, which
		// switches on the view ID.
		TextView button_date_left = (TextView)view.findViewById(R.id.button_date_left);
		button_date_left.setOnClickListener(myOnClickListener);
		TextView  button_date_right = (TextView) view.findViewById(R.id.button_date_right);
		button_date_right.setOnClickListener(myOnClickListener);
		ImageView image_share = (ImageView)view.findViewById(R.id.image_share);
		image_share.setOnClickListener(myOnClickListener);
		
		//初始化文本框
		text_goal = (TextView)view.findViewById(R.id.text_value_goals);
		text_sleep = (TextView)view.findViewById(R.id.text_value_sleep);
		text_burn = (TextView)view.findViewById(R.id.text_value_burn);
		text_steps = (TextView)view.findViewById(R.id.text_value_steps);
		text_distance = (TextView)view.findViewById(R.id.text_value_distance);
		text_km = (TextView)view.findViewById(R.id.text_km);
		text_date = (TextView)view.findViewById(R.id.text_date);
		view_progress = view.findViewById(R.id.view_progress);
		
	}
}
