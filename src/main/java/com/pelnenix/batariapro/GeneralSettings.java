/*
 * Settings menu screen: each row handler opens one sub-screen with an explicit intent, so the
 * sub-activity starts on top and back returns here.
 */
package com.pelnenix.batariapro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class GeneralSettings extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar();

		setContentView(R.layout.general_settings);
		// super.onCreate has already set the default orientation; this sets it again after the
		// layout is loaded.
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
	}
	
	public void onStatusBarBatteryRowClick(View view) {
		// Explicit intents name the class directly, so each target activity must be declared in
		// the manifest for startActivity to succeed.
		Intent settingsIntent = new Intent(this, GeneralSettingsStatusBar.class);
		startActivity(settingsIntent);
	}
	
	public void onWidgetThemeRowClick(View view) {
		Intent settingsIntent = new Intent(this, GeneralSettingsWidgetTheme.class);
		startActivity(settingsIntent);
	}

	public void onNotificationRowClick(View view) {
		Intent settingsIntent = new Intent(this, GeneralSettingsNotifications.class);
		startActivity(settingsIntent);
	}

	public void onChargingRowClick(View view) {
		Intent settingsIntent = new Intent(this, GeneralSettingsCharging.class);
		startActivity(settingsIntent);
	}

	public void onAboutRowClick(View view) {
		Intent intent = new Intent(this, AboutBataria.class);
		startActivity(intent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// There is no break, so after onBackPressed the super call still runs and its result
			// is returned.
			case android.R.id.home: {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item); 
	}
}
