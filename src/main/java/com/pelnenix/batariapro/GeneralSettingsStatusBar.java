/*
 * Lets the user configure the battery notification in the status bar: whether it is on, which
 * battery detail each of its two lines shows, whether it is expandable, and its theme. onCreate
 * loads the general-settings preferences and creates one shared editor. populateSettings then
 * fills the controls and a text preview from those preferences and a battery snapshot. Each
 * control handler writes its preference through that editor and commits at once. It then asks
 * BatteryBroadcastReceiver.BatteryReceiverService, from a background AsyncTask, to add, remove or
 * update the notification, so the new value is stored before the service is started.
 */
package com.pelnenix.batariapro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class GeneralSettingsStatusBar extends BaseFragmentActivity{
	
	SharedPreferences generalSettings;
	/**
	 * Created once in onCreate and reused by every handler; each write is followed by commit, a
	 * synchronous write, before any service request is sent.
	 */
	SharedPreferences.Editor generalSettingsEditor;
	
	CheckBox chkGeneralSettingsJSExpandable;
	ToggleButton toggleStatusBarBattery;
	Spinner spinnerStatusbarLine1;
	Spinner spinnerStatusbarLine2;
	
	ImageView imgStatusBarPreview;
	TextView txtStatusBarPreviewPrimery;
	TextView txtStatusBarPreviewSecondary;
	
	/**
	 * Taken once in populateSettings; the preview texts are built from this snapshot, so they show
	 * the battery state from when the screen opened.
	 */
	BatteryInfoDetails batteryInfo;
	
	View btnStatusBarThemeItemClassic;
	View btnStatusBarThemeItemBlue;
	View btnStatusBarThemeItemWhite;
	View btnStatusBarThemeItemOld;
	
	/**
	 * Markers for the chosen theme; onStatusBarThemeItemClick hides all four, then shows one.
	 */
	View btnStatusBarThemeSelectedClassic;
	View btnStatusBarThemeSelectedBlue;
	View btnStatusBarThemeSelectedWhite;
	View btnStatusBarThemeSelectedOld;
	
	View pnlStatusBarThemeSelection;
	View containerStatusBarBatterySettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
		
		setContentView(R.layout.general_settings_statusbar);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
		
		generalSettings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());
		generalSettingsEditor = generalSettings.edit();
		
		// Runs last because it looks up controls in the layout set above and reads
		// generalSettings.
		populateSettings();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			// The up button acts like back; the event is still passed to the superclass
			// afterwards.
			case android.R.id.home:				
				onBackPressed();
				break;
		}
		
	    return super.onOptionsItemSelected(item);
	}
	
	public void onRowClick(View view){
	}
	/**
	 * Stores the toggle's current state, then maps it to a service action: checked true calls
	 * startService(false), which sends ACTION_ADD_NOTIFICATION; false calls startService(true),
	 * which sends ACTION_REMOVE_NOTIFICATION.
	 */
	public void onStatusBarBatteryRowClick(View view){
		updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON", toggleStatusBarBattery.isChecked());
		startService(!toggleStatusBarBattery.isChecked());
	}
	
	/**
	 * Attached only on Jelly Bean and later (see populateSettings); both branches store the new
	 * state and request a notification update, so the notification is rebuilt either way.
	 */
	CompoundButton.OnCheckedChangeListener chkGeneralSettingsJSExpandableListener = new CompoundButton.OnCheckedChangeListener() {
		
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	if(isChecked){
	    		updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", true);
	    		startService();
	    	} else {
	    		updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", false);
	    		startService();
	    	}
	    }
	};
	
	RadioGroup.OnCheckedChangeListener statusBarBatteryThemeChangedListener = new RadioGroup.OnCheckedChangeListener() {
        
		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // find which radio button is selected
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

            String statusBarTheme = radioButton.getTag().toString();
            
            updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME", statusBarTheme);
            startService();
        }
    };
    
	AdapterView.OnItemSelectedListener statusBarBatteryLine1InfoSelectedListener = new AdapterView.OnItemSelectedListener() {

		// On selecting a spinner item
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The raw spinner position is stored, so each stored number means whatever
			// getInfoByPosition maps it to (0 level, 1 remaining time, 2 temperature, 3 voltage, 4
			// health).
			generalSettingsEditor.putInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY", pos);
			generalSettingsEditor.commit();
			startService();
			// Refreshes the preview from the cached batteryInfo snapshot, not from a new reading.
			setStatusBarPreviewPrimery(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};
	
	AdapterView.OnItemSelectedListener statusBarBatteryLine2InfoSelectedListener = new AdapterView.OnItemSelectedListener() {

		// On selecting a spinner item
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Same flow as the first line's listener, but for the secondary key and preview.
			generalSettingsEditor.putInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_SECONDARY", pos);
			generalSettingsEditor.commit();
			startService();
			setStatusBarPreviewSecondary(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};
	
	/**
	 * One overload per value type; each commits immediately, so the value is written before the
	 * caller starts the service.
	 */
	public void updateSettings(String settingsKey, boolean value){
		generalSettingsEditor.putBoolean(settingsKey, value);
		generalSettingsEditor.commit();
	}
	

	public void updateSettings(String settingsKey, String value){
		generalSettingsEditor.putString(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String settingsKey, int value){
		generalSettingsEditor.putInt(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	/**
	 * Sends one of two actions to the notification service: true gives ACTION_REMOVE_NOTIFICATION,
	 * false gives ACTION_ADD_NOTIFICATION.
	 */
	public void startService(final boolean removeNotification){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// restart service in new thread with AsyncTask
				Intent serviceIntent = new Intent(getApplicationContext(), BatteryBroadcastReceiver.BatteryReceiverService.class);
				
				if(removeNotification){
					serviceIntent.setAction(BatteryBroadcastReceiver.BatteryReceiverService.Actions.ACTION_REMOVE_NOTIFICATION.toString());
				}else{
					serviceIntent.setAction(BatteryBroadcastReceiver.BatteryReceiverService.Actions.ACTION_ADD_NOTIFICATION.toString());
				}
				
				// Resolves by argument type to the inherited Context.startService(Intent), not to
				// this class's startService overloads.
				startService(serviceIntent);
				
				return null;
			}
			
		}.execute();
	}
	
	public void populateSettings(){
		
		batteryInfo = GeneralUtils.getBatteryInfo(this);
		
		imgStatusBarPreview = (ImageView) findViewById(R.id.imgStatusBarPreview);
		txtStatusBarPreviewPrimery = (TextView) findViewById(R.id.txtStatusBarPreviewPrimery);
		txtStatusBarPreviewSecondary = (TextView) findViewById(R.id.txtStatusBarPreviewSecondary);
		
		// Defaults to on when the key has never been written.
		boolean isStatusBarBattery = generalSettings.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON", true);
		
		int statusbarBatteryInfoLine1ItemPosition = generalSettings.getInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY", SharedPreferencesConstants.GeneralSettings.Defaults.STATUS_BAR_BATTERY_INFO_PRIMARY);
		int statusbarBatteryInfoLine2ItemPosition = generalSettings.getInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_SECONDARY", SharedPreferencesConstants.GeneralSettings.Defaults.STATUS_BAR_BATTERY_INFO_SECONDARY);
		
		// Positions outside 0–4 fall back to the level text in getInfoByPosition.
		txtStatusBarPreviewPrimery.setText(getInfoByPosition(statusbarBatteryInfoLine1ItemPosition, batteryInfo));
		txtStatusBarPreviewSecondary.setText(getInfoByPosition(statusbarBatteryInfoLine2ItemPosition, batteryInfo));
		
		// The stored theme name doubles as a prefix for a marker view tag; "ics" is used when
		// nothing is stored.
		String statusBarTheme = generalSettings.getString("GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME", "ics");
		
		View containerGeneralSettingsJSExpandable = findViewById(R.id.containerGeneralSettingsJSExpandable);
		chkGeneralSettingsJSExpandable = (CheckBox) findViewById(R.id.chkGeneralSettingsJSExpandable);
		
		toggleStatusBarBattery = (ToggleButton)findViewById(R.id.toggleGeneralSettingsStatusBarBattery);
		toggleStatusBarBattery.setChecked(isStatusBarBattery);
		
		spinnerStatusbarLine1 = (Spinner)findViewById(R.id.spinnerStatusbarLine1);
		spinnerStatusbarLine2 = (Spinner)findViewById(R.id.spinnerStatusbarLine2);
		
		spinnerStatusbarLine1.setSelection(statusbarBatteryInfoLine1ItemPosition);
		spinnerStatusbarLine2.setSelection(statusbarBatteryInfoLine2ItemPosition);
		
		spinnerStatusbarLine1.setOnItemSelectedListener(statusBarBatteryLine1InfoSelectedListener);
		spinnerStatusbarLine2.setOnItemSelectedListener(statusBarBatteryLine2InfoSelectedListener);
		
		// The expandable option is shown and wired only on API 16 (Jelly Bean) and later; below
		// that the row is hidden and its listener is never attached.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			containerGeneralSettingsJSExpandable.setVisibility(View.VISIBLE);
			
			boolean statusbarBatteryExpandable = generalSettings.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", false);
			// setChecked runs before the listener is attached, so restoring the saved value does
			// not write it back or restart the service.
			chkGeneralSettingsJSExpandable.setChecked(statusbarBatteryExpandable);

			chkGeneralSettingsJSExpandable.setOnCheckedChangeListener(chkGeneralSettingsJSExpandableListener);
		}else{
			containerGeneralSettingsJSExpandable.setVisibility(View.GONE);
		}
		
		
		pnlStatusBarThemeSelection = findViewById(R.id.pnlStatusBarThemeSelection);
		
		btnStatusBarThemeItemClassic = findViewById(R.id.btnStatusBarThemeItemClassic);
		btnStatusBarThemeItemBlue = findViewById(R.id.btnStatusBarThemeItemBlue);
		btnStatusBarThemeItemWhite = findViewById(R.id.btnStatusBarThemeItemWhite);
		btnStatusBarThemeItemOld = findViewById(R.id.btnStatusBarThemeItemOld);
		
		btnStatusBarThemeSelectedClassic = findViewById(R.id.btnStatusBarThemeSelectedClassic);
		btnStatusBarThemeSelectedBlue = findViewById(R.id.btnStatusBarThemeSelectedBlue);
		btnStatusBarThemeSelectedWhite = findViewById(R.id.btnStatusBarThemeSelectedWhite);
		btnStatusBarThemeSelectedOld = findViewById(R.id.btnStatusBarThemeSelectedOld);
		
		// Example: stored theme "ics" looks for a view tagged "ics_selected" inside the theme
		// panel; if no view has that tag, no marker is shown.
		View selected = pnlStatusBarThemeSelection.findViewWithTag(statusBarTheme + "_selected");
		if(selected!=null){
			selected.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setStatusBarPreviewPrimery(int position) {
		String text = getInfoByPosition(position, batteryInfo);
		txtStatusBarPreviewPrimery.setText(text);
	}

	public void setStatusBarPreviewSecondary(int position) {
		String text = getInfoByPosition(position, batteryInfo);
		txtStatusBarPreviewSecondary.setText(text);
	}

	

	/**
	 * Maps a spinner position to preview text. Example: position 3 gives the voltage label, ": ",
	 * then VOLTAGE_TEXT. Position 0, and any unlisted position such as 7 or -1, gives the level
	 * text followed by the "remaining" string.
	 */
	public String getInfoByPosition(int statusBarInfoPosition, BatteryInfoDetails batteryInfo){
		String title = "";

		switch (statusBarInfoPosition) {
			case 0:
				title = batteryInfo.BATTERY_LEVEL_TEXT + " " + getResources().getString(R.string.notification_battery_level_remaining);
				break;
			case 1:
				title = getRemainText(batteryInfo);
				break;
			case 2:
				title = getResources().getString(R.string.battery_info_temperature) + ": " + batteryInfo.TEMPERATURE_TEXT;
				break;
			case 3:
				title = getResources().getString(R.string.battery_info_voltage) + ": " + batteryInfo.VOLTAGE_TEXT;
				break;
			case 4:
				title = getResources().getString(R.string.battery_info_health) + ": " + batteryInfo.HEALTH_TEXT;
				break;
			default:
				title = batteryInfo.BATTERY_LEVEL_TEXT + " " + getResources().getString(R.string.notification_battery_level_remaining);
				break;
		}

		return title;
	}

	/**
	 * Chooses the discharging or charging estimate by IS_CHARGING. Example: not charging with
	 * REMAIN_TIME "3h" gives the about-string, " 3h ", then the left-string. REMAIN_TIME and
	 * REMAIN_TIME_CHARGING must be non-null because equals is called on them.
	 */
	public String getRemainText(BatteryInfoDetails batteryInfo){
		String title = "";

		if(!batteryInfo.IS_CHARGING){
			boolean isRemainTimeEmpty = batteryInfo.REMAIN_TIME.equals("");
			title = isRemainTimeEmpty ? "" : getStringAbout() + " " + batteryInfo.REMAIN_TIME + " " + getStringLeft();
		} else {
			boolean isRemainTimeEmpty = batteryInfo.REMAIN_TIME_CHARGING.equals("");
			title = isRemainTimeEmpty ? "" : getStringAbout() + " " + batteryInfo.REMAIN_TIME_CHARGING + " " + getString(R.string.battery_remain_time_charging_to_charge);
		}
		
		// An empty estimate in either branch falls back to the battery level followed by the
		// literal word " Remaining".
		if(title.equals("")){
			title = batteryInfo.BATTERY_LEVEL_TEXT + " Remaining";
		}

		return title;
	}
	
	private String getStringAbout(){
		return getString(R.string.battery_remain_time_about);
	}
	
	private String getStringLeft(){
		return getString(R.string.battery_remain_time_left);
	}
	
	/**
	 * Asks the notification service to refresh with ACTION_UPDATE_NOTIFICATION; the spinner,
	 * expandable and theme handlers call this rather than the add/remove variant.
	 */
	public void startService(){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// restart service in new thread with AsyncTask
				Intent serviceIntent = new Intent(getApplicationContext(), BatteryBroadcastReceiver.BatteryReceiverService.class);
				serviceIntent.setAction(BatteryBroadcastReceiver.BatteryReceiverService.Actions.ACTION_UPDATE_NOTIFICATION.toString());
				
				startService(serviceIntent);
				
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * All four markers are cleared first so only the clicked item's marker ends up visible; an id
	 * missing from the switch leaves none shown but still saves that view's tag.
	 */
	public void onStatusBarThemeItemClick(View view){
		int itemID = view.getId();
		
		btnStatusBarThemeSelectedClassic.setVisibility(View.GONE);
		btnStatusBarThemeSelectedBlue.setVisibility(View.GONE);
		btnStatusBarThemeSelectedWhite.setVisibility(View.GONE);
		btnStatusBarThemeSelectedOld.setVisibility(View.GONE);
		
		switch(itemID){
			case R.id.btnStatusBarThemeItemClassic:
				btnStatusBarThemeSelectedClassic.setVisibility(View.VISIBLE);
				break;
			case R.id.btnStatusBarThemeItemBlue:
				btnStatusBarThemeSelectedBlue.setVisibility(View.VISIBLE);
				break;
			case R.id.btnStatusBarThemeItemWhite:
				btnStatusBarThemeSelectedWhite.setVisibility(View.VISIBLE);
				break;
			case R.id.btnStatusBarThemeItemOld:
				btnStatusBarThemeSelectedOld.setVisibility(View.VISIBLE);
				break;
		}
		
		// The clicked view's tag becomes the stored theme, so it must be non-null and equal the
		// prefix that populateSettings joins with "_selected" to find the marker.
		updateStatusBarTheme(view.getTag().toString());
	}
	
	public void updateStatusBarTheme(String statusBarTheme){		
		updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME", statusBarTheme);
		startService();
	}
	
	/**
	 * Flips the checkbox and stores its new state. On Jelly Bean and later the attached listener
	 * also fires on toggle, storing the same value and requesting a notification update.
	 */
	public void onJSExpandableRowClick(View view){
		chkGeneralSettingsJSExpandable.toggle();
		updateSettings("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", chkGeneralSettingsJSExpandable.isChecked());
	}
	
}
