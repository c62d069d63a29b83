package com.pelnenix.batariapro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class GeneralSettingsCharging extends BaseFragmentActivity {
	
	SharedPreferences generalSettings;
	SharedPreferences.Editor generalSettingsEditor;
	
	CheckBox chkDisableOnCharging;
	CheckBox chkChargerConnectedSound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before populateSettings() runs, because populateSettings() looks
		// up the check boxes with findViewById.
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.general_settings_charging);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation( GeneralSettingsCharging.this) );
		
		generalSettings = SharedPreferencesHelper.getGeneralSettings(this.getApplicationContext());
		// One editor is kept for the whole activity, and every updateSettings() call commits
		// through it.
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
	
	/**
	 * This row handler is intentionally empty.
	 */
	public void onRowClick(View view) {}
	
	/**
	 * Each overload commits right away, so every single change is written synchronously on the
	 * calling thread.
	 */
	public void updateSettings(String settingsKey, boolean value) {
		generalSettingsEditor.putBoolean(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String settingsKey, String value) {
		generalSettingsEditor.putString(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String settingsKey, int value) {
		generalSettingsEditor.putInt(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	/**
	 * This sends ACTION_REMOVE_NOTIFICATION when removeNotification is true and
	 * ACTION_ADD_NOTIFICATION otherwise. The intent is built and sent from an AsyncTask background
	 * thread.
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
	 * Clicking the row toggles the box first, then stores the new state, so the saved value always
	 * matches what the box shows.
	 */
	public void onDisableWhenChargingRowClick(View view) {
		chkDisableOnCharging.toggle();
		updateSettings("PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING", chkDisableOnCharging.isChecked());
	}
	
	public void onChargerConnectedSoundRowClick(View view) {
		chkChargerConnectedSound.toggle();
		updateSettings("GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON", chkChargerConnectedSound.isChecked());
	}
	
	/**
	 * Reads all settings from the general settings and updates GUI with proper values.
	 */
	public void populateSettings() {
		// This defaults to true when the key has never been written.
		boolean disableOnChangedToCharging = generalSettings.getBoolean("PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING", true);
		
		chkDisableOnCharging = (CheckBox)findViewById(R.id.chkGeneralSettingsDisableWhenCharging);
		chkDisableOnCharging.setChecked(disableOnChangedToCharging);
		
		// This also defaults to true when the key has never been written.
		boolean chargerConnectedSoundOn = generalSettings.getBoolean("GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON", true);
		
		chkChargerConnectedSound = (CheckBox)findViewById(R.id.chkGeneralSettingsChargerConnectedSound);
		chkChargerConnectedSound.setChecked(chargerConnectedSoundOn);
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
