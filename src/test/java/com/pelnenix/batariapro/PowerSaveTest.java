/*
 * Exercises power save through TogglePowerSaveModeActivity and its settings screens on a
 * Robolectric device. device() sets a known starting state: Wi-Fi, Bluetooth, sync, rotation and
 * haptics on, a 60000 ms timeout and manual brightness 200. Each test can then check what the
 * profile changed and what switching off put back. toggle() runs the activity until it finishes
 * and then runs the services it started. startedActivities() and startedToggle() drain
 * Robolectric's queue of started activities, so each check sees only what was started since the
 * last drain. Scheduled alarms are read from ShadowAlarmManager and fired by starting their saved
 * intents.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.services.SchedulerService;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Power save on/off, the profile screen, auto and scheduled power saving. */
@RunWith(RobolectricTestRunner.class)
public class PowerSaveTest {
	Application app;
	ContentResolver resolver;
	WifiManager wifi;
	BluetoothAdapter bluetooth;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// Robolectric's package manager reports both features as present.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		wifi.setWifiEnabled(true);
		bluetooth.enable();
		// Master sync is a static, process-wide setting, so it is set again for each test.
		ContentResolver.setMasterSyncAutomatically(true);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * Opens a preference file by its raw name, so tests read what the app wrote, such as the
	 * profile or the saved hardware state.
	 */
	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	int system(String key) {
		// Returns -1 when the setting is absent.
		return Settings.System.getInt(resolver, key, -1);
	}

	boolean powerSaveOn() {
		return SharedPreferencesHelper.isPowerSaveOn(app);
	}

	/** Starts the toggle activity as its starters do, waits for it to finish and runs the services. */
	TogglePowerSaveModeActivity toggle(Intent intent) throws Exception {
		if (intent == null) {
			// The same plain intent that the main screen's power save button sends.
			intent = new Intent(app, TogglePowerSaveModeActivity.class);
		}
		TogglePowerSaveModeActivity activity = Robolectric.buildActivity(TogglePowerSaveModeActivity.class, intent).setup().get();
		// Waits up to 5000 ms, checking every 20 ms, because the activity may finish after setup
		// returns.
		long end = System.currentTimeMillis() + 5000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("the toggle activity finishes", activity.isFinishing());
		// Runs the services the toggle started, such as the widget updates that the tests check.
		Host.runServices();
		return activity;
	}

