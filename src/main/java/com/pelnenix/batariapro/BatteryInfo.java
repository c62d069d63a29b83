/*
 * Shows the current battery state. While the screen is in the foreground, a receiver listens for
 * battery-changed broadcasts. It converts each intent to a BatteryInfoDetails through GeneralUtils
 * and writes its text fields into six labels.
 */
package com.pelnenix.batariapro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class BatteryInfo extends BaseFragmentActivity {
	
	BatteryInfoDetails batteryInfo;
	
	/**
	 * Runs on the main thread, so it may touch views directly. Any failure while parsing or
	 * displaying is dropped, and the labels keep their last text.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				batteryInfo = GeneralUtils.getBatteryInfo(getApplicationContext(), intent);
				setBatteryInfoText();
			} catch (Exception e) { }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
    
		setContentView(R.layout.battery_info);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
	}
	
	/**
	 * Reads batteryInfo, so it must run only after the receiver has assigned it.
	 */
	public void setBatteryInfoText() {
		TextView txtBatteryInfoLevel = (TextView)findViewById(R.id.txtBatteryInfoLevel);
		TextView txtBatteryInfoCharging = (TextView)findViewById(R.id.txtBatteryInfoCharging);
		TextView txtBatteryInfoTechnology = (TextView)findViewById(R.id.txtBatteryInfoTechnology);
		TextView txtBatteryInfoHealth = (TextView)findViewById(R.id.txtBatteryInfoHealth);
		TextView txtBatteryInfoTemperature = (TextView)findViewById(R.id.txtBatteryInfoTemperature);
		TextView txtBatteryInfoVoltage = (TextView)findViewById(R.id.txtBatteryInfoVoltage);

		txtBatteryInfoLevel.setText(batteryInfo.BATTERY_LEVEL_TEXT);
		txtBatteryInfoCharging.setText(batteryInfo.CHARGING_TEXT);
		txtBatteryInfoTechnology.setText(batteryInfo.TECHNOLOGY);
		txtBatteryInfoHealth.setText(batteryInfo.HEALTH_TEXT);
		txtBatteryInfoTemperature.setText(batteryInfo.TEMPERATURE_TEXT);
		txtBatteryInfoVoltage.setText(batteryInfo.VOLTAGE_TEXT);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no broadcasts arrive while the screen is
		// not in the foreground.
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
	      IntentFilter filter = new IntentFilter();
	      // The battery-changed broadcast is sticky, so registering delivers the latest state at
	      // once and the labels fill in without waiting for a change.
	      filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	      registerReceiver(broadcastReceiver, filter);
		}
		catch (Exception ex) { }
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
}
