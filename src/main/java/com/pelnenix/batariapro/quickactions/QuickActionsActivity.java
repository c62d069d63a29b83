/*
 * Shows a quick-settings popup and hands its panel to HardwareManager, which fills in the current
 * hardware states. Short clicks on the buttons call HardwareManager toggles. Long presses go
 * through a shared static listener that opens the matching system settings screen via
 * IntentHelper. Watching of wifi, Bluetooth and ringer mode starts in onResume and stops in
 * onPause, so it runs only while the popup is in the foreground.
 */
package com.pelnenix.batariapro.quickactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnenix.batariapro.BatariaProMainActivity;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.power.HardwareManager;
import com.pelnenix.batariapro.utils.IntentHelper;

public class QuickActionsActivity extends Activity {	
	
	/**
	 * Static so that the static long-press listener can reach it. It holds the application context
	 * of the most recently created instance.
	 */
	static Context context;
	HardwareManager hardwareManager;	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickactions_popup_new);
		
		try {			
			// Get reference to the popup panel
			View pnlQuickActionPopup = findViewById(R.id.pnlQuickActionPopup);
			
			// Given the popup panel, HardwareManager first shows the current states in it and is
			// then handed the shared long-press listener.
			hardwareManager = new HardwareManager(this, pnlQuickActionPopup);			
			hardwareManager.populateHardwareState();
			hardwareManager.setLongPressListener(longPressListener);
			
			// This is set after the listener is attached, but onCreate finishes before any touch
			// input arrives, so the listener always sees it set.
			context = this.getApplicationContext();
		} catch (Exception ex) {
			
		}
	}
		
	/**
	 * Closes the popup; the View argument is not used.
	 */
	public void onFinishClick(View v) {
		this.finish();
	}
		
	@Override
	public void onDestroy() {	
		super.onDestroy();		
	}
	
	// Long press opens the matching system settings screen
	static View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {			
			try {
				// Maps each view id to a settings screen. Wifi and Bluetooth ids open their own
				// screens, and auto-sync ids open sync settings. Screen timeout, brightness and
				// rotation ids open display settings, and haptic and ring mode ids open sound
				// settings. Unknown ids do nothing, and a failure to start the activity is caught.
				switch(v.getId()) {
					case R.id.quickActionsScreenTimeout: 
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsWifiEnabled: 
						context.startActivity(IntentHelper.getWifiSettingsIntent(context));
						break;
					case R.id.quickActionsWifiOff: 
						context.startActivity(IntentHelper.getWifiSettingsIntent(context));
						break;
					case R.id.quickActionsBTEnabled:
						context.startActivity(IntentHelper.getBluetoothSettingsIntent(context));
						break;
					case R.id.quickActionsBTOff:
						context.startActivity(IntentHelper.getBluetoothSettingsIntent(context));
						break;
					case R.id.quickActionsAutoSyncOn:
						context.startActivity(IntentHelper.getSyncSettingIntent(context));
						break;
					case R.id.quickActionsAutoSyncOff:
						context.startActivity(IntentHelper.getSyncSettingIntent(context));
						break;
					case R.id.quickActionsScreenBrightnessAuto:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsScreenBrightnessFull:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsScreenBrightnessMid:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsScreenBrightnessMin:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsAutoRotateOn:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsAutoRotateOff:
						context.startActivity(IntentHelper.getDisplaySettingIntent(context));
						break;
					case R.id.quickActionsHapticFeedbackOn:
						context.startActivity(IntentHelper.getSoundSettingIntent(context));
						break;
					case R.id.quickActionsHapticFeedbackOff:
						context.startActivity(IntentHelper.getSoundSettingIntent(context));
						break;
					case R.id.quickActionsRingModeNormal:
						context.startActivity(IntentHelper.getSoundSettingIntent(context));
						break;
					case R.id.quickActionsRingModeSilent:
						context.startActivity(IntentHelper.getSoundSettingIntent(context));
						break;
					case R.id.quickActionsRingModeVibrate:
						context.startActivity(IntentHelper.getSoundSettingIntent(context));
						break;
					default: break;
				}
			} catch (Exception ex) {
			}
			// Every branch, including one that opened a settings screen, reports the long press to
			// the view as not consumed.
			return false;
		}
	};
	
	/**
	 * Each click handler from here on passes straight to the matching HardwareManager call, and
	 * none of them uses its View argument.
	 */
	public void btnEnableWifiClick(View v) {
		 hardwareManager.enableWifi();
	} 
	
	public void btnDisableWifiClick(View v) {
		hardwareManager.disableWifi();		
	}
	
	public void btnEnableBTClick(View v) {
		hardwareManager.enableBluetooth();
	} 
	
	public void btnDisableBTClick(View v) {
		hardwareManager.disableBluetooth();
	}
	
	public void btnDisableAutoSyncClick(View v) {
		hardwareManager.disableAutoSync();
	}
	
	public void btnEnableAutoSyncClick(View v) {
		hardwareManager.enableAutoSync();
	}
	
	public void btnToggleScreenTimeoutClick(View v) {
		hardwareManager.toggleScreenTimeout();	
	}
	
	/**
	 * Brightness is the only toggle that is given this activity as an argument.
	 */
	public void btnToggleScreenBrightnessClick(View v) {
		hardwareManager.toggleScreenBrightness(this);
	}
	
	public void btnEnableAutoRotateClick(View v) {
		hardwareManager.enableAutoRotate();
	}
	
	public void btnDisableAutoRotateClick(View v) {
		hardwareManager.disableAutoRotate();
	}
	
	public void btnEnableHapticFeedbackClick(View v) {
		hardwareManager.enableHapticFeedback();
	} 
	
	public void btnDisableHapticFeedbackClick(View v) {
		hardwareManager.disableHapticFeedback();
	}
	 	
	public void btnToggleRingModeClick(View v) {
		hardwareManager.toggleRingMode();
	}
	 
	public void btnGPSSettingsClick(View v) {
		Intent gpsOptionsIntent = IntentHelper.getGPSSettingsIntent(this.getApplicationContext());
		startActivity(gpsOptionsIntent);
	} 
	 
	public void btnMobileDataSettingsClick(View v) {
		Intent mobileDataIntent = IntentHelper.getMobileDataSettingsIntent(this.getApplicationContext());
		// IntentHelper may return null here, and then the tap does nothing. The GPS and
		// task-manager intents are started without this check.
		if(mobileDataIntent != null) {
			startActivity(mobileDataIntent);
		}
	}
	 	
	public void btnTaskManagerClick(View v) {
		// Built from this activity rather than from the application context used for GPS and
		// mobile data.
		Intent taskManagerIntent = IntentHelper.getTaskManagerIntent(this);
		startActivity(taskManagerIntent);
	}
	 
	public void btnLaunchBatariaCick(View v) {
		Intent mainIntent = new Intent(this, BatariaProMainActivity.class);
		startActivity(mainIntent);
	} 
		
	@Override
	public void onPause() {
		super.onPause();
		
		 // Stops the three watchers that onResume started, and catches any failure.
		 try {
			 hardwareManager.stopWatchingWifi();
			 hardwareManager.stopWatchingBluetooth();		 
			 hardwareManager.stopWatchingRingerMode();
		 }catch (Exception ex) { 
		 }
	}	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Starts the three watchers each time the popup comes to the foreground. hardwareManager
		// was set in onCreate, which runs before the first onResume.
		try {
			hardwareManager.startWatchingWifi();
			hardwareManager.startWatchingBluetooth();		 
			hardwareManager.startWatchingRingerMode();		 					 
		}catch (Exception ex) { 
		} 
	}
		
}
