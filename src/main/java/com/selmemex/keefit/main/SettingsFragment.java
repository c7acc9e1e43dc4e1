/*
 * Shows the settings screen: a metric or imperial choice, a Bluetooth switch and a band-bound
 * icon, and reports each change to the host activity through OnMeasurChangeListener. onAttach
 * makes that listener mandatory. onCreateView binds the views and their listeners before restoring
 * the saved unit and bind state, so restoring the unit already fires the listener. The unit is
 * kept as 0 or 1 under "KEY_MEASURE" in the "KEEFIT" preferences, which ActivityFragment reads.
 * actionBack is a static helper that returns from a sub-screen to this fragment.
 */
package com.selmemex.keefit.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.FragmentHelper;
import com.selmemex.orange.keefit_remix.R;

public class SettingsFragment extends Fragment {
	private SharedPreferences mPrefs = null;
	
	private OnMeasurChangeListener mCallback;
	
	private RadioButton radio_metric;
	private RadioButton radio_imperial;
	private ImageView image_state_bind;
	private ToggleButton button_switch_bluetooth;
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
	  View view = inflater.inflate(R.layout.fragment_main_settings, container, false);
	  // initUI must come first because initMeasure checks the radio buttons it binds. Since the
	  // listeners are already attached, restoring the unit runs saveMeasure and the matching
	  // callback once.
	  initUI(view);
	  
	  initMeasure();
	  initBindState();
	  
