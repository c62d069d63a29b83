/*
 * Drives BatteryReceiverService through Robolectric. Each test sends battery broadcasts through
 * Host.sendBattery, which also runs every service they start, then checks the stored battery info,
 * the posted notifications, the started activities and the sounds played. setUp starts the service
 * once and records each MediaPlayer the app creates, so the sound checks read from that list.
 * Time-based estimates come from moving ShadowSystemClock between broadcasts.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelnenix.batariapro.power.AlertActivity;
import com.pelnenix.batariapro.power.BatteryRemainsCalculation;
import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;
import com.pelnenix.batariapro.widgets.Widget1x1BatteryWidgetProvider;
import com.pelnenix.batariapro.widgets.Widget4x1Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** App classes are instrumented so that their System.currentTimeMillis follows the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelnenix.batariapro")
public class BatteryServiceTest {
	static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
	static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

	Application app;
	NotificationManager notificationManager;
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every sound reports a 300 ms duration with no preparation delay, so idling the main
		// looper for 300 ms lets a tone finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Records each player as it is created, including players that are never started; played()
		// filters those out.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the battery service is running, as the main screen and the widgets leave it
		app.startService(new Intent(app, BatteryReceiverService.class));
		Host.runServices();
	}

	/** the raw sounds played, by resource id */
	List<Integer> played() {
		List<Integer> played = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players) {
			if (player.isReallyPlaying()) {
				played.add(player.getSourceResId());
			}
		}
		return played;
	}

	SharedPreferences.Editor generalSettings() {
		return SharedPreferencesHelper.getGeneralSettings(app).edit();
	}

	@Test
	public void batteryChangeIsStoredAndPostsTheNotification() throws Exception {
		// Host.batteryIntent fixes voltage 4123, temperature 305 and technology "Li-ion", and the
		// asserts below compare against those values.
		Host.sendBattery(57, DISCHARGING);

		SharedPreferences info = SharedPreferencesHelper.getBatteryInfo(app);
		assertEquals(57, info.getInt("BATTERY_INFO_LEVEL", 0));
		assertEquals(4123, info.getInt("BATTERY_INFO_VOLTAGE", 0));
		assertEquals(305, info.getInt("BATTERY_INFO_TEMPERATURE", 0));
		assertEquals("Li-ion", info.getString("BATTERY_INFO_TECHNOLOGY", ""));

		Notification notification = shadowOf(notificationManager).getNotification(BatteryReceiverService.NOTIFICATION_ID_BATTERY_PERCENTAGE);
		assertEquals("57% remaining", notification.extras.getString(Notification.EXTRA_TITLE));
		// A single broadcast gives no gap between levels, so there is no estimate yet.
		assertEquals("Estimating the remaining time…", notification.extras.getString(Notification.EXTRA_TEXT));
		// The icon is looked up by a name built from the level. getIdentifier returns 0 for a
		// missing name, which would not match a real icon id.
		assertEquals(app.getResources().getIdentifier("ics_stat_notify_57", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
		assertTrue(Host.started.contains(Widget4x1Provider.Widget4x1Service.class.getName()));
		assertTrue(Host.started.contains(Widget1x1BatteryWidgetProvider.Widget1x1BatteryWidgetService.class.getName()));

		// commit writes synchronously, so the setting is in place before the update action is
		// handled.
		generalSettings().putBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", true).commit();
		app.startService(new Intent(app, BatteryReceiverService.class).setAction(BatteryReceiverService.Actions.ACTION_UPDATE_NOTIFICATION.toString()));
		Host.runServices();
		notification = shadowOf(notificationManager).getNotification(BatteryReceiverService.NOTIFICATION_ID_BATTERY_PERCENTAGE);
		assertEquals(2, notification.actions.length);
		assertEquals(6, notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
	}

	Notification notification(int id) {
		return shadowOf(notificationManager).getNotification(id);
	}

	@Test
	public void levelDropsGiveTheRemainingTimeAndChargingGivesTheTimeToFull() throws Exception {
		SharedPreferences info = SharedPreferencesHelper.getBatteryInfo(app);
		Host.sendBattery(57, DISCHARGING);
		// Worked example: 10 minutes from 57 to 56 is 600 s a percent, and 56 percent left gives
		// 560 minutes, shown as "9h 20m".
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		Host.sendBattery(56, DISCHARGING);
		assertEquals("9h 20m", info.getString("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", ""));
		assertEquals(560, info.getLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", -1));
		assertEquals("Remaining time: 9h 20m", notification(2).extras.getString(Notification.EXTRA_TEXT));

		Host.sendBattery(40, CHARGING);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		// One percent in 5 minutes while charging, with 59 percent to go, gives 295 minutes, shown
		// as "4h 55m".
		Host.sendBattery(41, CHARGING);
		assertEquals("4h 55m", info.getString("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", ""));
		assertEquals("Full in: 4h 55m", notification(2).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void levelAlertPostsTheAlertAndOpensThePopup() throws Exception {
		generalSettings().putBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", true).commit();
		// With no alert level stored, the alert fires on reaching 30, as the asserts below show.
		Host.sendBattery(31, DISCHARGING);
		Host.sendBattery(30, DISCHARGING);

		assertEquals("Battery level is at 30%", notification(3).extras.getString(Notification.EXTRA_TEXT));
		// Sound plays when its setting has never been written.
		assertTrue(played().contains(R.raw.low_battery));
		// Started activities queue in order, and the first one is the alert popup.
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());

		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, popup).setup().get();
		assertEquals("30%", ((TextView) alert.findViewById(R.id.txtAlertRemainingValue)).getText().toString());
		MainScreenTest.viewWithText(alert.getWindow().getDecorView(), R.string.alert_activity_new_open_bataria).performClick();
		assertEquals(BatariaProMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alert.isFinishing());

		// A fresh popup is built from the same intent, because the first one has finished.
		alert = Robolectric.buildActivity(AlertActivity.class, popup).setup().get();
		MainScreenTest.viewWithText(alert.getWindow().getDecorView(), R.string.alert_activity_new_dismiss).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void remainingTimeAlertFiresWhenTheEstimateFallsBelowItsMinutes() throws Exception {
		generalSettings().putBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", true).putBoolean("GENERAL_SETTINGS_ALERTS_SOUND_ON", false).commit();
		Host.sendBattery(20, DISCHARGING);
		// 620 s for one percent with 19 left is 11780 s, about 196 minutes, which is still above
		// the 180 default.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(620));
		Host.sendBattery(19, DISCHARGING); // 196 minutes left
		assertNull(notification(3));
		// The gaps of 620 s and 560 s average 590 s. With 18 percent left that gives 10620 s, or
		// 177 minutes, shown as "2h 57m".
		ShadowSystemClock.advanceBy(Duration.ofSeconds(560));
		Host.sendBattery(18, DISCHARGING); // 177 minutes left, below the default 180

		assertEquals("Remaining time is below 03:00", notification(3).extras.getString(Notification.EXTRA_TEXT));
		// Sound was switched off in the settings above, so the alert is silent.
		assertTrue(played().isEmpty());
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertTrue(popup.getBooleanExtra("KEY_INTENT_ALERT_REMAIN_TIME", false));
		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, popup).setup().get();
		assertEquals("2h 57m", ((TextView) alert.findViewById(R.id.txtAlertRemainingValue)).getText().toString());
	}

	@Test
	public void alertRules() {
		// Created but not started, so the check methods are called directly without a broadcast.
		BatteryReceiverService service = Robolectric.buildService(BatteryReceiverService.class).create().get();
		generalSettings().putBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", true).putBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", true).commit();
		// the level alert takes the exact level only, so a drop from 31 to 29 passes it by
		assertFalse(service.checkAlertBatteryLevel(29));
		assertNull(notification(3));

		// the remaining-time alert takes a crossing from above its minutes to below them
		SharedPreferences.Editor info = SharedPreferencesHelper.getBatteryInfo(app).edit();
		// 170 to 160 stays below 180 the whole time, so there is no crossing and no alert.
		info.putLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS", 170).putLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", 160).commit();
		service.checkAlertRemainTime();
		// 180 is not below 180, so this does not fire either.
		info.putLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS", 200).putLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", 180).commit();
		service.checkAlertRemainTime();
		assertNull(notification(3));
		// Only the current value changes and previous stays 200, so the move from 200 to 179
		// crosses and fires.
		info.putLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", 179).commit();
		service.checkAlertRemainTime();
		assertEquals("Remaining time is below 03:00", notification(3).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void chargingTurnsPowerSaveOffAndPlaysTheChargerTone() throws Exception {
		// Stored directly, so the app treats power save as on without the toggle activity having
		// run.
		SharedPreferencesHelper.getGeneral(app).edit().putBoolean("POWER_SAVE_MODE_ON", true).commit();
		Host.sendBattery(50, DISCHARGING);
		// The level stays the same; only the status changes to charging.
		Host.sendBattery(50, CHARGING);
		Intent toggle = shadowOf(app).getNextStartedActivity();
		assertEquals(TogglePowerSaveModeActivity.class.getName(), toggle.getComponent().getClassName());
		assertTrue(toggle.getBooleanExtra("KEY_INTENT_STATUS_CHANGED_TO_CHARGING", false));
		assertEquals(Integer.valueOf(R.raw.charger_connected), played().get(0));
		// the player is let go once the tone ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// with both settings off nothing starts and nothing plays
		generalSettings().putBoolean("PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING", false)
				.putBoolean("GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON", false).commit();
		// Cleared so that played() sees only the players created from here on.
		players.clear();
		Host.sendBattery(50, DISCHARGING);
		Host.sendBattery(50, CHARGING);
		// Power save is still stored as on, because Robolectric only records started activities
		// and the earlier toggle never ran. The settings alone stop a new start.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(played().isEmpty());
	}

	@Test
	public void bootStartsTheServiceWhichPostsTheNotificationAndRestoresPowerSave() throws Exception {
		// Cleared so the notification checked below can only come from the boot path.
		notificationManager.cancelAll();
		// No broadcast is sent in this test, so the 80 in the title comes from this stored level.
		SharedPreferencesHelper.getBatteryInfo(app).edit().putInt("BATTERY_INFO_LEVEL", 80).commit();
		SharedPreferencesHelper.getGeneral(app).edit().putBoolean("POWER_SAVE_MODE_ON", true).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.runServices();

		assertEquals("80% remaining", notification(2).extras.getString(Notification.EXTRA_TITLE));
		Intent toggle = shadowOf(app).getNextStartedActivity();
		assertEquals(TogglePowerSaveModeActivity.class.getName(), toggle.getComponent().getClassName());
		assertTrue(toggle.getBooleanExtra("KEY_INTENT_STARTED_FROM_BOOT", false));
	}

	@Test
	public void remainingTimeRules() {
		SharedPreferences info = SharedPreferencesHelper.getBatteryInfo(app);
		BatteryRemainsCalculation calc = new BatteryRemainsCalculation(app);
		// no history and no saved average: no estimate
		assertEquals("", calc.calculateBatteryRemainTime(50));

		// 90 s a percent; the history is kept, so a new calculator reads it back
		calc.addTime(1000000);
		// A gap of 90000 ms is 90 s a percent. 50 percent gives 4500 s, which is 75 minutes, shown
		// as "1h 15m".
		calc.addTime(1090000);
		assertEquals("1h 15m", new BatteryRemainsCalculation(app).calculateBatteryRemainTime(50));

		// without history the saved average still gives an estimate
		calc.resetBatteryRemainTimes();
		// The saved 90 s average with 30 percent gives 2700 s, which is 45 minutes.
		assertEquals("45m", calc.calculateBatteryRemainTime(30));

		// only the newest 11 times (10 gaps) count: an old long gap drops out
		calc.addTime(0);
		// Eleven times a minute apart follow one at 0. The 5000000 ms gap from 0 is the eleventh
		// gap back and drops out, leaving ten 60 s gaps, so 10 percent gives 10 minutes.
		for (int i = 0; i <= 10; i++) {
			calc.addTime(5000000 + i * 60000);
		}
		assertEquals("10m", calc.calculateBatteryRemainTime(10));

		// charging: with no history and no saved average the old text is cleared
		info.edit().putString("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", "1h 0m").commit();
		// The discharge times added above give the charging estimate nothing, so it is empty and
		// the stored text is cleared with it.
		assertEquals("", calc.calculateBatteryChargingRemainTime(50));
		assertEquals("", info.getString("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", null));
	}
}
