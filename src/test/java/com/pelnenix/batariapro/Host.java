package com.pelnenix.batariapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * The part of the device that Robolectric leaves to the test: it runs the services that the app
 * starts, as Android would, and sends battery broadcasts.
 */
public class Host {
	/**
	 * Each test has a new Application while these statics live on, so a new application means a
	 * new test and a reset.
	 */
	static Application application;
	/**
	 * Live services by class name; a later start reuses the same instance, as on Android.
	 */
	static Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	/** The class names of all services started in this test, in order. */
	public static List<String> started = new ArrayList<>();
	/**
	 * Never reset, so each start gets a new, rising id.
	 */
	static int startId;

	/**
	 * Waits for the app's AsyncTasks, delivers what is pending on the main looper, then runs every
	 * started service until none is left.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != application) {
			application = app;
			running.clear();
			started.clear();
		}
		// This empty task runs only after every task queued before it on the serial executor;
		// get() waits for that.
		FutureTask<Void> flush = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(flush);
		flush.get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			started.add(name);
			ServiceController<? extends Service> controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			// A service that stopped itself is destroyed and dropped, so its next start creates a
			// new one.
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				running.remove(name).destroy();
			}
			// Posted work runs now; any service it starts is taken by the next turn of the loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Intent batteryIntent(int level, int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305);
		intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		return intent;
	}

	/** The system's sticky battery broadcast, then the services it wakes. */
	public static void sendBattery(int level, int status) throws Exception {
		// Sticky, so a receiver registered later still gets the last state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(batteryIntent(level, status));
		runServices();
	}
}
