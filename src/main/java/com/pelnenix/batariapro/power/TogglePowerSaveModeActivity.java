/*
 * Toggles power save mode each time it is launched and then closes itself. It reads the stored
 * power-save flag through SharedPreferencesHelper. When the flag is on, it asks HardwareManager to
 * disable the mode and cancels the status-bar notification; when off, it asks HardwareManager to
 * enable the mode and posts the notification only if that succeeds. The disable path and a
 * successful enable both restart five widget services, and a toast follows either way. The
 * notification built here launches this same activity when tapped, so tapping it while the mode is
 * on runs the disable path.
 */
package com.pelnenix.batariapro.power;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;
import com.pelnenix.batariapro.widgets.Widget1x1BatteryWidgetProvider;
import com.pelnenix.batariapro.widgets.Widget1x1CircleBatteryProvider;
import com.pelnenix.batariapro.widgets.Widget2x2CircleBatteryProvider;
import com.pelnenix.batariapro.widgets.Widget2x2RoundProvider;
import com.pelnenix.batariapro.widgets.Widget4x1Provider;

public class TogglePowerSaveModeActivity extends Activity {
	static View confirmLayoutView; 
	/**
	 * The same id is used to post and to cancel, so cancel removes exactly the notification that
	 * was posted.
	 */
	public static int NOTIFICATION_ID_POWER_SAVE_ON = 1;
	
