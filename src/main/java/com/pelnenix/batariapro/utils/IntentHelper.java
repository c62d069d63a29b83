/*
 * Builds intents that open system settings screens, the battery usage summary and the task
 * manager, plus pending intents wrapping the latter two. The GPS, mobile data, Bluetooth and Wi-Fi
 * intents are checked through isIntentAvailable and replaced by null when no activity handles
 * them. The is*IntentAvailable methods just test for that null. The display, sound, sync and
 * battery-summary intents are returned without that check. FLAG_ACTIVITY_NEW_TASK is added to the
 * directly built settings intents so they can be started from a non-activity context.
 */
package com.pelnenix.batariapro.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.pelnenix.batariapro.taskmanager.TasksManagerMain;

import java.util.List;

public class IntentHelper {

	public static Intent getGPSSettingsIntent(Context c) {
		Intent result = null;
		
		result = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (!isIntentAvailable(c, result)) {
			result = null;
		}
		
		return result;
	}
	
	public static Intent getMobileDataSettingsIntent(Context c) {
		Intent result = null;


		
		// Tries the roaming settings screen first and, if nothing handles it, falls back to the
		// general wireless settings. The result is null only when neither resolves.
		result = new Intent( Settings.ACTION_DATA_ROAMING_SETTINGS );
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (!isIntentAvailable(c, result)) {
			result = null;
			
			Intent tmpResult = null;
			
			tmpResult = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
			if (isIntentAvailable(c, tmpResult)) {
				result = tmpResult;
			}			
		}
		
		return result;
	}

    public static Intent getDisplaySettingIntent(Context c) {
        Intent result = null;

        result = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

    public static Intent getSoundSettingIntent(Context c) {
        Intent result = null;

        result = new Intent(Settings.ACTION_SOUND_SETTINGS);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

    public static Intent getSyncSettingIntent(Context c) {
        Intent result = null;

        result = new Intent(Settings.ACTION_SYNC_SETTINGS);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

	public static Intent getBluetoothSettingsIntent(Context c) {
		Intent result = null;


		
		result = new Intent( Settings.ACTION_BLUETOOTH_SETTINGS );
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (!isIntentAvailable(c, result)) {
			result = null;
		}
		
		return result;
	}
	
	public static Intent getWifiSettingsIntent(Context c) {
		Intent result = null;


		
		result = new Intent( Settings.ACTION_WIFI_SETTINGS );
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (!isIntentAvailable(c, result)) {
			result = null;
		}
		
		return result;
	}
	
	public static boolean isMobileIntentAvailable(Context c) {
		// Each availability check builds a fresh intent and queries the package manager again, so
		// every call costs a lookup.
		return (getMobileDataSettingsIntent(c) != null);
	}
	
	public static boolean isGPSIntentAvailable(Context c) {
		return (getGPSSettingsIntent(c) != null);
	}
	
	public static boolean isBluetoothIntentAvailable(Context c) {
		return (getBluetoothSettingsIntent(c) != null);
	}
	
	public static boolean isWifiIntentAvailable(Context c) {
		return (getWifiSettingsIntent(c) != null);
	}
	
	public static Intent getBatteryStatsIntent() {
		Intent result = null;
		result = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return result;		
	}
	
	public static boolean isIntentCallable(Intent intent, Context context) {  
        PackageManager pm = context.getPackageManager();  
        // Unlike isIntentAvailable, this resolves with flags 0, so it does not require the default
        // category, and it lets exceptions propagate.
        ResolveInfo r = pm.resolveActivity(intent, 0);  
        if (r != null)  
            return true;  
        else  
            return false;  
    } 
	
	public static boolean isIntentAvailable(Context c, Intent intent) {
        try {
            final PackageManager mgr = c.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
            // implicit startActivity calls require.
            List<ResolveInfo> list =
                    mgr.queryIntentActivities(intent, 
                            PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }catch(Exception ex) {

        }
        // Reached only when the query throws, in which case the intent is reported as available.
        return true;
    }
	
	public static PendingIntent getBatteryStatsPendingIntent(Context c) {
		Intent batteryStatIntent = getBatteryStatsIntent();
		
		// Uses request code 0 and flags 0, so a later call with an equal intent returns the same
		// PendingIntent token.
		PendingIntent piBatteryStats = PendingIntent.getActivity(c, 0, batteryStatIntent, 0);
		
		return piBatteryStats;
		
	}
	
	public static PendingIntent getTaskManagerPendingIntent(Context c) {
		Intent intent = new Intent(c, TasksManagerMain.class);
		
		PendingIntent pi = PendingIntent.getActivity(c, 0, intent, 0);
		
		return pi;
	}
	
	public static Intent getTaskManagerIntent(Context c) {
		Intent result = null;

		result = new Intent(c, TasksManagerMain.class);

		return result;
	}
	
}
