/*
 * Drives a 4x1 home-screen widget showing the battery level, remaining time, a charging icon and
 * free memory. Its buttons open quick actions, battery info, the main screen and the task manager.
 * The provider's onUpdate starts Widget4x1Service. Each start rebuilds the whole RemoteViews in
 * onStart, pushes it to every instance of the widget, and then stops the service. No state is kept
 * between starts; every refresh comes from a new service start.
 */
package com.pelnenix.batariapro.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnenix.batariapro.BatariaProMainActivity;
import com.pelnenix.batariapro.BatteryInfo;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.quickactions.QuickActionsActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.taskmanager.TasksManager;
import com.pelnenix.batariapro.taskmanager.TasksManagerMain;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class Widget4x1Provider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		final Intent updateIntent = new Intent(context, Widget4x1Service.class);
		context.startService(updateIntent);
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public static class Widget4x1Service extends Service {
		@Override
		public void onCreate() {
			super.onCreate();
			
			// Runs each time the service is created, which happens again after every stopSelf. The
			// start is not inside a try block, so an exception from it is not caught here.
			final Intent batteryIntent = new Intent(getApplicationContext(), BatteryBroadcastReceiver.BatteryReceiverService.class);
			startService(batteryIntent);
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			try {
				
				// Level, charging flag and both remaining-time strings come from a single
				// snapshot, so the text and icons drawn below agree with each other.
				final BatteryInfoDetails batteryInfo = GeneralUtils.getBatteryInfo(getApplicationContext());
				final RemoteViews updateView = new RemoteViews(getPackageName(), R.layout.widget_4x1);
				
					getImageIdByBatteryLevel(batteryInfo.BATTERY_LEVEL);
					updateView.setTextViewText(R.id.txtWidget4x1BatteryLevel, Integer.toString(batteryInfo.BATTERY_LEVEL) + "%");
						
					// While charging, REMAIN_TIME_CHARGING is shown; otherwise REMAIN_TIME is
					// shown. An empty string hides the text view with GONE instead of leaving a
					// blank line. The charging icon is visible only while charging.
					if (batteryInfo.IS_CHARGING) {
						if (batteryInfo.REMAIN_TIME_CHARGING.equals("")) {
							updateView.setViewVisibility(R.id.txtWidget4x1Remain, View.GONE);
						} else {
							updateView.setViewVisibility(R.id.txtWidget4x1Remain, View.VISIBLE);
							updateView.setTextViewText(R.id.txtWidget4x1Remain, batteryInfo.REMAIN_TIME_CHARGING);
						}
						updateView.setViewVisibility(R.id.imgWidget4x1ChargingIcon, View.VISIBLE);
					} else {
						if (batteryInfo.REMAIN_TIME.equals("")) {
							updateView.setViewVisibility(R.id.txtWidget4x1Remain, View.GONE);
						} else {
							updateView.setViewVisibility(R.id.txtWidget4x1Remain, View.VISIBLE);
							updateView.setTextViewText(R.id.txtWidget4x1Remain, batteryInfo.REMAIN_TIME);
						}
						
						updateView.setViewVisibility(R.id.imgWidget4x1ChargingIcon, View.GONE);
					}
					
					final Intent quickactionLaunchService = new Intent(this, QuickActionsActivity.class);
					// This intent is started with FLAG_ACTIVITY_NEW_TASK; the other three activity
					// intents carry no flags.
					quickactionLaunchService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					final PendingIntent pendingLaunchServiceQuickAction = PendingIntent.getActivity(this, 0, quickactionLaunchService, 0);
					updateView.setOnClickPendingIntent(R.id.btnWidget4x1QuickActions, pendingLaunchServiceQuickAction);
					
					final Intent batteryLaunchService = new Intent(getApplicationContext(), BatteryInfo.class);
					// Request code 0 is shared by all four activity PendingIntents. They stay
					// distinct because each one targets a different activity class.
					final PendingIntent pendingLaunchServiceBattery = PendingIntent.getActivity(this, 0, batteryLaunchService, 0);
					updateView.setOnClickPendingIntent(R.id.btnWidget4x1BatteryInfo, pendingLaunchServiceBattery);
					
					final Intent batteryDetailsLaunchService = new Intent(getApplicationContext(), BatariaProMainActivity.class);
					final PendingIntent pendingLaunchServiceBatteryDetails = PendingIntent.getActivity(this, 0, batteryDetailsLaunchService, 0);
					updateView.setOnClickPendingIntent(R.id.btnWidget4x1BatteryInfoDetails, pendingLaunchServiceBatteryDetails);
					
					// Task Manager (Free Memory)
					final TasksManager taskManager = new TasksManager(getApplicationContext());
					// The number from getFreeMemory is printed as it is, followed by "MB"; for
					// example, 512 becomes "512MB".
					long freeMemory = taskManager.getFreeMemory();
					updateView.setTextViewText(R.id.txtWidgetTaskManagerMemorySize, Long.toString(freeMemory) + "MB");
					
					final Intent taskManagerLaunchService = new Intent(getApplicationContext(), TasksManagerMain.class);
					final PendingIntent pendingLaunchServiceTaskManager = PendingIntent.getActivity(this, 0, taskManagerLaunchService, 0);
					updateView.setOnClickPendingIntent(R.id.widget_4x1_task_manager, pendingLaunchServiceTaskManager);
					
					updateWidget(updateView);
					// Stops the service after a single push, so the next onUpdate creates it anew.
					// If anything above throws, the catch skips both the push and stopSelf.
					stopSelf();
			} catch (Exception ignored) { }
		}
		
		@Override
		public IBinder onBind(Intent intent) { return null; }

		/**
		 * Pushes the views to every instance of Widget4x1Provider at once. Exceptions are
		 * swallowed.
		 */
		public void updateWidget(RemoteViews view) { // update widget view
			if (view != null) {
				try {
					final ComponentName thisWidget = new ComponentName(this, Widget4x1Provider.class);
					if (thisWidget != null) {
						final AppWidgetManager manager = AppWidgetManager.getInstance(this);
						if (manager != null && view != null) {
							manager.updateAppWidget(thisWidget, view);
						}
					}
				} catch (Exception e) {	}
			}
		}
		
		 /**
		  * Picks a battery icon by name: a level bucket plus the theme postfix from general
		  * settings (default "classic"), resolved through getIdentifier. For example, 42 gives
		  * "widget_status30to60_classic". Levels below 0 or above 100 return 0, as does a name
		  * with no matching drawable.
		  */
		 public int getImageIdByBatteryLevel(final int batteryLevel) { // get image id for battery status icon
			 
			 int resId = 0;
			 
			 final String widgetThemePostfix = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getString("GENERAL_SETTINGS_WIDGET_THEME", "classic");
			 
			 
			 final Resources res = getResources();	
			 
			 // The buckets are 0-4, 5-15, 16-30, 31-60, 61-80, 81-90 and 91-100. They do not
			 // overlap, so at most one branch assigns. At the boundaries, 5 and 15 fall into
			 // 5to15, 30 into 15to30, and 60 into 30to60.
			 if (batteryLevel < 5 && batteryLevel >= 0) {
				 resId = res.getIdentifier("widget_status0to5_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 15 && batteryLevel >= 5) {
					resId = res.getIdentifier("widget_status5to15_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 30 && batteryLevel > 15) {
					resId = res.getIdentifier("widget_status15to30_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 60 && batteryLevel > 30) {
					resId = res.getIdentifier("widget_status30to60_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 80 && batteryLevel > 60) {
					resId = res.getIdentifier("widget_status60to80_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 90 && batteryLevel > 80) {
					resId = res.getIdentifier("widget_status80to90_" + widgetThemePostfix, "drawable", getPackageName());
				}
				if (batteryLevel <= 100 && batteryLevel > 90) {
					resId = res.getIdentifier("widget_status90to100_" + widgetThemePostfix, "drawable", getPackageName());
				}
			 
			 return resId;
		 }
	}
}
