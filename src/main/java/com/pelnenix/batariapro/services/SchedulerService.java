package com.pelnenix.batariapro.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import java.util.Calendar;

/**
 * Scheduled power saving: sets two daily alarms, at the start and at the end time stored in the
 * general settings, each coming back to this service with its own action. At the start power save
 * is switched on, at the end off, through TogglePowerSaveModeActivity.
 */
public class SchedulerService extends Service {

	/**
	 * The constant names double as intent actions through toString, so renaming one changes the
	 * action, and alarms set under the old name no longer match it.
	 */
	public enum SchedulerActions {
		RegisterSchedulePowerSave,
		UnregisterSchedulePowerSave,
		StartSchedulePowerSave,
		EndSchedulePowerSave
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or an unknown action does nothing, and the service still stops.
		String action = (intent != null ? intent.getAction() : null);

		if (SchedulerActions.RegisterSchedulePowerSave.toString().equals(action)) {
			registerSchedule();
		} else if (SchedulerActions.UnregisterSchedulePowerSave.toString().equals(action)) {
			unregisterSchedule();
		} else if (SchedulerActions.StartSchedulePowerSave.toString().equals(action)) {
			togglePowerSave(true);
		} else if (SchedulerActions.EndSchedulePowerSave.toString().equals(action)) {
			togglePowerSave(false);
		}

		// Each command is handled once and the service stops; it keeps no state between starts.
		stopSelf();
	}

	/**
	 * Setting an alarm with an equal PendingIntent replaces the earlier one, so registering again
	 * with new times leaves two alarms.
	 */
	public void registerSchedule() {
		SharedPreferences settings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());
		int hourStart = settings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_START);
		int minuteStart = settings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_START);
		int hourEnd = settings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_HOUR_STOP);
		int minuteEnd = settings.getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE", SharedPreferencesConstants.GeneralSettings.Defaults.SCHEDULE_POWER_SAVE_MINUTE_STOP);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires even while the device sleeps. For example, registering at 22:00 with
		// start 23:30 and end 07:00 gives 23:30 today and 07:00 tomorrow, each repeating every
		// day.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTime(hourStart, minuteStart), AlarmManager.INTERVAL_DAY,
				getPendingIntent(SchedulerActions.StartSchedulePowerSave));
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTime(hourEnd, minuteEnd), AlarmManager.INTERVAL_DAY,
				getPendingIntent(SchedulerActions.EndSchedulePowerSave));
	}

	public void unregisterSchedule() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getPendingIntent(SchedulerActions.StartSchedulePowerSave));
		alarmManager.cancel(getPendingIntent(SchedulerActions.EndSchedulePowerSave));
	}

	public PendingIntent getPendingIntent(SchedulerActions action) {
		Intent intent = new Intent(getApplicationContext(), SchedulerService.class);
		intent.setAction(action.toString());
		// Both alarms use request code 0 and differ only in action, which PendingIntent matching
		// compares, so each one stays separate and cancel finds it.
		return PendingIntent.getService(getApplicationContext(), 0, intent, 0);
	}

	/**
	 * The next time the clock shows hour:minute, today if that is still ahead, else tomorrow.
	 */
	public static long getNextTime(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// A time equal to now counts as passed. For example, at 08:15 a request for 08:00 gives
		// 08:00 tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			// Adding to DAY_OF_MONTH rolls over into the next month and year when needed.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * The toggle activity flips the state, so it is started only when power save is not already
	 * where the alarm wants it.
	 */
	public void togglePowerSave(boolean turnOn) {
		// The stored state is compared, not the device's actual state.
		if (SharedPreferencesHelper.isPowerSaveOn(getApplicationContext()) != turnOn) {
			Intent intent = new Intent(getApplicationContext(), TogglePowerSaveModeActivity.class);
			// NEW_TASK is required to start an activity from a Service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
