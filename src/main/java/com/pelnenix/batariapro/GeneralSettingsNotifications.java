package com.pelnenix.batariapro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class GeneralSettingsNotifications extends BaseFragmentActivity {
	
	SharedPreferences generalSettings;
	SharedPreferences.Editor generalSettingsEditor;
	
	CheckBox chkGeneralSettingsAlertsBatteryLevel;
	SeekBar seekBarGeneralSettingsAlertsBatteryLevel;
	TextView txtGeneralSettingsAlertsBatteryLevel;
	
	CheckBox chkGeneralSettingsAlertsRemainTime;
	SeekBar seekBarGeneralSettingsAlertsRemainTime;
	TextView txtGeneralSettingsAlertsRemainTime;
	
	CheckBox chkGeneralSettingsShowPopup;
	CheckBox chkGeneralSettingsAlertSound;
	
	
	/**
	 * This is the snap step for the battery-level seek bar. At 1, the snapping in
	 * onProgressChanged never changes the progress.
	 */
	int alertBatteryLevelInterval = 1;
	/**
	 * This value serves both as the snap step and as the minimum for the remaining-time seek bar.
	 * Progress 0 means 30 minutes.
	 */
	int alertRemainTimeMinutesInterval = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.general_settings_notifications);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation( GeneralSettingsNotifications.this) );
		
		generalSettings = SharedPreferencesHelper.getGeneralSettings(this.getApplicationContext());
		generalSettingsEditor = generalSettings.edit();
		
		populateSettings();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home case has no break, so after onBackPressed() it falls through to the empty
			// default and still returns the superclass result.
			case android.R.id.home:
				onBackPressed();
			default:
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void updateSettings(String settingsKey, boolean value) {
		generalSettingsEditor.putBoolean(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String settingsKey, String value) {
		generalSettingsEditor.putString(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	/**
	 * The commit is synchronous, so the seek-bar release handlers write to storage on the UI
	 * thread.
	 */
	public void updateSettings(String settingsKey, int value) {
		generalSettingsEditor.putInt(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	/**
	 * This sends ACTION_REMOVE_NOTIFICATION when removeNotification is true and
	 * ACTION_ADD_NOTIFICATION otherwise, from an AsyncTask background thread.
	 */
	public void startService(final boolean removeNotification) {
		new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Intent intent = new Intent(getApplicationContext(), BatteryReceiverService.class);
				
				if (removeNotification) {
					intent.setAction(BatteryReceiverService.Actions.ACTION_REMOVE_NOTIFICATION.toString());
				}
				else {
					intent.setAction(BatteryReceiverService.Actions.ACTION_ADD_NOTIFICATION.toString());
				}
				
				startService(intent);
				
				return null;
			}
		}.execute();
	}

	/**
	 * Reads all settings from the general settings and updates GUI with proper values.
	 */
	public void populateSettings() {
		chkGeneralSettingsAlertsBatteryLevel = (CheckBox)findViewById(R.id.chkGeneralSettingsAlertsBatteryLevel);
		seekBarGeneralSettingsAlertsBatteryLevel = (SeekBar)findViewById(R.id.seekBarGeneralSettingsAlertsBatteryLevel);
		txtGeneralSettingsAlertsBatteryLevel = (TextView)findViewById(R.id.txtGeneralSettingsAlertsBatteryLevel);
		
		chkGeneralSettingsAlertsRemainTime = (CheckBox)findViewById(R.id.chkGeneralSettingsAlertsRemainTime);
		seekBarGeneralSettingsAlertsRemainTime = (SeekBar)findViewById(R.id.seekBarGeneralSettingsAlertsRemainTime);
		txtGeneralSettingsAlertsRemainTime = (TextView)findViewById(R.id.txtGeneralSettingsAlertsRemainTime);
		
		chkGeneralSettingsShowPopup = (CheckBox)findViewById(R.id.chkGeneralSettingsShowPopup);
		
		chkGeneralSettingsAlertSound = (CheckBox)findViewById(R.id.chkGeneralSettingsAlertSound);
		
		// load settings
		boolean alertOnBatteryLevelOn = generalSettings.getBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", false);
		boolean alertOnRemainTimeOn = generalSettings.getBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", false);
		// This stores the battery level in percent and defaults to 30 when unset.
		int alertAtBatteryLevel = generalSettings.getInt("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL", SharedPreferencesConstants.GeneralSettings.Defaults.ALERTS_BATTERY_LEVEL_LEVEL);
		// This stores the remaining time in minutes and defaults to 180 when unset.
		int alertAtRemainTime = generalSettings.getInt("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES", SharedPreferencesConstants.GeneralSettings.Defaults.ALERTS_REMAIN_TIME_MINUTES);
		boolean showPopup = generalSettings.getBoolean("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", true);
		boolean alertSound = generalSettings.getBoolean("GENERAL_SETTINGS_ALERTS_SOUND_ON", true);
		
		// initialize GUI with loaded settings
		chkGeneralSettingsAlertsBatteryLevel.setChecked(alertOnBatteryLevelOn);
		chkGeneralSettingsAlertsRemainTime.setChecked(alertOnRemainTimeOn);
		chkGeneralSettingsShowPopup.setChecked(showPopup);
		chkGeneralSettingsAlertSound.setChecked(alertSound);
		
		txtGeneralSettingsAlertsRemainTime.setText(GeneralUtils.getTimeSpanFromMinutes(alertAtRemainTime));
		txtGeneralSettingsAlertsBatteryLevel.setText(Integer.toString(alertAtBatteryLevel) + "%");
		// The seek bar starts at a 10% level, so progress is level minus 10. For example, 30%
		// becomes progress 20.
		seekBarGeneralSettingsAlertsBatteryLevel.setProgress(alertAtBatteryLevel - 10);
		// The seek bar is only editable while its alert is enabled.
		seekBarGeneralSettingsAlertsBatteryLevel.setEnabled(alertOnBatteryLevelOn);
		seekBarGeneralSettingsAlertsBatteryLevel.setOnSeekBarChangeListener(alertBatteryLevelChangedListener);
		
		// Progress is minutes minus 30. For example, the default 180 minutes becomes progress 150.
		seekBarGeneralSettingsAlertsRemainTime.setProgress(alertAtRemainTime - alertRemainTimeMinutesInterval);
		seekBarGeneralSettingsAlertsRemainTime.setEnabled(alertOnRemainTimeOn);
		seekBarGeneralSettingsAlertsRemainTime.setOnSeekBarChangeListener(alertRemainTimeChangedListener);
		
		// The check-box listeners are attached only after setChecked() above, so loading the saved
		// state does not fire them and write the values back.
		chkGeneralSettingsAlertsBatteryLevel.setOnCheckedChangeListener(chkGeneralSettingsAlertBatteryLevelListener);
		chkGeneralSettingsAlertsRemainTime.setOnCheckedChangeListener(chkGeneralSettingsAlertRemainTimeListener);
	}
	
	SeekBar.OnSeekBarChangeListener alertBatteryLevelChangedListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// This reverses the offset from populateSettings(). Progress 20 is stored as 30.
			int level = progress + 10;

			// save value
			updateSettings("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL", level);
			txtGeneralSettingsAlertsBatteryLevel.setText(Integer.toString(level) + "%");
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// snap progress to the battery level interval
			try {
				// The division is integer division, so this floors to a multiple of the step
				// before Math.round sees it. With a step of 1, the progress is unchanged.
				progress =  Math.round(progress / alertBatteryLevelInterval) * alertBatteryLevelInterval;
				// Calling setProgress() here fires this listener again with the snapped value. The
				// value is already a multiple of the step, so the recursion stops there.
				seekBar.setProgress(progress);
				int level = progress + 10;
				txtGeneralSettingsAlertsBatteryLevel.setText(Integer.toString(level) + "%");
			}
			catch(Exception ex) {}
		}
	};
	
	SeekBar.OnSeekBarChangeListener alertRemainTimeChangedListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// This reverses the offset from populateSettings(). Progress 150 is stored as 180
			// minutes.
			int minutes = progress + alertRemainTimeMinutesInterval;
			
			// save value
			updateSettings("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES", minutes);
			txtGeneralSettingsAlertsRemainTime.setText(GeneralUtils.getTimeSpanFromMinutes(minutes));
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// snap progress to the remaining time minutes interval
			try {
				// Integer division floors to a multiple of 30. For example, progress 45 gives
				// 45/30 = 1, so the snapped progress is 30, which displays as 60 minutes.
				progress =  Math.round(progress / alertRemainTimeMinutesInterval) * alertRemainTimeMinutesInterval;
				seekBar.setProgress(progress);
				int minutes = progress + alertRemainTimeMinutesInterval;
				txtGeneralSettingsAlertsRemainTime.setText(GeneralUtils.getTimeSpanFromMinutes(minutes));
			}
			catch(Exception ex) {}
		}
	};
	
	CheckBox.OnCheckedChangeListener chkGeneralSettingsAlertBatteryLevelListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Turning the check box on or off also enables or disables the matching seek bar and
			// saves the state immediately.
			seekBarGeneralSettingsAlertsBatteryLevel.setEnabled(isChecked);
			generalSettingsEditor.putBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", isChecked).commit();
		}
	};
	
	CheckBox.OnCheckedChangeListener chkGeneralSettingsAlertRemainTimeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			seekBarGeneralSettingsAlertsRemainTime.setEnabled(isChecked);
			generalSettingsEditor.putBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", isChecked).commit();
		}
	};
	
	public void onGeneralSettingsAlertsBatteryLevelClick(View view) {
		seekBarGeneralSettingsAlertsBatteryLevel.setEnabled(chkGeneralSettingsAlertsBatteryLevel.isChecked());
		
		updateSettings("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", chkGeneralSettingsAlertsBatteryLevel.isChecked());
	}
	
	public void onGeneralSettingsAlertsRemainTimeClick(View view) {
		seekBarGeneralSettingsAlertsRemainTime.setEnabled(chkGeneralSettingsAlertsRemainTime.isChecked());
		
		updateSettings("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", chkGeneralSettingsAlertsRemainTime.isChecked());
	}
	
	public void onGeneralSettingsAlertsBatteryLevelRowClick(View view) {
		// toggle() fires chkGeneralSettingsAlertBatteryLevelListener, which already enables the
		// seek bar and saves the state. The next line then stores the same value again.
		chkGeneralSettingsAlertsBatteryLevel.toggle();
		updateSettings("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", chkGeneralSettingsAlertsBatteryLevel.isChecked());
	}
	
	public void onGeneralSettingsAlertsRemainTimeRowClick(View view) {
		// toggle() fires chkGeneralSettingsAlertRemainTimeListener, which already enables the seek
		// bar and saves the state. The next line then stores the same value again.
		chkGeneralSettingsAlertsRemainTime.toggle();
		updateSettings("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", chkGeneralSettingsAlertsRemainTime.isChecked());
	}
	
	public void onGeneralSettingsAlertsShowPopupClick(View view) {
		// This reads the box state after the click has already changed it, so there is no toggle
		// here.
		updateSettings("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", chkGeneralSettingsShowPopup.isChecked());
	}
	
	public void onPopupAlertRowClick(View view) {
		chkGeneralSettingsShowPopup.toggle();
		updateSettings("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", chkGeneralSettingsShowPopup.isChecked());
	}
	
	public void onSoundAlertRowClick(View view) {
		chkGeneralSettingsAlertSound.toggle();
		updateSettings("GENERAL_SETTINGS_ALERTS_SOUND_ON", chkGeneralSettingsAlertSound.isChecked());
	}
	
	/**
	 * Starts BatteryReceiverService and commands it to update its notification.
	 */
	public void startService() {
		new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Intent intent = new Intent(getApplicationContext(), BatteryReceiverService.class);
				intent.setAction(BatteryReceiverService.Actions.ACTION_UPDATE_NOTIFICATION.toString());
				startService(intent);
				
				return null;
			}
		}.execute();
	}
	
}
