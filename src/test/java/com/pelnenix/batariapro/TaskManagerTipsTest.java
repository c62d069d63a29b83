/*
 * Tests the task manager list and the battery saving tips pager against a faked device: installed
 * packages with labels, icons and a system flag, running tasks, and running processes with per-pid
 * memory. A custom ActivityManager shadow answers memory per pid and records every kill, and
 * @Before resets it and fills the device again, so tests don't share kills. Each list test builds
 * the task manager, waits for its background load through loaded(), then acts through row clicks,
 * options menu items and the row context menu. Asserts check the shown titles and RAM texts, the
 * recorded kills, the intents started and the check box state as the list recycles rows.
 */
package com.pelnenix.batariapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.batariapro.taskmanager.RunningProcessesAdapter;
import com.pelnenix.batariapro.taskmanager.TasksManagerMain;
import com.pelnenix.batariapro.widgets.Widget1x1TaskManagerProvider;
import com.pelnenix.batariapro.widgets.Widget4x1Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shadow applies to every test in the class, so the task manager's ActivityManager calls reach
 * DeviceActivityManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskManagerTipsTest.DeviceActivityManager.class)
public class TaskManagerTipsTest {

	/**
	 * Host part kept here: Robolectric's ActivityManager has no process memory and remembers only the
	 * last killed package, so this one answers PSS per pid and records every kill.
	 */
	@Implements(ActivityManager.class)
	public static class DeviceActivityManager extends ShadowActivityManager {
		/**
		 * Both are static so the shadow instance Robolectric creates can reach them; device()
		 * clears them before each test so values don't carry over.
		 */
		static Map<Integer, Integer> pss = new HashMap<>();
		static List<String> killed = new ArrayList<>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			// Only otherPss is filled; the other memory fields stay at their defaults.
			Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				result[i] = new Debug.MemoryInfo();
				// A pid with no entry gives null, and unboxing it into the int field throws
				// NullPointerException.
				result[i].otherPss = pss.get(pids[i]);
			}
			return result;
		}

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			// The kill is recorded before calling the base shadow, so its own behaviour is kept
			// and every package killed in a test is listed in order.
			killed.add(packageName);
			super.killBackgroundProcesses(packageName);
		}
	}

	Context app;
	ActivityManager am;
	/**
	 * Kept as a field so the list's icon can be checked by identity with assertSame.
	 */
	final Drawable notesIcon = new ColorDrawable(0xff00ff00);

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Cleared first because the static state lives across tests in the same class.
		DeviceActivityManager.pss.clear();
		DeviceActivityManager.killed.clear();
		install("com.example.notes", "Notes", 0);
		install("com.example.music", "Music", 0);
		install("com.example.browser", "Browser", 0);
		// Phone is flagged as a system app so tests can check it is kept off the list.
		install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.music", new ColorDrawable(0xff0000ff));
		// This app and the browser have running tasks.
		shadowOf(am).setTasks(Arrays.asList(task(app.getPackageName()), task("com.example.browser")));
		// Notes gets pid 100 with 2600 kB and Music pid 101 with 12588 kB.
		processes("com.example.notes", "com.example.music");
	}

	void install(String name, String label, int flags) {
		// A minimal package: nonLocalizedLabel gives the label without any string resources.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	static ActivityManager.RunningTaskInfo task(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		// numRunning 1 marks the task as having a running activity; a test sets it to 0 to model a
		// stopped task.
		task.numRunning = 1;
		return task;
	}

	/** The running processes: pid 100 + index, PSS 2600 kB for the first, 12588 kB for the others. */
	void processes(String... names) {
		// Each call replaces the whole process list; pss entries only get put, so pids from an
		// earlier call keep their values.
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			list.add(new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null));
			DeviceActivityManager.pss.put(100 + i, i == 0 ? 2600 : 12588);
		}
		shadowOf(am).setProcesses(list);
	}

	static void idle() {
		// Advances the main looper's clock by 50 ms and runs everything due by then, including
		// delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The list loads on AsyncTaskLoader's own threads: wait until its result is shown. */
	static ListView loaded(ListFragment fragment) throws InterruptedException {
		// The list's parent is the container ListFragment shows once loading ends, so its
		// visibility marks the end of the load.
		View container = (View) fragment.getListView().getParent();
		idle();
		// Waits up to 500 × 10 ms, about five seconds, idling the looper each time so the loader's
		// result can be delivered.
		for (int i = 0; i < 500 && container.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		// One more idle lets work posted with the result finish before the rows are read.
		idle();
		assertEquals(View.VISIBLE, container.getVisibility());
		return fragment.getListView();
	}

	/** The main screen's button with this text clicked, and the activity it starts built and shown. */
	Activity openFromMain(int text) {
		// A new main activity is built each call; the button's click must start exactly one
		// activity.
		Activity main = Robolectric.buildActivity(BatariaProMainActivity.class).setup().get();
		MainScreenTest.viewWithText(main.getWindow().getDecorView(), text).performClick();
		// If the click starts nothing this is null and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The started intent is passed to setup() so the opened activity sees the same extras
			// and action.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class name that can't be loaded fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	static ListFragment fragment(Activity activity) {
		// The list fragment is the one added under android.R.id.content; the cast fails for any
		// activity that isn't a TasksManagerMain.
		return (ListFragment) ((TasksManagerMain) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads only the rows on screen, in order, so titles of scrolled-off rows are not
			// included.
			titles.add(text(list.getChildAt(i), R.id.txtViewTitle));
		}
		return titles;
	}

	static void clickRow(ListView list, int position) {
		// Clicks by position through the list's item click listener, with the row view on screen
		// at that position and id 0.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	static void choose(Activity activity, int itemId) {
		// Runs the options menu item with this id as if it were picked from the menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	/** Long-presses the row and picks the context menu entry at this index. */
	static void contextMenu(ListView list, int position, int index) {
		list.getChildAt(position).performLongClick();
		// A long press on a list row opens its context menu, which Robolectric shows as an
		// AlertDialog; the latest one is taken.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		// Lets the chosen action's posted work run before the caller asserts.
		idle();
	}

	@Test
	public void taskManagerListsProcessesAndExitsCheckedApps() throws Exception {
		Activity activity = openFromMain(R.string.activity_main_button_task_manager);
		ListView list = loaded(fragment(activity));

		// Only Notes and Music show; the browser has no process here and this app's process isn't
		// running.
		assertEquals(Arrays.asList("Notes", "Music"), titles(list));
		// The expected texts keep tenths without rounding up: 2600 / 1024 = 2.54 shows as 2.5 and
		// 12588 / 1024 = 12.29 as 12.2.
		assertEquals("RAM: 2.5MB", text(list.getChildAt(0), R.id.txtViewDescription));
		assertEquals("RAM: 12.2MB", text(list.getChildAt(1), R.id.txtViewDescription));
		assertSame(notesIcon, ((ImageView) list.getChildAt(0).findViewById(R.id.imgViewLogo)).getDrawable());

		clickRow(list, 1);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.chkProcessCheckBox)).isChecked());
		// The process list is changed before exiting, so the reload after the kill no longer finds
		// Music.
		processes("com.example.notes");
		// Menu item 1 kills only the checked row's package.
		choose(activity, 1);
		assertEquals(Arrays.asList("com.example.music"), DeviceActivityManager.killed);
		assertEquals(Arrays.asList("Notes"), titles(loaded(fragment(activity))));
		Host.runServices();
		// After the exit and Host.runServices, both widgets' update services must have been
		// started.
		assertTrue(Host.started.contains(Widget1x1TaskManagerProvider.Widget1x1TaskManagerService.class.getName()));
		assertTrue(Host.started.contains(Widget4x1Provider.Widget4x1Service.class.getName()));
	}

	@Test
	public void refreshReloadsAndSelectAllChecksEveryRowForExit() throws Exception {
		Activity activity = Robolectric.buildActivity(TasksManagerMain.class).setup().get();
		ListView list = loaded(fragment(activity));
		assertEquals(Arrays.asList("Notes", "Music"), titles(list));

		// The processes are swapped, and the list only shows the new order once menu item 2
		// reloads it; that reload kills nothing.
		processes("com.example.music", "com.example.notes");
		choose(activity, 2);
		list = loaded(fragment(activity));
		assertEquals(Arrays.asList("Music", "Notes"), titles(list));
		assertTrue(DeviceActivityManager.killed.isEmpty());

		// Item 3 checks every row, so item 1 then kills both packages, in list order.
		choose(activity, 3);
		choose(activity, 1);
		assertEquals(Arrays.asList("com.example.music", "com.example.notes"), DeviceActivityManager.killed);
	}

	@Test
	public void rowContextMenuExitsShowsInfoOrLaunches() throws Exception {
		// Only Music gets a launcher activity; Notes has none.
		ComponentName musicMain = new ComponentName("com.example.music", "com.example.music.Player");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(musicMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(musicMain, launcher);
		Activity activity = Robolectric.buildActivity(TasksManagerMain.class).setup().get();
		ListView list = loaded(fragment(activity));

		// Entry 2 launches the app; for Notes, with no launcher activity, it shows a toast
		// instead.
		contextMenu(list, 0, 2);
		assertEquals("No app found for selected process", ShadowToast.getTextOfLatestToast());
		contextMenu(list, 1, 2);
		assertEquals(musicMain, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		// Entry 1 opens the system app details screen for that package, with a package: URI as
		// data.
		contextMenu(list, 1, 1);
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:com.example.music", info.getDataString());

		// The processes are changed first so that exiting through entry 0 leaves only Notes after
		// the reload.
		processes("com.example.notes");
		contextMenu(list, 1, 0);
		assertEquals(Arrays.asList("com.example.music"), DeviceActivityManager.killed);
		assertEquals(Arrays.asList("Notes"), titles(loaded(fragment(activity))));
	}

	@Test
	public void listLeavesOutSystemTaskAndUnknownProcessesAndShowsRamInTenthsOfMb() throws Exception {
		// a task with no running activity and this app's own task count as no running app
		ActivityManager.RunningTaskInfo stopped = task("com.example.music");
		stopped.numRunning = 0;
		// The browser's task still runs, so it stays off the list; Music's task has numRunning 0,
		// so Music shows.
		shadowOf(am).setTasks(Arrays.asList(task(app.getPackageName()), task("com.example.browser"), stopped));
		// Pids run 100 to 105 in this order: Notes 100, this app 101, browser 102, phone 103,
		// notes:sync 104, Music 105.
		processes("com.example.notes", app.getPackageName(), "com.example.browser", "com.android.phone",
				"com.example.notes:sync", "com.example.music");
		// Expected texts: 1023 / 1024 = 0.999 shows as 0.9 and 2024 / 1024 = 1.98 as 1.9, so
		// tenths are cut, not rounded.
		DeviceActivityManager.pss.put(105, 2024);
		DeviceActivityManager.pss.put(100, 1023);
		ListView list = loaded(fragment(Robolectric.buildActivity(TasksManagerMain.class).setup().get()));

		// The system phone app and the notes:sync process, whose name matches no installed
		// package, are left out; this app's own process is listed under its app name.
		assertEquals(Arrays.asList("Notes", app.getString(R.string.app_name), "Music"), titles(list));
		assertEquals("RAM: 0.9MB", text(list.getChildAt(0), R.id.txtViewDescription));
		assertEquals("RAM: 1.9MB", text(list.getChildAt(2), R.id.txtViewDescription));
	}

	/** Positions of the rows on screen whose box shows checked. */
	static List<Integer> checkedRows(ListView list) {
		List<Integer> checked = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CheckBox) list.getChildAt(i).findViewById(R.id.chkProcessCheckBox)).isChecked()) {
				// Adding the first visible position turns the on-screen index into the position in
				// the whole list.
				checked.add(list.getFirstVisiblePosition() + i);
			}
		}
		return checked;
	}

	/**
	 * Checks the first row, then scrolls a row at a time to the end and back, as a finger does, so
	 * the rows that leave the screen are reused: only the first row ever shows checked.
	 */
	static void checkFirstRowAndScroll(ListView list) {
		clickRow(list, 0);
		// Steps run from -count up to count - 1: count steps down one row at a time, then count
		// steps back up; with 12 rows that is 12 each way.
		for (int step = -list.getCount(); step < list.getCount(); step++) {
			// Each step scrolls by the current top row's height, so the list moves about one row
			// per step.
			list.scrollListBy((step < 0 ? 1 : -1) * list.getChildAt(0).getHeight());
			idle();
			// Row 0 must show checked whenever it is on screen and no reused row may show checked.
			assertEquals(list.getFirstVisiblePosition() == 0 ? Arrays.asList(0) : Arrays.asList(), checkedRows(list));
		}
	}

	@Test
	public void checksStayWithTheirRowsWhileALongListScrolls() throws Exception {
		String[] names = new String[12];
		for (int i = 0; i < names.length; i++) {
			names[i] = "com.example.app" + i;
			install(names[i], "App " + i, 0);
		}
		processes(names);
		Activity activity = Robolectric.buildActivity(TasksManagerMain.class).setup().get();
		ListView list = loaded(fragment(activity));
		// The 12 rows don't all fit on screen, so scrolling has to reuse row views.
		assertTrue(list.getChildCount() < names.length);

		checkFirstRowAndScroll(list);
		choose(activity, 1);
		// Only the first app is killed, so no reused row kept a check.
		assertEquals(Arrays.asList(names[0]), DeviceActivityManager.killed);

		// the processes adapter keeps its checks the same way
		loaded(fragment(activity));
		// A RunningProcessesAdapter over the raw process list replaces the list's adapter, and the
		// same scroll check runs on it.
		RunningProcessesAdapter processes = new RunningProcessesAdapter(activity, am.getRunningAppProcesses());
		fragment(activity).setListAdapter(processes);
		idle();
		checkFirstRowAndScroll(fragment(activity).getListView());
		// The adapter itself reports position 0 as its only selection after the scroll.
		assertEquals(Arrays.asList(0), processes.getSelectedItemsPositions());
	}

	@Test
	public void batterySavingTipsShowsSevenPagesInOrderWithTheCurrentDotSelected() throws Exception {
		Activity tips = openFromMain(R.string.activity_battery_saving_tips_title);
		ViewPager pager = (ViewPager) tips.findViewById(R.id.pagerBatterySavingTips);
		int[] titles = {R.string.battery_saving_tips_welcome_title, R.string.battery_saving_tips_radios_title,
				R.string.battery_saving_tips_screen_title, R.string.battery_saving_tips_autosync_title,
				R.string.battery_saving_tips_battery_level_title, R.string.battery_saving_tips_battery_usage_title,
				R.string.battery_saving_tips_quick_settings_title};
		int[] dots = {R.id.imgPosition0, R.id.imgPosition1, R.id.imgPosition2, R.id.imgPosition3,
				R.id.imgPosition4, R.id.imgPosition5, R.id.imgPosition6};
		// The pager must have exactly seven pages.
		assertEquals(7, pager.getAdapter().getCount());
		// Going from the last page down means every call moves to a different page than the one
		// shown before, with page 0 checked last.
		for (int page = 6; page >= 0; page--) {
			// false skips the scroll animation, so after the idle the page sits at its final
			// place.
			pager.setCurrentItem(page, false);
			idle();
			View shown = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The page on screen is the child whose left edge equals the pager's scroll
				// offset; pages kept off screen don't match.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					shown = pager.getChildAt(i);
				}
			}
			assertNotNull(shown);
			// The page title is read from the first child of the shown page.
			assertEquals(tips.getString(titles[page]), ((TextView) ((ViewGroup) shown).getChildAt(0)).getText().toString());
			for (int dot = 0; dot < 7; dot++) {
				ImageView image = (ImageView) tips.findViewById(dots[dot]);
				// Each dot's drawable is matched by the resource id it was created from: the
				// selected circle for the current page and the default circle for every other.
				assertEquals("page " + page + " dot " + dot, dot == page ? R.drawable.circle_selected : R.drawable.circle_default,
						shadowOf(image.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
