/*
 * Shows an alert screen with either the battery level text or the remaining time, chosen by
 * boolean extras in the launching intent. onCreate reads those flags, registers a receiver for
 * screen broadcasts, binds the views and fills them. populateControls runs again when the screen
 * turns on and whenever the battery info preferences change while the activity is resumed. The
 * preference listener is added in onResume and removed in onPause, and the receiver is
 * unregistered in onDestroy.
 */
package com.pelnenix.batariapro.power;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.batariapro.BatariaProMainActivity;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class AlertActivity extends Activity {
	SharedPreferences prefsBatteryInfo;
	TextView txtAlertRemainingValue;
	TextView txtAlertRemainingCaption;
	ImageView imgAlertBatteryLevel;
	TextView txtAlertBatteryLevel;
	TextView txtAlertRemainingTime;
	boolean isFromBatteryLevel;
	boolean isFromRemainTime;
	
	//listens on battery info changes
	SharedPreferences.OnSharedPreferenceChangeListener batteryInfoChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			//repopulate data when data changes
			populateControls();
		}
	};

	//receiver that listens when screen is on and updates data
	BroadcastReceiver screenOnReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits SCREEN_OFF, but only SCREEN_ON refreshes the values.
			if(intent.getAction().equals("android.intent.action.SCREEN_ON")){
				populateControls();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_activity_new);
		
		//set default screen orientation
		this.setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
		
		try{
			// Both flags default to false; if neither is set, populateControls leaves the value
			// text as the layout set it.
			isFromBatteryLevel = getIntent().getBooleanExtra("KEY_INTENT_ALERT_BATTERY_LEVEL", false);
			isFromRemainTime = getIntent().getBooleanExtra("KEY_INTENT_ALERT_REMAIN_TIME", false);
			
			//receiver that listens on screen turn on events
			IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenOnReceiver, screenOnFilter);
			
			// initControls must run before populateControls, which writes to
			// txtAlertRemainingValue.
			initControls();
			populateControls();
			
		} catch (Exception e) {
		}
	}

	public void initControls() {
		prefsBatteryInfo = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());

		txtAlertRemainingValue = (TextView)findViewById(R.id.txtAlertRemainingValue);
		txtAlertRemainingCaption = (TextView)findViewById(R.id.txtAlertRemainingCaption);
	}

	public void populateControls() {
		
		//get current battery info details
		BatteryInfoDetails detail = GeneralUtils.getBatteryInfo(getApplicationContext());
		
		// When both flags are true, the battery level text takes priority.
		if(isFromBatteryLevel){
			txtAlertRemainingValue.setText(detail.BATTERY_LEVEL_TEXT);
		}else if(isFromRemainTime){
			txtAlertRemainingValue.setText(detail.REMAIN_TIME);
		}
	}
	
	public void btnDismissClick(View v){
		this.finish();
	}
	
	/**
	 * Starts the main activity and then closes this alert.
	 */
	public void btnOpenBatariaClick(View v){
		//return to application
		Intent intentMain = new Intent(this, BatariaProMainActivity.class);
		this.startActivity(intentMain);
		
		this.finish();
	}
	
	/**
	 * Builds a drawable name from a level band and the widget theme, which defaults to "classic",
	 * and resolves it with getIdentifier. For example, 45 gives "widget_status30to60_classic".
	 * Level 15 falls in the 5to15 band and 16 in 15to30. The result stays 0 for levels outside 0
	 * to 100 or when no drawable by that name exists.
	 */
	public int getImageIdByBatteryLevel(int level){
		int imageId = 0;
    	String themeName = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getString("GENERAL_SETTINGS_WIDGET_THEME", "classic");
		
		String packName = this.getPackageName();
		Resources res = this.getResources();
		
		if(level < 5 && level >= 0)
			imageId = res.getIdentifier("widget_status0to5_" + themeName, "drawable", packName);
    	if(level <= 15 && level >= 5) 
    		imageId = res.getIdentifier("widget_status5to15_" + themeName, "drawable", packName);
    	if(level <= 30 && level >15) 
    		imageId = res.getIdentifier("widget_status15to30_" + themeName, "drawable", packName);
    	if(level <=60 && level > 30) 
    		imageId = res.getIdentifier("widget_status30to60_" + themeName, "drawable", packName);
    	if(level <= 80 && level > 60)
    		imageId = res.getIdentifier("widget_status60to80_" + themeName, "drawable", packName);
    	if(level <= 90 && level > 80)
    		imageId = res.getIdentifier("widget_status80to90_" + themeName, "drawable", packName);
    	if(level <= 100 && level > 90)
    		imageId =  res.getIdentifier("widget_status90to100_" + themeName, "drawable", packName);    	
    	
    	return imageId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// prefsBatteryInfo is still null if onCreate threw before initControls ran, so it is
			// fetched here before the listener is registered.
			if (prefsBatteryInfo == null)
				prefsBatteryInfo = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());

			if (prefsBatteryInfo != null) {
				prefsBatteryInfo.registerOnSharedPreferenceChangeListener(batteryInfoChangedListener);
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (prefsBatteryInfo == null)
				prefsBatteryInfo = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());

			if (prefsBatteryInfo != null)
				prefsBatteryInfo.unregisterOnSharedPreferenceChangeListener(batteryInfoChangedListener);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		try{
			// unregisterReceiver throws if the receiver was never registered, which happens when
			// onCreate failed before registering it; the try keeps onDestroy running.
			unregisterReceiver(screenOnReceiver);
		} catch (Exception e) {			
		}
		super.onDestroy();
	}
}