	/**
	 * Created in onCreate with the application context and no view, unlike the quick-actions
	 * screen, which passes its popup panel.
	 */
	HardwareManager hardwareManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toggle_power_save_mode);
		
		// An exception anywhere in the toggle is caught here, and the steps after the failing
		// call, including closeThisActivity, are then skipped.
		try {
			setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
						
			hardwareManager = new HardwareManager(this.getApplicationContext(), null);
						
			// check is power save on
			boolean isPowerSaveOn = SharedPreferencesHelper.isPowerSaveOn(this.getApplicationContext());
			
			// if power save is on - > turn it OFF
			if(isPowerSaveOn) {
				// disable power save mode
				hardwareManager.disablePowerSaveMode(this);
				// Cancels the ongoing notification that the enable path posted.
				removePowerSaveModeNotification();
				
				// restart widget service
				startWidgetServices();
				
				// close this activity
				closeThisActivity();
				
				// This still runs while the activity is visible, because closeThisActivity only
				// schedules finish for about 500 ms later on another thread.
				GeneralUtils.showPowerSaveToast(this.getApplicationContext(), false);
			} else {
				// if power save is off - > turn it ON
				// enable power save mode
				enablePowerSaveMode();
				
				// Says off when enabling failed.
				GeneralUtils.showPowerSaveToast(this.getApplicationContext(), SharedPreferencesHelper.isPowerSaveOn(this.getApplicationContext()));
			}
		} catch (Exception ex) { 
			
		}
	}
		
	/**
	 * The boolean returned by HardwareManager decides whether the notification is posted and the
	 * widgets are restarted; the activity closes in either case.
	 */
	public void enablePowerSaveMode() {
		// enable power save mode
		boolean succeeded = hardwareManager.enablePowerSaveMode(this);
		if(succeeded) {
			addPowerSaveModeNotification(this);
			
			// start widget services - to broadcast states
			startWidgetServices();
		}
				
		closeThisActivity();
	}
	
	/**
	 * Returns at once. A new thread sleeps 500 ms and then calls finish, so the code after this
	 * call in onCreate, such as the toast, still runs first. An interrupt only ends the wait
	 * early.
	 */
	public void closeThisActivity() {
		final Activity activity = this;
		Thread t = new Thread() {
			public void run() {
				try {
					sleep(500);
					
				} catch (InterruptedException e) {
					
				}
				activity.finish();
			}
		};
		t.start();
	}
	
	/**
	 * Starts the service nested in each of the five widget providers, one intent each, built with
	 * the application context.
	 */
	public void startWidgetServices() {
		Intent widget4x1ServiceIntent = new Intent(this.getApplicationContext(), Widget4x1Provider.Widget4x1Service.class);		
		startService(widget4x1ServiceIntent);
		
		Intent widget2x2ServiceIntent = new Intent(this.getApplicationContext(), Widget2x2RoundProvider.Widget2x2RoundService.class);		
		startService(widget2x2ServiceIntent);
		
		Intent widget1x1BatteryServiceIntent = new Intent(this.getApplicationContext(), Widget1x1BatteryWidgetProvider.Widget1x1BatteryWidgetService.class);
		startService(widget1x1BatteryServiceIntent);
		
		Intent widget1x1CircleBatteryServiceIntent = new Intent(this.getApplicationContext(), Widget1x1CircleBatteryProvider.Widget1x1CircleBatteryService.class);		
		startService(widget1x1CircleBatteryServiceIntent);
		
		Intent widget2x2CircleBatteryServiceIntent = new Intent(this.getApplicationContext(), Widget2x2CircleBatteryProvider.Widget2x2CircleBatteryService.class);
		startService(widget2x2CircleBatteryServiceIntent);
	}
	
	 /**
	  * Static, so any Context can call it. It builds the notification from the power-save icon and
	  * the ticker and title resources, then posts it under NOTIFICATION_ID_POWER_SAVE_ON, which
	  * replaces any earlier notification with that id.
	  */
	 public static void addPowerSaveModeNotification(Context context) {		   
		 Resources resources = context.getResources();		 
	     CharSequence tickerText = resources.getString(R.string.notification_power_save_on_ticker); 
	     CharSequence contentTitle = resources.getString(R.string.notification_power_save_on_title); 
	     
	     // Get the notification manager serivce.	      
	     NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	   	      
	     int icon = R.drawable.notificationicon_power_save_mode;
	     long when = System.currentTimeMillis();
	   	     
	     Notification notification = new Notification(icon, tickerText, when);
	     // FLAG_ONGOING_EVENT stops the user from clearing the notification; it is taken down by
	     // removePowerSaveModeNotification.
	     notification.flags |= Notification.FLAG_ONGOING_EVENT;
	     
	     CharSequence contentText = "";
	     // Tapping the notification reopens this activity, and because the mode is then on, that
	     // run disables it. With request code 0 and flags 0, an existing PendingIntent for an
	     // equal intent is reused.
	     Intent notificationIntent = new Intent(context, TogglePowerSaveModeActivity.class);
	     PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	   	
	     // This fills the standard layout with an empty body and sets the tap intent; the next
	     // line then replaces the layout with the custom view.
	     notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	      
	     notification.contentView = getRemoteViews(contentTitle, context);
	      	      	     
		 // Pass the notification to the NotificationManager:
		 mNotificationManager.notify(NOTIFICATION_ID_POWER_SAVE_ON, notification);
	 }
	   
	 public void removePowerSaveModeNotification() {
    	NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotificationManager.cancel(NOTIFICATION_ID_POWER_SAVE_ON);	  	  
	 }
	 
	 /**
	  * Reads the power-save profile and shows one icon for each setting the profile covers.
	  * Missing keys default to shown, except brightness, which defaults to hidden. For example, if
	  * only PROFILE_WIFI is stored, as false, every icon except wifi and brightness is visible.
	  */
	 public static RemoteViews getRemoteViews(CharSequence title, Context context) {
		 SharedPreferences profileSettings = SharedPreferencesHelper.getSettingsPowerSaveProfile(context);
		 boolean isWifi = profileSettings.getBoolean("PROFILE_WIFI", true);
		 boolean isBluetooth = profileSettings.getBoolean("PROFILE_BLUETOOTH", true);
		 boolean isAutoSync = profileSettings.getBoolean("PROFILE_AUTO_SYNC", true);
		 boolean isBrightness = profileSettings.getBoolean("PROFILE_BRIGHTNESS", false);
		 boolean isScreenTimeout = profileSettings.getBoolean("PROFILE_SCREEN_TIMEOUT", true);
		 boolean isAnimation = profileSettings.getBoolean("PROFILE_SCREEN_ANIMATION", true);
		 boolean isAutoRotate = profileSettings.getBoolean("PROFILE_AUTO_ROTATE_SCREEN", true);
		 boolean isHaptic = profileSettings.getBoolean("PROFILE_HAPTIC_FEEDBACK", true);
		 
		 RemoteViews contentView = null;		 
		 // Releases before Honeycomb use a separate layout; the same view ids are set in both.
		 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			 contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_power_save_mode_preics);			 
		 } else {
			 contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_power_save_mode);			 
		 }
		 
		 contentView.setImageViewResource(R.id.image, R.drawable.notificationicon_power_save_mode);
		 contentView.setTextViewText(R.id.title, title);
		 
		 // GONE rather than INVISIBLE, so hidden icons take no space and the visible ones close
		 // up.
		 if(isWifi)
			 contentView.setViewVisibility(R.id.imgNotificationWifi, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationWifi, View.GONE);
		 
		 if(isBluetooth)
			 contentView.setViewVisibility(R.id.imgNotificationBT, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationBT, View.GONE);
		 
		 if(isAutoSync)
			 contentView.setViewVisibility(R.id.imgNotificationAutoSync, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationAutoSync, View.GONE);
		 
		 if(isBrightness)
			 contentView.setViewVisibility(R.id.imgNotificationBrightness, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationBrightness, View.GONE);
		 
		 if(isScreenTimeout)
			 contentView.setViewVisibility(R.id.imgNotificationTimeOut, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationTimeOut, View.GONE);
				 
		 if(isAutoRotate)
			 contentView.setViewVisibility(R.id.imgNotificationAutoRotate, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationAutoRotate, View.GONE);
		 
		 if(isHaptic)
			 contentView.setViewVisibility(R.id.imgNotificationHaptic, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationHaptic, View.GONE);
		 
		 if(isAnimation)
			 contentView.setViewVisibility(R.id.imgNotificationAnimation, View.VISIBLE);
		 else 
			 contentView.setViewVisibility(R.id.imgNotificationAnimation, View.GONE);
		 return contentView;
    }
	 	
}
