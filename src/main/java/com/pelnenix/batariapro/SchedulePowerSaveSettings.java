/*
 * Lets the user turn scheduled power saving on or off and pick its start and end times, keeping
 * each choice in the general settings preferences. onCreate loads those preferences into a static
 * field and then calls populateSettings, which binds the views, shows the saved state and times,
 * and chooses between the enabled and disabled panels. A toggle click saves the flag, sends a
 * register or unregister action to SchedulerService, and swaps the panels. The nested time picker
 * fragment reads the same static preferences for its first time and writes the chosen time back
 * through the activity. Its tag, "startTimePicker" or "endTimePicker", decides which pair of keys
 * it uses.
 */
package com.pelnenix.batariapro;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.services.SchedulerService;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class SchedulePowerSaveSettings extends BaseFragmentActivity {

	boolean isSchedulePowerSaveOn;
	
	static String selectedStartTime;
	String selectedEndTime;
	int autoBatteryInterval = 5;

	/**
	 * Static so the nested static TimePickerFragment can read saved times without holding the
	 * activity; it is assigned only in onCreate, so the fragment relies on onCreate having run
	 * first.
	 */
	static SharedPreferences generalSettings;
	/**
	 * Created once in onCreate and shared by both updateSettings overloads, each of which commits
	 * straight away.
	 */
	SharedPreferences.Editor generalSettingsEditor;
	
	SeekBar seekBarStartAtBatteryLevel;
	ToggleButton toggleSchedulePowerSaving;
	View btnSchedulePowerSavingUnlock;
	View pnlSchedulePowerSavingLockedMessage;
	TextView txtAutoPowerSavingStartTime;
	TextView txtAutoPowerSavingStartTimeDisabled;
	TextView txtAutoPowerSavingEndTime;
	TextView txtAutoPowerSavingEndTimeDisabled;
	TextView txtAutoPowerSavingBatteryLevel;
	View pnlSchedulePowerSavingStartEnabled;
	View pnlSchedulePowerSavingStartDisabled;
	View pnlSchedulePowerSavingEndEnabled;
	View pnlSchedulePowerSavingEndDisabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.schedule_power_saving_settings);
		
		// Must come before populateSettings, which reads generalSettings for the toggle state and
		// the times.
		generalSettings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());
		generalSettingsEditor = generalSettings.edit();
		populateSettings();
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int id = item.getItemId();	
		// The action bar home button acts like Back, but the item is still passed on to the
		// superclass afterwards.
		if(id == android.R.id.home){
			this.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the same formatted text to the enabled and the disabled label, so whichever panel is
	 * visible shows the current time.
	 */
	public void setSchedulePowerSaveStartText(int hour, int minute){
		String text = GeneralUtils.getFormattedTime(this, hour, minute);		
		txtAutoPowerSavingStartTime.setText(text);
		txtAutoPowerSavingStartTimeDisabled.setText(text);
	}

	public void setSchedulePowerSaveEndText(int hour, int minute){
		String text = GeneralUtils.getFormattedTime(this, hour, minute);		
		txtAutoPowerSavingEndTime.setText(text);
		txtAutoPowerSavingEndTimeDisabled.setText(text);
	}

	public void populateSettings(){
		txtAutoPowerSavingStartTime = (TextView)findViewById(R.id.txtAutoPowerSavingStartTime);       
		txtAutoPowerSavingStartTimeDisabled = (TextView)findViewById(R.id.txtAutoPowerSavingStartTimeDisabled);
		txtAutoPowerSavingEndTime = (TextView)findViewById(R.id.txtAutoPowerSavingEndTime);     
		txtAutoPowerSavingEndTimeDisabled = (TextView)findViewById(R.id.txtAutoPowerSavingEndTimeDisabled);

		pnlSchedulePowerSavingStartEnabled = findViewById(R.id.pnlSchedulePowerSavingStartEnabled);
		pnlSchedulePowerSavingStartDisabled = findViewById(R.id.pnlSchedulePowerSavingStartDisabled);
		pnlSchedulePowerSavingEndEnabled = findViewById(R.id.pnlSchedulePowerSavingEndEnabled);
		pnlSchedulePowerSavingEndDisabled = findViewById(R.id.pnlSchedulePowerSavingEndDisabled);
		
		// Falls back to false when the key was never saved, so a first visit shows the schedule as
		// off.
		isSchedulePowerSaveOn = generalSettings.getBoolean("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_ON", false);
		toggleSchedulePowerSaving = (ToggleButton)findViewById(R.id.toggleSchedulePowerSaving);
		toggleSchedulePowerSaving.setChecked(isSchedulePowerSaveOn);
		
		// Must run after the four panel lookups above, because it sets their visibility.
		switchScheduleTimesButtonsEnableDisable(isSchedulePowerSaveOn);
		
		// Missing keys fall back to the defaults in SharedPreferencesConstants, with separate
		// default pairs for start and end.
		int hourStart = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_START);
		int minuteStart = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_START);
		int hourEnd = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_STOP);
		int minuteEnd = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_STOP);
		
		setSchedulePowerSaveStartText(hourStart, minuteStart);
		setSchedulePowerSaveEndText(hourEnd, minuteEnd);
		
		//set schedule lock icon on main screen to be hidden
		generalSettings.edit().putBoolean("GENERAL_SETTINGS_MAIN_SCHEDULE_LOCK_ICON_VISIBLE", false).commit();

	}
	
	/**
	 * Reads the new state from the clicked view, then saves it, asks the service to register or
	 * unregister, and swaps the panels to match.
	 */
	public void onToggleSchedulePowerSaveClick(View v){
		toggleSchedulePowerSaving = (ToggleButton)v;
		updateSettings("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_ON", toggleSchedulePowerSaving.isChecked());

		//register or unregister schedule
		registerAndUnregisterSchedule(toggleSchedulePowerSaving.isChecked());
		switchScheduleTimesButtonsEnableDisable(toggleSchedulePowerSaving.isChecked());
	}
	
	/**
	 * Each call commits at once, so saving an hour and a minute is two separate writes.
	 */
	public void updateSettings(String key, int value){
		generalSettingsEditor.putInt(key, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String key, boolean value){
		generalSettingsEditor.putBoolean(key, value);
		generalSettingsEditor.commit();
	}
	
	/**
	 * Both cases go through startService to SchedulerService, and only the action differs; it is
	 * the enum constant's toString value.
	 */
	public void registerAndUnregisterSchedule(boolean toRegister){
		Intent alarmIntent = new Intent(this, SchedulerService.class);
		if(toRegister){
			alarmIntent.setAction(SchedulerService.SchedulerActions.RegisterSchedulePowerSave.toString());
		}else{
			alarmIntent.setAction(SchedulerService.SchedulerActions.UnregisterSchedulePowerSave.toString());			
		}
		
		startService(alarmIntent);
	}
	
	public void onRowClick(View v){
	}

	/**
	 * The tag given to show is what the fragment later compares with getTag to pick the start or
	 * end keys, so it must match exactly.
	 */
	public void showStartTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "startTimePicker");
	}

	public void showEndTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "endTimePicker");
	}

	/**
	 * Keeps exactly one of each enabled/disabled pair on screen; GONE also removes the hidden
	 * panel from the layout.
	 */
	public void switchScheduleTimesButtonsEnableDisable(boolean isEnabled){
		if(isEnabled){
			//enable				
			pnlSchedulePowerSavingStartEnabled.setVisibility(View.VISIBLE);
			pnlSchedulePowerSavingEndEnabled.setVisibility(View.VISIBLE);

			pnlSchedulePowerSavingStartDisabled.setVisibility(View.GONE);
			pnlSchedulePowerSavingEndDisabled.setVisibility(View.GONE);
		}else{
			//disable
			pnlSchedulePowerSavingStartEnabled.setVisibility(View.GONE);
			pnlSchedulePowerSavingEndEnabled.setVisibility(View.GONE);			

			pnlSchedulePowerSavingStartDisabled.setVisibility(View.VISIBLE);
			pnlSchedulePowerSavingEndDisabled.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Static, so the fragment manager can create it again when the activity is recreated; it reaches
	 * the activity's views and methods through getActivity().
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		/**
		 * Opens the picker on the saved time, showing 24-hour or 12-hour input to match the
		 * device's DateFormat setting.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    // Use the saved schedule time as the default values for the picker
			int hour;
			int minute;
			// Any tag other than "startTimePicker" falls through to the end-time keys.
			if(getTag().equals("startTimePicker")){
			    hour = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_START);
			    minute = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_START);
			}else{
			    hour = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_STOP);
			    minute = generalSettings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_STOP);
			}
		    
		    // Create a new instance of TimePickerDialog and return it
		    return new TimePickerDialog(getActivity(), this, hour, minute,
		            DateFormat.is24HourFormat(getActivity()));
		}
		  
		/**
		 * Updates the label and stores hour and minute under separate keys; picking 22:30 stores
		 * 22 and 30. The schedule is sent again only when the toggle is checked, so an off
		 * schedule stays off.
		 */
		public void updateSchedulePowerSaveStart(int hourOfDay, int minute){
			SchedulePowerSaveSettings activity = (SchedulePowerSaveSettings) getActivity();
			activity.setSchedulePowerSaveStartText(hourOfDay, minute);
			activity.updateSettings("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR", hourOfDay);
			activity.updateSettings("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE", minute);
			
			//re-register schedule if it is turned on
			if(activity.toggleSchedulePowerSaving.isChecked()){
				activity.registerAndUnregisterSchedule(true);
			}
		}

		/**
		 * Same steps as the start version, using the end label and the end keys.
		 */
		public void updateSchedulePowerSaveEnd(int hourOfDay, int minute){
			SchedulePowerSaveSettings activity = (SchedulePowerSaveSettings) getActivity();
			activity.setSchedulePowerSaveEndText(hourOfDay, minute);
			activity.updateSettings("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR", hourOfDay);
			activity.updateSettings("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE", minute);
			
			//re-register schedule if it is turned on
			if(activity.toggleSchedulePowerSaving.isChecked()){
				activity.registerAndUnregisterSchedule(true);
			}
		}
		
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	// Dispatches on the same tag as onCreateDialog, so the dialog reads and writes the
	    	// same key pair.
	    	if(getTag().equals("startTimePicker")){
	    		updateSchedulePowerSaveStart(hourOfDay, minute);
	    	}else{
	    		updateSchedulePowerSaveEnd(hourOfDay, minute);
	    	}
	    }
	}
	
}
