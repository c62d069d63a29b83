/*
 * Names the SharedPreferences files and the keys stored in them, grouped by nested classes for
 * battery readings, hardware state recorded before power save, the power-save profile, general
 * settings and general app state. Each group's PREFERENCES_NAME is the file name that
 * SharedPreferencesHelper passes to Context.getSharedPreferences, and the group's keys go with
 * that file. The Defaults classes hold fallback values for the profile and general-settings keys.
 * Only the string values reach storage, so changing a string leaves values saved under the old key
 * unread.
 */
package com.pelnenix.batariapro.utils;

import com.pelnenix.batariapro.R;

/**
 * Holds only constants. The groups are inner (non-static) classes, which before Java 16 may
 * declare static fields only when they are compile-time constants, so adding a non-constant static
 * field to a group would not compile.
 */
public class SharedPreferencesConstants {

	/**
	 * File name used by SharedPreferencesHelper.getDefault; it is a different file from every
	 * group's PREFERENCES_NAME, so a key written there is not seen through the group getters.
	 */
	public static final String SHARED_PREFERENCES_NAME = "BATARIA_SHARED_PREFS";
	
	/**
	 * BatteryInfo defined constants to access data in SHARED_PREFS_BATTERY_INFO shared preferences
	 */
	public class BatteryInfo{
		
		/**
		 * Each group has its own PREFERENCES_NAME, so one key string can appear in two groups
		 * without the values clashing.
		 */
		public static final String PREFERENCES_NAME = "SHARED_PREFS_BATTERY_INFO";
		
		/**
		 * Paired with BATTERY_INFO_LEVEL: one key for the earlier reading and one for the latest.
		 */
		public static final String BATTERY_INFO_LEVEL_PREVIOUS = "BATTERY_INFO_LEVEL_PREVIOUS";	
		public static final String BATTERY_INFO_LEVEL = "BATTERY_INFO_LEVEL";
		/**
		 * The stored key carries a _1 suffix that the constant name lacks, so always look it up
		 * through this constant.
		 */
		public static final String BATTERY_INFO_TIMES = "BATTERY_INFO_TIMES_1";
		public static final String BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE =  "BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE";
		
		/**
		 * Discharging estimates, as previous and current remaining-minutes keys plus the last
		 * remaining-time text; the charging keys below have times, average and text but no minutes
		 * pair.
		 */
		public static final String BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS = "BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS";
		public static final String BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT = "BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT";
		public static final String BATTERY_INFO_TIMES_LAST_REMAIN_TEXT = "BATTERY_INFO_TIMES_LAST_REMAIN_TEXT";
		
		/**
		 * Charging counterparts of BATTERY_INFO_TIMES, its one-percent average and its remain
		 * text, kept under separate keys so charging and discharging values never overwrite each
		 * other.
		 */
		public static final String BATTERY_INFO_CHARGING_TIMES = "BATTERY_INFO_CHARGING_TIMES";
		public static final String BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE =  "BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE";
		public static final String BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT = "BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT";
		
		
		public static final String  BATTERY_INFO_SCALE = "BATTERY_INFO_SCALE";
		public static final String  BATTERY_INFO_VOLTAGE = "BATTERY_INFO_VOLTAGE";
		public static final String  BATTERY_INFO_TEMPERATURE = "BATTERY_INFO_TEMPERATURE";
		public static final String  BATTERY_INFO_TECHNOLOGY = "BATTERY_INFO_TECHNOLOGY";
		
		/**
		 * The stored key is BATTERY_INFO_CHARGING_STATUS, not BATTERY_INFO_STATUS.
		 */
		public static final String  BATTERY_INFO_STATUS = "BATTERY_INFO_CHARGING_STATUS";
		public static final String  BATTERY_INFO_HEALTH = "BATTERY_INFO_HEALTH";
		public static final String  BATTERY_INFO_CHARGING_PLUG_TYPE = "BATTERY_INFO_CHARGING_PLUG_TYPE";

	}	
	
	/**
	 * Keys for hardware settings recorded before power save; brightness is stored as both a level
	 * and a mode, whereas the profile stores a boolean and a level.
	 */
	public class HardwareStateBeforePowerSave{
		
		public static final String PREFERENCES_NAME = "SHARED_PREFS_HARDWARE_STATE";
		
		public static final String BEFORE_POWER_SAVE_STATUS_AUTO_ROTATE_SCREEN = "BEFORE_POWER_SAVE_STATUS_AUTO_ROTATE_SCREEN";
		public static final String BEFORE_POWER_SAVE_STATUS_AUTO_SYNC = "BEFORE_POWER_SAVE_STATUS_AUTO_SYNC";
		public static final String BEFORE_POWER_SAVE_STATUS_BLUETOOTH = "BEFORE_POWER_SAVE_STATUS_BLUETOOTH";
		public static final String BEFORE_POWER_SAVE_STATUS_SCREEN_TIMEOUT_VALUE = "BEFORE_POWER_SAVE_STATUS_SCREEN_TIMEOUT_VALUE";
		public static final String BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_LEVEL = "BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_LEVEL";
		public static final String BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_MODE = "BEFORE_POWER_SAVE_STATUS_BRIGHTNESS_MODE";
		public static final String BEFORE_POWER_SAVE_STATUS_HAPTIC_FEEDBACK = "BEFORE_POWER_SAVE_STATUS_HAPTIC_FEEDBACK";
		public static final String BEFORE_POWER_SAVE_STATUS_WIFI = "BEFORE_POWER_SAVE_STATUS_WIFI";
	}
	
