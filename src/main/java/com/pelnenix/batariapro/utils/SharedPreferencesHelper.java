/*
 * Opens the preference files named in SharedPreferencesConstants, with one getter per group and a
 * default file, all in MODE_PRIVATE. Each getter returns null for a null context. isPowerSaveOn
 * builds on getGeneral to read the power-save flag.
 */
package com.pelnenix.batariapro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	/**
	 * Returns null instead of throwing when context is null, so callers must check the result.
	 */
	public static SharedPreferences getSharedPreferences(Context context, String preferencesName) {
		if (context == null){
			return null;
		}
		
		return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the top-level file, separate from every group file.
	 */
	public static SharedPreferences getDefault(Context context) {
		if (context == null){
			return null;
		}
		return context.getSharedPreferences(SharedPreferencesConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getBatteryInfo(Context context) {
		return getSharedPreferences(context, SharedPreferencesConstants.BatteryInfo.PREFERENCES_NAME);
	}
	
	public static SharedPreferences getSettingsPowerSaveProfile(Context context) {
		return getSharedPreferences(context, SharedPreferencesConstants.SettingsPowerSaveProfile.PREFERENCES_NAME);
	}
	
	public static SharedPreferences getHardwareStateBeforePowerSave(Context context) {
		return getSharedPreferences(context, SharedPreferencesConstants.HardwareStateBeforePowerSave.PREFERENCES_NAME);
	}
	
	public static SharedPreferences getGeneralSettings(Context context) {
		return getSharedPreferences(context, SharedPreferencesConstants.GeneralSettings.PREFERENCES_NAME);
	}
	
	public static SharedPreferences getGeneral(Context context) {
		return getSharedPreferences(context, SharedPreferencesConstants.General.PREFERENCES_NAME);
	}
	
	/**
	 * Returns false if the flag was never written; context must be non-null, because getBoolean is
	 * called directly on the result of getGeneral.
	 */
	public static boolean isPowerSaveOn(Context context){
		SharedPreferences sharedPreferences = getGeneral(context);
		return sharedPreferences.getBoolean(SharedPreferencesConstants.General.POWER_SAVE_MODE_ON, false);
	}
	
}
