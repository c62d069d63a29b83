/*
 * Robolectric tests that drive the battery info screen and the general settings screens through
 * their views, then check what each screen shows and what it writes to the general settings store.
 * Each test builds its activity with setup(), acts on its rows, check boxes, seek bars, spinner
 * and buttons, and reads the stored values back through the shared settings field. The status bar
 * test also starts the battery service and reads the notification it posts, so the preference
 * written by the screen and the notification must agree. Intents are checked by popping them from
 * the application's started-activity queue, one click at a time.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens of the battery info and the general settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * JUnit makes a new instance for each test, so both fields are set again per test; settings is
	 * the store the screens write to and the asserts read from.
	 */
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences settings = SharedPreferencesHelper.getGeneralSettings(app);

	/**
	 * Casts the found view to TextView, so an id that is missing or not a text view fails the test
	 * with an exception rather than an assertion.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A row toggles its check box; the click goes to the row around it. */
	static void clickRow(Activity activity, int checkBoxId) {
		((View) activity.findViewById(checkBoxId).getParent()).performClick();
	}

	/** What a person's drag of the bar ends in. */
	static void drag(SeekBar seekBar, int progress) {
		// setProgress alone reports a change with fromUser false and never calls
		// onStopTrackingTouch, so the listener's end-of-drag code is invoked directly after it.
		seekBar.setProgress(progress);
		// The listener comes from the Robolectric shadow; a bar with no listener set would give
		// null here and throw.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void batteryInfoShowsTheBatteryBroadcast() {
		// Sent as sticky before the activity is built, so a receiver registered during setup()
		// gets this intent straight away.
		app.sendStickyBroadcast(Host.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		Activity info = Robolectric.buildActivity(BatteryInfo.class).setup().get();
		// Runs work the activity posted to the main looper, so the texts are filled in before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("57%", text(info, R.id.txtBatteryInfoLevel));
		assertEquals("Discharging", text(info, R.id.txtBatteryInfoCharging));
		assertEquals("Li-ion", text(info, R.id.txtBatteryInfoTechnology));
		assertEquals("Good", text(info, R.id.txtBatteryInfoHealth));
		// Both units must agree with each other: 30.5 × 9 / 5 + 32 = 86.9.
		assertEquals("30.5\u2103/86.9\u2109", text(info, R.id.txtBatteryInfoTemperature));
		assertEquals("4.123v", text(info, R.id.txtBatteryInfoVoltage));
	}

	@Test
	public void generalSettingsRowsOpenTheirScreens() {
		Activity general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
		// Each pair is a row label and the activity that clicking that row must start.
		Object[][] rows = {
				{R.string.general_settings_statusbar, GeneralSettingsStatusBar.class},
				{R.string.general_settings_widget_theme, GeneralSettingsWidgetTheme.class},
				{R.string.general_settings_notifications, GeneralSettingsNotifications.class},
				{R.string.general_settings_charging, GeneralSettingsCharging.class},
				{R.string.general_settings_about, AboutBataria.class}};
		// getNextStartedActivity removes the intent it returns, so each pass checks only the
		// intent its own click started; a click that starts nothing gives null and throws.
		for (Object[] row : rows) {
			((View) MainScreenTest.viewWithText(general.getWindow().getDecorView(), (Integer) row[0]).getParent()).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void chargingRowsFlipAndStoreTheirSettings() {
		Activity charging = Robolectric.buildActivity(GeneralSettingsCharging.class).setup().get();
		// The disable-when-charging box starts checked, so one click must turn it off.
		assertTrue(((CheckBox) charging.findViewById(R.id.chkGeneralSettingsDisableWhenCharging)).isChecked());

		clickRow(charging, R.id.chkGeneralSettingsDisableWhenCharging);
		clickRow(charging, R.id.chkGeneralSettingsChargerConnectedSound);
		assertFalse(((CheckBox) charging.findViewById(R.id.chkGeneralSettingsDisableWhenCharging)).isChecked());
		// The default passed is true, so this only passes if the screen actually wrote false under
		// the key.
		assertFalse(settings.getBoolean("PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING", true));
		assertFalse(settings.getBoolean("GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON", true));
	}

	@Test
	public void alertSettingsStoreTheSwitchesLevelMinutesPopupAndSound() {
		Activity alerts = Robolectric.buildActivity(GeneralSettingsNotifications.class).setup().get();
		SeekBar level = (SeekBar) alerts.findViewById(R.id.seekBarGeneralSettingsAlertsBatteryLevel);
		SeekBar minutes = (SeekBar) alerts.findViewById(R.id.seekBarGeneralSettingsAlertsRemainTime);
		// The level bar starts at progress 20 and stays disabled until its switch is turned on.
		assertEquals(20, level.getProgress());
		assertFalse(level.isEnabled());

		// the switch's own box and its row
		alerts.findViewById(R.id.chkGeneralSettingsAlertsBatteryLevel).performClick();
		// One switch is clicked on its box and the other on its row, so both click paths are
		// covered.
		clickRow(alerts, R.id.chkGeneralSettingsAlertsRemainTime);
		// Defaults of false make these fail unless true was written.
		assertTrue(settings.getBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", false));
		assertTrue(settings.getBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", false));
		assertTrue(level.isEnabled());
		assertTrue(minutes.isEnabled());

		// A drag ending at progress 5 must be stored and shown as 15, not as the raw progress.
		drag(level, 5);
		assertEquals(15, settings.getInt("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL", 0));
		assertEquals("15%", text(alerts, R.id.txtGeneralSettingsAlertsBatteryLevel));
		drag(minutes, 100); // snapped to 90, two hours
		// The 120 stored minutes are shown as hours and minutes, "02:00".
		assertEquals(120, settings.getInt("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES", 0));
		assertEquals("02:00", text(alerts, R.id.txtGeneralSettingsAlertsRemainTime));

		alerts.findViewById(R.id.chkGeneralSettingsShowPopup).performClick();
		clickRow(alerts, R.id.chkGeneralSettingsAlertSound);
		// Both start on, so the defaults of true only pass once false has been written.
		assertFalse(settings.getBoolean("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", true));
		assertFalse(settings.getBoolean("GENERAL_SETTINGS_ALERTS_SOUND_ON", true));
	}

	@Test
	public void statusBarSettingsStoreAndUpdateTheNotification() throws Exception {
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service runs before the battery broadcast, so the notification exists for the later
		// checks.
		app.startService(new Intent(app, BatteryReceiverService.class));
		Host.sendBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Activity statusBar = Robolectric.buildActivity(GeneralSettingsStatusBar.class).setup().get();
		// The preview's primary line starts with the level text for the 57% broadcast.
		assertEquals("57% remaining", text(statusBar, R.id.txtStatusBarPreviewPrimery));

		// line 1: temperature, in the preview and in the notification
		((Spinner) statusBar.findViewById(R.id.spinnerStatusbarLine1)).setSelection(2);
		// The notification is checked only after Host.runServices, which lets the service act on
		// the changed selection.
		Host.runServices();
		// Spinner position 2 is stored as the int 2, and both preview and notification title then
		// show temperature.
		assertEquals(2, settings.getInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY", 0));
		assertEquals("Temperature: 30.5\u2103/86.9\u2109", text(statusBar, R.id.txtStatusBarPreviewPrimery));
		// The notification is looked up by the service's id, so it must be the same one the
		// service posts.
		Notification notification = shadowOf(notificationManager).getNotification(BatteryReceiverService.NOTIFICATION_ID_BATTERY_PERCENTAGE);
		assertEquals("Temperature: 30.5\u2103/86.9\u2109", notification.extras.getString(Notification.EXTRA_TITLE));

		clickRow(statusBar, R.id.chkGeneralSettingsJSExpandable);
		// The default of false means the row click must have written true.
		assertTrue(settings.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", false));

		// the theme is stored by its tag and only its marker shows
		assertEquals(View.VISIBLE, statusBar.findViewById(R.id.btnStatusBarThemeSelectedClassic).getVisibility());
		statusBar.findViewById(R.id.btnStatusBarThemeItemBlue).performClick();
		// Clicking a theme item stores its tag string; the classic marker starts visible and must
		// hide once blue is chosen.
		assertEquals("blue", settings.getString("GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME", ""));
		assertEquals(View.GONE, statusBar.findViewById(R.id.btnStatusBarThemeSelectedClassic).getVisibility());
		assertEquals(View.VISIBLE, statusBar.findViewById(R.id.btnStatusBarThemeSelectedBlue).getVisibility());

		// off removes the notification
		ToggleButton toggle = (ToggleButton) statusBar.findViewById(R.id.toggleGeneralSettingsStatusBarBattery);
		// The toggle starts on; one click turns it off, and after the services run the
		// notification under that id must be gone.
		toggle.performClick();
		Host.runServices();
		assertFalse(settings.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON", true));
		assertNull(shadowOf(notificationManager).getNotification(BatteryReceiverService.NOTIFICATION_ID_BATTERY_PERCENTAGE));
	}

	@Test
	public void aboutShowsTheVersionTheLicenceAndTheRateLink() {
		Activity about = Robolectric.buildActivity(AboutBataria.class).setup().get();
		// The version line is read straight after setup.
		assertEquals("Version 1.0", text(about, R.id.txtAboutBatariaVersion));

		about.findViewById(R.id.txtAboutOpenSourceLicense).performClick();
		// The licence dialog is taken as the latest AlertDialog Robolectric has recorded, so it
		// must be the one opened by this click.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence.isShowing());
		assertEquals("Open Source License", shadowOf(licence).getTitle().toString());

		about.findViewById(R.id.txtAboutBatariaRateAppLink).performClick();
		// The rate link starts a market: URI for this package, read back as the intent's data
		// string.
		assertEquals("market://details?id=com.pelnenix.batariapro", shadowOf(app).getNextStartedActivity().getDataString());

		// a device with no app store: the link says so and the screen stays open
		shadowOf(app).checkActivities(true);
		// With checkActivities(true), Robolectric throws ActivityNotFoundException when nothing
		// resolves the intent, so the screen must catch it, show the toast and stay open.
		about.findViewById(R.id.txtAboutBatariaRateAppLink).performClick();
		assertEquals("No app found to open the store", ShadowToast.getTextOfLatestToast());
		assertFalse(about.isFinishing());
	}
}
