/*
 * Edits two shared preferences for automatic power saving: an on/off flag and the battery
 * percentage at which saving starts. The seek bar's progress is that percentage minus 10, so
 * populateSettings subtracts 10 when loading and the listener adds 10 back when showing and
 * saving. While dragging, the listener snaps progress down to a multiple of 5 and stores the value
 * only when the touch ends. The toggle saves the flag at once, enables or disables the seek bar,
 * and swaps which of two percentage labels is visible.
 */
package com.pelnenix.batariapro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class AutoPowerSavingSettings extends BaseFragmentActivity {
	SharedPreferences generalSettings;
	/**
	 * A single editor, created in onCreate, serves every updateSettings call.
	 */
	SharedPreferences.Editor generalSettingsEditor;
	
	TextView txtAutoPowerSavingBatteryLevel;
	TextView txtAutoPowerSavingBatteryLevelDisabled;
	SeekBar seekBarStartAtBatteryLevel;
	
	/**
	 * Snap step for the seek bar, in percent.
	 */
	int autoBatteryInterval = 5;
	
	SeekBar.OnSeekBarChangeListener autoBatteryLevelChangedListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// The later write below replaces this one, so the stored level is progress plus 10.
			// For example, progress 25 saves 35 and shows "35%".
			updateSettings("GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL", seekBar.getProgress());
			int batteryLevelValue = progress+10;

			updateSettings("GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL", batteryLevelValue);
			// set text on top of seek bar
			txtAutoPowerSavingBatteryLevel.setText(Integer.toString(batteryLevelValue)+"%");
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// progress / autoBatteryInterval is integer division, so the result rounds down.
				// For example, progress 29 gives 29/5 = 5, then 25, shown as 35%. Snapping an
				// already snapped value gives back the same multiple of 5.
				int i = Math.round(progress / autoBatteryInterval) * autoBatteryInterval;
				seekBar.setProgress(i);
				int batteryLevelValue = i+10;
				
				txtAutoPowerSavingBatteryLevel.setText(Integer.toString(batteryLevelValue)+"%");
			} catch (Exception ex) { }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
    
		setContentView(R.layout.auto_power_saving_settings);
		// share preferences file for this application
		generalSettings = SharedPreferencesHelper.getGeneralSettings(this.getApplicationContext());
		generalSettingsEditor = generalSettings.edit();
		
		populateSettings();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item); 
	}
	
	public void populateSettings() {
		boolean isAuto = generalSettings.getBoolean("GENERAL_SETTINGS_AUTO_POWER_SAVE_ON", false);
		// The default constant applies when the key was never saved; it is a percentage, the same
		// kind of value the listener stores.
		int startAtBatteryLevel = generalSettings.getInt("GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL", SharedPreferencesConstants.GeneralSettings.Defaults.AUTO_POWER_SAVE_BATTERY_LEVEL);
		
		seekBarStartAtBatteryLevel = (SeekBar)findViewById(R.id.seekBarAutoPowerSavingBatteryLevel);
		
		ToggleButton toggleAutoPowerSave = (ToggleButton)findViewById(R.id.toggleAutoPowerSaving);
		toggleAutoPowerSave.setChecked(isAuto);
		txtAutoPowerSavingBatteryLevel = (TextView)findViewById(R.id.txtAutoPowerSavingBatteryLevel);
		txtAutoPowerSavingBatteryLevelDisabled = (TextView)findViewById(R.id.txtAutoPowerSavingBatteryLevelDisabled);
		
		txtAutoPowerSavingBatteryLevel.setText(Integer.toString(startAtBatteryLevel)+"%");
		txtAutoPowerSavingBatteryLevelDisabled.setText(Integer.toString(startAtBatteryLevel)+"%");
		
		// Offset by 10 to match the listener, so a stored 20 puts the thumb at progress 10. The
		// listener is attached only after this call, so this initial setProgress does not reach
		// it.
		seekBarStartAtBatteryLevel.setProgress(startAtBatteryLevel-10);
		seekBarStartAtBatteryLevel.setOnSeekBarChangeListener(autoBatteryLevelChangedListener);

		// With the feature off, the bar is disabled and the other label shows the same stored
		// percentage.
		if (isAuto) {
			seekBarStartAtBatteryLevel.setEnabled(true);
			txtAutoPowerSavingBatteryLevel.setVisibility(View.VISIBLE);
			txtAutoPowerSavingBatteryLevelDisabled.setVisibility(View.GONE);
		}
		else {
			seekBarStartAtBatteryLevel.setEnabled(false);	
			txtAutoPowerSavingBatteryLevelDisabled.setVisibility(View.VISIBLE);
			txtAutoPowerSavingBatteryLevel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * hide or show whole setting div
	 * @param visible
	 */
	public void hideShowSettings(boolean visible) {
		View view = findViewById(R.id.llAutoPowerSaveSettingsDetails);
		
		if (visible)
			view.setVisibility(View.VISIBLE);
		else {
			view.setVisibility(View.GONE);
		}
	}
	
	public void onToggleAutoPowerSaveClick(View view) {
		ToggleButton toggleAutoPowerSave = (ToggleButton)view;
		// Saved on every click, using the toggle's state after the click.
		updateSettings("GENERAL_SETTINGS_AUTO_POWER_SAVE_ON", toggleAutoPowerSave.isChecked());

		if (toggleAutoPowerSave.isChecked()) {
			seekBarStartAtBatteryLevel.setEnabled(true);
			txtAutoPowerSavingBatteryLevel.setVisibility(View.VISIBLE);
			txtAutoPowerSavingBatteryLevelDisabled.setVisibility(View.GONE);
		}
		else {
			seekBarStartAtBatteryLevel.setEnabled(false);
			txtAutoPowerSavingBatteryLevel.setVisibility(View.GONE);
			txtAutoPowerSavingBatteryLevelDisabled.setVisibility(View.VISIBLE);
		}
	}
	
	public void onRowClick(View view) {

	}
	
	/**
	 * Both overloads commit synchronously, so the value is written to storage before they return.
	 */
	public void updateSettings(String settingsKey, boolean value) {
		generalSettingsEditor.putBoolean(settingsKey, value);
		generalSettingsEditor.commit();
	}

	public void updateSettings(String settingsKey, int value) {
		generalSettingsEditor.putInt(settingsKey, value);
		generalSettingsEditor.commit();
	}
}
