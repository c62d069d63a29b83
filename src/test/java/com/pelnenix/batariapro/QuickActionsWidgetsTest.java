/*
 * Robolectric tests that drive the quick actions popup, the home-screen widget providers and the
 * widget theme screen through clicks, broadcasts and system settings, then read back what the app
 * drew. Each test first sets device state: system features, Settings.System values, radios, and
 * the battery through Host.sendBattery. It then builds widgets with the shadow AppWidgetManager,
 * or activities with Robolectric, and checks which tile of each exclusive group is visible. The
 * WidgetHost shadow makes provider-wide updates reach the widget views the test already holds, so
 * later redraws show up in those same View objects. Broadcasts go through send, which idles the
 * main looper so receivers have run before the next assertion.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelnenix.batariapro.quickactions.QuickActionsActivity;
import com.pelnenix.batariapro.taskmanager.TasksManagerMain;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;
import com.pelnenix.batariapro.widgets.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Quick actions popup, the seven home-screen widgets and the widget theme screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickActionsWidgetsTest.WidgetHost.class)
public class QuickActionsWidgetsTest {

	/** The host's part ShadowAppWidgetManager lacks: an update for a provider reaches its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Takes an update addressed to a provider component and passes it to the id-array overload
		 * with every widget id registered for that provider, so a provider that updates by
		 * ComponentName still redraws the views returned by getViewFor.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Each group lists one popup tile's views in state order, and the index given to only() is a
	 * position in these arrays. For Wi-Fi, 1 shows while WIFI_STATE_DISABLING is reported and 2
	 * once the radio is off.
	 */
	static final int[] WIFI = { R.id.quickActionsWifiEnabled, R.id.quickActionsWifiDisabled, R.id.quickActionsWifiOff };
	static final int[] BT = { R.id.quickActionsBTEnabled, R.id.quickActionsBTDisabled, R.id.quickActionsBTOff };
	static final int[] SYNC = { R.id.quickActionsAutoSyncOn, R.id.quickActionsAutoSyncOff };
	/**
	 * Brightness order is min, mid, full, auto; the tests reach index 3 only when
	 * FEATURE_SENSOR_LIGHT is set.
	 */
	static final int[] BRIGHTNESS = { R.id.quickActionsScreenBrightnessMin, R.id.quickActionsScreenBrightnessMid,
			R.id.quickActionsScreenBrightnessFull, R.id.quickActionsScreenBrightnessAuto };
	static final int[] ROTATE = { R.id.quickActionsAutoRotateOn, R.id.quickActionsAutoRotateOff };
	static final int[] HAPTIC = { R.id.quickActionsHapticFeedbackOn, R.id.quickActionsHapticFeedbackOff };
	static final int[] RING = { R.id.quickActionsRingModeNormal, R.id.quickActionsRingModeVibrate, R.id.quickActionsRingModeSilent };
	static final int[] GPS = { R.id.quickActionsGPSOn, R.id.quickActionsGPSOff };
	/**
	 * Index 0 is mobile data on, 1 is off.
	 */
	static final int[] DATA = { R.id.quickActionsMobileData, R.id.quickActionsMobileDataOff };

	/**
	 * Assigned afresh in setUp before each test; each test starts from its own application.
	 */
	Application app;
	ShadowPackageManager packages;
	ShadowAppWidgetManager widgets;
	WifiManager wifi;
	AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		packages = shadowOf(app.getPackageManager());
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// the device's settings app
		ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.Settings");
		packages.addActivityIfNotPresent(settingsApp);
		for (String action : new String[] { Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS }) {
			IntentFilter filter = new IntentFilter(action);
			// CATEGORY_DEFAULT is needed because Android matches implicit activity intents only
			// against filters that declare the default category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			packages.addIntentFilterForActivity(settingsApp, filter);
		}
	}

	// ---------- quick actions ----------

	@Test
	public void quickActionsShowTheDeviceAndSwitchIt() throws Exception {
		// These features make the Bluetooth, GPS and mobile data tiles appear and let brightness
		// step to auto; the second test leaves them off and sees the tiles hidden.
		for (String feature : new String[] { PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_LOCATION,
				PackageManager.FEATURE_TELEPHONY, PackageManager.FEATURE_SENSOR_LIGHT }) {
			packages.setSystemFeature(feature, true);
		}
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// The adapter starts on, so the Bluetooth group shows index 0.
		bluetooth.enable();
		// 30000 ms is rendered as "30s" in the timeout tile.
		put(Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		put(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Manual level 40 puts the min tile up, and later steps back to min restore exactly 40.
		put(Settings.System.SCREEN_BRIGHTNESS, 40);
		put(Settings.System.ACCELEROMETER_ROTATION, 1);
		// Haptic feedback 0 maps to the off tile, index 1.
		put(Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		ContentResolver.setMasterSyncAutomatically(true);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers this manager for the default data subscription id, so a lookup by that id gets
		// a manager whose data is disabled; that is why DATA shows index 1.
		shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
		shadowOf(phone).setDataEnabled(false);

		Activity popup = openQuickActionsFromWidget();
		View p = popup.findViewById(R.id.pnlQuickActionPopup);
		// Wi-Fi, ring mode and GPS are not set here, so their index 0 comes from the shadows'
		// starting state.
		only(p, WIFI, 0);
		only(p, BT, 0);
		only(p, SYNC, 0);
		assertEquals("30s", text(p, R.id.txtQuickActionsScreenTimeoutValue));
		only(p, BRIGHTNESS, 0);
		only(p, ROTATE, 0);
		only(p, HAPTIC, 1);
		only(p, RING, 0);
		only(p, GPS, 0);
		only(p, DATA, 1);

		// Wi-Fi and Bluetooth tiles follow the system's state broadcasts
		tap(p, WIFI);
		assertFalse(wifi.isWifiEnabled());
		// The tap turns Wi-Fi off at once, but the tile moves only on broadcasts: DISABLING gives
		// the middle tile, and the state reported by wifiChanged then gives index 2.
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
		only(p, WIFI, 1);
		wifiChanged();
		only(p, WIFI, 2);
		tap(p, WIFI);
		wifiChanged();
		assertTrue(wifi.isWifiEnabled());
		only(p, WIFI, 0);
		// Bluetooth follows the same pattern; the tile changes only once bluetoothChanged reports
		// the adapter's new state.
		tap(p, BT);
		bluetoothChanged(bluetooth);
		assertFalse(bluetooth.isEnabled());
		only(p, BT, 2);
		tap(p, BT);
		bluetoothChanged(bluetooth);
		assertTrue(bluetooth.isEnabled());
		only(p, BT, 0);

		// Sync, rotation and haptic tiles redraw straight after the tap, with no broadcast.
		tap(p, SYNC);
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		only(p, SYNC, 1);
		tap(p, SYNC);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		only(p, SYNC, 0);
		tap(p, ROTATE);
		assertEquals(0, get(Settings.System.ACCELEROMETER_ROTATION));
		only(p, ROTATE, 1);
		tap(p, HAPTIC);
		assertEquals(1, get(Settings.System.HAPTIC_FEEDBACK_ENABLED));
		only(p, HAPTIC, 0);
		// One step of the timeout cycle: 30000 becomes 60000, shown as "1m".
		click(p, R.id.quickActionsScreenTimeout);
		assertEquals(60000, get(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("1m", text(p, R.id.txtQuickActionsScreenTimeoutValue));

		// brightness steps min, mid, full, auto (there is a light sensor), min: {tile, level, mode}
		for (int[] step : new int[][] { { 1, 128, 0 }, { 2, 255, 0 }, { 3, 255, 1 }, { 0, 40, 0 } }) {
			// Traced from min at level 40, manual: taps give mid 128, full 255, auto with mode 1
			// and the level left at 255, then min with level 40 and mode 0 again.
			tap(p, BRIGHTNESS);
			only(p, BRIGHTNESS, step[0]);
			assertEquals(step[1], get(Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(step[2], get(Settings.System.SCREEN_BRIGHTNESS_MODE));
		}
		// The popup also applies the level to its own window: 40 / 255 is about 0.157.
		assertEquals(40 / 255f, popup.getWindow().getAttributes().screenBrightness, 0.001f);

		// ring mode steps normal, vibrate, silent, normal; the tiles follow the ringer broadcast
		int[] modes = { AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT };
		// i % 3 maps taps 1, 2 and 3 to vibrate, silent and normal. The broadcast carries the mode
		// the tap set, so the tiles can redraw.
		for (int i = 1; i <= 3; i++) {
			tap(p, RING);
			send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, audio.getRingerMode()));
			assertEquals(modes[i % 3], audio.getRingerMode());
			only(p, RING, i % 3);
		}

		// long presses open the matching settings; GPS, mobile data and the buttons open theirs
		longPressOpens(p, R.id.quickActionsScreenTimeout, Settings.ACTION_DISPLAY_SETTINGS);
		// Only the shown variant of each tile is long-pressed, because the others are GONE at this
		// point.
		longPressOpens(p, R.id.quickActionsWifiEnabled, Settings.ACTION_WIFI_SETTINGS);
		longPressOpens(p, R.id.quickActionsBTEnabled, Settings.ACTION_BLUETOOTH_SETTINGS);
		longPressOpens(p, R.id.quickActionsAutoSyncOn, Settings.ACTION_SYNC_SETTINGS);
		longPressOpens(p, R.id.quickActionsRingModeNormal, Settings.ACTION_SOUND_SETTINGS);
		// GPS and mobile data do not switch on click; they open the settings actions registered in
		// setUp.
		click(p, R.id.quickActionsGPSOn);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		click(p, R.id.quickActionsMobileDataOff);
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Buttons are located by their label text, not by id.
		button(p, R.string.activity_main_button_task_manager).performClick();
		assertEquals(TasksManagerMain.class.getName(), nextActivity());
		button(p, R.string.quick_actions_launch_bataria).performClick();
		assertEquals(BatariaProMainActivity.class.getName(), nextActivity());
		button(p, R.string.quick_actions_close).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void quickActionsHideWhatTheDeviceLacksAndWrapTheTimeout() throws Exception {
		// Location is present but no providers are allowed, so GPS shows off. Bluetooth and
		// telephony are absent, so their whole tiles hide.
		packages.setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		// 600000 ms is the value the cycle wraps from, back to 15000.
		put(Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		put(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		put(Settings.System.SCREEN_BRIGHTNESS, 255);

		// Built directly rather than from the widget, since only the start state and single taps
		// are checked here.
		View p = Robolectric.buildActivity(QuickActionsActivity.class).setup().get().findViewById(R.id.pnlQuickActionPopup);
		assertFalse(shown(p, R.id.quickActionsBTMain));
		assertFalse(shown(p, R.id.quickActionsMobileDataMain));
		only(p, GPS, 1);

		// the timeout wraps to the first value; full brightness without a light sensor goes to min
		click(p, R.id.quickActionsScreenTimeout);
		assertEquals("15s", text(p, R.id.txtQuickActionsScreenTimeoutValue));
		assertEquals(15000, get(Settings.System.SCREEN_OFF_TIMEOUT));
		// Starts at full, 255 manual. With no light sensor, auto is skipped and the step lands on
		// min: level 40, mode 0.
		tap(p, BRIGHTNESS);
		only(p, BRIGHTNESS, 0);
		assertEquals(40, get(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0, get(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	// ---------- the widgets ----------

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widgetsDrawTheStoredBatteryAndOpenTheirTargets() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 × 1048576 bytes is 512 MiB, which the task widgets render as "512MB".
		memory.availMem = 512L * 1048576;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The stored power-save flag is what makes the 1x1 battery widget show its indicator.
		SharedPreferencesHelper.getGeneral(app).edit().putBoolean(SharedPreferencesConstants.General.POWER_SAVE_MODE_ON, true).commit();
		// The level is sent before the widgets exist, so their first draw already has a stored
		// battery state.
		Host.sendBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);

		int battery = widgets.createWidget(Widget1x1BatteryWidgetProvider.class, R.layout.widget_1x1_battery_widget);
		int circle1 = widgets.createWidget(Widget1x1CircleBatteryProvider.class, R.layout.widget_1x1_circle_battery);
		int circle2 = widgets.createWidget(Widget2x2CircleBatteryProvider.class, R.layout.widget_2x2_circle_battery);
		int quick = widgets.createWidget(Widget1x1QuickActionsProvider.class, R.layout.widget_1x1_quick_actions);
		int tasks = widgets.createWidget(Widget1x1TaskManagerProvider.class, R.layout.widget_1x1_task_manager);
		int wide = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1);
		Host.runServices();
		// two more drops give a remaining time
		Host.sendBattery(56, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Host.sendBattery(55, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The expected text is read from the same helper's result rather than computed, so the 4x1
		// check compares against whatever the app derived.
		String remaining = GeneralUtils.getBatteryInfo(app).REMAIN_TIME;
		assertFalse(remaining.isEmpty());

		View b = widgets.getViewFor(battery);
		assertEquals("55%", text(b, R.id.txtWidget1x1BatteryWidgetLevel));
		// 55 falls in the 30-to-60 band, and the theme is the default classic, so the image comes
		// from the classic set.
		assertEquals(drawable("widget_status30to60_classic"), imageOf(b, R.id.imgWidget1x1BatteryWidgetBatteryLevel));
		assertTrue(shown(b, R.id.imgWidget1x1BatteryWidgetPowerSaveIndicator));
		assertFalse(shown(b, R.id.imgWidget1x1BatteryWidgetChargingIcon));
		// assertOpens prefixes the package, so a relative class name is enough here.
		assertOpens(b, R.id.widget1x1BatteryWidget, "power.TogglePowerSaveModeActivity");
		for (int id : new int[] { circle1, circle2 }) {
			View c = widgets.getViewFor(id);
			assertEquals("55%", text(c, R.id.txtWidgetBatteryWidgetLevel));
			assertEquals(R.drawable.widget_inner_on, imageOf(c, R.id.imgWidgetInner));
			// 55% sweeps 198 degrees from the top, counter-clockwise: the left side, not the right
			Bitmap arc = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.imageViewWidgetCircle)).getDrawable()).getBitmap();
			// Sampled at the same height on both sides: x 50 must be the opaque blue arc, and x
			// 350 must be fully transparent.
			assertEquals(0xff5677fc, arc.getPixel(50, 200));
			assertEquals(0, arc.getPixel(350, 200));
			assertOpens(c, R.id.widget_battery_widget_main, "power.TogglePowerSaveModeActivity");
		}
		assertOpens(widgets.getViewFor(quick), R.id.widget_1x1_quick_actions, "quickactions.QuickActionsActivity");
		View t = widgets.getViewFor(tasks);
		// The 512 MiB from the MemoryInfo set above.
		assertEquals("512MB", text(t, R.id.txtWidgetTaskManagerMemorySize));
		assertOpens(t, R.id.widget_1x1_task_manager, "taskmanager.TasksManagerMain");
		View w = widgets.getViewFor(wide);
		assertEquals("55%", text(w, R.id.txtWidget4x1BatteryLevel));
		// While discharging, the 4x1 widget shows the remaining time.
		assertTrue(shown(w, R.id.txtWidget4x1Remain));
		assertEquals(remaining, text(w, R.id.txtWidget4x1Remain));
		assertFalse(shown(w, R.id.imgWidget4x1ChargingIcon));
		assertEquals("512MB", text(w, R.id.txtWidgetTaskManagerMemorySize));
		assertOpens(w, R.id.btnWidget4x1QuickActions, "quickactions.QuickActionsActivity");
		assertOpens(w, R.id.btnWidget4x1BatteryInfo, "BatteryInfo");
		assertOpens(w, R.id.btnWidget4x1BatteryInfoDetails, "BatariaProMainActivity");
		assertOpens(w, R.id.widget_4x1_task_manager, "taskmanager.TasksManagerMain");

		// the charger goes in: the battery service redraws the widgets
		Host.sendBattery(56, BatteryManager.BATTERY_STATUS_CHARGING);
		// b and w are the views fetched before the broadcast. WidgetHost lets the redraw reach
		// them, so no new getViewFor is needed.
		assertTrue(shown(b, R.id.imgWidget1x1BatteryWidgetChargingIcon));
		assertTrue(shown(w, R.id.imgWidget4x1ChargingIcon));
		// While charging, the remaining-time text is hidden, and the level follows the new 56.
		assertFalse(shown(w, R.id.txtWidget4x1Remain));
		assertEquals("56%", text(w, R.id.txtWidget4x1BatteryLevel));
	}

	@Test
	public void roundWidgetButtonsSwitchTheDevice() throws Exception {
		// Bluetooth exists but starts off, and Wi-Fi is left in the shadow's starting state, which
		// the widget draws as on.
		packages.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		Host.sendBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
		int id = widgets.createWidget(Widget2x2RoundProvider.class, R.layout.widget_2x2_round);
		Host.runServices();
		View r = widgets.getViewFor(id);
		assertEquals("80%", text(r, R.id.txtWidget2x2roundBatteryLevel));
		assertEquals(R.drawable.round_widget_off, imageOf(r, R.id.imgWidget2x2roundBackground));
		assertEquals(R.drawable.round_widget_wifi_on, imageOf(r, R.id.imgWidget2x2roundWifi));
		assertEquals(R.drawable.round_widget_bt_off, imageOf(r, R.id.imgWidget2x2roundBluetooth));
		assertEquals(R.drawable.round_widget_brightness_off, imageOf(r, R.id.imgWidget2x2roundBrightness));
		assertEquals(R.drawable.round_widget_sound_on, imageOf(r, R.id.imgWidget2x2roundSound));
		assertOpens(r, R.id.imgWidget2x2roundButton, "power.TogglePowerSaveModeActivity");

		// Each round button's PendingIntent starts a service; pressService runs it before the
		// images are read back.
		pressService(r, R.id.btnWidget2x2roundWifi);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.round_widget_wifi_off, imageOf(r, R.id.imgWidget2x2roundWifi));
		pressService(r, R.id.btnWidget2x2roundBluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.round_widget_bt_on, imageOf(r, R.id.imgWidget2x2roundBluetooth));
		// Brightness goes to 128, and the service also launches a helper activity, checked through
		// the started-activity queue.
		pressService(r, R.id.btnWidget2x2roundBrightness);
		assertEquals(128, get(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.round_widget_brightness_on, imageOf(r, R.id.imgWidget2x2roundBrightness));
		assertEquals(RefreshBrightnessHelperActivity.class.getName(), nextActivity());
		// Sound steps from normal to vibrate and shows the vibration image.
		pressService(r, R.id.btnWidget2x2roundSound);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.round_widget_vibration, imageOf(r, R.id.imgWidget2x2roundSound));

		// Wi-Fi switched on elsewhere: the service's watcher redraws on the system broadcast
		wifi.setWifiEnabled(true);
		// No button is pressed here: only the broadcast reaches the service's watcher, which
		// redraws the Wi-Fi image.
		wifiChanged();
		assertEquals(R.drawable.round_widget_wifi_on, imageOf(r, R.id.imgWidget2x2roundWifi));
	}

	// ---------- widget theme ----------

	@Test
	public void widgetThemeScreenStoresTheThemeAndRedrawsTheBatteryWidget() throws Exception {
		// 20 falls in the 15-to-30 band, so the classic image for that band is expected first.
		Host.sendBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		int battery = widgets.createWidget(Widget1x1BatteryWidgetProvider.class, R.layout.widget_1x1_battery_widget);
		Host.runServices();
		View b = widgets.getViewFor(battery);
		assertEquals(drawable("widget_status15to30_classic"), imageOf(b, R.id.imgWidget1x1BatteryWidgetBatteryLevel));

		Activity screen = openThemeScreen();
		String[] markers = { "classic_selected", "icsblue_selected", "icscolors_selected", "white_selected" };
		// With nothing stored yet, the classic marker is the one shown.
		assertMarker(screen, markers, "classic_selected");
		screen.findViewById(R.id.btnWidgetThemeItemWhite).performClick();
		assertMarker(screen, markers, "white_selected");
		// Reads the stored preference by its literal key, checking the raw stored value "white".
		assertEquals("white", SharedPreferencesHelper.getGeneralSettings(app).getString("GENERAL_SETTINGS_WIDGET_THEME", null));
		// Selecting the theme started a service; running it here makes it redraw b with the new
		// theme's image.
		Host.runServices();
		// the service the screen started drew the level image of the new theme
		assertEquals(drawable("widget_status15to30_white"), imageOf(b, R.id.imgWidget1x1BatteryWidgetBatteryLevel));
		// the stored theme's marker shows when the screen opens again
		assertMarker(openThemeScreen(), markers, "white_selected");
	}

	// ---------- helpers ----------

	private Activity openQuickActionsFromWidget() throws Exception {
		// Clicks the widget's root view and then builds the popup from the intent that click
		// started, so whatever the widget put on that intent reaches the activity.
		int id = widgets.createWidget(Widget1x1QuickActionsProvider.class, R.layout.widget_1x1_quick_actions);
		Host.runServices();
		widgets.getViewFor(id).performClick();
		return Robolectric.buildActivity(QuickActionsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private Activity openThemeScreen() {
		// The row's click target is the label's parent, so the parent is clicked rather than the
		// text view itself.
		Activity settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
		((View) button(settings.getWindow().getDecorView(), R.string.general_settings_widget_theme).getParent()).performClick();
		return Robolectric.buildActivity(GeneralSettingsWidgetTheme.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Each marker is found by tag. Only the selected one must be VISIBLE and the rest GONE; the
	 * marker name is the failure message.
	 */
	private static void assertMarker(Activity screen, String[] markers, String shown) {
		View panel = screen.findViewById(R.id.pnlWidgetThemeSelection);
		for (String marker : markers) {
			assertEquals(marker, marker.equals(shown) ? View.VISIBLE : View.GONE, panel.findViewWithTag(marker).getVisibility());
		}
	}

	/** Clicks a widget button whose PendingIntent starts a service, then lets the host run it. */
	private void pressService(View widget, int button) throws Exception {
		widget.findViewById(button).performClick();
		Host.runServices();
	}

	/**
	 * Clicks the target and compares the next started component's class with the package-qualified
	 * name.
	 */
	private void assertOpens(View widget, int target, String activity) {
		widget.findViewById(target).performClick();
		assertEquals("com.pelnenix.batariapro." + activity, nextActivity());
	}

	private String nextActivity() {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call checks
		// the next launch. If nothing was started, this throws on the null intent.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Checks the action of the launched intent, not a component, because settings screens are
	 * opened by implicit action.
	 */
	private void longPressOpens(View popup, int tile, String action) {
		popup.findViewById(tile).performLongClick();
		assertEquals(action, shadowOf(app).getNextStartedActivity().getAction());
	}

	private void wifiChanged() {
		// Reports the manager's current state, so it must be called after the state has changed.
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
	}

	private void bluetoothChanged(BluetoothAdapter adapter) {
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
	}

	private void send(Intent intent) {
		// Idling the main looper makes registered receivers run before the caller asserts.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void put(String setting, int value) {
		Settings.System.putInt(app.getContentResolver(), setting, value);
	}

	private int get(String setting) {
		// -1 marks a setting that was never written, so a missing value cannot pass an equality
		// check.
		return Settings.System.getInt(app.getContentResolver(), setting, -1);
	}

	private int drawable(String name) {
		// Looks the drawable up by entry name; an unknown name yields 0.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	/** The resource that RemoteViews.setImageViewResource put on the ImageView. */
	private static int imageOf(View root, int id) {
		// Reads the resource id field that setImageViewResource leaves on the ImageView, since the
		// drawable alone does not reveal its id.
		return (Integer) ReflectionHelpers.getField(root.findViewById(id), "mResource");
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so this also asserts the view
		// was wired.
		assertTrue(root.findViewById(id).performClick());
	}

	private static View button(View root, int textId) {
		ArrayList<View> found = new ArrayList<>();
		// The first match in traversal order is taken. With no match, get(0) throws
		// IndexOutOfBoundsException.
		root.findViewsWithText(found, root.getResources().getString(textId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Taps the tile of the group that is shown. */
	private static void tap(View root, int[] group) {
		// Groups are exclusive, so the first shown tile in array order is the one tapped; with
		// none shown, the test fails.
		for (int id : group) {
			if (shown(root, id)) {
				click(root, id);
				return;
			}
		}
		throw new AssertionError("no tile shown");
	}

	/** Only the group's tile at index is shown. */
	private static void only(View root, int[] group, int index) {
		// Every member of the group is checked, so a stray second visible tile also fails, named
		// by its resource entry name.
		for (int i = 0; i < group.length; i++) {
			assertEquals(root.getResources().getResourceEntryName(group[i]), i == index ? View.VISIBLE : View.GONE,
					root.findViewById(group[i]).getVisibility());
		}
	}
}
