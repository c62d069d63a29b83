/*
 * Launches the app's launcher activity the way the launcher does, feeds it a battery level and
 * status read from system properties, and prints and saves what the main screen shows. The single
 * test resolves the launcher activity from the package manager, builds it with the launch intent,
 * runs the services, then sends the battery broadcast. It walks the view tree to print every
 * visible non-empty text, then lays the window out at a fixed size and renders it to a PNG file.
 * Native graphics mode is what lets the drawing produce real pixels rather than a blank bitmap.
 */
package com.pelnenix.batariapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as a person does (run with -Dtest=StartBataria -Dlevel=57 -Dstatus=discharging):
 * opens the launcher activity, sends the battery broadcast, lets the services run, prints the main
 * screen's texts and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBataria {

	@Test
	public void start() throws Exception {
		// A level that isn't an integer makes parseInt throw and the run fail.
		int level = Integer.parseInt(System.getProperty("level", "57"));
		String statusName = System.getProperty("status", "discharging");
		// Only "charging" and "full" are matched exactly; any other value, such as "unknown", is
		// sent as discharging.
		int status = statusName.equals("charging") ? BatteryManager.BATTERY_STATUS_CHARGING
				: statusName.equals("full") ? BatteryManager.BATTERY_STATUS_FULL
				: BatteryManager.BATTERY_STATUS_DISCHARGING;

		// Restricting the query to this package means only the app's own launcher activities are
		// found.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// found.get(0) throws if the package has no launcher activity; with several, the first
		// returned is used.
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

		// The class is loaded by the resolved name, and the launch intent is passed to setup(),
		// which creates, starts and resumes it.
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name), launcher).setup();
		// Services are run first, then the battery broadcast is sent, so the screen is printed
		// after both.
		Host.runServices();
		Host.sendBattery(level, status);

		Activity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + statusName + ", level " + level + ")");
		printTexts(root);

		// Exact 480 by 800 specs and a layout at that size are needed before drawing; an
		// unmeasured root has zero size and would draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The bitmap matches the layout size, so the whole window fits.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory; a missing target directory makes the
		// stream throw.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/main-screen.png");
	}

	/**
	 * Depth-first over the tree; a view that is INVISIBLE or GONE is skipped with its whole
	 * subtree, so hidden children are never printed.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out so blank labels don't add lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