	Notification powerSaveNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(TogglePowerSaveModeActivity.NOTIFICATION_ID_POWER_SAVE_ON);
	}

	List<Intent> startedActivities() {
		List<Intent> list = new ArrayList<>();
		Intent i;
		// Each call removes the intent it returns, so the loop empties the queue.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			list.add(i);
		}
		return list;
	}

	Intent startedToggle() {
		// Drains the whole queue, so any other activities started meanwhile are dropped. Returns
		// null when no toggle was started.
		for (Intent i : startedActivities()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(TogglePowerSaveModeActivity.class.getName())) {
				return i;
			}
		}
		return null;
	}

	/** A finger drag on a laid-out seek bar to the given fraction of its width. */
	static void drag(SeekBar bar, float fraction) {
		int y = bar.getHeight() / 2;
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// Presses in the middle of the bar, moves to the target x, then lifts. For example,
		// fraction 0.5 on a bar 220 px wide with 10 px padding on each side gives x = 10 + 0.5 ×
		// 200 = 110.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void powerSaveOnAppliesProfileAndPostsNotification() throws Exception {
		// Only brightness and animation are set. The other profile switches keep their defaults,
		// which the asserts below show turn Wi-Fi, Bluetooth, sync, rotation and haptics off.
		prefs("SHARED_PREFS_PROFILE").edit().putBoolean("PROFILE_BRIGHTNESS", true).putInt("PROFILE_BRIGHTNESS_LEVEL", 100)
				.putBoolean("PROFILE_SCREEN_ANIMATION", false).commit();

		Activity activity = toggle(null);

		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(0, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
		// With no timeout value stored, the profile applies 15000 ms.
		assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
		// The window brightness is the level scaled to the range 0 to 1, so 100 / 255 is about
		// 0.392.
		assertEquals(100 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		// The values from before power save, kept so that switching off can put them back.
		SharedPreferences before = prefs("SHARED_PREFS_HARDWARE_STATE");
		assertTrue(before.getBoolean("BEFORE_POWER_SAVE_STATUS_WIFI", false));
		assertTrue(before.getBoolean("BEFORE_POWER_SAVE_STATUS_BLUETOOTH", false));
		assertEquals(60000, before.getInt("BEFORE_POWER_SAVE_STATUS_SCREEN_TIMEOUT_VALUE", 0));
		assertEquals(200, before.getInt("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_LEVEL", 0));
		assertTrue(powerSaveOn());

		Notification n = powerSaveNotification();
		assertNotNull(n);
		// Inflates the notification's custom view to read which profile icons show. Animation is
		// hidden because the profile turns it off.
		View icons = n.contentView.apply(app, null);
		assertEquals(View.VISIBLE, icons.findViewById(R.id.imgNotificationWifi).getVisibility());
		assertEquals(View.VISIBLE, icons.findViewById(R.id.imgNotificationBrightness).getVisibility());
		assertEquals(View.GONE, icons.findViewById(R.id.imgNotificationAnimation).getVisibility());
		assertTrue(Host.started.contains("com.pelnenix.batariapro.widgets.Widget4x1Provider$Widget4x1Service"));
		assertTrue(Host.started.contains("com.pelnenix.batariapro.widgets.Widget2x2CircleBatteryProvider$Widget2x2CircleBatteryService"));
	}

	@Test
	public void powerSaveOffRestoresAndCancelsNotification() throws Exception {
		toggle(null);
		// The second toggle switches power save off, which should restore the state device() set.
		toggle(null);

		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(1, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
		assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
		assertFalse(powerSaveOn());
		assertNull(powerSaveNotification());
	}

	@Test
	public void profileScreenStoresEachSetting() throws Exception {
		PowerSavingProfileSettings screen = Robolectric.buildActivity(PowerSavingProfileSettings.class).setup().get();
		SharedPreferences profile = prefs("SHARED_PREFS_PROFILE");
		int[] boxes = { R.id.chkProfileSettingsWifi, R.id.chkProfileSettingsBluetooth, R.id.chkProfileSettingsAutoSync,
				R.id.chkProfileSettingsScreenTimeout, R.id.chkProfileSettingsAnimation, R.id.chkProfileSettingsAutoRotate,
				R.id.chkProfileSettingsHapticFeedback, R.id.chkProfileSettingsBrightness };
		String[] keys = { "PROFILE_WIFI", "PROFILE_BLUETOOTH", "PROFILE_AUTO_SYNC", "PROFILE_SCREEN_TIMEOUT",
				"PROFILE_SCREEN_ANIMATION", "PROFILE_AUTO_ROTATE_SCREEN", "PROFILE_HAPTIC_FEEDBACK", "PROFILE_BRIGHTNESS" };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) screen.findViewById(boxes[i]);
			boolean was = box.isChecked();
			// Clicks the row that holds the box; performClick returns true only when the row has a
			// click handler. The click flips the box and stores the new value.
			assertTrue(keys[i], ((View) box.getParent()).performClick());
			assertEquals(keys[i], !was, box.isChecked());
			// Reading with the old value as the default means an unwritten key fails the check.
			assertEquals(keys[i], !was, profile.getBoolean(keys[i], was));
		}

		int[] timeouts = { R.id.radio15, R.id.radio30, R.id.radio60, R.id.radio120, R.id.radio300, R.id.radio600 };
		int[] values = screen.getResources().getIntArray(R.array.ScreenTimeoutValues);
		// Clicked from last to first so that each click changes the selection; the array's values
		// line up with the button ids in order.
		for (int i = timeouts.length - 1; i >= 0; i--) {
			screen.findViewById(timeouts[i]).performClick();
			assertEquals(values[i], profile.getInt("PROFILE_SCREEN_TIMEOUT_VALUE", -1));
		}
		int[] animations = { R.id.radio0, R.id.radio1, R.id.radio2 };
		for (int i = 2; i >= 0; i--) {
			screen.findViewById(animations[i]).performClick();
			// The stored value is the button's index: 2, then 1, then 0.
			assertEquals(i, profile.getInt("PROFILE_SCREEN_ANIMATION_VALUE", -1));
		}

		// brightness was switched on last above: the bar follows its box
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBarProfileSettingsBrightness);
		assertTrue(bar.isEnabled());
		drag(bar, 0.5f);
		int level = bar.getProgress();
		// Half the bar puts the stored level between 100 and 155.
		assertTrue(level > 100 && level < 155);
		assertEquals(level, profile.getInt("PROFILE_BRIGHTNESS_LEVEL", -1));
		assertEquals(level / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);
		// The percent is an integer share of 255. A level of 127 gives 12700 / 255 = 49, shown as
		// "49%".
		assertEquals(level * 100 / 255 + "%", ((TextView) screen.findViewById(R.id.txtProfileSettingsBrightnessPCT)).getText().toString());
		((View) screen.findViewById(R.id.chkProfileSettingsBrightness).getParent()).performClick();
		// Clearing the box disables the bar again.
		assertFalse(bar.isEnabled());
	}

	@Test
	public void autoPowerSaveStartsAtTheStoredLevel() throws Exception {
		AutoPowerSavingSettings screen = Robolectric.buildActivity(AutoPowerSavingSettings.class).setup().get();
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBarAutoPowerSavingBatteryLevel);
		View toggle = screen.findViewById(R.id.toggleAutoPowerSaving);
		// The bar stays disabled while auto power save is off.
		assertFalse(bar.isEnabled());
		toggle.performClick();
		SharedPreferences settings = prefs("SHARED_PREFS_SETTINGS_GENERAL");
		assertTrue(settings.getBoolean("GENERAL_SETTINGS_AUTO_POWER_SAVE_ON", false));
		assertTrue(bar.isEnabled());
		drag(bar, 0.28f);
		int level = settings.getInt("GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL", -1);
		assertEquals(0, level % 5);
		// The stored level is the bar's progress plus 10 and a multiple of 5, so progress 20 would
		// store 30 and show "30%".
		assertEquals(bar.getProgress() + 10, level);
		assertTrue(level > 20 && level < 45);
		assertEquals(level + "%", ((TextView) screen.findViewById(R.id.txtAutoPowerSavingBatteryLevel)).getText().toString());

		// This class has no setUp that starts the battery service, so it is started here.
		app.startService(new Intent(app, BatteryBroadcastReceiver.BatteryReceiverService.class));
		Host.runServices();
		Host.sendBattery(level + 1, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Drains anything the level+1 broadcast started, so startedToggle below sees only what
		// reaching the level caused.
		startedActivities();
		Host.sendBattery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNotNull(startedToggle());

		toggle.performClick();
		assertFalse(settings.getBoolean("GENERAL_SETTINGS_AUTO_POWER_SAVE_ON", true));
		Host.sendBattery(level + 1, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Host.sendBattery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// With auto power save off, reaching the level starts nothing.
		assertNull(startedToggle());
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	ShadowAlarmManager.ScheduledAlarm alarm(SchedulerService.SchedulerActions action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Matches on the action of the intent saved in the alarm's PendingIntent. Returns null
			// when no alarm carries that action.
			if (action.toString().equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	String time(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		// Formats with the device's time format, so the text matches the screen in either 12- or
		// 24-hour style.
		return android.text.format.DateFormat.getTimeFormat(app).format(c.getTime());
	}

	@Test
	public void schedulePowerSaveRegistersAlarmsThatSwitchPowerSave() throws Exception {
		ActivityController<SchedulePowerSaveSettings> controller = Robolectric.buildActivity(SchedulePowerSaveSettings.class).setup();
		SchedulePowerSaveSettings screen = controller.get();
		// 9:00 and 18:00 are what the screen shows when no times are stored.
		assertEquals(time(9, 0), ((TextView) screen.findViewById(R.id.txtAutoPowerSavingStartTime)).getText().toString());
		assertEquals(time(18, 0), ((TextView) screen.findViewById(R.id.txtAutoPowerSavingEndTime)).getText().toString());

		View toggle = screen.findViewById(R.id.toggleSchedulePowerSaving);
		toggle.performClick();
		// The alarms appear only after the services started by the switch have been run.
		Host.runServices();
		assertTrue(prefs("SHARED_PREFS_SETTINGS_GENERAL").getBoolean("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_ON", false));
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals(SchedulerService.getNextTime(9, 0), alarm(SchedulerService.SchedulerActions.StartSchedulePowerSave).triggerAtTime);
		assertEquals(SchedulerService.getNextTime(18, 0), alarm(SchedulerService.SchedulerActions.EndSchedulePowerSave).triggerAtTime);

		screen.findViewById(R.id.pnlSchedulePowerSavingStartEnabled).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the device turns while the picker is open: the new screen gets the picker and the time
		screen = controller.recreate().get();
		toggle = screen.findViewById(R.id.toggleSchedulePowerSaving);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.updateTime(7, 30);
		// Confirming stores the new start time and registers the alarms again through the services
		// run below.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runServices();
		assertEquals(7, prefs("SHARED_PREFS_SETTINGS_GENERAL").getInt("GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR", -1));
		assertEquals(time(7, 30), ((TextView) screen.findViewById(R.id.txtAutoPowerSavingStartTime)).getText().toString());
		// The start alarm is replaced rather than added, so there are still two.
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals(SchedulerService.getNextTime(7, 30), alarm(SchedulerService.SchedulerActions.StartSchedulePowerSave).triggerAtTime);

		// Fires the start alarm by hand. Starting its saved intent makes SchedulerService start
		// the toggle activity, because power save is off.
		app.startService(shadowOf(alarm(SchedulerService.SchedulerActions.StartSchedulePowerSave).operation).getSavedIntent());
		Host.runServices();
		toggle(startedToggle());
		assertTrue(powerSaveOn());
		// Power save is now on, so the end alarm starts the toggle again and switches it off.
		app.startService(shadowOf(alarm(SchedulerService.SchedulerActions.EndSchedulePowerSave).operation).getSavedIntent());
		Host.runServices();
		toggle(startedToggle());
		assertFalse(powerSaveOn());

		// The switch from the recreated screen; turning it off cancels both alarms once the
		// services run.
		toggle.performClick();
		Host.runServices();
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void offRestoresOnlyWhatTheProfileChangedAndWasOnBefore() throws Exception {
		// Wi-Fi and the timeout are left out of the profile, while brightness is in at level 10.
		prefs("SHARED_PREFS_PROFILE").edit().putBoolean("PROFILE_WIFI", false).putBoolean("PROFILE_SCREEN_TIMEOUT", false)
				.putBoolean("PROFILE_BRIGHTNESS", true).putInt("PROFILE_BRIGHTNESS_LEVEL", 10).commit();
		// Bluetooth is off, rotation is off and brightness mode is automatic before power save, to
		// check that each comes back as it was.
		bluetooth.disable();
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

		Activity on = toggle(null);
		SharedPreferences before = prefs("SHARED_PREFS_HARDWARE_STATE");
		assertFalse(before.getBoolean("BEFORE_POWER_SAVE_STATUS_BLUETOOTH", true));
		assertEquals(0, before.getInt("BEFORE_POWER_SAVE_STATUS_AUTO_ROTATE_SCREEN", -1));
		assertEquals("Auto", before.getString("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_MODE", null));
		assertTrue("Wi-Fi is off the profile: left on", wifi.isWifiEnabled());
		assertEquals("timeout is off the profile", 60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("level below 40 gives 40", 40, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(40 / 255f, on.getWindow().getAttributes().screenBrightness, 0.001);
		// Brightness mode is manual while power save is on, and switching off sets it back to
		// automatic, as checked below.
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));

		wifi.setWifiEnabled(false);
		// These changes, made while power save is on, touch settings outside the profile.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		toggle(null);
		assertFalse("Wi-Fi is off the profile: not restored", wifi.isWifiEnabled());
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse("Bluetooth was off before", bluetooth.isEnabled());
		assertEquals("rotation was off before", 0, system(Settings.System.ACCELEROMETER_ROTATION));
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		// Brightness returns to the stored 200 and the mode to automatic, both taken from the
		// saved state.
		assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}
}
