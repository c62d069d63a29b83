package com.pelnenix.batariapro.utils;

// nastavenia celej aplikacie
public class BatariaAppSettings {

	/**
	 * funkcie odomykane zdielanim
	 */
	public enum ShareToUnlock 
	{
		/**
		 * nič
		 */
		None,
		
		/**
		 *  automatická hromadná úspora 
		 */
		AutoPowerSaving,
		
		/**
		 *  plánovač hromadnej úspory 
		 */
		SchedulePowerSaving
		
	}
	
	
	// konstanty
	public static final int RATE_POPUP_DAYS_UNTIL_PROMPT = 3; //min count of days to open rate activity
	
	
	/**
	 * Each intent key's value is the same as its constant name.
	 */
	public static final String KEY_INTENT_STATUS_CHANGED_TO_CHARGING = "KEY_INTENT_STATUS_CHANGED_TO_CHARGING";
	public static final String KEY_INTENT_STARTED_FROM_BOOT = "KEY_INTENT_STARTED_FROM_BOOT";
	public static final String KEY_INTENT_ALERT_BATTERY_LEVEL = "KEY_INTENT_ALERT_BATTERY_LEVEL";
	public static final String KEY_INTENT_ALERT_REMAIN_TIME = "KEY_INTENT_ALERT_REMAIN_TIME";
	
	public static final String ACTION_BATTERY_CHANGED = "com.pelnenix.bataria.action_battery_changed";
	
	
	
	// statusovacia lista statistik battery view
	public enum StatusBarBatteryViewItems
	{
		// zostavajuca baterka
		RemainBatteryLevel,
		// zostavajuci cas
		RemainTime,
		//teplota
		Temperature,
		//napatie
		Voltage,
		//zdravie
		Health
	}
	
	/**
	 * Tri-state flag for whether a piece of hardware is present, with -1 when it could not be
	 * determined.
	 */
	public static final int HARDWARE_EXIST_NO = 0;
	public static final int HARDWARE_EXIST_YES = 1;
	public static final int HARDWARE_EXIST_UNKNOWN = -1;
	/**
	 * Milliseconds in one day: 1000*60*60*24 = 86400000. The product is computed in int and still
	 * fits.
	 */
	public static long dayMillis = 1000 * 60 * 60 * 24;
}
