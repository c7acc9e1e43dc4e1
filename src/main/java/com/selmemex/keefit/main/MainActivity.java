/*
 * Hosts the three tab screens (history, activity and settings), swapping fragments by tag as the
 * radio buttons change, and pulls data from a band in one of two ways. The Bluetooth LE path
 * drives a bound service through broadcast callbacks and one-shot timers, with TYPE_BLE recording
 * which reply is expected next. The audio-jack path plays a modulated request and records the
 * answer, with TYPE_JACK doing the same job. Both paths save what they parse through SyncHelper
 * under profileID and deviceID, then call syncDataUpdate so created fragments redraw. Timer
 * threads post to myHandler for steps that touch dialogs, toasts or fragments.
 */
package com.selmemex.keefit.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.keefit.audio.AudioTrackManager;
import com.selmemex.keefit.audio.RecordTask;
import com.selmemex.keefit.been.Band;
import com.selmemex.keefit.been.DataRead;
import com.selmemex.keefit.been.HistoryHour;
import com.selmemex.keefit.been.ScreenData;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.BluetoothHelper;
import com.selmemex.keefit.helper.CalculateHelper;
import com.selmemex.keefit.helper.CalendarHelper;
import com.selmemex.keefit.helper.DialogHelper;
import com.selmemex.keefit.helper.FragmentHelper;
import com.selmemex.keefit.helper.KeyBoardHelper;
import com.selmemex.keefit.helper.ParserHelper;
import com.selmemex.keefit.helper.SyncHelper;
import com.selmemex.keefit.helper.TimerHelper;
import com.selmemex.keefit.main.settings.SettingsAboutUsFragment;
import com.selmemex.keefit.main.settings.SettingsAlarmFragment;
import com.selmemex.keefit.main.settings.SettingsGoalFragment;
import com.selmemex.keefit.main.settings.SettingsProfileFragment;
import com.selmemex.keefit.main.settings.SettingsReminderFragment;
import com.selmemex.keefit.main.settings.SettingsUsefulTipsFragment;
import com.selmemex.keefit.service.KeefitBLEService;
import com.selmemex.orange.keefit_remix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 程序主角面主菜单
 * @Panel Unit, activity, history, setting 
 */
