package com.pelnenix.batariapro.utils;

// spracovana sada informacii zo signalu ActionBatteryChanged	
	public class BatteryInfoDetails
	{
		public int BATTERY_LEVEL; 
		/**
		 * Holds the level from the previous update next to the current one.
		 */
		public int BATTERY_LEVEL_PREVIOUS;
		public String BATTERY_LEVEL_TEXT;
		public String REMAIN_TIME;
		public String REMAIN_TIME_CHARGING;
		/**
		 * Average time for the battery level to fall by 1 percent.
		 */
		public long TIMES_LAST_1_PCT_AVERAGE; // priemerny cas pre 1 pct. baterky
		public long CHARGING_TIMES_LAST_1_PCT_AVERAGE; // priemerny cas pre 1 pct. baterky pri nabijani
		public String TECHNOLOGY;
		
		public int STATUS;
		public int STATUS_PREVIOUS;
		public String STATUS_TEXT;
		
		public int HEALTH;
		public String HEALTH_TEXT;
		
		public int VOLTAGE;
		public String VOLTAGE_TEXT;
		public float VOLTAGE_VALUE;
		
		public int TEMPERATURE;
		public String TEMPERATURE_TEXT;
		public float TEMPERATURE_CELSIUS;
		public float TEMPERATURE_FAHRENHEIT;
				
		/**
		 * The maximum value that BATTERY_LEVEL is measured against.
		 */
		public int SCALE;		
		
		public String CHARGING_TEXT;
		/**
		 * Raw plug type code; the readable form is kept in CHARGING_TEXT.
		 */
		public int CHARGING_PLUG_TYPE; // AC, USB, W
		
		public boolean IS_CHARGING;
	
		// ci je ukonceny alebo zapnuty rezim uspory
		public boolean IS_POWER_SAVE_ON;
	}
