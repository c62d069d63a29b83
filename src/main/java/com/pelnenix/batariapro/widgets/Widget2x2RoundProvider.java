/*
 * Drives a 2x2 home-screen widget that shows the battery level, a power-save background and four
 * toggle buttons for Wi-Fi, Bluetooth, screen brightness and ringer mode. The provider's onUpdate
 * only starts Widget2x2RoundService. That service owns a HardwareManager, which watches the
 * hardware and settings and calls back into updateWidget when they change. A tap on a toggle
 * button arrives as a start intent to the same service, with a Widget2x2RoundActions name as its
 * action; onStart performs the toggle and then redraws. Each redraw builds fresh RemoteViews
 * through buildUpdate, sets the state icons, and pushes them to every instance of this provider
 * through updateView.
 */
package com.pelnenix.batariapro.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.power.HardwareManager;
import com.pelnenix.batariapro.power.HardwareManager.HardwareStateChangedCallBack;
import com.pelnenix.batariapro.power.HardwareManager.WifiStateChangedCallback;
import com.pelnenix.batariapro.power.SettingsValues.ScreenBrightnessModes;
import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class Widget2x2RoundProvider extends AppWidgetProvider {
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// The provider does no drawing itself. Repeated starts reach the already running service,
		// so onCreate runs once per service instance while onStart runs for every start.
		final Intent updateIntent = new Intent(context, Widget2x2RoundService.class);
		context.startService(updateIntent);
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public static class Widget2x2RoundService extends Service {
		
	    /**
	     * Each constant's name, returned by toString(), is the action string of a click intent
	     * built in buildUpdate and is matched against the incoming action in onStart, so both
	     * sides always use the same string.
	     */
	    public enum Widget2x2RoundActions
	    {
	    	TOGGLE_WIFI, // toggle wifi button
	    	TOGGLE_BLUETOOTH, // toggle bluetooth button
	    	TOGGLE_BRIGHTNESS, // toggle brightness button
	    	TOGGLE_RING_MODE // toggle ring mode button
	    }
		
		/**
		 * Created in onCreate and then used by onStart, onDestroy and both updateWidget methods,
		 * all of which expect it to be non-null.
		 */
		HardwareManager hardwareManager = null;
		HardwareStateChangedCallBack hardwareChangedCallback;
		WifiStateChangedCallback wifiCallback;
		
		/**
		 * Forwards a reported Wi-Fi state to updateWidget(int), which sets only the Wi-Fi icon.
		 */
		public class LocalWifiStateChangedCallback implements WifiStateChangedCallback
		{
			@Override
			public void updateUI(int WifiState) {
				updateWidget(WifiState);
			}
		}
		
		/**
		 * Registered with the HardwareManager in onCreate, so any watched hardware or settings
		 * change triggers a full redraw of all four icons.
		 */
		public class LocalHardwareStateChangedCallback implements HardwareStateChangedCallBack {
			
			@Override
			public void notifyHardwareStateChanged() {
				updateWidget();
			}
		}
		
		@Override
		public void onCreate() {
			// The manager and its four watchers are set up once per service instance; onDestroy
			// undoes the same four startWatching calls.
			if (hardwareManager == null) {
				hardwareManager = new HardwareManager(getApplicationContext());
				hardwareChangedCallback = new LocalHardwareStateChangedCallback(); 
				hardwareManager.setHardwareStateChangedCallback(hardwareChangedCallback);
				hardwareManager.startWatchingWifi();
				hardwareManager.startWatchingBluetooth();
				hardwareManager.startWatchingRingerMode();
				hardwareManager.startWatchingSettings();
			}
			
			// Also starts the battery receiver service. Any exception from that start is
			// swallowed, so the hardware watching set up above stays in place.
			try {
				final Intent batteryIntent = new Intent(getApplicationContext(), BatteryBroadcastReceiver.BatteryReceiverService.class);
				startService(batteryIntent);
			} catch (Exception ignored) {} 
			
			super.onCreate();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops exactly the watchers that onCreate started and relies on onCreate having
			// created hardwareManager.
			hardwareManager.stopWatchingWifi();
			hardwareManager.stopWatchingBluetooth();
			hardwareManager.stopWatchingRingerMode();
			hardwareManager.stopWatchingSettings();
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			try {
			    // Every intent, with or without a known action, falls through to updateWidget(). A
			    // plain start from onUpdate therefore just refreshes the views. An unknown action
			    // toggles nothing, and so does the null intent of a restarted service.
			    if (intent == null) intent = new Intent();
			    // Each check tests for a non-null action before calling equals. At most one branch
			    // can match, because the four names differ.
			    if (intent.getAction() != null && intent.getAction().equals (Widget2x2RoundActions.TOGGLE_WIFI.toString()))
			    {
			    	hardwareManager.toggleWifi();
			    }
			    
			    if (intent.getAction() != null && intent.getAction().equals (Widget2x2RoundActions.TOGGLE_BLUETOOTH.toString()))
			    {
			    	hardwareManager.toggleBluetooth();
			    }
			    
			    if (intent.getAction() != null && intent.getAction().equals (Widget2x2RoundActions.TOGGLE_BRIGHTNESS.toString()))
			    {
			   		hardwareManager.toggleScreenBrightness(null);
			    }
			    
			    if (intent.getAction() != null && intent.getAction().equals (Widget2x2RoundActions.TOGGLE_RING_MODE.toString()))
			    {
			    	hardwareManager.toggleRingMode();
			    }
			    
			    // update widget views
			    updateWidget();
			    
			} catch (Exception ignored) { }
		}
		
		/**
		 * Redraws using a Wi-Fi state passed in by the callback instead of reading it from the
		 * manager. Transitional states are drawn as their target: DISABLING shows the off icon and
		 * ENABLING the on icon, whereas updateWidget() shows the disabled icon for both. Any other
		 * value, such as WIFI_STATE_UNKNOWN, leaves the layout's own Wi-Fi image. Bluetooth,
		 * brightness and sound are not set here, so those images show whatever the layout
		 * declares, because the whole RemoteViews is replaced.
		 */
		public void updateWidget(int wifiState) {			
			final RemoteViews updateView = buildUpdate();
			
			if (wifiState == WifiManager.WIFI_STATE_DISABLING ||
			    wifiState == WifiManager.WIFI_STATE_DISABLED) {
					updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_off);
			}
				    
			if (wifiState == WifiManager.WIFI_STATE_ENABLED ||
			    wifiState == WifiManager.WIFI_STATE_ENABLING) {
					updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_on);		
			}
			
			updateView(updateView);
		}
		
		/**
		 * Reads all four states from hardwareManager and sets every icon. onStart calls it after
		 * each toggle, and the hardware callback calls it on changes.
		 */
		public void updateWidget() {				
			final RemoteViews updateView = buildUpdate();
			
			// Wi-Fi
			int wifiState = hardwareManager.getWifiState();
				    
			// Both transitional states share the disabled image. A state that is not listed sets
			// nothing, so the layout's default image remains.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_disabled);	
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_off);		
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_disabled);	
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundWifi, R.drawable.round_widget_wifi_on);	
				break;
			}
			
			// Bluetooth
			int bluetoothState = hardwareManager.getBluetoothState();
			
			// TURNING_ON and TURNING_OFF both show the disabled image. An unlisted state leaves
			// the layout's default.
			switch (bluetoothState) {
			case BluetoothAdapter.STATE_OFF:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundBluetooth, R.drawable.round_widget_bt_off);		// off
				break;
			case BluetoothAdapter.STATE_ON:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundBluetooth, R.drawable.round_widget_bt_on);			// on
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundBluetooth, R.drawable.round_widget_bt_disabled);   // toggle
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				 updateView.setImageViewResource(R.id.imgWidget2x2roundBluetooth, R.drawable.round_widget_bt_disabled);   // toggle
				break;
			}
			
			// brightness
			ScreenBrightnessModes brightnessMode = hardwareManager.getCurrentBrightnessMode();
			// Min maps to the off image and Mid to the plain on image; Full and Auto each have
			// their own image.
			switch (brightnessMode) {
			case Min:
				updateView.setImageViewResource(R.id.imgWidget2x2roundBrightness, R.drawable.round_widget_brightness_off);
				break;

			case Mid:
				updateView.setImageViewResource(R.id.imgWidget2x2roundBrightness, R.drawable.round_widget_brightness_on);
				break;
				
			case Full:
				updateView.setImageViewResource(R.id.imgWidget2x2roundBrightness, R.drawable.round_widget_brightness_on_full);
				break;
				
			case Auto:
				updateView.setImageViewResource(R.id.imgWidget2x2roundBrightness, R.drawable.round_widget_brightness_on_auto);
				break;
			}
			
			// sound profile
			int ringerMode = hardwareManager.getRingerMode();
			// Each of the three AudioManager ringer modes has its own image; any other value keeps
			// the layout's default.
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
				updateView.setImageViewResource(R.id.imgWidget2x2roundSound, R.drawable.round_widget_sound_on);
				break;
			case AudioManager.RINGER_MODE_SILENT:
				updateView.setImageViewResource(R.id.imgWidget2x2roundSound, R.drawable.round_widget_silent);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				updateView.setImageViewResource(R.id.imgWidget2x2roundSound, R.drawable.round_widget_vibration);
				break;
			}
					
			updateView(updateView);
		}
		
		/**
		 * Builds the parts shared by both updateWidget methods: the level text (for example 57
		 * becomes "57%"), the background chosen by power-save state, and the click intents for the
		 * centre button and the four toggles. The state icons are left to the callers.
		 */
		public RemoteViews buildUpdate() { // update view

			final BatteryInfoDetails batteryInfo = GeneralUtils.getBatteryInfo(getApplicationContext());
			final RemoteViews updateView = new RemoteViews(getPackageName(), R.layout.widget_2x2_round);

			updateView.setTextViewText(R.id.txtWidget2x2roundBatteryLevel, Integer.toString(batteryInfo.BATTERY_LEVEL) + "%");
			
			// check if powersave is on
			if (batteryInfo.IS_POWER_SAVE_ON) {
				updateView.setImageViewResource(R.id.imgWidget2x2roundBackground, R.drawable.round_widget_on); // on image	
			} else {
				updateView.setImageViewResource(R.id.imgWidget2x2roundBackground, R.drawable.round_widget_off); // off image
			}
			
			final Intent powerSaveLaunchService = new Intent(this, TogglePowerSaveModeActivity.class);
			// A tap on imgWidget2x2roundButton opens TogglePowerSaveModeActivity instead of going
			// through this service.
			final PendingIntent pendingLaunchService = PendingIntent.getActivity(this, 0, powerSaveLaunchService, 0);
			updateView.setOnClickPendingIntent(R.id.imgWidget2x2roundButton, pendingLaunchService);
			
			// Wi-Fi
			final Intent toggleWiFiService = new Intent(getApplicationContext(), Widget2x2RoundService.class);
			toggleWiFiService.setAction(Widget2x2RoundActions.TOGGLE_WIFI.toString());
			// All four service PendingIntents use request code 0 but carry different actions.
			// PendingIntent matching compares actions, so each button keeps its own PendingIntent.
			// With flags 0, an existing matching PendingIntent is reused.
			final PendingIntent piWifiClick = PendingIntent.getService(getApplicationContext(), 0, toggleWiFiService, 0);
			updateView.setOnClickPendingIntent(R.id.btnWidget2x2roundWifi, piWifiClick);
						
			// Bluetooth
			final Intent toggleBTService = new Intent(getApplicationContext(), Widget2x2RoundService.class);
			toggleBTService.setAction(Widget2x2RoundActions.TOGGLE_BLUETOOTH.toString());
			final PendingIntent piBTClick = PendingIntent.getService(getApplicationContext(), 0, toggleBTService, 0);
			updateView.setOnClickPendingIntent(R.id.btnWidget2x2roundBluetooth, piBTClick);
			
			// Screen brightness
			final Intent toggleBrightnessService = new Intent(getApplicationContext(), Widget2x2RoundService.class);
			toggleBrightnessService.setAction(Widget2x2RoundActions.TOGGLE_BRIGHTNESS.toString());
			final PendingIntent piBrightnessClick = PendingIntent.getService(getApplicationContext(), 0, toggleBrightnessService, 0);
			updateView.setOnClickPendingIntent(R.id.btnWidget2x2roundBrightness, piBrightnessClick);
			
			// Sound profile
			final Intent toggleRingModeService = new Intent(getApplicationContext(), Widget2x2RoundService.class);
			toggleRingModeService.setAction(Widget2x2RoundActions.TOGGLE_RING_MODE.toString());
			final PendingIntent piRingModeClick = PendingIntent.getService(getApplicationContext(), 0, toggleRingModeService, 0);
			updateView.setOnClickPendingIntent(R.id.btnWidget2x2roundSound, piRingModeClick);
			
			return updateView;
		}
		
		/**
		 * Pushes the views at once to every instance of Widget2x2RoundProvider through its
		 * ComponentName. Any exception is swallowed, so a failed push leaves the previous image on
		 * screen.
		 */
		public void updateView(RemoteViews updateView) { // update widget view
			if (updateView != null) {
				try {
					final ComponentName thisWidget = new ComponentName(this, Widget2x2RoundProvider.class);
					if (thisWidget != null) {
						final AppWidgetManager manager = AppWidgetManager.getInstance(this);
						if (manager != null && updateView != null) {
							manager.updateAppWidget(thisWidget, updateView);
						}
					}
				} catch (Exception e) {	}
			}
		}
		
		/**
		 * Returns null, so the service can only be started, never bound.
		 */
		@Override
		public IBinder onBind(Intent intent) { return null; }
	}
}