public class MainActivity extends Activity implements SettingsFragment.OnMeasurChangeListener,
			SettingsGoalFragment.OnGoalUpdateListener, SettingsProfileFragment.OnProfileUpdateListener {
	
	private String TAG = "MainActivity";
	
	private RadioButton radio_history, radio_activity, radio_settings;
	
	/**
	 * Filled by the field initializer, which runs before onCreate; most methods re-fetch the
	 * manager when it is null before looking fragments up by tag.
	 */
	private FragmentManager fMgr = getFragmentManager();
	
	private AlertDialog dialog_notice_connect;//蓝牙同步提示
	
	/************蓝牙相关***************/
	private KeefitBLEService mService = null;
	/**
	 * The progress dialogs are built once and afterwards only hidden by disconnectDevice, so the
	 * show methods can show the same instance again; onLanguageUpdate and onDestroy are where they
	 * get cancelled.
	 */
	private ProgressDialog dialog_connecting;//蓝牙连接中
	private ProgressDialog dialog_sync;
	/**
	 * Rebuilt on each showScanTimeoutDialog call; its OK button dismisses whichever instance the
	 * field holds at that moment.
	 */
	private AlertDialog dialog_scan_timeout;
	private BluetoothAdapter mBtAdapter = null;//蓝牙适配器
	
	/*************35mm************/
	private AudioTrackManager mAudioTrack;
	private AudioManager audioManager;
	/**
	 * Music-stream volume to restore after an audio sync; read in initAudio and read again when a
	 * plug event starts a sync, because sync35mm raises the stream to maxVolume for each request.
	 */
	private int currentVolume;
	private int maxVolume;
	/**
	 * Counts ACTION_TIME_OUT broadcasts in a row; an accepted reply or an unplug sets it back to
	 * 0, and the third timeout in a row ends the audio sync.
	 */
	private int timeoutCount = 0;//音频接收时计数器
	/**
	 * Selects how a decoded audio reply is parsed: 2 for history, 1 for screen data. It is 3 before
	 * the first request and after a sync ends or the jack is unplugged, so decoder or timeout
	 * broadcasts that arrive then are ignored.
	 */
	private int TYPE_JACK = 3;//3.5mm请求类型
	
	/****************同步系统设置****************/
	private Timer timer_connect, timer_check_data, timer_get_screen;
	/**
	 * Each timer is one-shot: the mechanism methods replace the previous instance before
	 * scheduling, and cancelAllTimer stops them all. Their tasks run on the timer's own thread, so
	 * anything touching the UI goes through myHandler.
	 */
	private Timer timer_check_data_timeout;
	private Timer timer_finish_sync;
	private Timer timer_after_sync_unit;//同步单位之后请求全部数据
	private Timer timer_set_unit;
	private Timer timer_scan_timeout;
	
	/**
	 * Fixed at 1 here and passed with deviceID to the save, delete and query calls of both sync
	 * paths.
	 */
	private int profileID = 1;
	/**
	 * Set by initBand when a BLE link comes up or the jack is plugged in; it keeps the int default
	 * 0 until the first of those.
	 */
	private int deviceID;
	
	/**
	 * Stage of the Bluetooth sync, read by the write and data callbacks to decide what a reply
	 * means: 10 ended or never started, 6 connecting, 5 services found, 4 descriptor written, 2
	 * waiting for the all-data reply, 3 waiting for screen data, 1 requesting single hours.
	 * Setting 10 before a disconnect makes receiveDisconnected treat the drop as an ending instead
	 * of rescanning.
	 */
	private int TYPE_BLE = 10;//表示蓝牙标识
	
	/**
	 * Hour labels with no stored row, sorted ascending by mechanismCheckData;
	 * requestHourLabelIndex points at the label whose request was sent most recently.
	 */
	private List<Integer> hourLabelList = new ArrayList<Integer>();//请求1小时数据标记的列表
	private int requestHourLabelIndex = 0;//请求小时标记的索引, 默认为0
	/**
	 * Time of the latest saved BLE reply; overwritten on each save and passed to SyncHelper with
	 * the parsed hour.
	 */
	private Calendar cal_current_hour;//保存小时数据时的当前时间
	/**
	 * Counts single-hour replies saved in the current pass; it is reset per pass and otherwise
	 * only logged.
	 */
	private int receiveHourAmount = 0;
	
	private Map<String, Band> deviceMap = new HashMap<String, Band>();//每次搜索前清空
	
	/**
	 * Lowercase language code of the current locale, such as "de"; it picks the radio button
	 * drawables and is refreshed by onLanguageUpdate.
	 */
	private String language = null;//语言
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The language is read before initUI because initUI draws the radio backgrounds from it.
		language = initLanguage();
		initUI();
		// Starts and binds the BLE service; mService stays null until onServiceConnected, so BLE
		// actions before then fall through their null checks.
		initServiceConnection();
		initBroadcastReceiver();
		initAudio();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The jack receiver lives from onStart to onStop, so plug, decode and timeout broadcasts
		// are handled only while the activity is started. ACTION_HEADSET_PLUG is a sticky
		// broadcast, so registering with a headset already plugged in delivers a state 1 intent at
		// once and starts an audio sync.
		init35mmBroadcastReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(my35mmBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The BLE receiver is unregistered before disconnecting, so the disconnect that follows no
		// longer reaches receiveDisconnected and cannot queue a rescan; timers are cancelled next
		// so no scheduled stage runs after teardown.
		unregisterReceiver(myBLEBroadcastReceiver);
		
		cancelAllTimer();
		
		disconnectDevice(mService);
		unbindService(myServiceConnection);
		
		DialogHelper.cancelDialog(dialog_connecting);
		DialogHelper.cancelDialog(dialog_sync);
	}

	@Override
	public void onSelectMetric() {
		// Both unit callbacks only tell the history and activity fragments to redraw; a fragment
		// whose tab has never been opened is not found and is skipped.
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		HistoryFragment fragment_history = (HistoryFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		if(fragment_history != null){
			fragment_history.receiveMeasureUpdate();
		}
		
		ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if(fragment_activity != null){
			fragment_activity.receiveMeasureUpdate();
		}
	}

	@Override
	public void onSelectImperial() {
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		HistoryFragment fragment_history = (HistoryFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		if(fragment_history != null){
			fragment_history.receiveMeasureUpdate();
		}
		
		ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if(fragment_activity != null){
			fragment_activity.receiveMeasureUpdate();
		}
	}

	@Override
	public void onGoalUpdate() {
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		// Only the activity fragment reacts to a goal change.
		ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if(fragment_activity != null){
			fragment_activity.receiveGoalUpdate();
		}
	}
	
	@Override
	public void onLanguageUpdate() {
		// Each show method builds its dialog only when the field is null. Clearing the fields
		// makes the next show rebuild them with strings in the new language. The progress
		// dialogs are only hidden after a sync, so they are dismissed before they are dropped.
		DialogHelper.cancelDialog(dialog_connecting);
		DialogHelper.cancelDialog(dialog_sync);
		dialog_connecting = null;
		dialog_notice_connect = null;
		dialog_scan_timeout = null;
		dialog_sync = null;
		
		language = initLanguage();
		setLanguageChangeState(language);
		
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		// The history, activity, settings and profile fragments are removed so each is created
		// again, with strings in the new language, the next time its tab shows it; a fresh profile
		// fragment is then added under its tag, where showFragmentSettings finds it.
		HistoryFragment fragment_history = (HistoryFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		FragmentHelper.removeFragment(fMgr, fragment_history);
		
		
		ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		FragmentHelper.removeFragment(fMgr, fragment_activity);
		
		SettingsFragment fragment_settings = (SettingsFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
		FragmentHelper.removeFragment(fMgr, fragment_settings);
		
		SettingsProfileFragment fragment_settings_profile = (SettingsProfileFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
		FragmentHelper.removeFragment(fMgr, fragment_settings_profile);
		
		
		FragmentHelper.addFragment(fMgr, new SettingsProfileFragment(), "FRAGMENT_SETTINGS_PROFILE");
	}
	
	
	@Override
	public void onBluetoothConnect() {
		Log.i(TAG, "click settings sync");
		boolean isSkip = true;
		if(isSkip){
			// Scanning needs Android 4.3 (API 18), where Bluetooth LE support begins; on older
			// versions the user is pointed to the audio jack instead.
			int sdk = Build.VERSION.SDK_INT;
			Log.i(TAG, "sdk int : " + sdk);
			if(sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				beginScanDevice();
			}else{
				Toast.makeText(this, getString(R.string.please_use_audio_jack_to_sync), Toast.LENGTH_SHORT).show();
			}
		}else{
			showNoticeConnectDialog(this);
		}
	}

	@Override
	public void onBluetoothDisconnect() {
		// Marking the sync ended before disconnecting makes the disconnect broadcast take the
		// finished branch in receiveDisconnected, which updates the settings switch instead of
		// rescanning.
		TYPE_BLE = 10;
		disconnectDevice(mService);
	}
	
	@Override
	public void clickUnbindConfirm() {
		// Redraws the history and activity fragments after the settings screen confirms an unbind.
		syncDataUpdate();
	}
	
	/*****************监听蓝牙可用性的生命周期函数******************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 is handled. On approval it broadcasts ENABLE_COMMIT, which
		// myBLEBroadcastReceiver turns into receiveBluetoothEnable and a new scan; on refusal
		// receiveDisconnected runs, which queues a rescan only when TYPE_BLE is not 10.
		switch(requestCode){
			case 11://请求打开蓝牙
				if(resultCode == Activity.RESULT_OK){//允许打开蓝牙
					Log.i(TAG, "enable bluetooth");
					
					Intent intent = new Intent();
					intent.setAction("com.selmemex.keefit.ACTION_BLUETOOTH_ENABLE_COMMIT");
					sendBroadcast(intent);
					
				}else{
					Log.i(TAG, "disable bluetooth");
					Toast.makeText(this, getString(R.string.enable_bluetooth_to_sync),
							Toast.LENGTH_SHORT).show();
					
					receiveDisconnected();
				}
				break;
		}
	}
	
	
	/****************3.5send data**********************/
	private BroadcastReceiver my35mmBroadcastReceiver = new BroadcastReceiver() {
		
		// Drives the audio-jack sync as a two-step exchange: a plug event sends a history request,
		// a decoded history reply leads to a screen-data request, and a decoded screen reply
		// finishes the sync. TYPE_JACK says which reply is expected, and each timeout resends the
		// current request until the third one in a row.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ACTION_DECODER_OK")){
				Log.i(TAG, "ACTION_DECODER_OK");
				byte[] dat_bit = intent.getByteArrayExtra("result");
				if(TYPE_JACK == 2){//历史数据请求
					// A missing or wrong-length history packet is not saved and does not reset
					// timeoutCount, but the screen request below is still sent.
					if(dat_bit != null && dat_bit.length == ParserHelper.PACKET_LENGTH)
					{
						Log.i(TAG, "掉电标志"+dat_bit[18]);
						if(dat_bit[18] ==0)//小时数据0，软件重启1 在小时数据中，索引18(第19位)为掉电标志，0为正常，1为掉电。
						{
							DataRead dataRead = ParserHelper.parser35mmValue(dat_bit);
							DatabaseProvider.deleteHistoryAfterNow(MainActivity.this);
							SyncHelper.saveHistoryDate(MainActivity.this, dataRead, profileID);
							
						}else if (dat_bit[18] ==1){//掉电 删除今天的全部历史数据
							SyncHelper.deleteAllHistoryToday(MainActivity.this, 
									profileID, deviceID, Calendar.getInstance());
						}
						
						// Any packet of the right length resets the timeout count, including one
						// whose flag is neither 0 nor 1 and so stores nothing.
						timeoutCount = 0;
					}
					// The history step moves on to the screen request whether or not the packet
					// was usable, and that request switches TYPE_JACK to 1.
					audioRequestScreenData();
				}else if(TYPE_JACK == 1){//屏幕数据请求
					// The screen reply completes the sync: it is saved, the dialog closes, the
					// volume is restored, TYPE_JACK returns to 3, and the fragments redraw.
					ScreenData screen = ParserHelper.parserScreenValue(dat_bit);
					SyncHelper.saveScreenData(MainActivity.this, screen, profileID, deviceID);
					
					timeoutCount = 0;
					DialogHelper.cancelDialog(dialog_sync);
					
					Toast.makeText(MainActivity.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
					setBackToOriginalVolume();
					TYPE_JACK = 3;
					
					syncDataUpdate();
				}
			}else if(action.equals("ACTION_TIME_OUT")){//音频接收超时
				Log.i(TAG, "time out");
				// The count rises even when no request is pending (TYPE_JACK 3), though nothing is
				// resent then. Example: the first and second timeouts resend the current request;
				// the third makes the count 3, fails the check and ends the sync.
				timeoutCount++;
				if(timeoutCount < 3){
					if(TYPE_JACK == 2){
						audioRequestHistoryData();
					}else if(TYPE_JACK == 1){
						audioRequestScreenData();
					}
					
				}else{//连续3次超时则停止同步，提示用户点亮设备
					Log.i(TAG, "time out count above 2, stop sycn");
					setBackToOriginalVolume();
					TYPE_JACK = 3;
					DialogHelper.cancelDialog(dialog_sync);
					Toast.makeText(context, getString(R.string.mm35_sync_fail_please_light_up_your_device_and_try_again),
							Toast.LENGTH_SHORT).show();
				}
			}else if(action.equals(Intent.ACTION_HEADSET_PLUG)){
				Log.i(TAG, "headset plug state change");
				if(intent.hasExtra("state")){
					if(intent.getIntExtra("state", 0) == 0){//拔出3.5mm
						Log.i(TAG, "Audio jack disconnected");
						timeoutCount = 0;
						// Only an unplug during a sync restores the volume and closes the dialog;
						// an unplug while idle just clears the counter and state.
						if(TYPE_JACK != 3){//同步中拔出则结束同步
							setBackToOriginalVolume();
							DialogHelper.cancelDialog(dialog_sync);
						}
						TYPE_JACK = 3;
						
					}else if(intent.getIntExtra("state", 0) == 1){//插入3.5mm
						// The volume is captured before sync35mm raises it, so
						// setBackToOriginalVolume returns to the level the user had at plug-in
						// time.
						currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						showSyncDialog();
						
						// deviceID must be set before any reply is saved, so initBand runs before
						// the first request goes out.
						initBand();//初始化同步设备
						Log.i(TAG, "Audio jack connected");
						Log.i(TAG, "send sync request");
						audioRequestHistoryData();
					}
				}
			}
			
		}
	};
	
	/***********************对蓝牙设备的服务进行绑定*********************/
	private ServiceConnection myServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's LocalBinder, so this works only for the
			// in-process service bound in initServiceConnection.
			mService = ((KeefitBLEService.LocalBinder) service).getService();
		}
	};
	
	/*******************接收到蓝牙设备发来的广播***************************/
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Routes each BLE service broadcast to its receive method; the last two actions handle
			// Bluetooth being enabled through onActivityResult and the adapter changing state.
			final String action = intent.getAction();
			if (action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_DEVICE_FOUND")) {//搜索到设备
				receiveDeviceFound(intent);
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_CONNECTED")){//连接成功
				receiveConnected();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_CONNECT_FAIL")){//连接失败
				receiveConnectFail();
			} else if (action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_DISCONNECTED") ) {//与手环连接断开
				receiveDisconnected();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")){//服务搜索完成
				receiveServicesDiscovered();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL")){//服务搜索失败
				receiveServicesDiscoverFail();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS")){//写入descriptor成功
				receiveWriteDescriptorSuccess();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL")){//写入descriptor失败
				receiveWriteDescriptorFail();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS")){//写入characteristic成功
				receiveWriteCharacteristicSuccess();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL")){//写入characteristic失败
				receiveWriteCharacteristicFail();
			}else if(action.equals("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_DATA_AVAILABLE")){//返回数据
				Log.i("test","********************"+ "ACTION_DATA_AVAILABLE");
				receiveAvailableData(intent);
			}else if(action.equals("com.selmemex.keefit.ACTION_BLUETOOTH_ENABLE_COMMIT")){//确认打开蓝牙
				receiveBluetoothEnable();
			}else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){//关闭蓝牙
				receiveBluetoothDisable(intent);
			}
		}
	};
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Timer tasks post here for anything that touches views, dialogs or toasts. Codes
	 * used: 11 connect timeout, 18 hour-request timeout, 21 hour check without a link (ends the
	 * sync as 18 does), 13 sync finished, 12 disconnect, 15 disconnect and rescan, 20 refresh bind
	 * state.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases 11, 18/21 and 13 end a sync with a toast after setting TYPE_BLE to 10; case 12
			// only tears down and leaves TYPE_BLE unchanged; case 15 tears down and scans again.
			switch(msg.what){
			case 11://连接超时
				TYPE_BLE = 10;
				cancelAllTimer();
				disconnectDevice(mService);
				if(fMgr == null){
					fMgr = getFragmentManager();
				}
				// A connect timeout also returns the settings fragment to its disconnected look,
				// which the sync-timeout and finish cases do not do.
				SettingsFragment framgent_settings = (SettingsFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
				if(framgent_settings != null){
					framgent_settings.deviceDisconnectState();
				}
				Toast.makeText(MainActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
				break;
			case 21:
			case 18://同步超时
				Log.w(TAG, "sync time out");
				// TYPE_BLE is set to 10 before disconnecting so the disconnect that results is not
				// read as a mid-sync drop that needs a rescan.
				TYPE_BLE = 10;
				cancelAllTimer();
				disconnectDevice(mService);
				Toast.makeText(MainActivity.this, getString(R.string.sync_timeout), Toast.LENGTH_SHORT).show();
				
				break;
			case 13://同步完成
				TYPE_BLE = 10;
				cancelAllTimer();
				disconnectDevice(mService);
				
				Toast.makeText(MainActivity.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
				
				break;
			case 12://断开连接
				cancelAllTimer();
				disconnectDevice(mService);
				break;
			case 15://重新建立蓝牙连接
				cancelAllTimer();
				disconnectDevice(mService);
				// beginScanDevice scans only when the service reports a state other than
				// connected, so the disconnect just before it comes first.
				beginScanDevice();
				
				break;
			case 20://刷新绑定状态
				if (fMgr == null) {
					fMgr = getFragmentManager();
				}
				SettingsFragment fragment_settings = (SettingsFragment) fMgr
						.findFragmentByTag("FRAGMENT_SETTINGS");
				if (fragment_settings != null) {
					fragment_settings
							.initBindState();
				}
				break;
			}
		};
	};

	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking one button makes setRadioCheckState uncheck the other two, and those
			// uncheck events come back through this listener to swap in their unchecked drawables.
			switch(buttonView.getId()){
				case R.id.radio_history:
					if(isChecked){
						KeyBoardHelper.hideKeyboard(MainActivity.this);
						setRadioCheckState(radio_history);
						showFragmentHistory();
					}else{
						setRadioUnCheckState(radio_history);
					}
					break;
				case R.id.radio_activity:
					if(isChecked){
						KeyBoardHelper.hideKeyboard(MainActivity.this);
						setRadioCheckState(radio_activity);
						showFragmentActivity();
					}else{
						setRadioUnCheckState(radio_activity);
					}
					break;
				case R.id.radio_settings:
					// Unlike the other two tabs, selecting settings does not hide the soft
					// keyboard.
					if(isChecked){
						setRadioCheckState(radio_settings);
						showFragmentSettings();
					}else{
						setRadioUnCheckState(radio_settings);
					}
					break;
			}
		}
	};
	
	
	//开始请求
	private void audioRequestScreenData(){
		// TYPE_JACK is set before sending so the decoded reply and any timeout are matched to the
		// screen request.
		TYPE_JACK = 1;
		byte[] value = ParserHelper.requestScreenData();
		sync35mm(value);
	}
	
	private void audioRequestHistoryData(){
		TYPE_JACK = 2;
		byte[] value = ParserHelper.requestAllData(this, 0);
		sync35mm(value);
	}
	
	private void sync35mm(byte[] value){
		// The request is played at full music volume. setBackToOriginalVolume later restores the
		// volume read when the plug started the sync.
		audioManager.setStreamVolume (AudioManager.STREAM_MUSIC,
				maxVolume, 0);
		mAudioTrack.SendDataInModulation(value);
		// Recording starts 500 ms after the modulated request is handed to the audio track; the
		// Handler binds to the calling thread, which for the receiver callers is the main thread.
		new Handler().postDelayed(new Runnable() {
		
		@Override
		public void run() {
			new RecordTask(MainActivity.this).execute();
			}
		}, 500);
	}
	
	private void setBackToOriginalVolume(){
		audioManager.setStreamVolume (AudioManager.STREAM_MUSIC,
				currentVolume, 0);
	}
	
	private void showFragmentHistory(){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		// The history fragment is created on first selection and only shown afterwards, so it
		// persists across tab switches; hideAllFragment runs first in both branches so the other
		// fragments are hidden.
		Fragment fragment_progress = fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		if(fragment_progress == null){//不存在
			FragmentHelper.hideAllFragment(fMgr);
			
			fragment_progress = new HistoryFragment();
			FragmentHelper.addFragment(fMgr, fragment_progress, "FRAGMENT_PROGRESS");
		}else{//存在
			FragmentHelper.hideAllFragment(fMgr);
			
			FragmentHelper.showFragment(fMgr, fragment_progress);
		}
		
	}
	
	private void showFragmentActivity(){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		Fragment fragment_activity = fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if(fragment_activity == null){//不存在
			FragmentHelper.hideAllFragment(fMgr);
			fragment_activity = new ActivityFragment();
			FragmentHelper.addFragment(fMgr, fragment_activity, "FRAGMENT_ACTIVITY");
		}else{//存在
			FragmentHelper.hideAllFragment(fMgr);
			FragmentHelper.showFragment(fMgr, fragment_activity);
		}
		
	}
	
	private void showFragmentSettings(){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		//当点击setting radio按钮之后，显示隐藏在fragment_settings_profile等fragment一层的fragment
		Fragment fragment_profile = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
		if(fragment_profile != null){
			FragmentHelper.showFragment(fMgr, fragment_profile);
		}
		
		Fragment fragment_goal = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_GOAL");
		if(fragment_goal != null){
			FragmentHelper.showFragment(fMgr, fragment_goal);
		}
		
		Fragment fragment_reminder = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_REMINDER");
		if(fragment_reminder != null){
			FragmentHelper.showFragment(fMgr, fragment_reminder);
		}
		
		Fragment fragment_alarm = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
		if(fragment_alarm != null){
			FragmentHelper.showFragment(fMgr, fragment_alarm);
		}
		
		Fragment fragment_tips = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_TIPS");
		if(fragment_tips != null){
			FragmentHelper.showFragment(fMgr, fragment_tips);
		}
		
		Fragment fragment_about_us = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
		if(fragment_about_us != null){
			FragmentHelper.showFragment(fMgr, fragment_about_us);
		}
		
		if(fragment_profile == null
				&& fragment_goal == null
				&& fragment_reminder == null
				&& fragment_alarm == null
				&& fragment_tips == null
				&& fragment_about_us == null){//如果以上都没有，则显示settings,防止出现黑屏情况
			Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
			if(fragment_settings == null){
				FragmentHelper.hideAllFragment(fMgr);
				
				fragment_settings = new SettingsFragment();
				FragmentHelper.addFragment(fMgr, fragment_settings, "FRAGMENT_SETTINGS");
			}else{
				FragmentHelper.hideAllFragment(fMgr);
				FragmentHelper.showFragment(fMgr, fragment_settings);
			}
			
		}
	}
	
	private void setRadioCheckState(RadioButton radio){
		// The drawable set follows the language: de, es, fr, it, nl and ru have suffixed images,
		// while fi, any other code and a null language use the unsuffixed ones. Example: "ru"
		// selects button_main_history_check_ru, "en" selects button_main_history_check.
		if(radio.getId() == R.id.radio_history){
			if (language != null) {
				if(language.equals("de")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_de);
				}else if(language.equals("es")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_es);
				}else if(language.equals("fi")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check);
				}else if(language.equals("fr")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_fr);
				}else if(language.equals("it")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_it);
				}else if(language.equals("nl")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_nl);
				}else if(language.equals("ru")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_ru);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_check);
				}
			}else{
				radio_history.setBackgroundResource(R.drawable.button_main_history_check);
			}
			
			// Unchecking the other two buttons fires the listener for each, which gives them their
			// unchecked images.
			radio_activity.setChecked(false);
			radio_settings.setChecked(false);
		}else if(radio.getId() == R.id.radio_activity){
			if (language != null) {
				if(language.equals("de")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_de);
				}else if(language.equals("es")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_es);
				}else if(language.equals("fi")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check);
				}else if(language.equals("fr")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_fr);
				}else if(language.equals("it")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_it);
				}else if(language.equals("nl")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_nl);
				}else if(language.equals("ru")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_ru);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check);
				}
			}else{
				radio_activity.setBackgroundResource(R.drawable.button_main_activity_check);
			}
			
			radio_history.setChecked(false);
			radio_settings.setChecked(false);
		}else if(radio.getId() == R.id.radio_settings){
			if (language != null) {
				if(language.equals("de")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_de);
				}else if(language.equals("es")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_es);
				}else if(language.equals("fi")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check);
				}else if(language.equals("fr")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_fr);
				}else if(language.equals("it")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_it);
				}else if(language.equals("nl")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_nl);
				}else if(language.equals("ru")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_ru);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check);
				}
			}else{
				radio_settings.setBackgroundResource(R.drawable.button_main_setting_check);
			}
			
			
			radio_history.setChecked(false);
			radio_activity.setChecked(false);
		}
	}
	
	private void setRadioUnCheckState(RadioButton radio){
		// Same language-to-drawable choice as setRadioCheckState but with the uncheck images, and
		// no other button is changed.
		if(radio.getId() == R.id.radio_history){
			if (language != null) {
				if(language.equals("de")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_de);
				}else if(language.equals("es")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_es);
				}else if(language.equals("fi")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck);
				}else if(language.equals("fr")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_fr);
				}else if(language.equals("it")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_it);
				}else if(language.equals("nl")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_nl);
				}else if(language.equals("ru")){
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_ru);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck);
				}
			}else{
				radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck);
			}
		}else if(radio.getId() == R.id.radio_activity){
			if (language != null) {
				if(language.equals("de")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_de);
				}else if(language.equals("es")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_es);
				}else if(language.equals("fi")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck);
				}else if(language.equals("fr")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_fr);
				}else if(language.equals("it")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_it);
				}else if(language.equals("nl")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_nl);
				}else if(language.equals("ru")){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_ru);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck);
				}
			}else{
				radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck);
			}
		}else if(radio.getId() == R.id.radio_settings){
			if (language != null) {
				if(language.equals("de")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_de);
				}else if(language.equals("es")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_es);
				}else if(language.equals("fi")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck);
				}else if(language.equals("fr")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_fr);
				}else if(language.equals("it")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_it);
				}else if(language.equals("nl")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_nl);
				}else if(language.equals("ru")){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_ru);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck);
				}
			}else{
				radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck);
			}
		}
	}
	
	private void setLanguageChangeState(String language){
		// Redraws all three buttons from their current checked state; unlike the two methods
		// above, a null language leaves every background untouched instead of using the default
		// images.
		if (language != null) {
			if(language.equals("fr")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_fr);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_fr);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_fr);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_fr);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_fr);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_fr);
				}
			}else if(language.equals("de")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_de);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_de);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_de);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_de);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_de);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_de);
				}
			}else if(language.equals("es")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_es);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_es);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_es);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_es);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_es);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_es);
				}
			}else if(language.equals("fi")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck);
				}
			}else if(language.equals("it")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_it);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_it);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_it);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_it);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_it);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_it);
				}
			}else if(language.equals("nl")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_nl);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_nl);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_nl);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_nl);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_nl);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_nl);
				}
			}else if(language.equals("ru")){
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check_ru);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck_ru);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check_ru);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck_ru);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check_ru);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck_ru);
				}
			}else{
				if(radio_history.isChecked()){
					radio_history.setBackgroundResource(R.drawable.button_main_history_check);
				}else{
					radio_history.setBackgroundResource(R.drawable.button_main_history_uncheck);
				}
				
				if(radio_activity.isChecked()){
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_check);
				}else{
					radio_activity.setBackgroundResource(R.drawable.button_main_activity_uncheck);
				}
				
				if(radio_settings.isChecked()){
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_check);
				}else{
					radio_settings.setBackgroundResource(R.drawable.button_main_setting_uncheck);
				}
			}
		}
	}
	
	/**************************Onclick********************************/
	public void onClickMyProfile(View view){
		// Like the other settings entries below, this hides everything and adds a fresh fragment
		// on each click instead of reusing one found by its tag; showFragmentSettings later finds
		// it by that tag.
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_profile = new SettingsProfileFragment();
		FragmentHelper.addFragment(fMgr, fragment_profile, "FRAGMENT_SETTINGS_PROFILE");
	}
	
	public void onClickWorkoutGoal(View view){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_goal = new SettingsGoalFragment();
		FragmentHelper.addFragment(fMgr, fragment_goal, "FRAGMENT_SETTINGS_GOAL");
	}
	
	public void onClickReminderSetting(View view){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_reminder = new SettingsReminderFragment();
		FragmentHelper.addFragment(fMgr, fragment_reminder, "FRAGMENT_SETTINGS_REMINDER");
	}
	
	public void onClickSmartAlarm(View view){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_alarm = new SettingsAlarmFragment();
		FragmentHelper.addFragment(fMgr, fragment_alarm, "FRAGMENT_SETTINGS_ALARM");
	}
	
	public void onClickAboutUs(View view){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_about_us = new SettingsAboutUsFragment();
		FragmentHelper.addFragment(fMgr, fragment_about_us, "FRAGMENT_SETTINGS_ABOUT_US");
	}
	
	public void onClickUsefulTips(View view){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		
		FragmentHelper.hideAllFragment(fMgr);
		
		Fragment fragment_tips = new SettingsUsefulTipsFragment();
		FragmentHelper.addFragment(fMgr, fragment_tips, "FRAGMENT_SETTINGS_TIPS");
	}
	
	public void onClickActivitySync(View view){
		Log.i(TAG, "click activity sync");
		boolean isSkip = true;
		if(isSkip){
			// Same rule as onBluetoothConnect: a BLE scan on API 18 and above, a toast about the
			// audio jack below that.
			int sdk = Build.VERSION.SDK_INT;
			Log.i(TAG, "sdk int : " + sdk);
			if(sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				beginScanDevice();
			}else{
				Toast.makeText(this, getString(R.string.please_use_audio_jack_to_sync), Toast.LENGTH_SHORT).show();
			}
		}else{
			showNoticeConnectDialog(this);
		}
	}
	
	public void onClickHistorySync(View view){
		Log.i(TAG, "click history sync");
		boolean isSkip = true;
		if(isSkip){
			int sdk = Build.VERSION.SDK_INT;
			Log.i(TAG, "sdk int : " + sdk);
			if(sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				beginScanDevice();
			}else{
				Toast.makeText(this, getString(R.string.please_use_audio_jack_to_sync), Toast.LENGTH_SHORT).show();
			}
		}else{
			showNoticeConnectDialog(this);
		}
	}
	
	/**********************************蓝牙连接**********************/
	/**
	 * 初始化蓝牙
	 * */
	private void beginScanDevice() {
		// A null adapter is reported as no Bluetooth on the device; with the adapter present but
		// off, this method does nothing.
		mBtAdapter = BluetoothHelper.initBluetooth_manual(this);
		if(mBtAdapter != null){
			if(mBtAdapter.isEnabled()){
				Log.i(TAG, "request scan connnectionState:"
						+ (mService != null ? mService.getConnectionState() : "null"));
				// Scanning starts only when the service is bound and not connected; connected is
				// the state the hour requests require. The device map is cleared and
				// any previous link is dropped first. When Bluetooth is off, nothing happens here.
				if (mService != null
						&& mService.getConnectionState() != KeefitBLEService.STATE_CONNECTED) {
					deviceMap.clear();//每次都要清空map
					
					mService.disconnect();
					Log.i(TAG, "no connected device, begin to scan");

					mService.scan(true);// 开始搜索
					showConnectingDialog();// 连接中提示框
					// The 10 s connect timer starts with the scan; matchDevice cancels it when a
					// matching device turns up, otherwise it posts message 11.
					mechanismConnect(mService, deviceMap);
				}
			}
			
		}else{
			Toast.makeText(MainActivity.this, getString(R.string.No_bluetooth_in_device),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 匹配中的device,与服务建立连接
	 * */
	private void matchDevice(Map<String, Band> deviceMap, BluetoothDevice device, int rssi) {
		// Accepts the first device whose name starts with Global.DEVICE_NAME; the signal strength
		// is only logged, so a nearer band is not preferred.
		String name = device.getName();
		String address = device.getAddress();
		
		if (device != null && name != null && address != null) {
			if (name.startsWith(Global.DEVICE_NAME)) {// 扫描到新的智力环
				Log.i("find device", address+", "+rssi);

				if (mService != null) {
					// Scanning stops before connecting, and cancelAllTimer clears the connect
					// timeout, so from here the outcome comes through the service's connect and
					// disconnect broadcasts.
					mService.scan(false);
					TYPE_BLE = 6;
					mService.connect(address, false);// 连接
					
					cancelAllTimer();
				}
			}
		}

	}
	
	/**
	 * 与蓝牙断开连接
	 * */
	private void disconnectDevice(KeefitBLEService mService){
		// Dialogs are hidden rather than dismissed so the show methods can show the same instances
		// again; this part runs even when mService is null.
		if(mService != null){
			mService.scan(false);
			mService.disconnect();
		}
		DialogHelper.hideDialog(dialog_connecting);
		DialogHelper.hideDialog(dialog_sync);
	}
	
	/**
	 * 取消所有蓝牙连接时设计的计时器
	 * */
	private void cancelAllTimer(){
		// Cancelling each timer stops pending stages from running later; java.util.Timer.cancel
		// does not interrupt a task that is already running.
		TimerHelper.cancelTimer(timer_scan_timeout);
		TimerHelper.cancelTimer(timer_connect);
		TimerHelper.cancelTimer(timer_get_screen);
		TimerHelper.cancelTimer(timer_check_data);
		TimerHelper.cancelTimer(timer_check_data_timeout);
		TimerHelper.cancelTimer(timer_finish_sync);
		TimerHelper.cancelTimer(timer_set_unit);
		TimerHelper.cancelTimer(timer_after_sync_unit);
	}
	
	/**
	 * 机制：
	 * 连接10s超时
	 * */
	private void mechanismConnect(final KeefitBLEService mService, final Map<String, Band> deviceMap){
		if(timer_connect != null){
			timer_connect.cancel();
		}
		timer_connect = new Timer();
		timer_connect.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Message 11 is posted instead of acting here because this task runs on the timer
				// thread and the timeout path shows a toast and touches fragments.
				myHandler.sendEmptyMessage(11);
			}
		}, 1000*10);
	}
	
	/**
	 * 机制：
	 * 1.5s后查询屏幕数据
	 * */
	private void mechanismGetScreenData(){
		TimerHelper.cancelTimer(timer_get_screen);
		timer_get_screen = new Timer();
		timer_get_screen.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer thread 1.5 s after the all-data reply was saved; TYPE_BLE
				// switches to 3 before the request so the reply lands in the screen branch of
				// receiveAvailableData.
				TYPE_BLE = 3;
				if(mService != null){
					mService.requestScreenData();
				}
			}
		}, 1500);
	}
	
	/**
	 * 机制：判断数据库中72个小时的数据是否已经获取到,并将没有的小时数据执行同步操作
	 * */
	private void mechanismCheckData(){
		if(timer_check_data != null){
			timer_check_data.cancel();
		}
		timer_check_data = new Timer();
		timer_check_data.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs 1.5 s after screen data is saved. TYPE_BLE 1 routes write acknowledgements
				// and replies to the hour branch, and the list, index and count are reset for this
				// pass.
				TYPE_BLE = 1;
				hourLabelList.clear();
				requestHourLabelIndex = 0;
				receiveHourAmount = 0;
				
				// Each hour label maps to a calendar hour; only labels with no stored HistoryHour
				// for this profile and device are queued. These database queries run on the timer
				// thread.
				Map<Integer, Calendar> hourMap = CalendarHelper.get72HourMap();
				Set<Integer> keySet = hourMap.keySet();
				for(Integer hourLabel : keySet){
					Calendar cal = hourMap.get(hourLabel);
					HistoryHour temp = DatabaseProvider.queryHistoryHour(MainActivity.this,
							profileID, deviceID, cal);
					if(temp == null){
						System.out.println("数据库没有数据， " + hourLabel + ", " + Global.sdf_1.format(cal.getTime()));
						hourLabelList.add(hourLabel);
					}else{
						System.out.println("****** 存在数据 " + hourLabel + ", "
								+ Global.sdf_1.format(cal.getTime())+", "+temp.getStep());
					}
				}
				// Sorted ascending so hours are requested in label order. Example: missing labels
				// 9, 2 and 5 become [2, 5, 9]; label 2 is requested below, and each write
				// acknowledgement moves on to 5 and then 9.
				hourLabelList = CalculateHelper.getASCsort(hourLabelList);
				
				Log.i(TAG, "request hour label list size: " + hourLabelList.size());
				// With nothing to fetch, the sync ends through the 2 s finish timer and message
				// 13.
				if(hourLabelList.size() == 0){//无需要请求的数据
					mechanismFinishSync();
				}else{
					requestHourLabelIndex = 0;
					receiveHourAmount = 0;
					if (mService != null && mService.getConnectionState() == KeefitBLEService.STATE_CONNECTED
							&& requestHourLabelIndex < hourLabelList.size()) {
						mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
						// The 10 s timeout is started for this first request only; the first
						// non-empty hour reply cancels it.
						mechanismCheckDataTimeout();
					}else{
						Log.i(TAG, "is mService null:" + (mService == null));
						if(mService != null){
							Log.i(TAG, "connect state:" + mService.getConnectionState());
						}
						Log.i(TAG, "hourLabelList size:" + hourLabelList.size()
								+", requestHourLabelIndex:"+requestHourLabelIndex);
						// Reached when the service is unbound or not connected; message 21 ends
						// the sync the same way as a timeout.
						myHandler.sendEmptyMessage(21);
					}
				}
			}
		}, 1500);
	}
	
	/**
	 * 机制：
	 * 查询这个小时的数据10s超时
	 * */
	private void mechanismCheckDataTimeout(){
		if(timer_check_data_timeout != null){
			timer_check_data_timeout.cancel();
		}
		timer_check_data_timeout = new Timer();
		timer_check_data_timeout.schedule(new TimerTask() {
			
			@Override
			public void run() {
				myHandler.sendEmptyMessage(18);
			}
		}, 1000*10);
	}
	
	/**
	 * 机制：1.5s后请求全部蓝牙数据
	 */
	private void mechanismRequestAllBLEData(final KeefitBLEService mService){
		// The all-data request goes out 1.5 s after the unit write was issued, and TYPE_BLE
		// becomes 2 inside the task so the reply is parsed as all-data.
		if (timer_after_sync_unit != null) {
			timer_after_sync_unit.cancel();
			timer_after_sync_unit.purge();
			timer_after_sync_unit = null;
		}
		timer_after_sync_unit = new Timer();
		timer_after_sync_unit.schedule(new TimerTask() {
			
			@Override
			public void run() {
				TYPE_BLE = 2;
				if(mService != null){
					mService.requestAllBLEData(MainActivity.this);
				}
				
			}
		}, 1500);
	}
	
	/**
	 * 机制：同步完成数据
	 * 2s内无新的数据之后认为当前同步操作完成
	 * */
	private void mechanismFinishSync(){
		// Restarted by every hour reply, so message 13 fires 2 s after the last one. Example:
		// replies at 0, 0.5 and 1.0 s leave a single pending run at 3.0 s.
		if(timer_finish_sync != null){
			timer_finish_sync.cancel();
		}
		timer_finish_sync = new Timer();
		timer_finish_sync.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.i(TAG, "********************* sync progress finish ************************");
				myHandler.sendEmptyMessage(13);
			}
		}, 2000);
	}
	
	
	/***************** 蓝牙请求回来的广播 ***********************/
	/**receive 搜索到智力环广播*/
	private void receiveDeviceFound(Intent intent){
		// A missing intent or extras drops the broadcast; an absent RSSI extra reads as 0.
		if(intent == null) return;
		
		Bundle data = intent.getExtras();
		if(data == null) return;
		
		BluetoothDevice device = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
		int rssi = data.getInt(BluetoothDevice.EXTRA_RSSI); 
		matchDevice(deviceMap, device, rssi);
	}
	
	/**receive 连接广播*/
	private void receiveConnected(){
		// On connect the connecting dialog gives way to the sync dialog, deviceID is loaded for
		// the saves to come, and message 20 refreshes the bind state in settings.
		DialogHelper.hideDialog(dialog_connecting);
		initBand();
		showSyncDialog();
		myHandler.sendEmptyMessage(20);
	}
	
	/**receive 连接失败广播*/
	private void receiveConnectFail(){
		TYPE_BLE = 10;
		cancelAllTimer();
		disconnectDevice(mService);
		Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
	}
	
	/**receive 断开连接广播*/
	private void receiveDisconnected(){
		//删除当前时刻之后的历史数据
		DatabaseProvider.deleteHistoryAfterNow(this);
		// Runs for each disconnect broadcast, including those caused by this class: future-dated
		// history is removed and the fragments redraw before the teardown message is queued.
		syncDataUpdate();
			
		myHandler.sendEmptyMessage(12);
		
		// Message 12 is only queued, so this check reads TYPE_BLE as it is now. A value of 10
		// means the sync had ended or never ran; any other stage means the link fell mid-sync, and
		// message 15 tears down again and rescans.
		if(TYPE_BLE == 10){//同步完成
			Log.i(TAG, "sync finish disconnected");
			if(fMgr == null){
				fMgr = getFragmentManager();
			}
			
			SettingsFragment  framgent_settings = (SettingsFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
			if(framgent_settings != null){
				framgent_settings.deviceDisconnectState();
			}
		}else{//如果是同步过程中断开的连接
			Log.i(TAG, "*****sync fail disconnect, try to reconnect*****");
			myHandler.sendEmptyMessage(15);
		}
	}
	
	/**receive 服务搜索完成广播*/
	private void receiveServicesDiscovered(){
		// Stage 5: notifications are enabled next, and the descriptor-write result moves the sync
		// on or restarts it.
		TYPE_BLE = 5;//连接上，准备通知
		mService.setNotifyTrue();
	}
	
	/**receive 服务搜索失败广播*/
	private void receiveServicesDiscoverFail(){
		// TYPE_BLE is 10 here, yet message 15 still rescans; 12 and 15 both run, the second
		// repeating the teardown before beginScanDevice.
		TYPE_BLE = 10;
		myHandler.sendEmptyMessage(12);
		myHandler.sendEmptyMessage(15);
	}
	
	/**receive 写入descriptor成功广播*/
	private void receiveWriteDescriptorSuccess(){
		Log.i(TAG, "receive write descriptor success");
		// Stage 4: the unit settings are written at once and the all-data request follows after
		// the 1.5 s delay in mechanismRequestAllBLEData.
		TYPE_BLE = 4;//准备获取全部小时数据
		
		//同步单位
		mService.setUnitData(this);
		
		
		mechanismRequestAllBLEData(mService);
	}
	
	/**receive 写入descriptor失败广播*/
	private void receiveWriteDescriptorFail(){
		TYPE_BLE = 10;
		myHandler.sendEmptyMessage(12);
		myHandler.sendEmptyMessage(15);
	}
	
	/**receive 写入characteristic成功*/
	private void receiveWriteCharacteristicSuccess(){
		// In the hour stage each acknowledged write sends the next label's request without waiting
		// for its reply; after the last label the index equals the list size and nothing more is
		// sent.
		if(TYPE_BLE == 1){
			requestHourLabelIndex ++;
			Log.i(TAG, "requestHourLabelIndex ++ ");
			if(requestHourLabelIndex <hourLabelList.size()){
				mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
			}
		}
	}
	
	/**receive 写入characteristic失败*/
	private void receiveWriteCharacteristicFail(){
		// A failed write resends the request of the current stage: the all-data request in stage
		// 2, or the current hour label in stage 1, where the index has not advanced.
		Log.i(TAG, "write characteristic fail");
		if(TYPE_BLE == 2){
			mService.requestAllBLEData(this);
		}else if(TYPE_BLE == 1){
			if(requestHourLabelIndex <hourLabelList.size()){
				mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
			}
		}
	}
	
	/**receive 读取数据完成*/
	private void receiveAvailableData(Intent intent){
		if(intent == null) return;
		byte[] value = intent.getByteArrayExtra("com.selmemex.keefit.le.UPADTEDATA");
		// Replies are read by stage; a reply in any stage other than 2, 3 or 1 is ignored.
		if(TYPE_BLE == 2){
			if(value[1]!=1 || value[2]!=1 || value[3]!=1 || value[4]!=1 || value[5]!=1
					|| value[6]!=1 || value[7]!=1 || value[8]!=1 || value[9]!=1 || value[10]!=1
					|| value[11]!=1 || value[12]!=1 || value[13]!=1 || value[14]!=1 || value[15]!=1
					|| value[16]!=1){//全为1表示空数据，忽略
				Log.i(TAG, "全部蓝牙数据返回");
				// Only a marker of exactly 1 stops the sync; every other value takes the save
				// path.
				int mark = value[19];					
				if(mark == 1){//掉电标记为1时终止操作，提示用户重置
					Log.i(TAG, "存在掉电标记");
					cancelAllTimer();
					TYPE_BLE = 10;
					disconnectDevice(mService);
				
					showResetDialog(MainActivity.this);
					
				}else{
					Log.i(TAG, "不存在掉电标记");
					HistoryHour historyHour = ParserHelper.parserBLEValue(value);
					
					//将小时历史数据记录到数据库
					cal_current_hour = Calendar.getInstance();
					// The time of receipt is passed with the parsed hour to SyncHelper.
					SyncHelper.saveHistoryHour(this, historyHour, profileID, deviceID, cal_current_hour);
					
					mechanismGetScreenData();
				}
			}
		}else if(TYPE_BLE == 3){
			Log.i(TAG, "screen数据返回");
			ScreenData screenSave = ParserHelper.parserScreenValue(value);
			SyncHelper.saveScreenData(this, screenSave, profileID, deviceID);
			
			// Each screen reply is saved and leads to the hour check 1.5 s later.
			mechanismCheckData();
			
		}else if(TYPE_BLE == 1){
			if(value[1]!=1 || value[2]!=1 || value[3]!=1 || value[4]!=1 || value[5]!=1
					|| value[6]!=1 || value[7]!=1 || value[8]!=1 || value[9]!=1 || value[10]!=1
					|| value[11]!=1 || value[12]!=1 || value[13]!=1 || value[14]!=1 || value[15]!=1
					|| value[16]!=1){//全为1表示空数据，忽略
				Log.i(TAG, "1小时蓝牙数据返回");
				TimerHelper.cancelTimer(timer_check_data_timeout);
				HistoryHour historyHour = ParserHelper.parserBLEValue(value);
				cal_current_hour = Calendar.getInstance();
				SyncHelper.saveHistoryHour(this, historyHour, profileID, deviceID, cal_current_hour);
				
				// Each saved hour restarts the 2 s finish timer, so the sync ends once replies
				// stop arriving.
				receiveHourAmount++;
				Log.i(TAG, "receive hour amount:" + receiveHourAmount);
				mechanismFinishSync();
			}
			
		}
	}
	
	/**receive 打开蓝牙设备*/
	private void receiveBluetoothEnable(){
		Log.i(TAG, "receive bluetooth enable commit");
		beginScanDevice();
	}
	
	/**receive 关闭设备*/
	private void receiveBluetoothDisable(Intent intent){
		if(intent == null) return;
		// A missing state extra defaults to STATE_OFF and is treated as the adapter turning off;
		// other states, such as turning on, are ignored.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
		if(state == BluetoothAdapter.STATE_OFF){
			TYPE_BLE = 10;
			Log.i(TAG, "bluetooth disable");
			myHandler.sendEmptyMessage(12);
		}
				
	}
	
	
	
	/**连接dialog配置*/
	private void showConnectingDialog(){
		if(dialog_connecting == null){
			dialog_connecting = DialogHelper.showProgressDialog(this,
					getString(R.string.bluetooth_connecting));
			dialog_connecting.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back while connecting abandons the attempt and resets the settings fragment;
					// returning false does not consume the key, so the dialog still gets it.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						//停止搜索
						TYPE_BLE = 10;
						if(fMgr == null){
							fMgr = getFragmentManager();
						}
						
						SettingsFragment  framgent_settings = (SettingsFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
						if(framgent_settings != null){
							framgent_settings.deviceDisconnectState();
						}
						
						cancelAllTimer();
						disconnectDevice(mService);
						
						Toast.makeText(MainActivity.this, getString(R.string.stop_connecting), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			dialog_connecting.setCanceledOnTouchOutside(false);
			dialog_connecting.show();
			
		}else{
			dialog_connecting.show();
		}
	}
	
	
	/**同步dialog配置*/
	private void showSyncDialog(){
		if(dialog_sync == null){
			dialog_sync = DialogHelper.showProgressDialog(this,
					getString(R.string.synchronizing));
			dialog_sync.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back during a sync stops it much as a timeout does, but without the settings
					// fragment update.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						//停止同步
						cancelAllTimer();
						
						TYPE_BLE = 10;
						disconnectDevice(mService);
						
						Toast.makeText(MainActivity.this, getString(R.string.stop_sync), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			dialog_sync.setCanceledOnTouchOutside(false);
			dialog_sync.show();
			
		}else{
			dialog_sync.show();
		}
	}
	
	/**
	 * 搜索timeout dialog
	 * */
	private void showScanTimeoutDialog(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_scan_timeout, null);
		TextView text_content = (TextView) view.findViewById(R.id.text_content);
		// The advice text depends on whether a last-synced device address has been stored.
		String lastSyncDeivceAddress = BindHelper.getLastSyncDeviceAddress(this);
		if(lastSyncDeivceAddress == null){
			text_content.setText(getString(R.string.Timeout_advice2));
		}else{
			text_content.setText(getString(R.string.Timeout_advice));
		}
		
		TextView text_ok = (TextView) view.findViewById(R.id.text_ok);
		text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_scan_timeout.dismiss();
			}
		});
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setView(view);
		dialog_scan_timeout = build.create();
		dialog_scan_timeout.show();
	}
	
	//显示重置对话框
		private void showResetDialog(final Context context){
			new AlertDialog.Builder(context).setTitle(R.string.Notice)
			.setMessage(getString(R.string.notice_reset))
			.setPositiveButton(R.string.Retain,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retain stores one reset time for now if isHaveResetTime reports none
							// yet, then runs deleteResetHistoryHour with the same time.
							final Calendar cal = Calendar.getInstance();
							boolean isHaveResetTime = DatabaseProvider.isHaveResetTime(
									MainActivity.this, cal, profileID, deviceID);
							if(!isHaveResetTime){//如果没有，则保存
								DatabaseProvider.insertResetTime(MainActivity.this, cal, profileID, deviceID);
							}
							DatabaseProvider.deleteResetHistoryHour(MainActivity.this, profileID, deviceID, cal);
						}
					})
			//如果清除，则删除今天的历史数据
			.setNegativeButton(R.string.Clear,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Clear deletes today's history for this profile and device and
							// redraws the fragments at once.
							SyncHelper.deleteAllHistoryToday(
									MainActivity.this, profileID, deviceID,
									Calendar.getInstance());
							syncDataUpdate();
							
						}
					}).show();
					}
	
	/**
	 * 当点击同步操作时提示
	 * */
	private void showNoticeConnectDialog(Context context){
		if(dialog_notice_connect == null){
			dialog_notice_connect = new AlertDialog.Builder(this).create();
			dialog_notice_connect.setTitle(getString(R.string.Notice));
			dialog_notice_connect.setMessage(getString(R.string.notice_connect));
			// The three buttons: Sync scans, Skip Sync stores KEY_IS_SKIP and then scans, and
			// Cancel turns the settings switch off.
			dialog_notice_connect.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Sync),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							beginScanDevice();
							dialog_notice_connect.dismiss();
						}
					});
			dialog_notice_connect.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.Skip_Sync),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences mPref = getSharedPreferences(
									"KEEFIT", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("KEY_IS_SKIP", true);
							// commit writes synchronously, so the flag is stored before scanning
							// starts.
							editor.commit();
							
							beginScanDevice();
							
							dialog_notice_connect.dismiss();
						}
					});
			dialog_notice_connect.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SettingsFragment fragment = (SettingsFragment) fMgr
									.findFragmentByTag("FRAGMENT_SETTINGS");
							if (fragment != null) {
								fragment.setSwitchOff();
							}
							dialog_notice_connect.dismiss();
						}
					});
			
			dialog_notice_connect.show();
			
		}else{
			dialog_notice_connect.show();
		}
	}
	
	/**同步之后更新数据*/
	private void syncDataUpdate(){
		if(fMgr == null){
			fMgr = getFragmentManager();
		}
		// Only fragments already created are told to reload their data.
		HistoryFragment fragment_history = (HistoryFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		if(fragment_history != null){
			fragment_history.receiveSyncDataUpdate();
		}
		ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if(fragment_activity != null){
			fragment_activity.receiveSyncDataUpdate();
		}
	}
		
	
	/**
	 * service绑定
	 * */
	private void initServiceConnection(){
		Intent bindIntent = new Intent(this, KeefitBLEService.class);
		// Starting the service before binding keeps it running after unbindService in onDestroy,
		// until it is stopped.
		startService(bindIntent);
		bindService(bindIntent, myServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 注册接收器监听手环的返回广播
	 * */
	private void initBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_CONNECT_FAIL");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS");
		intentFilter.addAction("com.selmemex.orange.keefit_remix.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL");
		
		// Besides the service actions, the filter takes this app's own enable-commit broadcast and
		// the system adapter-state change.
		intentFilter.addAction("com.selmemex.keefit.ACTION_BLUETOOTH_ENABLE_COMMIT");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		registerAppReceiver(myBLEBroadcastReceiver, intentFilter);
	}
	
	/**
	 * 注册只接收本应用及系统广播的接收器
	 * */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter){
		// RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older versions use the two-argument
		// form, which has no export flag.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, intentFilter);
		}
	}
	
	/**
	 * 注册接收器监听3.5插入
	 * */
	private void init35mmBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_DECODER_OK");
		intentFilter.addAction("ACTION_TIME_OUT");
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerAppReceiver(my35mmBroadcastReceiver, intentFilter);
	}
	
	private String initLanguage(){
		// Configuration.locale gives the primary locale, and getLanguage returns its lowercase
		// code, such as "fr".
		return getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * ******************* 以下为35mm相关初始化 ***********************
	 */
	
	/**
	 * 初始化audio
	 */
	private void initAudio(){
		// set music source 设置播放音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// maxVolume is the level sync35mm raises the music stream to for each request, and
		// setVolumeControlStream above makes the volume keys act on that same stream.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioTrack = new AudioTrackManager();
	}
	
	private void initBand(){
		// 查询最后同步的设备，没有则使用默认ID 1
		Band band = BindHelper.getLastSyncDevice(this);
		// Without a last synced device the ID defaults to 1, so data is then saved under device 1.
		if(band != null){
			deviceID = band.getDeviceID();
		}else{
			deviceID = 1;
		}
	}
	
	private void initUI(){
		radio_history = (RadioButton)findViewById(R.id.radio_history);
		// Listeners are attached before the initial check, so checking the activity button below
		// runs the listener and shows the activity fragment.
		radio_history.setOnCheckedChangeListener(myOnCheckedChangeListener);
		radio_activity = (RadioButton)findViewById(R.id.radio_activity);
		radio_activity.setOnCheckedChangeListener(myOnCheckedChangeListener);
		radio_settings = (RadioButton)findViewById(R.id.radio_settings);
		radio_settings.setOnCheckedChangeListener(myOnCheckedChangeListener);
		
		// Called while no button is checked, so all three start with their unchecked images; the
		// check below then switches the activity button.
		setLanguageChangeState(language);
		
		radio_activity.setChecked(true);
	}

}
