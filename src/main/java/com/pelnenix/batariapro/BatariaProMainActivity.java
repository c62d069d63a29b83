/*
 * Shows the battery level, remaining time and power-save state that other code stores in
 * SharedPreferences, and opens one screen per button. onCreate lays out the screen, hides the
 * battery usage button when no activity answers the system stats intent, and starts
 * BatteryReceiverService. onResume fills the views and then listens to the battery-info
 * preferences, so each stored change refills them while the screen is in front. onPause stops
 * listening. Each on…Click method takes the clicked View and starts one activity.
 */
package com.pelnenix.batariapro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.quickactions.QuickActionsActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.IntentHelper;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

/**
 * The launcher screen: shows the stored battery state and opens every feature. Starting it starts
 * the battery service, which posts the notification and keeps the battery data stored.
 */
public class BatariaProMainActivity extends BaseFragmentActivity {
	/**
	 * Set in onResume and used by onPause to unregister; the activity lifecycle runs onResume
	 * before onPause, so the field is set by then.
	 */
	SharedPreferences prefsBatteryInfo;

	//listens on battery info changes
	SharedPreferences.OnSharedPreferenceChangeListener batteryInfoChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		// Any key change refills every view, not just the one for the changed key.
		// SharedPreferences holds its listeners only weakly, so this field is what keeps the
		// listener alive.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			//repopulate data when data changes
			populateControls();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.pnlMain).setBackgroundResource(GeneralUtils.getBackgroundID(this));

		// The battery usage screen is offered only where the system has one.
		if (!IntentHelper.isIntentCallable(IntentHelper.getBatteryStatsIntent(), this)) {
			// The onBatteryUsageClick handler can therefore be reached only when the stats intent
			// resolves.
			findViewById(R.id.btnMainBatteryUsage).setVisibility(View.GONE);
		}

		// Runs on every creation; a start for a service that is already running delivers another
		// start command to the same instance.
		startService(new Intent(this, BatteryReceiverService.class));
	}

	public void populateControls() {
		// Built from stored values, so it shows what the service last wrote, not a live reading.
		BatteryInfoDetails batteryInfo = GeneralUtils.getBatteryInfo(this);

		((TextView)findViewById(R.id.txtMainBatteryLevel)).setText(batteryInfo.BATTERY_LEVEL_TEXT);
		((TextView)findViewById(R.id.txtMainRemainTime)).setText(GeneralUtils.getRemainText(this, batteryInfo));
		((TextView)findViewById(R.id.txtMainPowerSave)).setText(batteryInfo.IS_POWER_SAVE_ON ? R.string.activity_main_power_save_on : R.string.activity_main_power_save_off);

		// Visible when the key has never been written.
		boolean isLockVisible = SharedPreferencesHelper.getGeneralSettings(this).getBoolean("GENERAL_SETTINGS_MAIN_SCHEDULE_LOCK_ICON_VISIBLE", true);
		findViewById(R.id.imgMainScheduleLock).setVisibility(isLockVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filled before the listener is registered, so the screen is current even if nothing
		// changes while it is shown.
		populateControls();

		prefsBatteryInfo = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());
		prefsBatteryInfo.registerOnSharedPreferenceChangeListener(batteryInfoChangedListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		prefsBatteryInfo.unregisterOnSharedPreferenceChangeListener(batteryInfoChangedListener);
	}

	public void onPowerSaveClick(View view) {
		startActivity(new Intent(this, TogglePowerSaveModeActivity.class));
	}

	public void onBatteryInfoClick(View view) {
		startActivity(new Intent(this, BatteryInfo.class));
	}

	public void onProfileClick(View view) {
		startActivity(new Intent(this, PowerSavingProfileSettings.class));
	}

	public void onAutoPowerSavingClick(View view) {
		startActivity(new Intent(this, AutoPowerSavingSettings.class));
	}

	public void onSchedulePowerSavingClick(View view) {
		startActivity(new Intent(this, SchedulePowerSaveSettings.class));
	}

	public void onBatterySavingTipsClick(View view) {
		startActivity(new Intent(this, BatterySavingTips.class));
	}

	public void onQuickActionsClick(View view) {
		startActivity(new Intent(this, QuickActionsActivity.class));
	}

	public void onTaskManagerClick(View view) {
		startActivity(IntentHelper.getTaskManagerIntent(this));
	}

	public void onBatteryUsageClick(View view) {
		startActivity(IntentHelper.getBatteryStatsIntent());
	}

	public void onSettingsClick(View view) {
		startActivity(new Intent(this, GeneralSettings.class));
	}
}