	/**
	 * Keys for the power-save profile: judging by the Defaults types, most are booleans, and
	 * screen timeout, brightness and animation each also have an int value key.
	 */
	public class SettingsPowerSaveProfile{
		public static final String PREFERENCES_NAME = "SHARED_PREFS_PROFILE";
		
		public static final String PROFILE_AUTO_ROTATE_SCREEN = "PROFILE_AUTO_ROTATE_SCREEN";
		public static final String PROFILE_AUTO_SYNC = "PROFILE_AUTO_SYNC";
		public static final String PROFILE_BLUETOOTH = "PROFILE_BLUETOOTH";
		public static final String PROFILE_SCREEN_TIMEOUT = "PROFILE_SCREEN_TIMEOUT";
		public static final String PROFILE_SCREEN_TIMEOUT_VALUE = "PROFILE_SCREEN_TIMEOUT_VALUE";
		public static final String PROFILE_BRIGHTNESS = "PROFILE_BRIGHTNESS";
		public static final String PROFILE_BRIGHTNESS_LEVEL = "PROFILE_BRIGHTNESS_LEVEL";
		public static final String PROFILE_HAPTIC_FEEDBACK = "PROFILE_HAPTIC_FEEDBACK";
		public static final String PROFILE_WIFI = "PROFILE_WIFI";
		/**
		 * Both animation key strings contain SCREEN_, which the constant names do not.
		 */
		public static final String PROFILE_ANIMATION = "PROFILE_SCREEN_ANIMATION";
		public static final String PROFILE_ANIMATION_VALUE = "PROFILE_SCREEN_ANIMATION_VALUE";

		/**
		 * Fallbacks for the keys above: every boolean is true except BRIGHTNESS, and the three int
		 * values are 15000, 40 and 0.
		 */
		public class Defaults {
			public static final boolean AUTO_ROTATE = true;
			public static final boolean AUTO_SYNC = true;
			public static final boolean BLUETOOTH = true;
			public static final boolean SCREEN_TIMEOUT = true;
			public static final int SCREEN_TIMEOUT_VALUE = 15000;
			public static final boolean BRIGHTNESS = false;
			public static final int BRIGHTNESS_LEVEL = 40;
			public static final boolean HAPTIC_FEEDBACK = true;
			public static final boolean WIFI = true;
			public static final boolean ANIMATION = true;
			public static final int ANIMATION_VALUE = 0;
			
		}
		
	}
	
	/**
	 * GeneralSettings defined constants and default values to access data in SHARED_PREFS_SETTINGS_GENERAL shared preferences
	 */
	public class GeneralSettings{
		
		public static final String PREFERENCES_NAME = "SHARED_PREFS_SETTINGS_GENERAL";
		
		public static final String GENERAL_SETTINGS_MAIN_SCHEDULE_LOCK_ICON_VISIBLE = "GENERAL_SETTINGS_MAIN_SCHEDULE_LOCK_ICON_VISIBLE";
		public static final String GENERAL_SETTINGS_SELECTED_THEME = "GENERAL_SETTINGS_SELECTED_THEME";
		public static final String GENERAL_SETTINGS_WIDGET_THEME = "GENERAL_SETTINGS_WIDGET_THEME";
		public static final String GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL = "GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL";
		public static final String GENERAL_SETTINGS_AUTO_POWER_SAVE_ON = "GENERAL_SETTINGS_AUTO_POWER_SAVE_ON";
		/**
		 * Despite the PROFILE_ prefix, this key sits in the general-settings group, so it belongs
		 * in SHARED_PREFS_SETTINGS_GENERAL rather than the profile file.
		 */
		public static final String PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING = "PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING";
		
		/**
		 * The schedule window is stored as four separate ints: start hour, start minute, end hour
		 * and end minute; Defaults calls the end STOP.
		 */
		public static final String GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_ON = "GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_ON";
		public static final String GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR = "GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_HOUR";
		public static final String GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE = "GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_START_MINUTE";
		public static final String GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR = "GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_HOUR";
		public static final String GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE = "GENERAL_SETTINGS_SCHEDULE_POWER_SAVE_END_MINUTE";
		
		/**
		 * Each alert has an on flag plus its threshold key; sound and popup are shared switches
		 * for alerts.
		 */
		public static final String GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON = "GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON";
		public static final String GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL = "GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL";
		public static final String GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON = "GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON";
		public static final String GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES = "GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES";
		public static final String GENERAL_SETTINGS_ALERTS_SOUND_ON = "GENERAL_SETTINGS_ALERTS_SOUND_ON";
		public static final String GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON = "GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON";
		public static final String GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON = "GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON";
		
