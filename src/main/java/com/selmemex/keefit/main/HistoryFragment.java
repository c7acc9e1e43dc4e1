/*
 * Shows a band user's step and sleep history as two line charts plus summary texts, for one day, 7
 * days, 30 days or 12 months around a query date. A radio button picks the span and the left and
 * right buttons move date_query. Every change runs one of the set*Information methods, which query
 * DatabaseProvider for hour and day rows, fill gaps with CalculateHelper, write totals through the
 * set*TextValue methods and rebuild both charts. The filled lists and the xArray_* position arrays
 * are kept in fields because the two touch listeners read them later to show the value under the
 * finger in the LineValue overlays. onCreateView must run first to bind views and load device and
 * unit settings; onStart then resets both dates to today and draws the first view.
 */
package com.selmemex.keefit.main;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.keefit.been.Band;
import com.selmemex.keefit.been.HistoryDay;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.HistoryMonth;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.CalculateHelper;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.ChartHelper;
import com.selmemex.keefit.helper.DistanceHelper;
import com.selmemex.keefit.helper.ShowValueHelper;
import com.selmemex.keefit.view.LineValue;
import com.selmemex.orange.keefit_remix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 「活动、睡眠」历史页面
 *
 */
public class HistoryFragment extends Fragment {
	
	/**
	 * Loaded lazily by initMeasure on its first call and reused afterwards.
	 */
	private SharedPreferences mPrefs = null;

	/**
	 * Fixed at 1 here; passed to every DatabaseProvider query alongside deviceID.
	 */
	private int profileID = 1;	
	
	/**
	 * Set by initBand from the last synced band, or 1 when there is none. Hour queries filter on
	 * it, day queries do not.
	 */
	private int deviceID; // 手环ID
	
	/**
	 * Read from preferences in initMeasure; setTextValue_step uses it to choose between km and
	 * miles.
	 */
	private int measure = 0; // 0: metric units; 1: english units
	
	/** 活动图 */
	private GraphicalView mChartView_step;
	
	/** 睡眠图 */
	private GraphicalView mChartView_sleep;
	
	/** 图数据集 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	
	/** 图样式 */
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	
	/** 日期文本 */
	private TextView text_date;
	
	/** 今天日期 */
	private Calendar date_today;
	
	/** 查询日期 */
	private Calendar date_query;
	
	/** 小时数据 - 24小时 */
	private List<HistoryHour> historyList_24hour = new ArrayList<HistoryHour>();
	
	/** 您的一星期 - 7天 */
	private List<HistoryDay> historyList_7day = new ArrayList<HistoryDay>();
	
	/** 您的一个月 - 30天 */
	private List<HistoryDay> historyList_30day = new ArrayList<HistoryDay>();
	
	/** 您的一年 - 12月 */
	private List<HistoryMonth> historyList_12month = new ArrayList<HistoryMonth>();
	
	/** 记步视图位置数组 - 用于显示Value文本 */
	private float[] xArray_step;
	
	/** 睡眠视图位置数组 - 用于显示Value文本 */
	private float[] xArray_sleep;
	
	/** 文本-活动 */
	private TextView text_activity;
	
	/** 文本-走路步数 */
	private TextView text_steps;
	
	/** 文本-路程km */
	private TextView text_distance;
	
	/** 文本-路程单位 */
	private TextView text_km;
	
	/** 文本-消耗卡路里 */
	private TextView text_burn;
	
	/** 文本-睡眠时长 */
	private TextView text_sleep;
	
	/** 文本-深睡 */
	private TextView text_deep;
	
	/** 文本-浅睡 */
	private TextView text_light;
	
	/** 文本-清醒 */
	private TextView text_awake;
	
	/** Radio按钮：Daily */
	private RadioButton radio_day;
	
	/** Radio按钮：Week */
	private RadioButton radio_week;
	
	/** Radio按钮：Month */
	private RadioButton radio_month;
	
	/** Radio按钮：Year */
	private RadioButton radio_year;
	
	/** 显示图的布局 - 记步 */
	private RelativeLayout view_graph_step;
	
	/** 显示图的布局 - 睡眠 */
	private RelativeLayout view_graph_sleep;
	
	/** 显示曲线数值 - 记步 */
	private LineValue lineValue_step;
	
	/** 显示曲线数值 - 睡眠 */
	private LineValue lineValue_sleep;
	
