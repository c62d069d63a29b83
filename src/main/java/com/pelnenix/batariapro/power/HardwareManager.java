/*
 * Wraps the device's radios and system settings behind toggle, enable and disable methods, and
 * mirrors their state into a quick actions view through static QuickActionsUI calls. These cover
 * Wi-Fi, Bluetooth, ringer, auto-sync, screen timeout, brightness, auto-rotate, haptic feedback,
 * GPS and mobile data. The context constructors run initHWManagers, which loads the general
 * preferences and the system services that most other methods read. Broadcast receivers and a
 * ContentObserver forward changes to two optional callbacks and repaint the view; each
 * startWatching call must be paired with its stopWatching call on the same context. Power save
 * mode snapshots the current state with saveState, applies a stored profile, and
 * disablePowerSaveMode restores only what that profile switched off.
 */
package com.pelnenix.batariapro.power;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.pelnenix.batariapro.QuickActionsUI;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.RefreshBrightnessHelperActivity;
import com.pelnenix.batariapro.utils.BatariaAppSettings;
import com.pelnenix.batariapro.utils.IntentHelper;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class HardwareManager {
	/**
	 * Source of system services, the content resolver, resources and receiver registration. Every
	 * method that touches hardware or settings needs it.
	 */
	Context context;
	WifiManager wifiManager;
	BluetoothAdapter bluetoothAdapter;
	AudioManager audioManager;
	SettingsObserver settingsObserver;
	/**
	 * The view that QuickActionsUI repaints. Most updates skip it when it is null, but
	 * populateGPS, populateMobileData and setLongPressListener pass it on unchecked.
	 */
	View quickActionsButtons;
	HardwareStateChangedCallBack hardwareStateChangedCallback;
	WifiStateChangedCallback wifiStateChangedCallback;
	PackageManager packageManager;
	SharedPreferences settings;
	int hasLightSensor = -1;
		
	/**
	 * Leaves context, packageManager, settings and audioManager unset. initHWManagers is private
	 * and runs only from the other two constructors, so a later setContext does not fill those
	 * fields.
	 */
	public HardwareManager(){
		
	}
	public HardwareManager(Context sourceContext){
		context=sourceContext;
		initHWManagers();
	}
	public HardwareManager(Context sourceContext, View quickActionsButtonsView){
		context=sourceContext;
		quickActionsButtons = quickActionsButtonsView;
		initHWManagers();
	}
	/**
	 * Replaces only the context. Services and preferences fetched at construction stay as they
	 * were.
	 */
	public void setContext(Context sourceContext){
		context=sourceContext;
	}
	public void setQuickActionsView(View quickActionsView){
		quickActionsButtons=quickActionsView;
	}
	public void setWifiStateChangedCallback(WifiStateChangedCallback wificallBack) {
		this.wifiStateChangedCallback=wificallBack;
	}
	public void setHardwareStateChangedCallback(HardwareStateChangedCallBack hardwareChangedCallback) {
		this.hardwareStateChangedCallback=hardwareChangedCallback;
	}

	
	/**
	 * packageManager and settings must be assigned first, because hasWifi and hasBluetooth read
	 * both. hasWifi may already call setWifiManager itself, and the null check inside
	 * setWifiManager makes the second call a no-op. The observer gets a null Handler, so onChange
	 * is not posted to any particular Handler.
	 */
	private void initHWManagers(){
		packageManager = context.getPackageManager();
		settings = SharedPreferencesHelper.getGeneral(context);
		if(hasWifi()){
			setWifiManager();
		}
		if(hasBluetooth()){
			setBluetoothAdapter();
		}
		
		settingsObserver = new SettingsObserver(null, context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
	}
	/**
	 * Fetches the default adapter at most once. On a device without Bluetooth it can return null,
	 * which is why Bluetooth methods check the field before use.
	 */
	public void setBluetoothAdapter(){
		if(bluetoothAdapter == null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}
	public void setWifiManager(){
		if(wifiManager == null){
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
	}
	
	
	
	/**
	 * Depends on audioManager, which only the context constructors set.
	 */
	public int getRingerMode(){
		return audioManager.getRingerMode();
	}
	/**
	 * Cycles Normal to Vibrate, Vibrate to Silent, and Silent back to Normal; any other mode is
	 * left unchanged. The view is not touched here, because RingerModeChangedReceiver repaints it
	 * while ringer watching is active.
	 */
	public void toggleRingMode(){
		int ringMode = getRingerMode();
		
		switch(ringMode){
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
				
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
				
			case AudioManager.RINGER_MODE_NORMAL:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
		}	
	}
	
	
	public void startWatchingRingerMode(){
		// Registers the same receiver instance that stopWatchingRingerMode removes. Unregistering
		// a receiver that was never registered makes unregisterReceiver throw
		// IllegalArgumentException.
		context.registerReceiver(RingerModeChangedReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
	}

    
    public void stopWatchingRingerMode() {
		context.unregisterReceiver(RingerModeChangedReceiver);
	}
    
    
    /**
     * Reads the new mode from the broadcast extra, falling back to Normal when it is absent. It
     * notifies the generic callback first, then repaints the matching ringer icon.
     */
    private BroadcastReceiver RingerModeChangedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int extraRingerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
			
			if(hardwareStateChangedCallback != null){
				hardwareStateChangedCallback.notifyHardwareStateChanged();
			}
			
			switch (extraRingerMode) {
			
				case AudioManager.RINGER_MODE_NORMAL:
					if(quickActionsButtons != null){
						QuickActionsUI.setRingModeNormal(quickActionsButtons);
					}
					break;
					
				case AudioManager.RINGER_MODE_SILENT:
					if(quickActionsButtons != null){
						QuickActionsUI.setRingModeSilent(quickActionsButtons);
					}
					break;
					
				case AudioManager.RINGER_MODE_VIBRATE:
					if(quickActionsButtons != null){
						QuickActionsUI.setRingModeVibrate(quickActionsButtons);
					}
					break;
			}			
		}
	};
    
    
    //// Settings started //////////////////////////////
    
    
    
	public void startWatchingSettings(){		
        settingsObserver.startObserving();
	}

    
    public void stopWatchingSettings() {
    	settingsObserver.stopObserving();
	}
    
    
    
    
    /**
     * Registers one instance for four settings URIs, so the single unregisterContentObserver call
     * in stopObserving removes all of them.
     */
    private class SettingsObserver extends ContentObserver {
    	private Context _context;
    	
        SettingsObserver(Handler handler, Context context) {
            super(handler);
            _context = context;
        }

        void startObserving() {
            final ContentResolver resolver = _context.getContentResolver();
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.MODE_RINGER), false, this);
            resolver.registerContentObserver(Settings.System.CONTENT_URI, false, this);
        }

        void stopObserving() {           
        	_context.getContentResolver().unregisterContentObserver(this);
        }

        /**
         * Does not check which setting changed; every change becomes the same parameterless
         * notification.
         */
        @Override public void onChange(boolean selfChange) {
			if(hardwareStateChangedCallback != null){
				hardwareStateChangedCallback.notifyHardwareStateChanged();
			}
        }
    }
   
    
    // //// Settings finished //////////////////////////////
    
    
    
    
    
    
    
    public void startWatchingWifi(){
		// The guard matches the one in stopWatchingWifi. Because hasWifi caches its answer in
		// preferences, both calls normally take the same branch and the register and unregister
		// stay paired.
		if(hasWifi()){
			context.registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}

    
    public void stopWatchingWifi() {
    	if(hasWifi()){
			context.unregisterReceiver(WifiStateChangedReceiver);
    	}
	}
    
    /**
     * Passes the raw WifiManager state to wifiStateChangedCallback, then notifies the generic
     * callback. ENABLING and DISABLING share the setWifiDisabled look, UNKNOWN leaves the view as
     * it was, and a missing extra is read as UNKNOWN.
     */
    private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver(){		
		@Override
		public void onReceive(Context context, Intent intent) {
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
				
			
			if(wifiStateChangedCallback != null){
				wifiStateChangedCallback.updateUI(extraWifiState);
			}
			if(hardwareStateChangedCallback != null){
				hardwareStateChangedCallback.notifyHardwareStateChanged();
			}
			
			switch (extraWifiState) {			
				case WifiManager.WIFI_STATE_DISABLED:					
					if(quickActionsButtons != null){
						QuickActionsUI.setWifiOff(quickActionsButtons);
					}
			        break;
			        
				case WifiManager.WIFI_STATE_DISABLING:						
					if(quickActionsButtons != null){
						QuickActionsUI.setWifiDisabled(quickActionsButtons);
					}
			        break;
			        
				case WifiManager.WIFI_STATE_ENABLING:
					if(quickActionsButtons != null){
						QuickActionsUI.setWifiDisabled(quickActionsButtons);
					}
			        break;
			        
				case WifiManager.WIFI_STATE_ENABLED:
					if(quickActionsButtons != null){
						QuickActionsUI.setWifiEnabled(quickActionsButtons);
					}
			        break;
			        
				case WifiManager.WIFI_STATE_UNKNOWN:
			        break;	
			        
			}					
		}		
	};
    
    
    
    
    //// Mobile Data changed State //////////////////////////////
	
	
	
	public void startWatchingMobileData(){
		if(hasMobileData()){
			// Listens to the general connectivity broadcast. This fires on any network change, not
			// just mobile data ones, so the receiver re-reads the mobile data setting instead of
			// inspecting the intent.
			context.registerReceiver(mobileDataChangedReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}
	
	public void stopWatchingMobileData() {
		if(hasMobileData()){
			context.unregisterReceiver(mobileDataChangedReceiver);
		}
	}
	
	private BroadcastReceiver mobileDataChangedReceiver = 
			new BroadcastReceiver(){		
				@Override
				public void onReceive(Context context, Intent intent) {	
					// Ignores the intent's contents and asks ConnectivityManager for the current
					// switch state every time.
					populateMobileData();
				}		
	};

	
	
    
    
    
    
    
    
    /**
     * Reports WIFI_STATE_UNKNOWN when no WifiManager was obtained.
     */
    public int getWifiState(){
    	if(wifiManager != null){
    		return wifiManager.getWifiState();
    	}
    	else{
    		return WifiManager.WIFI_STATE_UNKNOWN;
    	}
    }
    
    /**
     * A toggle during ENABLING or DISABLING is dropped, so a second tap cannot reverse a change
     * still in progress. Otherwise isWifiEnabled decides the direction, which means any state
     * other than enabled, UNKNOWN included, leads to enableWifi.
     */
    public void toggleWifi(){
    	if(wifiManager != null){
    		int wifiState = getWifiState();
        	
        	if(wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_DISABLING){
        		return;
        	}
        	
    		if(wifiManager.isWifiEnabled()){
    			disableWifi();
    		}
    		else{
    			enableWifi();
    		}
    	}
    }
    
    /**
     * The boolean that setWifiEnabled returns is ignored. The view changes only when
     * WifiStateChangedReceiver sees the resulting broadcast.
     */
    public void enableWifi(){
    	if(wifiManager != null){
    		wifiManager.setWifiEnabled(true);
    	}
    }

    public void disableWifi(){
    	if(wifiManager != null){
    		wifiManager.setWifiEnabled(false);
    	}
    }
    
    
    
    
    
    
    // //////// Bluetooth changed State ////////////
    
    public int getBluetoothState(){
    	// Reports STATE_OFF when there is no adapter, so callers cannot tell a missing adapter
    	// from one that is switched off.
    	if(bluetoothAdapter != null){
    		return bluetoothAdapter.getState();
    	}
    	else{
    		return BluetoothAdapter.STATE_OFF;
    	}
    }
    
    /**
     * Like toggleWifi, a toggle during either transition state is ignored. Otherwise isEnabled
     * picks whether to call disable or enable.
     */
    public void toggleBluetooth(){
    	if(hasBluetooth()){
    		if(bluetoothAdapter != null){
        		int bluetoothState = getBluetoothState();
            	
            	if(bluetoothState == BluetoothAdapter.STATE_TURNING_OFF  ||
            			bluetoothState == BluetoothAdapter.STATE_TURNING_ON){
            		return;
            	}
            	
        		if(bluetoothAdapter.isEnabled()){
        			disableBluetooth();
        		}
        		else{
        			enableBluetooth();
        		}
        	}
    	}
    }

    /**
     * Any exception thrown during registration is caught and discarded; calling getMessage has no
     * further effect.
     */
    public void startWatchingBluetooth(){
    	try{
    		if(hasBluetooth()){
    			context.registerReceiver(BluetoothChangedReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    		}
    	}
    	catch(Exception ex){
    		ex.getMessage();
    	}
	}

    
    public void stopWatchingBluetooth() {
    	try{
    		if(hasBluetooth()){
    			context.unregisterReceiver(BluetoothChangedReceiver);
    		}
    	}
    	catch(Exception ex){
    		ex.getMessage();
    	}
	}
    
    
    /**
     * Reads the state extra, defaulting to STATE_OFF, and notifies the generic callback before
     * repainting. Both turning states use setBTDisabled, and any other value leaves the view
     * unchanged.
     */
    private BroadcastReceiver BluetoothChangedReceiver = 
    		new BroadcastReceiver(){		
				@Override
				public void onReceive(Context context, Intent intent) {
					
					int extraBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 
															BluetoothAdapter.STATE_OFF);
						
					if(hardwareStateChangedCallback != null){
						hardwareStateChangedCallback.notifyHardwareStateChanged();
					}
					
					switch (extraBluetoothState) {
					
						case BluetoothAdapter.STATE_OFF:
							
							if(quickActionsButtons != null){
								QuickActionsUI.setBTOff(quickActionsButtons);
							}							
					        break;
					        
					        
						case BluetoothAdapter.STATE_TURNING_OFF:
												
							if(quickActionsButtons != null){
								QuickActionsUI.setBTDisabled(quickActionsButtons);
							}							
					        break;
					      
					        
						case BluetoothAdapter.STATE_TURNING_ON:												
							if(quickActionsButtons != null){
								QuickActionsUI.setBTDisabled(quickActionsButtons);
							}							
					        break;
					        
					        
						case BluetoothAdapter.STATE_ON:												
							if(quickActionsButtons != null){
								QuickActionsUI.setBTEnabled(quickActionsButtons);
							}							
					        break;			       
					}				
				}				
			};
        
        
        
    
    
    /**
     * enable and disable only start the change and their return values are ignored; the final
     * state reaches the view through BluetoothChangedReceiver.
     */
    public void enableBluetooth(){
    	if(hasBluetooth() && bluetoothAdapter != null){
			bluetoothAdapter.enable();
    	}
    }

    public void disableBluetooth(){
    	if(hasBluetooth() && bluetoothAdapter != null){
			bluetoothAdapter.disable();
    	}
    }
    
    
    
    
    
    
    
    /**
     * No receiver watches sync here, so both auto-sync methods repaint the view directly after
     * writing the master sync flag.
     */
    public void enableAutoSync(){
    	ContentResolver.setMasterSyncAutomatically(true);
    	if(quickActionsButtons != null){
			QuickActionsUI.setAutoSyncEnabled(quickActionsButtons);
		}
	}
    
    public void disableAutoSync(){
    	ContentResolver.setMasterSyncAutomatically(false);
    	if(quickActionsButtons != null){
			QuickActionsUI.setAutoSyncDisabled(quickActionsButtons);
		}
	}
    
    
    
    /**
     * Takes a snapshot of the current state before changing anything. If saveState throws, the
     * method returns false and no setting is touched. The profile flags for Wi-Fi, Bluetooth,
     * auto-sync, timeout, auto-rotate and haptics default to true, and brightness defaults to
     * false.
     */
    public boolean enablePowerSaveMode(Activity activity){
    	
    	boolean saveStateSucceeded=false;		
		try{
			saveStateSucceeded = saveState();		
		}
		catch(Exception ex){
			saveStateSucceeded=false;
		}
		if(saveStateSucceeded){
			SharedPreferences settings = SharedPreferencesHelper.getSettingsPowerSaveProfile(context);
			SharedPreferences generalInfo = SharedPreferencesHelper.getGeneral(context);
			
			boolean disableWifi = settings.getBoolean("PROFILE_WIFI", true);
			boolean disableBluetooth = settings.getBoolean("PROFILE_BLUETOOTH", true);
			boolean turnOffAutoSync = settings.getBoolean("PROFILE_AUTO_SYNC", true);
			boolean changeBrightness = settings.getBoolean("PROFILE_BRIGHTNESS", false);
			int setBrightnessValue = settings.getInt("PROFILE_BRIGHTNESS_LEVEL", SharedPreferencesConstants.SettingsPowerSaveProfile.Defaults.BRIGHTNESS_LEVEL);
			boolean changeScreenTimeout = settings.getBoolean("PROFILE_SCREEN_TIMEOUT", true);
			int setScreenTimeoutValue = settings.getInt("PROFILE_SCREEN_TIMEOUT_VALUE", SharedPreferencesConstants.SettingsPowerSaveProfile.Defaults.SCREEN_TIMEOUT_VALUE);
			boolean turnOffAutoRotate = settings.getBoolean("PROFILE_AUTO_ROTATE_SCREEN", true);
			boolean turnOffHaptic = settings.getBoolean("PROFILE_HAPTIC_FEEDBACK", true);
				
			
			// Raises a profile level below the minimum to the minimum. For example, a stored 0
			// becomes SCREEN_BRIGHTNESS_MINIMUM before it reaches setScreenBrightness and
			// refreshScreenBrightness.
			if(setBrightnessValue <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){
				setBrightnessValue = SettingsValues.SCREEN_BRIGHTNESS_MINIMUM;
			}
			
			
			if(turnOffAutoRotate){
				disableAutoRotate();
			}
			if(disableWifi){
				disableWifi();
			}
			if(disableBluetooth){
				disableBluetooth();
			}
			if(turnOffAutoSync){
				disableAutoSync();
			}		
			if(changeBrightness){				
				setScreenBrightness(setBrightnessValue, true); // true - to turn off automatic brightness
				// Writing the system setting alone leaves the current window at its old level.
				// This call applies the level to activity's window, or to a helper activity when
				// activity is null.
				refreshScreenBrightness(activity, setBrightnessValue);
			}
			if(changeScreenTimeout){				
				// false keeps the timeout icon from repainting here, unlike the auto-rotate,
				// auto-sync and haptic calls above, which repaint as they go.
				setScreenTimeout(setScreenTimeoutValue, false);
			}
			
			if(turnOffHaptic){
				disableHapticFeedback();
			}
			
			
			// commit writes synchronously, so the flag is on disk before true is returned.
			generalInfo.edit().putBoolean("POWER_SAVE_MODE_ON", true).commit();
			return true;		
		}
		else{
			return false;
		}
    }
    
    
    /**
     * Each item is restored only when it was on in the snapshot and the profile switched it off.
     * For example, Wi-Fi on before with PROFILE_WIFI true leads to enableWifi, while Wi-Fi off
     * before leaves it off. Without a snapshot, the defaults read radios and sync as off but
     * auto-rotate and haptics as on.
     */
    public void disablePowerSaveMode(Activity activity){
    	SharedPreferences settings = SharedPreferencesHelper.getHardwareStateBeforePowerSave(context);
       			
    	boolean enableWifi = settings.getBoolean("BEFORE_POWER_SAVE_STATUS_WIFI", false);
		boolean enableBluetooth = settings.getBoolean("BEFORE_POWER_SAVE_STATUS_BLUETOOTH", false);
		boolean enableAutoSync = settings.getBoolean("BEFORE_POWER_SAVE_STATUS_AUTO_SYNC", false);
		// valueOf parses the stored mode name, defaulting to Mid. A stored string that names no
		// constant makes valueOf throw IllegalArgumentException.
		SettingsValues.ScreenBrightnessModes screenBrightnessMode = SettingsValues.ScreenBrightnessModes.valueOf(
																	settings.getString("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_MODE", 
																					SettingsValues.ScreenBrightnessModes.Mid.toString()));
		int screenBrightnessValue = settings.getInt("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_LEVEL", SettingsValues.SCREEN_BRIGHTNESS_MID);
		int screenTimeoutValue = settings.getInt("BEFORE_POWER_SAVE_STATUS_SCREEN_TIMEOUT_VALUE", SettingsValues.SCREEN_TIMEOUT_DEFAULT_VALUE);
		int autoRotateValue = settings.getInt("BEFORE_POWER_SAVE_STATUS_AUTO_ROTATE_SCREEN", SettingsValues.ACCELEROMETER_ROTATION_ON);	
		int hapticFeedbackValue = settings.getInt("BEFORE_POWER_SAVE_STATUS_HAPTIC_FEEDBACK", SettingsValues.HAPTIC_FEEDBACK_ON);
					
		SharedPreferences settingsPowerSave = SharedPreferencesHelper.getSettingsPowerSaveProfile(context);
		
		boolean disableWifi = settingsPowerSave.getBoolean("PROFILE_WIFI", true);
		boolean disableBluetooth = settingsPowerSave.getBoolean("PROFILE_BLUETOOTH", true);
		boolean turnOffAutoSync = settingsPowerSave.getBoolean("PROFILE_AUTO_SYNC", true);
		boolean changeBrightness = settingsPowerSave.getBoolean("PROFILE_BRIGHTNESS", false);
		boolean changeScreenTimeout = settingsPowerSave.getBoolean("PROFILE_SCREEN_TIMEOUT", true);
		boolean turnOffAutoRotate = settingsPowerSave.getBoolean("PROFILE_AUTO_ROTATE_SCREEN", true);
		boolean turnOffHaptic = settingsPowerSave.getBoolean("PROFILE_HAPTIC_FEEDBACK", true);								
		
		// saveState stores the raw setting, which is -1 when unreadable, so only an exact
		// ACCELEROMETER_ROTATION_ON in the snapshot re-enables rotation.
		if(autoRotateValue == SettingsValues.ACCELEROMETER_ROTATION_ON
				&& turnOffAutoRotate){
			enableAutoRotate();
		}
		if(enableWifi && disableWifi){
			enableWifi();
		}
		if(enableBluetooth && disableBluetooth){
			enableBluetooth();
		}
		if(enableAutoSync && turnOffAutoSync){
			enableAutoSync();
		}
		if(hapticFeedbackValue == SettingsValues.HAPTIC_FEEDBACK_ON
				&& turnOffHaptic){
			enableHapticFeedback();
		}
			
		if(changeBrightness){				
			// The manual level is written first with false, leaving the mode alone, and only then
			// is auto mode switched back on if that was the saved mode. That way the previous
			// level is already in place underneath auto mode.
			setScreenBrightness(screenBrightnessValue, false);			
			if(screenBrightnessMode == SettingsValues.ScreenBrightnessModes.Auto){
				setScreenBrightnessAuto(true);
			}
			refreshScreenBrightness(activity, screenBrightnessValue);
		}
		if(changeScreenTimeout){				
			setScreenTimeout(screenTimeoutValue, false);
		}
				
				
		SharedPreferences generalInfo = SharedPreferencesHelper.getGeneral(context);
		// Clears the flag that enablePowerSaveMode set, using a synchronous commit.
		generalInfo.edit().putBoolean("POWER_SAVE_MODE_ON", false).commit();
    }

    
    
    
    
    
    /**
     * Reads every item that power save can change and writes all of them to the before-power-save
     * preferences in one commit. Wi-Fi and Bluetooth are stored as off when the hardware is absent
     * or no manager exists. The method returns true whenever it finishes, so enablePowerSaveMode
     * detects failure only through an exception.
     */
    public boolean saveState() {
		
		boolean enableWifi, enableBluetooth, autoSync;
		
		boolean hasWifi = hasWifi();		
		boolean hasBT = hasBluetooth();
			
		if(hasWifi){
			if(wifiManager != null){
				enableWifi = wifiManager.isWifiEnabled();
			}
			else{
				enableWifi = false;
			}
		}
		else{
			enableWifi = false;
		}
		
		if(hasBT && bluetoothAdapter != null){
				enableBluetooth = bluetoothAdapter.isEnabled();		
		}
		else{
			enableBluetooth = false;
		}
		
		
		
		autoSync = ContentResolver.getMasterSyncAutomatically();
		
		int screenTimeout = getCurrentScreenTimeout();
		SettingsValues.ScreenBrightnessModes screenBrightnessMode = getCurrentBrightnessMode();
		int screenBrightness = getCurrentScreenBrightness();
		
		// -1 stands for a missing setting and is stored unchanged; disablePowerSaveMode treats any
		// value other than ON as off.
		int accelerometerRotations = Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, -1);
		
		int hapticFeedback = Settings.System.getInt(context.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, -1);	
		
		
		
		
		SharedPreferences settings = SharedPreferencesHelper.getHardwareStateBeforePowerSave(context);
		SharedPreferences.Editor operationsSettingsEdit = settings.edit();
		
		operationsSettingsEdit.putBoolean("BEFORE_POWER_SAVE_STATUS_WIFI", enableWifi);
		operationsSettingsEdit.putBoolean("BEFORE_POWER_SAVE_STATUS_BLUETOOTH", enableBluetooth);
		operationsSettingsEdit.putBoolean("BEFORE_POWER_SAVE_STATUS_AUTO_SYNC", autoSync);		
		operationsSettingsEdit.putString("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_MODE", screenBrightnessMode.toString());
		operationsSettingsEdit.putInt("BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_LEVEL", screenBrightness);
		operationsSettingsEdit.putInt("BEFORE_POWER_SAVE_STATUS_SCREEN_TIMEOUT_VALUE", screenTimeout);
		operationsSettingsEdit.putInt("BEFORE_POWER_SAVE_STATUS_AUTO_ROTATE_SCREEN", accelerometerRotations);
		operationsSettingsEdit.putInt("BEFORE_POWER_SAVE_STATUS_HAPTIC_FEEDBACK", hapticFeedback);
		
		operationsSettingsEdit.commit();   
		
		
		return true;
	}
    
    
    
    
    
    
    
    /**
     * Any exception from QuickActionsUI is discarded, so a failure leaves the listeners unset
     * without any notice.
     */
    public void setLongPressListener(View.OnLongClickListener longPressListener){
		try{
			QuickActionsUI.setLongPressListeners(quickActionsButtons, longPressListener);
		}
		catch(Exception e){
			
		}
	}
    
    
    /**
     * Repaints every control from live system state, and does nothing when no view is set. Each
     * control has its own try block, so an exception while reading one setting skips only that
     * control.
     */
    public void populateHardwareState(){
    	if(quickActionsButtons != null){
    		
    		//Setup Wifi    		
    		try{
        		// Wi-Fi is hidden when the hardware is absent or no manager exists. UNKNOWN and
        		// any other unlisted state fall to the setWifiDisabled look.
        		if(hasWifi() && wifiManager != null){    			
    	    		switch (wifiManager.getWifiState()) {
    	            case WifiManager.WIFI_STATE_ENABLED:
    	            	QuickActionsUI.setWifiEnabled(quickActionsButtons);
    	                break;
    	                
    	            case WifiManager.WIFI_STATE_DISABLED:
    	            	QuickActionsUI.setWifiOff(quickActionsButtons);
    	                break;
    	                
    	            case WifiManager.WIFI_STATE_DISABLING:
    	            	QuickActionsUI.setWifiDisabled(quickActionsButtons);
    	                break;
    	                
    	            case WifiManager.WIFI_STATE_ENABLING:
    	            	QuickActionsUI.setWifiDisabled(quickActionsButtons);
    	                break;
    	            
    	            default:
    	            	QuickActionsUI.setWifiDisabled(quickActionsButtons);
    	                break;
    	        }
        		}
        		else{
    				QuickActionsUI.hideWifi(quickActionsButtons);
    			}
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Setup Bluetooth    		
    		try{
        		// STATE_TURNING_ON has no case of its own and reaches the default setBTDisabled
        		// look.
        		if(hasBluetooth() && bluetoothAdapter != null){    			
    	    		switch (bluetoothAdapter.getState()) {
    	            case BluetoothAdapter.STATE_ON:
    	            	QuickActionsUI.setBTEnabled(quickActionsButtons);
    	                break;
    	                
    	            case BluetoothAdapter.STATE_OFF:
    	            	QuickActionsUI.setBTOff(quickActionsButtons);
    	                break;
    	                
    	            case BluetoothAdapter.STATE_TURNING_OFF:
    	            	QuickActionsUI.setBTDisabled(quickActionsButtons);
    	                break;

    	            default:
    	            	QuickActionsUI.setBTDisabled(quickActionsButtons);
    	                break;
    	        }
        		}
        		else{
        			QuickActionsUI.hideBluetooth(quickActionsButtons);
        		}
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check Auto Sync    		
    		try{    			
    			boolean isChecked = ContentResolver.getMasterSyncAutomatically();
    			if(isChecked){
    				QuickActionsUI.setAutoSyncEnabled(quickActionsButtons);
    			}
    			else{
    				QuickActionsUI.setAutoSyncDisabled(quickActionsButtons);
    			}				
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check screen timeout    		
    		try{    			
    			int timeoutValue = getCurrentScreenTimeout();
    			QuickActionsUI.setScreenTimeout(quickActionsButtons, timeoutValue);
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check screen brightness    		
    		try{    			
    			SettingsValues.ScreenBrightnessModes brightnessMode = getCurrentBrightnessMode();
    			
    			// Every mode returned by getCurrentBrightnessMode has a case here, so every call
    			// sets one of the four brightness looks.
    			switch (brightnessMode) {
    			
    				case Auto:
    					QuickActionsUI.setScreenBrightnessAuto(quickActionsButtons);
    					break;
    					
    				case Full:
    					QuickActionsUI.setScreenBrightnessFull(quickActionsButtons);
    					break;
    					
    				case Mid:
    					QuickActionsUI.setScreenBrightnessMid(quickActionsButtons);
    					break;
    					
    				case Min:
    					QuickActionsUI.setScreenBrightnessMin(quickActionsButtons);
    					break;
    			}
    			
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check auto rotate    		
    		try{    			
    			int autoRotate = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, -1);
    			
    			if(autoRotate == SettingsValues.ACCELEROMETER_ROTATION_ON){
    				QuickActionsUI.setAutoRotateEnabled(quickActionsButtons);
    			}
    			else{
    				QuickActionsUI.setAutoRotateDisabled(quickActionsButtons);
    			}				
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check haptic feedback    		
    		try{    			
    			int hapticFeedback = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, -1);
    			
    			if(hapticFeedback == SettingsValues.HAPTIC_FEEDBACK_ON){
    				QuickActionsUI.setHapticFeedbackEnabled(quickActionsButtons);
    			}
    			else{
    				QuickActionsUI.setHapticFeedbackDisabled(quickActionsButtons);
    			}				
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Check GPS    		
    		try{
    			// hasGPS is not cached, so this check runs again on each repaint.
    			if(!hasGPS()){
    				QuickActionsUI.hideGPS(quickActionsButtons);
    			}
    			else{
    				populateGPS();
    			}       									
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Setup Ring Mode    		
    		try{
        		int ringMode = getRingerMode();
        		
        		switch(ringMode){
    			
    				case AudioManager.RINGER_MODE_NORMAL:
    					QuickActionsUI.setRingModeNormal(quickActionsButtons);
    					break;
    					
    				case AudioManager.RINGER_MODE_SILENT:
    					QuickActionsUI.setRingModeSilent(quickActionsButtons);
    					break;
    					
    				case AudioManager.RINGER_MODE_VIBRATE:
    					QuickActionsUI.setRingModeVibrate(quickActionsButtons);
    					break;
    			}
        	}
        	catch(Exception e){
        		
        	}
    		
    		//Setup Mobile data    		
    		try{
        		// Hides the mobile data control on devices without telephony; otherwise it reads
        		// the switch state through reflection.
        		if(!hasMobileData()){
    				QuickActionsUI.hideMobileData(quickActionsButtons);
    			}
    			else{
    				populateMobileData();
    			}       									
        	}
        	catch(Exception e){
        		
        	}

    	}
    }
    
    
    
    
    
    
    
    
    
    /**
     * Steps through R.array.ScreenTimeoutValues. For example, with values 15000, 30000 and 60000,
     * a current 30000 is at index 1 and leads to 60000. A current 60000 is last, so the index
     * resets to -1 and becomes 0, giving 15000. A current 45000 is not found, so indexOf returns
     * -1 and the result is also 15000. An empty array makes array.get(0) throw
     * IndexOutOfBoundsException.
     */
    public void toggleScreenTimeout(){
    	ArrayList<Integer> array = getTimeoutsValues();	
    	int currentTimeout = getCurrentScreenTimeout();	
    	int nextIndex = array.indexOf(currentTimeout);
    	
    	if(nextIndex == -1 || nextIndex == array.size()-1){
    		nextIndex = -1;
    	}
    	
    	nextIndex++;
    	int nextTimeout = array.get(nextIndex);
    	
    	setScreenTimeout(nextTimeout, true);
    }
    
    public void setScreenTimeout(int timeoutValue, boolean updateUI){
    	// SCREEN_OFF_TIMEOUT is measured in milliseconds, so the values in the timeout array are
    	// millisecond counts.
    	Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeoutValue);
			
    	if(updateUI){
			if(quickActionsButtons != null){
				QuickActionsUI.setScreenTimeout(quickActionsButtons, timeoutValue);
			}
		}
	}
    
    /**
     * Returns -1 when the setting is missing; toggleScreenTimeout then treats it like any value
     * that is not in the list.
     */
    private int getCurrentScreenTimeout(){
    	int defaultVal = -1;
    	int currentTimeout = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, defaultVal);	
    	
    	return currentTimeout;
    }
    
    /**
     * Boxes the resource ints into a list so that indexOf can search by value.
     */
    private ArrayList<Integer> getTimeoutsValues(){
    	int[] screenTimeoutArray = context.getResources().getIntArray(R.array.ScreenTimeoutValues);
    	
    	ArrayList<Integer> array = new ArrayList<Integer>();
    	int i;
    	
    	for(i=0; i< screenTimeoutArray.length; i++){
    		array.add(screenTimeoutArray[i]);
    	}
    	   	
    	return array;
    }
    
    
    
    
    
    
    
        
    
    
    
    /**
     * Automatic mode wins regardless of the stored level. Otherwise the level alone decides:
     * strictly between minimum and full gives Mid, at or below minimum gives Min (this includes -1
     * for an unreadable level), and anything at or above full gives Full.
     */
    public SettingsValues.ScreenBrightnessModes getCurrentBrightnessMode(){
    	int currentBrightness = getCurrentScreenBrightness();
    	
    	if(Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,-1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
    		return SettingsValues.ScreenBrightnessModes.Auto;
    	}
    	else if(currentBrightness < SettingsValues.SCREEN_BRIGHTNESS_FULL && currentBrightness > SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){
    		return SettingsValues.ScreenBrightnessModes.Mid;
    	}
    	else if(currentBrightness <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){
    		return SettingsValues.ScreenBrightnessModes.Min;
    	}
    	else{
    		return SettingsValues.ScreenBrightnessModes.Full;
    	}    	
    }


	/**
	 * Cycles Auto to Min, Min to Mid, Mid to Full, and Full to Auto when a light sensor is
	 * present, or Full to Min without one. A level above SCREEN_BRIGHTNESS_FULL matches no branch:
	 * newBrightness keeps its Mid default and the view is not repainted.
	 */
	public void toggleScreenBrightness(Activity activity){
    	int currentBrightness = getCurrentScreenBrightness();
    	int currentScreenBrightnessMode = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,-1);
    	boolean autoBrightness = currentScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    	
    	int newBrightness = SettingsValues.SCREEN_BRIGHTNESS_MID;
    	boolean setAutoBrightness = false;
    	
    	if(autoBrightness){ //is auto
    		newBrightness = SettingsValues.SCREEN_BRIGHTNESS_MINIMUM;
    		if(quickActionsButtons != null){
				QuickActionsUI.setScreenBrightnessMin(quickActionsButtons);
			}
    	}    	
    	else if(currentBrightness < SettingsValues.SCREEN_BRIGHTNESS_FULL && 
    			currentBrightness > SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){	//is mid
    		
    		newBrightness = SettingsValues.SCREEN_BRIGHTNESS_FULL;
    		
    		if(quickActionsButtons != null){
				QuickActionsUI.setScreenBrightnessFull(quickActionsButtons);
			}
    	}
    	else if(currentBrightness <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){	//is min   		
    		newBrightness = SettingsValues.SCREEN_BRIGHTNESS_MID;
    		if(quickActionsButtons != null){
				QuickActionsUI.setScreenBrightnessMid(quickActionsButtons);
			}
    	}
    	else if(currentBrightness == SettingsValues.SCREEN_BRIGHTNESS_FULL){ // is full 		
    		
    		if(hasLightSensor()){
    			newBrightness = currentBrightness;
        		// Auto is only switched on when the mode setting could be read. If it reads -1,
        		// newBrightness stays at full and is written back in manual, so the level does not
        		// change.
        		setAutoBrightness = currentScreenBrightnessMode != -1;
        		
        		if(quickActionsButtons != null){
    				QuickActionsUI.setScreenBrightnessAuto(quickActionsButtons);
    			}
    		}
    		else{
    			newBrightness = SettingsValues.SCREEN_BRIGHTNESS_MINIMUM;
    			if(quickActionsButtons != null){
    				QuickActionsUI.setScreenBrightnessMin(quickActionsButtons);
    			}
    		}
    	}  
    	
    	if(!setAutoBrightness){
    		// setScreenBrightness is called with false and never changes the mode itself, so
    		// leaving Auto needs this explicit MANUAL write before the level is set.
    		if(autoBrightness){
    			Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    		}    		
    		setScreenBrightness(newBrightness, false);
    	}
    	else{   
    		Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    	}
    	
    	// Pushes the chosen level to the visible window, or to the helper activity, so the change
    	// shows without waiting for the system setting to take effect.
    	refreshScreenBrightness(activity, newBrightness);
    }	
	
	
	/**
	 * With turnOffAutoBrightnessIfSet true, automatic mode is switched to manual first so the
	 * stored level is the one in use. Levels at or below the minimum are clamped; for example, -1
	 * or 0 is written as SCREEN_BRIGHTNESS_MINIMUM.
	 */
	public void setScreenBrightness(int brightnessValue, boolean turnOffAutoBrightnessIfSet){
		
		if(turnOffAutoBrightnessIfSet){
			if(Settings.System.getInt(context.getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS_MODE,-1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
				setScreenBrightnessAuto(false);
			}
		}		
		int newBrightness = brightnessValue <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM ? 
						 SettingsValues.SCREEN_BRIGHTNESS_MINIMUM : 
							brightnessValue;
		
		Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, newBrightness);
	}
	
	
	public void setScreenBrightnessAuto(boolean isAuto){

		if(isAuto){
			Settings.System.putInt(context.getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
		else{
			Settings.System.putInt(context.getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}
	
    
	/**
	 * Window brightness is a float fraction of SCREEN_BRIGHTNESS_FULL; for example, a level of
	 * half of full gives 0.5f. Without an activity, the raw, unclamped level goes to
	 * RefreshBrightnessHelperActivity as the screen_brightness extra. FLAG_ACTIVITY_NEW_TASK is
	 * required because the context used to start the activity may not be an Activity.
	 */
	public void refreshScreenBrightness(Activity activity, int newBrightness){
    	if(activity != null){
    		int newBrightnessFinal = newBrightness <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM ? 
							 SettingsValues.SCREEN_BRIGHTNESS_MINIMUM : 
								 newBrightness;
    		
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = newBrightnessFinal / (float)SettingsValues.SCREEN_BRIGHTNESS_FULL;
			activity.getWindow().setAttributes(lp);    		
    	}
    	else{
    		//start helper    		
    		Intent intent = new Intent(context, RefreshBrightnessHelperActivity.class);
			intent.putExtra("screen_brightness", newBrightness);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
    	}
	}
    
    /**
     * Returns -1 when the brightness setting is missing, and getCurrentBrightnessMode classifies
     * that as Min.
     */
    private int getCurrentScreenBrightness(){
    	int defaultVal = -1;
    	int currentScreenBrightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, defaultVal);	
    	
    	return currentScreenBrightness;
    }
    
    /**
     * Copies R.array.ScreenBrightnessValues into a boxed list, the same way getTimeoutsValues
     * handles timeouts.
     */
    private ArrayList<Integer> getScreenBrightnessValues(){
    	int[] screenBrightnessArray = context.getResources().getIntArray(R.array.ScreenBrightnessValues);
    	
    	ArrayList<Integer> array = new ArrayList<Integer>();
    	int i;
    	
    	for(i=0; i< screenBrightnessArray.length; i++){
    		array.add(screenBrightnessArray[i]);
    	}
    	   	
    	return array;
    }
    
    
    
    
    
    
    
    
    /**
     * Writes the rotation flag and repaints the icon right away; no observer path repaints it
     * specifically.
     */
    public void enableAutoRotate(){
    	Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, SettingsValues.ACCELEROMETER_ROTATION_ON);
			
    	if(quickActionsButtons != null){
			QuickActionsUI.setAutoRotateEnabled(quickActionsButtons);
		}
	}
    
    public void disableAutoRotate(){
    	Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, SettingsValues.ACCELEROMETER_ROTATION_OFF);
			
    	if(quickActionsButtons != null){
			QuickActionsUI.setAutoRotateDisabled(quickActionsButtons);
		}
	}
    
    public void enableHapticFeedback(){
    	Settings.System.putInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, SettingsValues.HAPTIC_FEEDBACK_ON);
			
    	if(quickActionsButtons != null){
			QuickActionsUI.setHapticFeedbackEnabled(quickActionsButtons);
		}
	}
    
    public void disableHapticFeedback(){
    	Settings.System.putInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, SettingsValues.HAPTIC_FEEDBACK_OFF);
			
    	if(quickActionsButtons != null){
			QuickActionsUI.setHapticFeedbackDisabled(quickActionsButtons);
		}
	}
    
    /**
     * Skips devices without GPS and discards any exception thrown while reading or repainting.
     */
    public void checkGPS() {    	
    	try{
    		if(hasGPS()){
    			populateGPS();
    		}
    	} 
        catch (Exception e) {
        }
	}
    
    
    
    /**
     * isGPSOn decides between the enabled and disabled GPS look.
     */
    protected void populateGPS(){
    	if(isGPSOn()){
    		QuickActionsUI.setGPSEnabled(quickActionsButtons);
        }
        else{
        	QuickActionsUI.setGPSDisabled(quickActionsButtons);
        }
    }
    
    
    public void checkMobileData(){
    	if(hasMobileData()){
    		populateMobileData();
    	}
    }
    
    public void populateMobileData(){
    	if(isMobileDataChecked()){
    		QuickActionsUI.setMobileDataEnabled(quickActionsButtons);
        }
        else{
        	QuickActionsUI.setMobileDataDisabled(quickActionsButtons);
        }
    }
    
    
    /**
     * Reports whether the mobile network is connected or connecting; a null NetworkInfo, which
     * means no mobile network type, counts as not connected.
     */
    public boolean isMobileDataConnected() {
    	ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    /**
     * Calls the non-public getMobileDataEnabled method reflectively on the runtime
     * ConnectivityManager class. getDeclaredMethod finds only methods declared by that exact
     * class, not inherited ones. Any failure is printed and answered with true, so the control
     * then shows mobile data as enabled.
     */
    public Boolean isMobileDataChecked(){
    	ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	try {
    		Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean)m.invoke(cm);
        } 
        catch (Exception e) { 
            e.printStackTrace();   
            return true; // Default return value;
        }
    }
    
    public boolean isGPSOn() { 
		// Starts as true so that any caught exception reports location as on.
		boolean ret = true;
		try {
			// LOCATION_PROVIDERS_ALLOWED lists the enabled location providers. A non-empty value
			// means at least one provider is allowed, which may not be GPS itself.
			String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			ret = s!=null && !s.equals(""); 
        }
        catch(IllegalArgumentException iex) {
        	iex.toString();
        }
        catch(SecurityException secEx){
        	secEx.toString();
        }
        catch(Exception ex) {
        	ex.toString();
        }
        return ret;
	}
    
    
    /**
     * Uses a three-state flag in the general preferences: UNKNOWN triggers detection, and the YES
     * or NO result is committed so later calls only read it. When the Wi-Fi feature is missing,
     * obtaining a WifiManager still counts as present. An exception returns false without caching
     * anything.
     */
    public boolean hasWifi(){
    	try{
    		int hardwareWifi = settings.getInt("GENERAL_HARDWARE_EXIST_WIFI", BatariaAppSettings.HARDWARE_EXIST_UNKNOWN); 
            if(hardwareWifi == BatariaAppSettings.HARDWARE_EXIST_UNKNOWN){
            	boolean hasWifi = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI);            	
            	if(hasWifi){
            		hardwareWifi = BatariaAppSettings.HARDWARE_EXIST_YES;
            		settings.edit().putInt("GENERAL_HARDWARE_EXIST_WIFI", BatariaAppSettings.HARDWARE_EXIST_YES).commit();
            	}
            	else{            		
            		setWifiManager();
                	if(wifiManager != null){
                		hardwareWifi = BatariaAppSettings.HARDWARE_EXIST_YES;
                		settings.edit().putInt("GENERAL_HARDWARE_EXIST_WIFI", hardwareWifi).commit();
                	}
                	else{
                		hardwareWifi = BatariaAppSettings.HARDWARE_EXIST_NO;
                		settings.edit().putInt("GENERAL_HARDWARE_EXIST_WIFI", hardwareWifi).commit();
                	}         		
            	}
            }
            
            return hardwareWifi == BatariaAppSettings.HARDWARE_EXIST_YES ? true : false;
    	}
    	catch(Exception e){
    		return false;
    	}
    }
	
    /**
     * Cached the same way as hasWifi. When the feature flag is missing, only API levels below
     * GINGERBREAD fall back to probing the default adapter, which also stores it in
     * bluetoothAdapter; newer levels record NO directly.
     */
    public boolean hasBluetooth(){
    	try{
    		int hardwareBluetooth = settings.getInt("GENERAL_HARDWARE_EXIST_BLUETOOTH", BatariaAppSettings.HARDWARE_EXIST_UNKNOWN); 
            if(hardwareBluetooth == BatariaAppSettings.HARDWARE_EXIST_UNKNOWN){
            	boolean hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);            	
            	if(hasBluetooth){
            		hardwareBluetooth = BatariaAppSettings.HARDWARE_EXIST_YES;
            		settings.edit().putInt("GENERAL_HARDWARE_EXIST_BLUETOOTH", BatariaAppSettings.HARDWARE_EXIST_YES).commit();
            	}
            	else{
            		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){        	
            			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    	if(bluetoothAdapter != null){
                    		hardwareBluetooth = BatariaAppSettings.HARDWARE_EXIST_YES;
                    		settings.edit().putInt("GENERAL_HARDWARE_EXIST_BLUETOOTH", hardwareBluetooth).commit();
                    	}
                    	else{
                    		hardwareBluetooth = BatariaAppSettings.HARDWARE_EXIST_NO;
                    		settings.edit().putInt("GENERAL_HARDWARE_EXIST_BLUETOOTH", hardwareBluetooth).commit();
                    	} 
                	}
                	else{
                		hardwareBluetooth = BatariaAppSettings.HARDWARE_EXIST_NO;
                		settings.edit().putInt("GENERAL_HARDWARE_EXIST_BLUETOOTH", hardwareBluetooth).commit();
                	}
            	}
            }
        	
        	return hardwareBluetooth == BatariaAppSettings.HARDWARE_EXIST_YES ? true : false;
    	}
    	catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Not cached. Above GINGERBREAD it asks for FEATURE_LOCATION; on older levels it checks
     * whether a GPS settings intent can be resolved.
     */
    public boolean hasGPS(){
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
    		return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    	}
    	else{
    		return IntentHelper.isGPSIntentAvailable(context);
    	}
    }
    
    /**
     * Reads the cached flag, and when it is UNKNOWN derives the answer from FEATURE_TELEPHONY.
     */
    public boolean hasMobileData(){
    	int hasMobileData = settings.getInt("GENERAL_HARDWARE_EXIST_MOBILE_DATA", BatariaAppSettings.HARDWARE_EXIST_UNKNOWN); 
        if(hasMobileData == BatariaAppSettings.HARDWARE_EXIST_UNKNOWN){
        	boolean hasTelephonyFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY); 
        	hasMobileData = hasTelephonyFeature ? BatariaAppSettings.HARDWARE_EXIST_YES : BatariaAppSettings.HARDWARE_EXIST_NO;
        	settings.edit().putInt("GENERAL_HARDWARE_EXIST_MOBILE_DATA", hasMobileData);
        }
    	
    	return hasMobileData == BatariaAppSettings.HARDWARE_EXIST_YES ? true : false;
    }
    
    /**
     * Same pattern as hasMobileData, using FEATURE_SENSOR_LIGHT. toggleScreenBrightness uses it to
     * decide whether Full steps to Auto or to Min.
     */
    public boolean hasLightSensor(){
    	int brightSensor = settings.getInt("GENERAL_HARDWARE_EXIST_LIGHT_SENSOR", BatariaAppSettings.HARDWARE_EXIST_UNKNOWN); 
        if(brightSensor == BatariaAppSettings.HARDWARE_EXIST_UNKNOWN){
        	boolean hasLightSensorFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT); 
        	brightSensor = hasLightSensorFeature ? BatariaAppSettings.HARDWARE_EXIST_YES : BatariaAppSettings.HARDWARE_EXIST_NO;
        	settings.edit().putInt("GENERAL_HARDWARE_EXIST_LIGHT_SENSOR", brightSensor);
        }
    	
    	return brightSensor == BatariaAppSettings.HARDWARE_EXIST_YES ? true : false;
    }
	
	// Callback interfaces
	public interface WifiStateChangedCallback{
		/**
		 * Receives the raw WifiManager state constant from WifiStateChangedReceiver, including
		 * transition states and UNKNOWN.
		 */
		public void updateUI(int wifiState);
	}
	
	public interface HardwareStateChangedCallBack{
		/**
		 * Takes no arguments. It fires from the ringer, Wi-Fi and Bluetooth receivers and from
		 * every settings observer change, but not from the mobile data receiver.
		 */
		public void notifyHardwareStateChanged();
	}
}
