/*
 * Holds shared constants for brightness levels (40, 128, 255), on/off values for auto-rotate and
 * haptic feedback, a 15000 screen timeout default, and brightness mode names.
 */
package com.pelnenix.batariapro.power;

public class SettingsValues {
	public static int SCREEN_BRIGHTNESS_MINIMUM = 40;
	public static int SCREEN_BRIGHTNESS_MID = 128;
	public static int SCREEN_BRIGHTNESS_FULL = 255;

	public static int ACCELEROMETER_ROTATION_ON = 1;
	public static int ACCELEROMETER_ROTATION_OFF = 0;

	public static int HAPTIC_FEEDBACK_ON = 1;
	public static int HAPTIC_FEEDBACK_OFF = 0;

	public static int SCREEN_TIMEOUT_DEFAULT_VALUE = 15000;	

	public enum ScreenBrightnessModes {
		Min, 
		
		Mid, 
		
		Full, 
		
		Auto
	} 
}
