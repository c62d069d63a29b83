/*
 * Static helpers that turn raw battery numbers into display text, rebuild battery snapshots, and
 * read or cache app preferences. Both getBatteryInfo variants fill a BatteryInfoDetails through
 * the same conversions. Voltage goes from millivolts to volts, and temperature goes from tenths of
 * a degree to Celsius and then to Fahrenheit through getFahrenheitFromCelsius. Status and health
 * codes become localized strings through getChargingStatus and getBatteryHealthString.
 * getRemainText then formats a remaining-time line from such a snapshot. Other helpers derive a
 * default screen orientation and a rate-prompt decision, each storing a first-computed value in
 * shared preferences so that later calls reuse it.
 */
package com.pelnenix.batariapro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnenix.batariapro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class GeneralUtils {

    public static float getFahrenheitFromCelsius(float celsius) {
        // Standard conversion: 25 gives 225 / 5 + 32 = 77, and 31.2 gives about 88.16.
        float result = ((9 * celsius) / 5) + 32;
        return result;
    }

    public static String getChargingStatus(int status, Context c) {
        String result = "";

        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                result = c.getResources().getString(R.string.battery_info_charging_value_charging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                result = c.getResources().getString(R.string.battery_info_charging_value_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                result = c.getResources().getString(R.string.battery_info_charging_value_not_charging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                result = c.getResources().getString(R.string.battery_info_charging_value_full);
                break;
            // Any code not listed, such as BATTERY_STATUS_UNKNOWN, yields an empty string rather
            // than a label.
            default:
                result = "";
                break;
        }

        return result;
    }

    public static String getTimeoutForDisplay(int timeout) {
        // Integer division truncates. 45000 ms gives "45s", while 90000 ms gives 90 s, then 90 /
        // 60 = 1, shown as "1m", so partial minutes are dropped.
        int timeOutSecond = timeout / 1000;
        String timeoutForDisplay = "";
        if (timeOutSecond < 60) {
            timeoutForDisplay = Integer.toString(timeOutSecond) + "s";
        }else{
            timeoutForDisplay = (Integer.toString(timeOutSecond / 60)  + "m");
        }

        return timeoutForDisplay;
    }

    public static String addLeadingZeros(int value) {
        String result = "";
        // Pads single digits to two characters, so 7 becomes "07" and 12 stays "12".
        if (value < 10) {
            result = "0" + value;
        }else{
            result = Integer.toString(value);
        }

        return result;
    }

    public static String getFileContentFromAssets(Context c, String fileName) {
        String result = "";

        int size = 0;
        InputStream inputStream = null;
        try {
            inputStream = c.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read, so the text is
            // whatever that one read returns. Any exception is swallowed and the method returns
            // the empty string.
            size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Bytes are decoded with the platform default charset.
            result = new String(buffer);
        }catch(IOException ex) {

        }catch(Exception ex){

        }

        return result;
    }

    public static int getDefaultOrientation(Context c) {
        int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        try {

            // < 8 => we will not use SharedPreferences
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }else{
                SharedPreferences settings = SharedPreferencesHelper.getGeneral(c);
                // A value of -1 marks that no orientation has been stored yet. Once a value is
                // saved below, later calls return it directly without querying the display.
                result = settings.getInt("GENERAL_DEFAULT_ORIENTATION", -1);
                if (result == -1) {
                    // we need to set right default orientation
                    result = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

                    // If the display query throws, the sensor fallback set just above remains and
                    // is the value that gets saved.
                    try {
                        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                        final Configuration currentConfig = c.getResources().getConfiguration();
                        final int rotation = windowManager.getDefaultDisplay().getRotation();
                        int orientation = 0;

                        // Search for the natural position of the device
                        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                                // Landscape-oriented devices
                                currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Rotation 0 or 180 while the configuration reports landscape means
                            // the unrotated screen is landscape, so the device rotates between
                            // landscape positions by default.
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        }else if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                                // Landscape-oriented device held in portrait
                                currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        }else{
                            // Every other combination, such as rotation 90 with a landscape
                            // configuration, is treated as a device whose natural orientation is
                            // portrait.
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        }

                        result = orientation;
                    }catch (Exception ex) {

                    }

                    // commit() writes synchronously, so the stored value is in place before the
                    // method returns and the next call takes the cached branch.
                    settings.edit().putInt("GENERAL_DEFAULT_ORIENTATION", result).commit();
                }
            }
        }catch(Exception ex) {
            // Any failure in the outer block, for example while reading preferences, returns plain
            // portrait and stores nothing.
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return result;
    }

    public static String getFormattedTime(Context c, int hour, int minute) {
        String result = "";
        // Today's date only carries the time. Seconds are zeroed so the output shows just hour and
        // minute. getTimeFormat follows the device's 12- or 24-hour setting, so hour 14 and minute
        // 5 may show as "14:05" or "2:05 PM".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(c);
        result = dateFormat.format(new Date(calendar.getTimeInMillis()));

        return result;
    }

    /**
     * Rebuilds a snapshot purely from values already stored in the battery-info preferences, with
     * no broadcast. Missing integers read as 0, so an empty store yields level "0%", and
     * STATUS_PREVIOUS is left untouched.
     */
    public static BatteryInfoDetails getBatteryInfo(Context context) {
        BatteryInfoDetails result = new BatteryInfoDetails();

        SharedPreferences sp = SharedPreferencesHelper.getBatteryInfo(context);

        result.BATTERY_LEVEL = sp.getInt("BATTERY_INFO_LEVEL", 0);
        result.BATTERY_LEVEL_PREVIOUS = sp.getInt("BATTERY_INFO_LEVEL_PREVIOUS", 0);
        result.BATTERY_LEVEL_TEXT = Integer.toString(result.BATTERY_LEVEL) + "%";
        result.STATUS = sp.getInt("BATTERY_INFO_CHARGING_STATUS", 0);
        result.IS_CHARGING = (result.STATUS == BatteryManager.BATTERY_STATUS_CHARGING);
        result.CHARGING_TEXT = getChargingStatus(result.STATUS, context);
        result.CHARGING_PLUG_TYPE = sp.getInt("BATTERY_INFO_CHARGING_PLUG_TYPE", 0);
        result.HEALTH = sp.getInt("BATTERY_INFO_HEALTH", 0);
        result.HEALTH_TEXT = getBatteryHealthString(result.HEALTH, context);
        result.SCALE = sp.getInt("BATTERY_INFO_SCALE", 0);
        result.TECHNOLOGY = sp.getString("BATTERY_INFO_TECHNOLOGY", "");
        result.VOLTAGE = sp.getInt("BATTERY_INFO_VOLTAGE", 0);
        // Millivolts to volts: 4200 becomes 4.2, shown as "4.2v".
        result.VOLTAGE_VALUE = (float)(result.VOLTAGE * 0.001);
        result.VOLTAGE_TEXT = Float.toString(result.VOLTAGE_VALUE) + "v";
        result.TEMPERATURE = sp.getInt("BATTERY_INFO_TEMPERATURE", 0);
        // Tenths of a degree to Celsius: 312 becomes 31.2. The text joins the Celsius and
        // Fahrenheit values with a slash, each followed by a unit character.
        result.TEMPERATURE_CELSIUS = (float)(result.TEMPERATURE * 0.1);
        result.TEMPERATURE_FAHRENHEIT = getFahrenheitFromCelsius(result.TEMPERATURE_CELSIUS);
        result.TEMPERATURE_TEXT = Float.toString(result.TEMPERATURE_CELSIUS) + (char)0x2103 + "/" + Float.toString(result.TEMPERATURE_FAHRENHEIT) + (char)0x2109;
        result.IS_POWER_SAVE_ON = SharedPreferencesHelper.isPowerSaveOn(context);

        result.REMAIN_TIME =  sp.getString("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", "");
        result.REMAIN_TIME_CHARGING =  sp.getString("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", "");

        // -100 is returned when no per-percent average has been stored under these keys.
        result.CHARGING_TIMES_LAST_1_PCT_AVERAGE = sp.getLong("BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE", -100);
        result.TIMES_LAST_1_PCT_AVERAGE = sp.getLong("BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE", -100);

        return result;
    }

    /**
     * Builds a snapshot from a battery broadcast intent plus values from the battery-info
     * preferences. It reads but never writes those preferences, so BATTERY_LEVEL_PREVIOUS and
     * STATUS_PREVIOUS carry whatever was stored when this is called.
     */
    public static BatteryInfoDetails getBatteryInfo(Context context, Intent intentData) {
        BatteryInfoDetails result = null;

        try {
            SharedPreferences sp = SharedPreferencesHelper.getBatteryInfo(context);
            // previous status and level
            int levelPrevious = sp.getInt("BATTERY_INFO_LEVEL", -1);
            int statusPrevious = sp.getInt("BATTERY_INFO_CHARGING_STATUS", -1);

            int level = intentData.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intentData.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
            int plugType = intentData.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
            int health = intentData.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            String technology = intentData.getStringExtra(android.os.BatteryManager.EXTRA_TECHNOLOGY);
            int temperature = intentData.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intentData.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
            // Read by its literal key, so a missing extra leaves SCALE at -1.
            int scale = intentData.getIntExtra("scale", -1);

            result = new BatteryInfoDetails();
            result.BATTERY_LEVEL = level;
            result.BATTERY_LEVEL_TEXT = Integer.toString(level) + "%";
            result.BATTERY_LEVEL_PREVIOUS = levelPrevious;
            result.CHARGING_PLUG_TYPE = plugType;
            result.CHARGING_TEXT = getChargingStatus(status, context);
            result.HEALTH = health;
            result.HEALTH_TEXT = getBatteryHealthString(health, context);
            result.IS_CHARGING = isCharging;

            result.REMAIN_TIME = sp.getString("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", "");
            result.REMAIN_TIME_CHARGING = sp.getString("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", "");

            result.CHARGING_TIMES_LAST_1_PCT_AVERAGE = sp.getLong("BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE", -100);
            result.TIMES_LAST_1_PCT_AVERAGE = sp.getLong("BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE", -100);

            result.IS_POWER_SAVE_ON = SharedPreferencesHelper.isPowerSaveOn(context);
            result.SCALE = scale;
            result.STATUS = status;
            result.STATUS_PREVIOUS = statusPrevious;
            result.TECHNOLOGY = technology;
            result.TEMPERATURE = temperature;
            result.TEMPERATURE_CELSIUS = (float)(temperature * 0.1);
            result.TEMPERATURE_FAHRENHEIT = getFahrenheitFromCelsius(result.TEMPERATURE_CELSIUS);
            result.TEMPERATURE_TEXT = Float.toString(result.TEMPERATURE_CELSIUS) + (char)0x2103 + "/" + Float.toString(result.TEMPERATURE_FAHRENHEIT) + (char)0x2109;
            result.VOLTAGE = voltage;
            result.VOLTAGE_VALUE = (float)(voltage * 0.001);
            result.VOLTAGE_TEXT = Float.toString(result.VOLTAGE_VALUE) + "v";
        }catch(Exception ex) {
            // Any exception, such as a null intent, yields an empty snapshot instead of null.
            result = new BatteryInfoDetails();
        }

        return result;
    }

    public static String getBatteryHealthString(int health, Context c)
    {
        String result = "";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                result = c.getResources().getString(R.string.battery_info_health_value_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                result = c.getResources().getString(R.string.battery_info_health_value_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                result = c.getResources().getString(R.string.battery_info_health_value_good);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                result = c.getResources().getString(R.string.battery_info_health_value_over_heat);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                result = c.getResources().getString(R.string.battery_info_health_value_over_voltage);
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                result = c.getResources().getString(R.string.battery_info_health_value_unknown);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                result = c.getResources().getString(R.string.battery_info_health_value_unspecified_failure);
                break;
            // Codes outside the listed ones get the same label as BATTERY_HEALTH_UNKNOWN.
            default:
                result = c.getResources().getString(R.string.battery_info_health_value_unknown);
                break;
        }

        return result;
    }

    public static boolean isShowStatusBarBattery(Context c) {
        SharedPreferences sp = SharedPreferencesHelper.getGeneralSettings(c);
        boolean result = sp.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON", false);

        return result;
    }

    public static void showPowerSaveToast(Context c, boolean isPowerSaveOn) {
        int resourceID = (isPowerSaveOn ? R.string.toast_power_save_on : R.string.toast_power_save_off);
        Toast toast = Toast.makeText(c, resourceID, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * DON'T SHOW AGAIN => END...
     * 3 DAYS SINCE THE STORED LAUNCH DATE => SHOW
     */
    public static boolean needToShowRatePopup(Context c) {
        boolean result = false;

        SharedPreferences sp = SharedPreferencesHelper.getGeneral(c);
        // Once the don't-show-again flag is set, the method returns false without reading or
        // writing the launch date.
        boolean isDontShowAgain = sp.getBoolean("RATE_APP_POPUP_DONT_SHOW_AGAIN", false);

        if (!isDontShowAgain) {

            SharedPreferences.Editor editor = sp.edit();

            Long lastLaunchDate = sp.getLong("RATE_APP_LAST_LAUNCH_DATE", 0);
            // The date is written only when absent, so the delay counts from the first call that
            // found no stored date, not from the most recent launch.
            if (lastLaunchDate == 0) {
                lastLaunchDate = System.currentTimeMillis();
                editor.putLong("RATE_APP_LAST_LAUNCH_DATE", lastLaunchDate);
                editor.commit();
            }


            // True once the current time reaches the stored time plus RATE_POPUP_DAYS_UNTIL_PROMPT
            // times dayMillis. On the very first call the stored time is now, so the result is
            // false unless that product is zero or negative.
            if (System.currentTimeMillis() >= (lastLaunchDate +  (BatariaAppSettings.RATE_POPUP_DAYS_UNTIL_PROMPT * BatariaAppSettings.dayMillis))) {
                result = true;
            }

        }

        return result;
    }

    public static String getTimeSpanFromMinutes(int totalminutes) {
        String result = "";
        // 135 gives 2 hours and 15 minutes, formatted as "02:15". Hours are not wrapped at 24, so
        // 1505 gives "25:05".
        int hours = totalminutes / 60;
        int minutes = totalminutes % 60;

        if (hours < 10) {
            result = "0" + hours;
        }else{
            result = Integer.toString(hours);
        }

        result = result + ":";

        if (minutes < 10) {
            result = result + "0" + minutes;
        }else{
            result = result + Integer.toString(minutes);
        }

        return result;
    }

    public static String getStringFromResource(Context c, int stringResourceID) {
        String result = c.getString(stringResourceID);
        return result;
    }

    public static void playSound(Context c, int soundResID) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared. The exception
            // from the following call is then caught and its text shown in a long toast.
            MediaPlayer mPlayer = MediaPlayer.create(c, soundResID);
            // Released when the sound ends, so players do not pile up.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        }catch(Exception ex) {
            Toast.makeText(c, ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    public static String getRemainText(Context c, BatteryInfoDetails batteryInfo) {
        String result = "";

        String aboutText = "";
        // A full battery drops the prefix. Otherwise the prefix depends on charging, and only the
        // discharging label gets ": " appended.
        if (batteryInfo.BATTERY_LEVEL == 100) {
            aboutText = "";
        }else if (batteryInfo.IS_CHARGING) {
            aboutText = getStringAboutForCharging(c);
        }else{
            aboutText = getStringAboutForEmpty(c);
        }

        String remainText = "";
        // The estimate must match the direction: charging uses the charging estimate, otherwise
        // the discharge estimate is used.
        if (batteryInfo.IS_CHARGING) {
            remainText = batteryInfo.REMAIN_TIME_CHARGING;
        }else{
            remainText = batteryInfo.REMAIN_TIME;
        }

        // With no stored estimate, the prefix is discarded and the whole line becomes the matching
        // no-value message. A discharging device with an empty REMAIN_TIME shows only that
        // message.
        if (remainText.isEmpty()) {
            aboutText = "";

            if (batteryInfo.IS_CHARGING) {
                remainText = c.getString(R.string.battery_info_remain_time_charging_no_value_text);
            }else{
                remainText = c.getString(R.string.battery_info_remain_time_no_value_text);
            }
        }

        // The ternary matters only if remainText is still empty here, which can happen only when
        // the chosen no-value resource is itself empty.
        result = aboutText + (remainText.isEmpty() ? c.getString(R.string.battery_info_remain_time_no_value_text) : remainText);
        return result;
    }

    private static String getStringAboutForEmpty(Context c) {
        String result = c.getString(R.string.notification_label_remain_time) + ": ";
        return result;
    }

    private static String getStringAboutForCharging(Context c) {
        String result = c.getString(R.string.activity_main_label_remain_time_charging);
        return result;
    }

    /**
     * Any ID not listed, including the default Theme_Styled, falls back to background 1.
     */
    public static int getBackgroundByThemeID(int themeID) {
        int result = R.drawable.main_background_1;

        switch (themeID) {
            case R.style.Theme_2:
                result = R.drawable.main_background_2;
                break;
            case R.style.Theme_3:
                result = R.drawable.main_background_3;
                break;
            case R.style.Theme_4:
                result = R.drawable.main_background_4;
                break;
            case R.style.Theme_5:
                result = R.drawable.main_background_5;
                break;
            case R.style.Theme_6:
                result = R.drawable.main_background_6;
                break;
            case R.style.Theme_7:
                result = R.drawable.main_background_7;
                break;
            case R.style.Theme_8:
                result = R.drawable.main_background_8;
                break;
            case R.style.Theme_9:
                result = R.drawable.main_background_9;
                break;
            case R.style.Theme_10:
                result = R.drawable.main_background_10;
                break;
        }

        return result;
    }

    public static int getBackgroundID(Context c) {
        int result = R.drawable.main_background_1;

        // An unset preference yields Theme_Styled, which maps to the first background.
        int currentThemeID = SharedPreferencesHelper.getGeneralSettings(c).getInt("GENERAL_SETTINGS_SELECTED_THEME", R.style.Theme_Styled);

        result = getBackgroundByThemeID(currentThemeID);


        return result;
    }
}