		public static final String GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON = "GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON";
		public static final String GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME = "GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME";
		public static final String GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY = "GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY";
		public static final String GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_SECONDARY = "GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_SECONDARY";
		public static final String GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE = "GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE";
		
		/**
		 * Fallbacks for the general-settings keys; names here drop the GENERAL_SETTINGS_ prefix
		 * and use STOP where the keys use END.
		 */
		public class Defaults {

			/**
			 * A style resource id from the generated R class, not a style name; inside this inner
			 * class it compiles only while R.style.Theme_Styled is a compile-time constant.
			 */
			public static final int THEME_ID = R.style.Theme_Styled;
			public static final String STATUS_BAR_BATTERY_THEME = "ics";
			public static final String WIDGET_THEME_PREFIX = "classic";
			
			public static final boolean DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING = true;
			
			public static final boolean MAIN_SCHEDULE_LOCK_ICON_VISIBLE = true;
			public static final boolean STATUS_BAR_BATTERY = true;
            public static final boolean STATUS_BAR_BATTERY_EXPANDABLE = false;
            public static final int STATUS_BAR_BATTERY_INFO_PRIMARY = 0;
            public static final int STATUS_BAR_BATTERY_INFO_SECONDARY = 1;
            		
			/**
			 * Auto power save starts disabled, with 20 as its trigger battery level once enabled.
			 */
			public static final boolean AUTO_POWER_SAVE = false;
			public static final int AUTO_POWER_SAVE_BATTERY_LEVEL =  20;
			
			public static final boolean SCHEDULE_POWER_SAVE = false;
			/**
			 * The default schedule window runs from 9:00 to 18:00, so the start is earlier than
			 * the stop.
			 */
			public static final int SCHEDULE_POWER_SAVE_HOUR_START = 9;
			public static final int SCHEDULE_POWER_SAVE_MINUTE_START = 0;
			public static final int SCHEDULE_POWER_SAVE_HOUR_STOP = 18;
			public static final int SCHEDULE_POWER_SAVE_MINUTE_STOP = 0;

			public static final boolean ALERTS_BATTERY_LEVEL_ON = false;
	        /**
	         * Alert thresholds default to level 30 and 180 minutes, that is three hours, with both
	         * alerts disabled.
	         */
	        public static final int ALERTS_BATTERY_LEVEL_LEVEL = 30;
	        public static final boolean ALERTS_REMAIN_TIME_ON = false;
	        public static final int ALERTS_REMAIN_TIME_MINUTES = 180;
	        public static final boolean ALERTS_SOUND_ON = true;
	        public static final boolean ALERTS_SHOW_POPUP_ON = true;
	        public static final boolean CHARGER_CONNECTED_SOUND_ON = true;
		}
		
		
	}
	
	/**
	 * General defined constants to access data in SHARED_PREFS_GENERAL shared preferences
	 */
	public class General{
		/**
		 * Holds app state rather than user choices: the power-save flag, detected hardware,
		 * default orientation, tutorial flag and rate-app counters.
		 */
		public static final String PREFERENCES_NAME = "SHARED_PREFS_GENERAL";
		
		/**
		 * Read by SharedPreferencesHelper.isPowerSaveOn, which treats a missing key as false.
		 */
		public static final String POWER_SAVE_MODE_ON = "POWER_SAVE_MODE_ON";
		
		public static final String GENERAL_HARDWARE_EXIST_WIFI = "GENERAL_HARDWARE_EXIST_WIFI";
		public static final String GENERAL_HARDWARE_EXIST_BLUETOOTH = "GENERAL_HARDWARE_EXIST_BLUETOOTH";
		public static final String GENERAL_HARDWARE_EXIST_LIGHT_SENSOR = "GENERAL_HARDWARE_EXIST_LIGHT_SENSOR";
		public static final String GENERAL_HARDWARE_EXIST_MOBILE_DATA = "GENERAL_HARDWARE_EXIST_MOBILE_DATA";
		public static final String GENERAL_HARDWARE_EXIST_GPS = "GENERAL_HARDWARE_EXIST_GPS";
		
		public static final String GENERAL_DEFAULT_ORIENTATION = "GENERAL_DEFAULT_ORIENTATION";
		
		public static final String GENERAL_TUTORIAL_DISPLAYED = "GENERAL_TUTORIAL_DISPLAYED";
		
        public static final String RATE_APP_POPUP_LAUNCHES_COUNT = "RATE_APP_POPUP_LAUNCHES_COUNT";
        /**
         * The stored key drops POPUP_, unlike the constant name.
         */
        public static final String RATE_APP_POPUP_LAST_LAUNCH_DATE = "RATE_APP_LAST_LAUNCH_DATE";
        public static final String RATE_APP_POPUP_DONT_SHOW_AGAIN = "RATE_APP_POPUP_DONT_SHOW_AGAIN";
	}

}
