/*
 * Checks the launcher screen against stored battery data. Values written to the battery-info
 * preferences show in its views, and each feature button opens its activity. A later stored change
 * appears while the screen is resumed, and the schedule lock icon hides once the schedule screen
 * has been opened. The started services are never run here, so everything shown comes from the
 * preferences these tests write.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.quickactions.QuickActionsActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver.BatteryReceiverService;
import com.pelnenix.batariapro.taskmanager.TasksManagerMain;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The clickable view whose text is the given string, as a person finds the button. */
	static View viewWithText(View root, int stringId) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the string, ignoring case.
		// found.get(0) takes the first match in tree order and throws when nothing matches, which
		// fails the test.
		root.findViewsWithText(found, root.getResources().getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void launcherShowsStoredBatteryAndOpensEveryFeature() {
		Application app = RuntimeEnvironment.getApplication();
		// Written before the activity is built, so onResume reads these values on its first fill.
		SharedPreferencesHelper.getBatteryInfo(app).edit().putInt("BATTERY_INFO_LEVEL", 64)
				.putInt("BATTERY_INFO_CHARGING_STATUS", BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putString("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", "5h 20m").commit();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume, so populateControls has run by the time it returns.
		ActivityController<BatariaProMainActivity> controller = Robolectric.buildActivity(BatariaProMainActivity.class, launcher).setup();
		Activity main = controller.get();

		assertEquals("64%", ((TextView) main.findViewById(R.id.txtMainBatteryLevel)).getText().toString());
		// The "Remaining time:" prefix goes with the discharging status stored above.
		assertEquals("Remaining time: 5h 20m", ((TextView) main.findViewById(R.id.txtMainRemainTime)).getText().toString());
		assertEquals("Power save mode is off", ((TextView) main.findViewById(R.id.txtMainPowerSave)).getText().toString());
		// The start is only recorded, because Robolectric does not run started services by itself.
		assertEquals(BatteryReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		View root = main.findViewById(R.id.pnlMain);
		Object[][] buttons = {
				{R.string.activity_main_button_power_save, TogglePowerSaveModeActivity.class},
				{R.string.activity_battery_info_title, BatteryInfo.class},
				{R.string.activity_profile_title, PowerSavingProfileSettings.class},
				{R.string.activity_auto_power_saving_title, AutoPowerSavingSettings.class},
				{R.string.activity_schedule_power_saving_title, SchedulePowerSaveSettings.class},
				{R.string.activity_battery_saving_tips_title, BatterySavingTips.class},
				{R.string.activity_quick_actions_title, QuickActionsActivity.class},
				{R.string.activity_main_button_task_manager, TasksManagerMain.class},
				{R.string.activity_general_settings_title, GeneralSettings.class}};
		for (Object[] button : buttons) {
			viewWithText(root, (Integer) button[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked on
			// its own.
			assertEquals(((Class<?>) button[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// a new level stored by the service shows while the screen is in front
		SharedPreferencesHelper.getBatteryInfo(app).edit().putInt("BATTERY_INFO_LEVEL", 63).commit();
		// commit notifies the listener registered in onResume, which refills the views before this
		// read.
		assertEquals("63%", ((TextView) main.findViewById(R.id.txtMainBatteryLevel)).getText().toString());
	}

	@Test
	public void scheduleLockShowsUntilTheScheduleScreenIsOpened() {
		ActivityController<BatariaProMainActivity> controller = Robolectric.buildActivity(BatariaProMainActivity.class).setup();
		// A fresh app has never stored the lock flag, so the icon shows.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.imgMainScheduleLock).getVisibility());

		controller.pause();
		Robolectric.buildActivity(SchedulePowerSaveSettings.class).setup();
		// onResume refills the views and picks up the flag that the schedule screen stored while
		// it was open.
		controller.resume();
		assertEquals(View.GONE, controller.get().findViewById(R.id.imgMainScheduleLock).getVisibility());
	}
}