	/**
	 * Binds views and loads band and unit settings but draws nothing; the first data load happens
	 * in onStart, once the views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_history, container, false);
		// 获取设备
		initBand();
		// 初始化单元参数
		initMeasure();
		// 初始化UI
		initUI(view);
		return view;
	}
	
	/**
	 * Each start resets date_today and date_query to today, so any date the user browsed to is
	 * dropped when the fragment comes back.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 设置今天日期
		date_today = CalendarHelper.getToday();
		// 设置查询日期
		date_query = CalendarHelper.getToday();
	    // Only the daily branch stays in its mode. Each other branch draws its own span once and
	    // then checks radio_day, which fires myOnCheckChangeListener and redraws the daily view
	    // for today, so a restart always ends in daily mode.
	    if(radio_day.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setDayInformation(date_query);
	    } else if(radio_week.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setWeekInformation(date_query);
			radio_day.setChecked(true);
	    } else if(radio_month.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.MONTH);
			setMonthInformation(date_query);
			radio_day.setChecked(true);
	    } else if(radio_year.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.YEAR);
			setYearInformation(date_query);
			radio_day.setChecked(true);
	    } else {
			// When no button is checked yet, checking daily fires the listener, and that performs
			// the first load. If daily was already checked, setChecked fires nothing, which is why
			// the first branch loads by itself.
			radio_day.setChecked(true);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 事件点击：日期-向前（左）
	 */
	private void actionClickDateLeft() {
		// Steps date_query back by the span of the checked mode (a day, week, month or year),
		// relabels the date and reloads. Nothing happens when no mode is checked. Week mode uses
		// the DAY label format.
		if(radio_day.isChecked()) {
			date_query = CalendarHelper.minADay(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setDayInformation(date_query);
	    } else if(radio_week.isChecked()) {
	    	date_query = CalendarHelper.minAWeek(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setWeekInformation(date_query);
	    } else if(radio_month.isChecked()) {
	    	date_query = CalendarHelper.minAMonth(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.MONTH);
			setMonthInformation(date_query);
	    } else if(radio_year.isChecked()) {
	    	date_query = CalendarHelper.minAYear(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.YEAR);
			setYearInformation(date_query);
		}
	}
	
	/**
	 * 事件点击：日期-向后（右）
	 */
	private void actionClickDateRight() {
		// Mirror of actionClickDateLeft moving forward. The click listener calls it only while
		// date_query is before date_today, so browsing stops at today.
		if(radio_day.isChecked()) {
			date_query = CalendarHelper.addADay(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setDayInformation(date_query);
	    } else if(radio_week.isChecked()) {
	    	date_query = CalendarHelper.addAWeek(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setWeekInformation(date_query);
	    } else if(radio_month.isChecked()) {
	    	date_query = CalendarHelper.addAMonth(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.MONTH);
			setMonthInformation(date_query);
	    } else if(radio_year.isChecked()) {
	    	date_query = CalendarHelper.addAYear(date_query);
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.YEAR);
			setYearInformation(date_query);
		}
	}
	
	/**
	 * 事件响应-设置Daily所有信息
	 * @param date_query 查询日期
	 */
	private void setDayInformation(Calendar date_query) {
		// A null date is ignored. Hour rows are read for the profile and device within the range
		// from getTodayToTomorrow, while the day row is read by profile and date only. Both feed
		// the summary text before the hour list is filled out to 24 slots for the charts.
		if(date_query != null) {
			// 24小时数据
			Calendar[] calArray = CalendarHelper.getTodayToTomorrow(date_query);
			List<HistoryHour> historyList_hour = DatabaseProvider.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
			// 每日数据
			HistoryDay history_day = DatabaseProvider.queryHistoryDate(getActivity(), profileID, date_query);
			// 设置文本显示
			setDailyTextValue(historyList_hour, history_day);
			// 补齐24小时数据
			Map<Calendar, HistoryHour> hour24Map = CalendarHelper.get24HourMap(date_query);
			// The filled list replaces the field so the touch listeners index the same 24 entries
			// the charts are built from. With rows only for hours 8 and 9, for example, the other
			// 22 slots come from hour24Map.
			historyList_24hour = CalculateHelper.handleToComplete24Hour(hour24Map, historyList_hour);
			// Both charts are rebuilt from the same filled list, step chart first, then sleep
			// chart.
			showAwakeDayChart(historyList_24hour);
			showAsleepDayChart(historyList_24hour);
			// 记步视图
			xArray_step = ShowValueHelper.calculateXArray(getActivity(), 24);
			// 24 x positions, one per hour, so in day mode the touch index maps straight into
			// historyList_24hour with no offset.
			lineValue_step.setAmount(24); 
			// 睡眠视图
			xArray_sleep = ShowValueHelper.calculateXArray(getActivity(), 24);
			lineValue_sleep.setAmount(24); 
		}
	}
	
	/**
	 * 事件响应-设置Week所有信息
	 * @param date_query 查询日期
	 */
	private void setWeekInformation(Calendar date_query) {
		if(date_query != null) {
			// 7天数据
			Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(date_query);
			List<HistoryHour> historyList_hour = DatabaseProvider.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
			List<HistoryDay> historyList_audio = DatabaseProvider.queryHistoryDate(getActivity(), profileID, calArray[0], calArray[1]);
			// 补齐7天数据
			Map<Calendar, HistoryDay> day7Map = CalendarHelper.getDayMap(calArray);
			// Hour rows across the range from getLastWeekToTomorrow are rolled up into one entry
			// per date key of day7Map. Sleep quality is computed on these hour-derived values
			// before the day rows are merged in by replaceByAudioData.
			historyList_7day = CalculateHelper.handleToCompleteWeekOrMonthData(day7Map, historyList_hour);
			// 计算睡眠质量
			CalculateHelper.calculateSleepQuality(historyList_7day);
			// 校正音频数据到数据库数据
			CalculateHelper.replaceByAudioData(historyList_7day, historyList_audio);
			// 设置文本显示
			setWeeklyTextValue(historyList_7day);
			showAwakeWeekChart(historyList_7day, date_query);
			showAsleepWeekChart(historyList_7day, date_query);
			// 记步视图
			xArray_step = ShowValueHelper.calculateXArray(getActivity(), 8);
			// Eight positions for seven days: the touch listeners skip position 0 and read the
			// list at index minus one, so position 3 shows list entry 2.
			lineValue_step.setAmount(8); 
			// 睡眠视图
			xArray_sleep = ShowValueHelper.calculateXArray(getActivity(), 8);
			lineValue_sleep.setAmount(8); 
		}
	}
	
	/**
	 * 事件响应-设置Month所有信息
	 * @param date_query 查询日期
	 */
	private void setMonthInformation(Calendar date_query) {
		if(date_query != null) {
			// 30天数据
			Calendar[] calArray = CalendarHelper.getLastMonthToTomorrow(date_query);
			List<HistoryHour> historyList_hour = DatabaseProvider.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
			List<HistoryDay> historyList_audio = DatabaseProvider.queryHistoryDate(getActivity(), profileID, calArray[0], calArray[1]);
			// 补齐30天数据
			Map<Calendar, HistoryDay> day30Map = CalendarHelper.getDayMap(calArray);
			// Same pipeline as setWeekInformation over the range from getLastMonthToTomorrow. The
			// totals reuse setWeeklyTextValue, which sums whatever days the list holds.
			historyList_30day = CalculateHelper.handleToCompleteWeekOrMonthData(day30Map, historyList_hour);
			// 计算睡眠质量
			CalculateHelper.calculateSleepQuality(historyList_30day);
			// 校正音频数据到数据库数据
			CalculateHelper.replaceByAudioData(historyList_30day, historyList_audio);
			// 设置文本显示
			setWeeklyTextValue(historyList_30day);
			showAwakeMonthChart(historyList_30day, date_query);
			showAsleepMonthChart(historyList_30day, date_query);
			// 记步视图
			xArray_step = ShowValueHelper.calculateXArray(getActivity(), 31);
			// 31 positions for the 30-day list; position 0 again goes unused by the touch
			// listeners.
			lineValue_step.setAmount(31); 
			// 睡眠视图
			xArray_sleep = ShowValueHelper.calculateXArray(getActivity(), 31);
			lineValue_sleep.setAmount(31); 
		}
	}
	
	/**
	 * 事件响应-设置Year所有信息
	 * @param date_query 查询日期
	 */
	private void setYearInformation(Calendar date_query) {
		if(date_query != null) {
			// 12月数据
			Calendar[] calArray = CalendarHelper.getLastYearToTomorrow(date_query);
			List<HistoryHour> historyList_hour = DatabaseProvider.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
			List<HistoryDay> historyList_audio = DatabaseProvider.queryHistoryDate(getActivity(), profileID, calArray[0], calArray[1]);
			// 由小时表转为日表
			List<HistoryDay> historyList_day = CalculateHelper.handleToDay(historyList_hour);
			// 计算睡眠质量
			CalculateHelper.calculateSleepQuality(historyList_day);
			// 校正音频数据到数据库数据
			CalculateHelper.replaceByAudioData_year(historyList_day, historyList_audio);
			// 補齊12個月數據
			Map<Calendar, HistoryMonth> month12Map = CalendarHelper.get12MonthMap(date_query);
			// Unlike week and month, the hour rows are first collapsed into day entries by
			// handleToDay, scored, and merged with the day rows by replaceByAudioData_year. Only
			// then are they grouped into the 12 months of month12Map.
			historyList_12month = CalculateHelper.handleToComplete12Month(month12Map, historyList_day);
			// 设置文本显示
			setYearlyTextValue(historyList_12month);
			// 设置图显示
			showAwakeYearChart(historyList_12month, date_query);
			showAsleepYearChart(historyList_12month, date_query);
			// 记步视图
			xArray_step = ShowValueHelper.calculateXArray(getActivity(), 13);
			// 13 positions for 12 months; position 0 is skipped by the touch listeners, as in week
			// and month modes.
			lineValue_step.setAmount(13); 
			// 睡眠视图
			xArray_sleep = ShowValueHelper.calculateXArray(getActivity(), 13);
			lineValue_sleep.setAmount(13); 
		}
	}
	
	/**
	 * 设置文本值到控件 - 记步
	 * @param hour_activity 活动小时
	 * @param steps 步数
	 * @param distance_km 距离
	 * @param burn 消耗kcal
	 */
	private void setTextValue_step(int hour_activity, int steps, double distance_km, int burn) {
		// Activity is shown as whole hours with an "h" suffix; steps and burn are printed as plain
		// integers.
		text_activity.setText(hour_activity + "h");
		
		text_steps.setText(String.valueOf(steps));
		
		text_burn.setText(String.valueOf(burn));
		
		// Distance always arrives in km. Measure 0 formats it with DistanceHelper and the km
		// label. Any other value converts it with kmToMile and formats it with Global.df_double_2
		// and the mile label.
		if(measure == 0) {
			text_distance.setText(DistanceHelper.distanceFormat(distance_km));
			text_km.setText(getString(R.string.Km));
		} else {
			double distance_mile = CalculateHelper.kmToMile(distance_km);
			text_distance.setText(Global.df_double_2.format(distance_mile));
			text_km.setText(getString(R.string.Mile));
		}
	}
	
	/**
	 * 设置文本值到控件 - 睡眠
	 * @param hour_deep 深度睡眠
	 * @param hour_light 浅度睡眠
	 * @param hour_awake 清醒
	 */
	private void setTextValue_sleep(int hour_deep, int hour_light, int hour_awake) {
		// The two ints are added before the string concatenation, so 3 deep and 4 light hours show
		// "7h", not "34h".
		text_sleep.setText(hour_deep + hour_light + "h");
		text_deep.setText(hour_deep + "h");
		text_light.setText(hour_light + "h");
		text_awake.setText(hour_awake + "h");
	}
	
	/**
	 * 通过历史小时数据与实时数据比较，来设置当日所有记步、睡眠显示
	 * @param historyList_hour --小时历史数据
	 * @param history_day --（输入当天的）日历史数据
	 * @param screen --Band的传输数据
	 */
	private void setDailyTextValue_today(List<HistoryHour> historyList_hour, HistoryDay history_day, ScreenData screen) {
		// 步数、卡路里
		int step = 0; int burn = 0;
		// 距离km
		double distance_km = 0;
		// 活动时长、深睡时长、浅睡时长
		int hour_activity = 0; int hour_deep = 0; int hour_light = 0;
		// 获取手环传输实时数据
		if(screen != null) {
			// Step, burn and distance come only from the band's live ScreenData; with a null
			// screen they stay 0.
			step = screen.getStep();
			burn = screen.getBurn();
			distance_km = screen.getDistance();
		}
		// 获取数据表历史实时数据
		// 先遍历小时表的总步数
		int tempStep = 0;
		// Counts active hours (any hour with steps above 0) and deep (pattern 2) or light (pattern
		// 1) sleep hours. tempStep is only compared with the day row and is never shown.
		if(historyList_hour != null) {
			for(HistoryHour historyHour:historyList_hour) {
				if(historyHour != null) {
					int step_hour = historyHour.getStep();
					tempStep = tempStep + step_hour;
					if(step_hour > 0) {
						hour_activity++;
					}
					// 深睡 or 浅睡
					int sleepPattern = CalculateHelper.getSleepPattern(historyHour.getSleepMove());
					if(sleepPattern == 2) {
						hour_deep++;
					} else if(sleepPattern == 1) {
						hour_light++;
					}
				}
			}
		}
		// 当日表步数 >= 小时表总步数时，用日表的时长数据
		if(history_day != null) {
			int step_day = history_day.getStep();
			// When the day row holds at least as many steps as the hour rows combined, its hour
			// counts replace the ones counted above. The shown steps, burn and distance stay the
			// live values.
			if(step_day >= tempStep) {
				hour_activity = history_day.getActiveHour();
				hour_deep = history_day.getDeepSleepHour();
				hour_light = history_day.getLightSleepHour();
			}
		}
		// Awake is whatever remains of 24 hours: 3 deep and 5 light leave 16.
		int hour_awake = 24 - hour_deep - hour_light;
		// 开始显示文本
		setTextValue_step(hour_activity, step, distance_km, burn);
		setTextValue_sleep(hour_deep, hour_light, hour_awake);
	}
	
	/**
	 * 通过历史小时数据与日数据比较，来设置当日所有记步、睡眠显示
	 * @param historyList_hour --小时历史数据
	 * @param history_day --（输入当天的）日历史数据
	 */
	private void setDailyTextValue(List<HistoryHour> historyList_hour, HistoryDay history_day) {
		// 步数、卡路里
		int step = 0; int burn = 0;
		// 距离km
		double distance_km = 0;
		// 活动时长、深睡时长、浅睡时长
		int hour_activity = 0; int hour_deep = 0; int hour_light = 0;
		
		// Sums steps and burn over the hour rows and counts an hour as active when it has any
		// steps. Sleep hours are counted by the pattern from getSleepMove: 2 is deep, 1 is light,
		// and any other value is neither.
		if(historyList_hour != null) {
			for(HistoryHour historyHour:historyList_hour) {
				if(historyHour != null) {
					int step_hour = historyHour.getStep();
					step += step_hour;
					if(step_hour > 0) {
						hour_activity++;
					}
					// 深睡 or 浅睡
					int sleepPattern = CalculateHelper.getSleepPattern(historyHour.getSleepMove());
					if(sleepPattern == 2) {
						hour_deep++;
					} else if(sleepPattern == 1) {
						hour_light++;
					}
					burn += historyHour.getBurn();
				}
			}
		}
		// 当日表步数 >= 小时表总步数时，用日表的步数及消耗计算所有
		if(history_day != null) {
			int step_day = history_day.getStep();
			// An equal or larger day total wins. If the hour rows sum to 5000 steps and the day
			// row has 6000, all five values come from the day row; with a day row of 4000 the
			// hour-derived values stay. A null day row always keeps the hour values. Distance is
			// then derived from whichever step count was kept.
			if(step_day >= step) {
				hour_activity = history_day.getActiveHour();
				hour_deep = history_day.getDeepSleepHour();
				hour_light = history_day.getLightSleepHour();
				step = step_day;
				burn = history_day.getBurn();
			}
		}
		// 利用步数，计算距离
		distance_km = DistanceHelper.calculateDistance(getActivity(), step);
		// 计算清醒时间
		int hour_awake = 24 - hour_deep - hour_light;
		// 开始显示文本
		setTextValue_step(hour_activity, step, distance_km, burn);
		// Awake is 24 minus deep minus light, so a day with 3 deep and 5 light hours shows 16
		// awake.
		setTextValue_sleep(hour_deep, hour_light, hour_awake);
	}
	
	/**
	 * 设置周线统计数据 - 记步、睡眠
	 * @param historyList_day 周线历史日数据
	 */
	private void setWeeklyTextValue(List<HistoryDay> historyList_day) {
		// 步数、卡路里
		int step = 0; int burn = 0;
		// 距离km
		double distance_km = 0;
		// 活动时长、深睡时长、浅睡时长
		int hour_activity = 0; int hour_deep = 0; int hour_light = 0; int hour_awake = 0;
		
		// Adds up each day's totals. Awake is derived per day as 24 minus that day's deep and
		// light hours, so seven days of 2 deep and 5 light give 14 deep, 35 light and 119 awake. A
		// null list or null entries add nothing, which leaves zeros.
		if(historyList_day != null) {
			for(HistoryDay history:historyList_day) {
				if(history != null) {
					step += history.getStep();
					burn += history.getBurn();
					hour_activity += history.getActiveHour();
					hour_deep += history.getDeepSleepHour();
					hour_light += history.getLightSleepHour();
					hour_awake += 24 - history.getDeepSleepHour() - history.getLightSleepHour();
				}
			}
		}
		// 利用步数，计算距离
		distance_km = DistanceHelper.calculateDistance(getActivity(), step);
		// 开始显示文本
		setTextValue_step(hour_activity, step, distance_km, burn);
		setTextValue_sleep(hour_deep, hour_light, hour_awake);
	}
	
	/**
	 * 设置年线统计数据 - 记步、睡眠
	 * @param historyList_yearly 年线历史月数据
	 */
	private void setYearlyTextValue(List<HistoryMonth> historyList_yearly) {
		// 步数、卡路里
		int step = 0; int burn = 0;
		// 距离km
		double distance_km = 0;
		// 活动时长、深睡时长、浅睡时长
		int hour_activity = 0; int hour_deep = 0; int hour_light = 0; int hour_awake = 0;
		
		// Sums the monthly totals across the list, including getTotalAwake.
		if(historyList_yearly != null) {
			for(HistoryMonth historyMonth:historyList_yearly) {
				if(historyMonth != null) {
					step += historyMonth.getStep();
					burn += historyMonth.getBurn();
					hour_activity += historyMonth.getTotalActivity();
					hour_deep += historyMonth.getTotalDeepSleep();
					hour_light += historyMonth.getTotalLightSleep();
					hour_awake += historyMonth.getTotalAwake();
				}
			}
		}
		// The summed awake value is then replaced by 8640 minus the deep and light totals. For
		// example, 600 deep and 900 light give 7140.
		hour_awake = 8640 - hour_deep - hour_light;
		// 利用步数，计算距离
		distance_km = DistanceHelper.calculateDistance(getActivity(), step);
		// 开始显示文本
		setTextValue_step(hour_activity, step, distance_km, burn);
		setTextValue_sleep(hour_deep, hour_light, hour_awake);
	}
	
	/**
	 * 显示「清醒-活动」日线图表
	 * @param historyList_24hour 历史小时数据
	 */
	private void showAwakeDayChart(List<HistoryHour> historyList_24hour) {
		// 每次加載都清空圖表
		view_graph_step.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_day_awake(getActivity(), historyList_24hour);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_day_awake(getActivity(), null, 24, historyList_24hour);
		// 創建line圖形
		mChartView_step = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// A new chart view is built on every reload, so the touch listener has to be attached
		// again each time. The sleep chart methods reassign mDataset and mRenderer right
		// afterwards, but the references already passed to ChartFactory here do not change.
		mChartView_step.setOnTouchListener(myOnTouchListener_step);
		// 顯示曲線
		view_graph_step.addView(mChartView_step, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「清醒-活动」周线图表
	 * @param historyList_7day 历史周数据
	 */
	private void showAwakeWeekChart(List<HistoryDay> historyList_7day, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_step.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_week_awake(getActivity(), historyList_7day);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_week_awake(getActivity(), null, 8, date_query, historyList_7day);
		// 創建line圖形
		mChartView_step = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// The week renderer gets 8 x positions and date_query, matching the 8 positions the touch
		// overlay uses.
		mChartView_step.setOnTouchListener(myOnTouchListener_step);
		// 顯示曲線
		view_graph_step.addView(mChartView_step, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「清醒-活动」月线图表
	 * @param historyList_30day 历史月数据
	 */
	private void showAwakeMonthChart(List<HistoryDay> historyList_30day, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_step.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_week_awake(getActivity(), historyList_30day);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_month_awake(getActivity(), null, 31, date_query, historyList_30day);
		// 創建line圖形
		mChartView_step = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// The dataset comes from the week builder fed the 30-day list, while the renderer uses the
		// month builder with 31 positions.
		mChartView_step.setOnTouchListener(myOnTouchListener_step);
		// 顯示曲線
		view_graph_step.addView(mChartView_step, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「清醒-活动」年线图表
	 * @param historyList_12month 历史年数据
	 */
	private void showAwakeYearChart(List<HistoryMonth> historyList_12month, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_step.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_year_awake(getActivity(), historyList_12month);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_year_awake(getActivity(), null, 13, date_query, historyList_12month);
		// 創建line圖形
		mChartView_step = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// 13 positions for the 12 monthly points, matching xArray_step in year mode.
		mChartView_step.setOnTouchListener(myOnTouchListener_step);
		// 顯示曲線
		view_graph_step.addView(mChartView_step, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「入睡」日线图表
	 * @param historyList_24hour 历史小时数据
	 */
	private void showAsleepDayChart(List<HistoryHour> historyList_24hour) {
		// 每次加載都清空圖表
		view_graph_sleep.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_day_asleep(getActivity(), historyList_24hour);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_day_asleep(getActivity(), null, 24);
		// 創建line圖形
		mChartView_sleep = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// The day sleep renderer gets only the 24-position count, not the hour list the step
		// renderer receives.
		mChartView_sleep.setOnTouchListener(myOnTouchListener_sleep);
		// 顯示曲線
		view_graph_sleep.addView(mChartView_sleep, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「入睡」周线图表
	 * @param historyList_7day 历史周数据
	 */
	private void showAsleepWeekChart(List<HistoryDay> historyList_7day, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_sleep.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_week_asleep(getActivity(), historyList_7day);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_week_asleep(getActivity(), null, 8, date_query);
		// 創建line圖形
		mChartView_sleep = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// Eight positions, matching xArray_sleep in week mode.
		mChartView_sleep.setOnTouchListener(myOnTouchListener_sleep);
		// 顯示曲線
		view_graph_sleep.addView(mChartView_sleep, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
 
	}
	
	/**
	 * 显示「入睡」月线图表
	 * @param historyList_30day 历史月数据
	 */
	private void showAsleepMonthChart(List<HistoryDay> historyList_30day, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_sleep.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_week_asleep(getActivity(), historyList_30day);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_month_asleep(getActivity(), null, 31, date_query);
		// 創建line圖形
		mChartView_sleep = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// Like the step month chart, the sleep month dataset also comes from the week builder.
		mChartView_sleep.setOnTouchListener(myOnTouchListener_sleep);
		// 顯示曲線
		view_graph_sleep.addView(mChartView_sleep, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 显示「入睡」年线图表
	 * @param historyList_12month 历史年数据
	 */
	private void showAsleepYearChart(List<HistoryMonth> historyList_12month, Calendar date_query) {
		// 每次加載都清空圖表
		view_graph_sleep.removeAllViews();
		// 設置數據集
		mDataset = ChartHelper.setDataset_chart_progress_year_asleep(getActivity(), historyList_12month);
		// 設置表格樣式
		mRenderer = ChartHelper.setRenderer_chart_progress_year_asleep(getActivity(), null, 13, date_query);
		// 創建line圖形
		mChartView_sleep = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0f);
		// 13 positions, matching xArray_sleep in year mode.
		mChartView_sleep.setOnTouchListener(myOnTouchListener_sleep);
		// 顯示曲線
		view_graph_sleep.addView(mChartView_sleep, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 设置手环数据接收时，通知本页显示变更
	 */
	public void receiveSyncDataUpdate() {
		// 获取设备
		initBand();
		// A sync always jumps back to today, and initBand runs first so the hour queries use the
		// newly synced device. Daily mode reloads here. In any other mode, checking daily fires
		// myOnCheckChangeListener, which labels and loads today's daily view.
		date_query = CalendarHelper.getToday();
	    if(radio_day.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setDayInformation(date_query);
	    } else if(radio_week.isChecked()) {
			radio_day.setChecked(true);
	    } else if(radio_month.isChecked()) {
			radio_day.setChecked(true);
	    } else if(radio_year.isChecked()) {
			radio_day.setChecked(true);
	    }
	}
	
	/**
	 * 设置单位变更时，通知本页显示变更
	 */
	public void receiveMeasureUpdate() {
		// 初始化单元参数
		initMeasure();
		// Unlike a sync, a unit change keeps the current mode and reloads it for today, so the
		// distance text is redrawn in the new unit. initMeasure must run before the reload.
		date_query = CalendarHelper.getToday();
	    if(radio_day.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setDayInformation(date_query);
	    } else if(radio_week.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
			setWeekInformation(date_query);
	    } else if(radio_month.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.MONTH);
			setMonthInformation(date_query);
	    } else if(radio_year.isChecked()) {
			CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.YEAR);
			setYearInformation(date_query);
		}
	}
	
	/**
	 * 初始化单位变更
	 */
	private void initMeasure() {
		if(mPrefs == null) {
			mPrefs = getActivity().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE);
		}
		// Reread on every call, defaulting to 0 (metric) when the key is missing.
		measure = mPrefs.getInt("KEY_MEASURE", 0);
	}
	
	/**
	 * 初始化手环信息
	 */
	private void initBand() {
		Band band = BindHelper.getLastSyncDevice(getActivity());
		if(band != null) {
			deviceID = band.getDeviceID();
		} else {
			// Falls back to device 1 when no band was synced.
			deviceID = 1;
		}
	}
	
	/**
	 * 初始化UI
	 * @param view
	 */
	private void initUI(View view) {
		
		// 向左
		TextView button_date_left = (TextView)view.findViewById(R.id.button_date_left);
		// Both arrows share myOnClickListener, which tells them apart by view id.
		button_date_left.setOnClickListener(myOnClickListener);
		
		// 向右
		TextView button_date_right = (TextView)view.findViewById(R.id.button_date_right);
		button_date_right.setOnClickListener(myOnClickListener);
		// 日期文本
		text_date = (TextView)view.findViewById(R.id.text_date);
		
		text_activity = (TextView)view.findViewById(R.id.text_value_activity);
		text_steps = (TextView)view.findViewById(R.id.text_value_steps);
		text_distance = (TextView)view.findViewById(R.id.text_value_km);
		text_km = (TextView)view.findViewById(R.id.text_km);
		text_burn = (TextView)view.findViewById(R.id.text_value_kcal);

		text_sleep = (TextView)view.findViewById(R.id.text_value_sleep);
		text_deep = (TextView)view.findViewById(R.id.text_value_deep);
		text_light = (TextView)view.findViewById(R.id.text_value_light);
		text_awake = (TextView)view.findViewById(R.id.text_value_awake);
		
		// Radio按钮
		radio_day = (RadioButton)view.findViewById(R.id.radio_daily);
		// All four buttons share one listener. It acts only on the button that becomes checked, so
		// a button being unchecked triggers no reload.
		radio_day.setOnCheckedChangeListener(myOnCheckChangeListener);
		
		radio_week = (RadioButton)view.findViewById(R.id.radio_weekly);
		radio_week.setOnCheckedChangeListener(myOnCheckChangeListener);
		
		radio_month = (RadioButton)view.findViewById(R.id.radio_monthly);
		radio_month.setOnCheckedChangeListener(myOnCheckChangeListener);
		
		radio_year = (RadioButton)view.findViewById(R.id.radio_yearly);
		radio_year.setOnCheckedChangeListener(myOnCheckChangeListener);
		
		// 图部分
		view_graph_step = (RelativeLayout)view.findViewById(R.id.layout_graph_step);
		view_graph_sleep = (RelativeLayout)view.findViewById(R.id.layout_graph_sleep);
	
		// The density goes to both overlays and to ChartHelper.setTextSize here, before onStart
		// builds any chart.
		int densityDPI = ChartHelper.getDensityDpi(getActivity());
		
		lineValue_step = (LineValue)view.findViewById(R.id.linevalue_step);
		lineValue_step.setSize(densityDPI);
		
		lineValue_sleep = (LineValue)view.findViewById(R.id.linevalue_sleep);
		lineValue_sleep.setSize(densityDPI);
		
		ChartHelper.setTextSize(densityDPI);
	}
	
	/** 点击事件：前进、后退 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.button_date_left:
					actionClickDateLeft();
					break;
				case R.id.button_date_right:
					// Forward moves are allowed only while date_query is before date_today; the
					// left button has no lower limit.
					if(date_query.before(date_today)) {
						actionClickDateRight();
					}
					break;
			}
		}
	};
	
	/** 点击事件：Radio按钮 */
	private CompoundButton.OnCheckedChangeListener myOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each mode redraws for the current date_query rather than today, so switching mode
			// keeps the date the user browsed to.
			switch(buttonView.getId()) {
				case R.id.radio_daily:
					if(isChecked) {
						CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
						setDayInformation(date_query);
					}
					break;
				case R.id.radio_weekly:
					if(isChecked) {
						CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.DAY);
						setWeekInformation(date_query);
					}
					break;
				case R.id.radio_monthly:
					if(isChecked) {
						CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.MONTH);
						setMonthInformation(date_query);
					}
					break;
				case R.id.radio_yearly:
					if(isChecked) {
						CalendarHelper.setDateInformation(getActivity(), date_query, text_date, Global.CalendarType.YEAR);
						setYearInformation(date_query);
					}
					break;
			}
		}
	};
	
	/** 监听图触摸事件 - 记步 */
	private View.OnTouchListener myOnTouchListener_step = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN does nothing, so the value overlay appears only once the finger moves.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE: {
					// The touch x is snapped to a position in xArray_step by getLineXValue and
					// turned into a slot index by getXValueIndex. Day mode uses the index
					// directly; the other modes treat 0 as a leading slot and read index minus
					// one.
					int xEvent = (int) event.getX();
					if(radio_day.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_step);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_step);
						String value = String.valueOf(ShowValueHelper.getStepValue_hour(historyList_24hour, index));
						String time = ShowValueHelper.getTime_hour(historyList_24hour, index);
						lineValue_step.setDrawData(x, value, time);
					} else if(radio_week.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_step);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_step);
						
						// Index 0 is skipped, so a touch at the leftmost position leaves the
						// previous overlay text in place.
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getStepValue_day(historyList_7day, index - 1));
							String time = ShowValueHelper.getTime_day(historyList_7day, index - 1);
							lineValue_step.setDrawData(x, value, time);
						}
					} else if(radio_month.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_step);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_step);
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getStepValue_day(historyList_30day, index - 1));
							String time = ShowValueHelper.getTime_day(historyList_30day, index - 1);
							lineValue_step.setDrawData(x, value, time);
						}
						
					} else if(radio_year.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_step);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_step);
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getStepValue_month(historyList_12month, index - 1));
							String time = ShowValueHelper.getTime_month(historyList_12month, index - 1);
							lineValue_step.setDrawData(x, value, time);
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger clears the overlay with x 0 and empty strings.
				lineValue_step.setDrawData(0, "", "");
				break;
			}
			// Returning false leaves the event unconsumed, so the chart view's own touch handling
			// still runs.
			return false;
		}
	};
	
	/** 监听图触摸事件 - 睡眠 */
	private View.OnTouchListener myOnTouchListener_sleep = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE: {
					// Same flow as the step listener but over xArray_sleep. Day mode takes a ready
					// string from getSleepValue_hour, which also receives the activity, while the
					// other modes wrap a value with String.valueOf.
					int xEvent = (int) event.getX();
					if(radio_day.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_sleep);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_sleep);
						String value = ShowValueHelper.getSleepValue_hour(getActivity(), historyList_24hour, index);
						String time = ShowValueHelper.getTime_hour(historyList_24hour, index);
						lineValue_sleep.setDrawData(x, value, time);
					} else if(radio_week.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_sleep);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_sleep);
						
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getSleepValue_day(historyList_7day, index - 1));
							String time = ShowValueHelper.getTime_day(historyList_7day, index - 1);
							lineValue_sleep.setDrawData(x, value, time);
						}
					} else if(radio_month.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_sleep);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_sleep);
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getSleepValue_day(historyList_30day, index - 1));
							String time = ShowValueHelper.getTime_day(historyList_30day, index - 1);
							lineValue_sleep.setDrawData(x, value, time);
						}
						
					} else if(radio_year.isChecked()) {
						float x = ShowValueHelper.getLineXValue(xEvent, xArray_sleep);
						int index = ShowValueHelper.getXValueIndex(xEvent, xArray_sleep);
						if(index > 0) {
							String value = String.valueOf(ShowValueHelper.getSleepValue_month(historyList_12month, index - 1));
							String time = ShowValueHelper.getTime_month(historyList_12month, index - 1);
							lineValue_sleep.setDrawData(x, value, time);
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger clears the sleep overlay, as in the step listener.
				lineValue_sleep.setDrawData(0, "", "");
				break;
			}
			// Not consuming the event lets the sleep chart handle it as well.
			return false;
		}
	};
}