	  return view;
  }
  
  
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	 //采用回调函数来对Activity与该Fragment通信
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        try {  
            // Any host activity that does not implement the interface fails here with a
            // ClassCastException, so mCallback is set before onCreateView uses it.
            mCallback = (OnMeasurChangeListener) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString()+ " must implement OnMeasurChangeListener");  
        }  
    }  
    
  	public void setSwitchOff(){
  		// Unchecking fires the checked-change listener only if the switch was on, which then calls
  		// onBluetoothDisconnect.
  		button_switch_bluetooth.setChecked(false);
  	}
	/**
	 * Removes the given fragment, then shows the settings fragment found under its tag, hiding all
	 * others; if none exists, a new one is added under that tag.
	 */
	public static void actionBack(Activity activity, Fragment fragment_remove) {
		FragmentManager fMgr = activity.getFragmentManager();
		FragmentHelper.removeFragment(fMgr, fragment_remove);
		Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
		if (fragment_settings!=null){
			FragmentHelper.hideAllFragment(fMgr);
			FragmentHelper.showFragment(fMgr, fragment_settings);
		}else{
			FragmentHelper.addFragment(fMgr, new SettingsFragment(), "FRAGMENT_SETTINGS");
		}
	}
	
	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.button_measure_metric:
				// Only the newly checked button acts: it unchecks the other, stores the choice and
				// notifies the host. The uncheck calls back here with isChecked false and does
				// nothing.
				if (isChecked){
					radio_imperial.setChecked(false);
					saveMeasure();
					mCallback.onSelectMetric();  //回调通知
				}break;
			case R.id.button_measure_imperial:
				if (isChecked){
					radio_metric.setChecked(false);
					saveMeasure();
					mCallback.onSelectImperial();
				}break;
			case R.id.button_switch_bluetooth:
				if (isChecked){
					mCallback.onBluetoothConnect();
				}else{
					mCallback.onBluetoothDisconnect();
				}break;
			}
		}
	};
	
	/**设备断开时关闭蓝牙开关*/
	public void deviceDisconnectState(){
		// Null check lets this run before onCreateView has bound the switch.
		if (button_switch_bluetooth!=null){
			button_switch_bluetooth.setChecked(false);
		}
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.image_state_bind:
				String lastSyncDeivceAddress = BindHelper.getLastSyncDeviceAddress(getActivity());
				// The unbind dialog is offered only while a band address is stored.
				if (lastSyncDeivceAddress!=null){
					showUnboundDialog(getActivity());
				}	
				break;
			}
		}
	};


	/** 保存单位设置*/
	private void saveMeasure(){
		if (mPrefs==null){
			mPrefs = getActivity().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		// Stores 0 for metric and 1 for imperial. If neither is checked, nothing is written, but
		// commit still runs.
		if (radio_metric.isChecked()){
			editor.putInt("KEY_MEASURE", 0);
			Log.i(getTag(), "save measure TYPE_MEASURE_METRIC");
		}else if (radio_imperial.isChecked()){
			editor.putInt("KEY_MEASURE", 1);
			Log.i(getTag(), "save measure TYPE_MEASURE_IMPERIAL");
		}
		editor.commit();		
	}
	
	private void showUnboundDialog(final Context context){
		new AlertDialog.Builder(context)
		   .setTitle(R.string.Notice)
		   .setMessage(getString(R.string.notice_unbound))
		   .setPositiveButton(R.string.Commit, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   // Confirming clears the stored address, shows the unbound icon, notifies the
				   // host and shows a toast, in that order; Cancel does nothing.
				   BindHelper.saveLastSyncDeviceAddress(getActivity(), null);  //保存本地的SyncDevice地址为空
				   image_state_bind.setImageResource(R.drawable.image_state_unbind); //设置界面（未绑定状态）
				   mCallback.clickUnbindConfirm();
				   Toast.makeText(context, context.getString(R.string.Unbound_succeeded), Toast.LENGTH_SHORT).show();
			   }
		   })
		   .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			   }
		   })
		   .show();
	}
	
	/**
	 * 初始化度量单位
	 */
	private void initMeasure(){
		if (mPrefs==null){
			mPrefs = getActivity().getSharedPreferences("KEEFIT", Context.MODE_PRIVATE);
		}
		int measure = mPrefs.getInt("KEY_MEASURE", 0);
		// Any stored value other than 0 or 1 is logged and treated as metric.
		if (measure == 0){
			radio_metric.setChecked(true);
		}else if (measure == 1){
			radio_imperial.setChecked(true);
		}else{
			Log.w("initMeasure", "init measure type is wrong");
			radio_metric.setChecked(true);
		}
	}
	
	/** 初始化界面的绑定状态*/
	public void initBindState() {
		// A null stored address means unbound; any non-null address shows the bound icon.
		String lastSyncDeivceAddress = BindHelper.getLastSyncDeviceAddress(getActivity());
		if (lastSyncDeivceAddress==null){
			if (image_state_bind!=null){
				image_state_bind.setImageResource(R.drawable.image_state_unbind);
			}
		}else{
			if (image_state_bind!=null){
				image_state_bind.setImageResource(R.drawable.image_state_bind);
			}
		}
	}

	/** 初始化界面上的控件*/
	private void initUI(View view) {
		radio_metric = (RadioButton) view.findViewById(R.id.button_measure_metric);
		radio_metric.setOnCheckedChangeListener(myOnCheckedChangeListener);
		radio_imperial = (RadioButton) view.findViewById(R.id.button_measure_imperial);
		radio_imperial.setOnCheckedChangeListener(myOnCheckedChangeListener);
		image_state_bind = (ImageView) view.findViewById(R.id.image_state_bind);
		image_state_bind.setOnClickListener(myOnClickListener);
		button_switch_bluetooth = (ToggleButton)view.findViewById(R.id.button_switch_bluetooth);
		button_switch_bluetooth.setOnCheckedChangeListener(myOnCheckedChangeListener);
	}
	
	
	/**
	 * The host activity must implement this. Each method matches one settings action: unit choice,
	 * switch on or off, and confirmed unbind.
	 */
	public interface OnMeasurChangeListener {
		public void onSelectImperial();
		public void onSelectMetric();
		public void onBluetoothConnect();
		public void onBluetoothDisconnect();
		public void clickUnbindConfirm();
	}
}
