package com.pelnenix.batariapro.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelnenix.batariapro.BatariaProMainActivity;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.power.AlertActivity;
import com.pelnenix.batariapro.power.BatteryRemainsCalculation;
import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.utils.BatariaAppSettings;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.IntentHelper;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;
import com.pelnenix.batariapro.widgets.Widget1x1BatteryWidgetProvider;
import com.pelnenix.batariapro.widgets.Widget1x1CircleBatteryProvider;
import com.pelnenix.batariapro.widgets.Widget1x1TaskManagerProvider;
import com.pelnenix.batariapro.widgets.Widget2x2CircleBatteryProvider;
import com.pelnenix.batariapro.widgets.Widget2x2RoundProvider;
import com.pelnenix.batariapro.widgets.Widget4x1Provider;

/**
 * Forwards each battery change to the nested service so the work happens there and not in the
 * receiver, and starts that service at boot.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is not null-checked, so an intent without an action would throw here. Only
        // ACTION_BATTERY_CHANGED and BOOT_COMPLETED are acted on.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
        {
            Intent serviceIntent = new Intent(context, BatteryReceiverService.class);
            // Copies every battery extra (level, status, plug, health and so on) onto the service
            // intent, because handleServiceStart reads them from the intent it receives.
            serviceIntent.putExtras(intent);
            // The action is copied as well, since handleServiceStart only processes battery data
            // when the action is ACTION_BATTERY_CHANGED.
            serviceIntent.setAction(intent.getAction());
            context.startService(serviceIntent);
        }
        else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            // handleServiceStart reads this extra to restore power save and post the notification.
            Intent serviceIntent = new Intent(context, BatteryReceiverService.class);
            serviceIntent.putExtra(BatariaAppSettings.KEY_INTENT_STARTED_FROM_BOOT, true);
            context.startService(serviceIntent);
        }
    }

    /**
     * Service that keeps the battery notification, the stored battery info, the alerts and the
     * widgets up to date. It registers its own receiver, so battery changes come back to it
     * through onReceive and startService.
     */
    public static class BatteryReceiverService extends Service {

        /**
         * Different IDs keep the ongoing battery notification and the alert notification separate,
         * so posting an alert never replaces the status bar battery.
         */
        public static final int NOTIFICATION_ID_BATTERY_PERCENTAGE = 2;
        public static final int NOTIFICATION_ID_ALERT = 3;
        BatteryBroadcastReceiver batteryBroadcastReceiver = null;

        public enum Actions {
            ACTION_REMOVE_NOTIFICATION, ACTION_UPDATE_NOTIFICATION, ACTION_ADD_NOTIFICATION;
        }

        /**
         * Registers the receiver once for each service instance. ACTION_BATTERY_CHANGED is a
         * sticky broadcast, so registering it delivers the current state straight away.
         */
        @Override
        public void onCreate()
        {
            //Create broadcast receiver
            if (batteryBroadcastReceiver == null) {

                // A failed registration is swallowed, and the power-save notification below is
                // still tried.
                try {
                    batteryBroadcastReceiver = new BatteryBroadcastReceiver();
                    // Register for the battery changed event
                    IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    registerReceiver(batteryBroadcastReceiver, mIntentFilter);
                }
                catch (Exception exc){
                }

                // Puts the power-save notification back whenever the service is created again
                // while power save is still on.
                try
                {
                    //If powersave is enabled, show notification about it
                    if (SharedPreferencesHelper.isPowerSaveOn(getApplicationContext()))
                    {
                        TogglePowerSaveModeActivity.addPowerSaveModeNotification(getApplicationContext());
                    }
                }
                catch (Exception exc)
                {
                }
            }
            // super.onCreate() is called only after the receiver has been registered.
            super.onCreate();
        }

        /**
         * Handles every start request. On a battery change it detects a level or status change,
         * updates the remaining-time data, saves the new battery info, runs the alerts and
         * refreshes the widgets. Any exception is swallowed, so one bad intent does not stop the
         * service.
         */
        public void handleServiceStart(Intent intent, int flags, int startId) {
            //Handle service onstart logic
            try
            {
                //Declare stuff
                SharedPreferences settings = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());
                // Set to true only when the level or charging status differs from the stored
                // values, or when no level has been stored yet. This decides whether the
                // notification is refreshed.
                boolean isChanged = false;
                int currentLevel = -1;
                // -1 means no level has been saved yet, and it forces the first battery event to
                // be treated as a change.
                int previousLevel = settings.getInt("BATTERY_INFO_LEVEL", -1); //Load previous level
                // If nothing is stored, the default is BATTERY_STATUS_UNKNOWN, so the first real
                // status counts as a status change and the remaining-time calculators are reset.
                int oldChargingStat = settings.getInt("BATTERY_INFO_CHARGING_STATUS", BatteryManager.BATTERY_STATUS_UNKNOWN); //Load old charging status
                // Starts empty and not null, so a null intent does not take the "action is null"
                // branch. A non-null intent whose action is null sets this to null, and that does
                // request a notification update.
                String intentAction = "";
                // Stays false unless the boot extra is present, so the notification is forced only
                // on a start from boot.
                boolean isStartedFromBoot = false;

                //If intent is present
                if (intent != null) {
                    // Set by whatever starts the service at boot time. It makes the service check
                    // power save and forces a notification update.
                    isStartedFromBoot = intent.getBooleanExtra("KEY_INTENT_STARTED_FROM_BOOT", false);
                    if (isStartedFromBoot) handleStartedFromBoot();
                    intentAction = intent.getAction();
                    // Leaves the foreground state and removes its notification. The
                    // updateNotifications check below ignores REMOVE, so the notification is not
                    // posted again on this call.
                    if (intentAction != null && intentAction.equals(Actions.ACTION_REMOVE_NOTIFICATION.toString())) {
                        stopForeground(true);
                    }

                    //If action is Intent.ACTION_BATTERY_CHANGED then continue
                    if (intentAction != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                        //Set current level
                        currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // Used to spot transitions between charging and not charging. The stored
                        // value is compared against this one.
                        int chargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        // Only BATTERY_STATUS_CHARGING counts as charging. FULL, DISCHARGING,
                        // NOT_CHARGING and UNKNOWN are all treated as discharging in the samples
                        // below.
                        boolean isCharging = chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING;

                        //If level or charging status changed, or previous level is not stored yet then
                        if (previousLevel != currentLevel || chargingStatus != oldChargingStat || previousLevel == -1) {
                            // The calculator is created only when something changed, so repeated
                            // broadcasts that carry the same data do no work.
                            isChanged = true;
                            BatteryRemainsCalculation batteryRemainCalc = new BatteryRemainsCalculation(getApplicationContext());

                            //If charging status changed then handle it
                            if (chargingStatus != oldChargingStat) {
                                //Handle battery status changed to charging etc.
                                handleBatteryStatusChanged(oldChargingStat, chargingStatus);

                                //Reset values
                                batteryRemainCalc.resetBatteryChargingRemainTimes();
                                // When the status flips, both the charging and discharging history
                                // are cleared, so samples from the other mode do not skew the
                                // estimate.
                                batteryRemainCalc.resetBatteryRemainTimes();

                                //Calculate values
                                batteryRemainCalc.calculateBatteryRemainTime(currentLevel);
                                // Both estimates are recalculated from the fresh state right after
                                // the reset, before any new sample is added.
                                batteryRemainCalc.calculateBatteryChargingRemainTime(currentLevel);

                                //Play sound when charger is connected and sound is enabled
                                if (chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                                    //Check if sound is on
                                    if (SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getBoolean("GENERAL_SETTINGS_CHARGER_CONNECTED_SOUND_ON", true))
                                        //And play the sound
                                        GeneralUtils.playSound(getApplicationContext(), R.raw.charger_connected);
                            }

                            //If level changed then
                            if (previousLevel != currentLevel) {

                                //We are discharging
                                if (!isCharging) {
                                    //Save time with adapted level
                                    batteryRemainCalc.addTime(System.currentTimeMillis());

                                    //Calculate remain time
                                    batteryRemainCalc.calculateBatteryRemainTime(currentLevel);
                                }

                                //We are charging, level is changed
                                else {
                                    //Save time with adapted level
                                    batteryRemainCalc.addChargingTime(System.currentTimeMillis());

                                    //Calculate remain charging time
                                    batteryRemainCalc.calculateBatteryChargingRemainTime(currentLevel);
                                }

                                //If current level is less than previous level
                                if (currentLevel < previousLevel)
                                {
                                    //Check auto power save mode
                                    checkAutoPowerSaveMode(currentLevel);
                                }
                            }

                            //Fetch other battery data
                            int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                            //Open preferences file and overwrite data with the new one
                            SharedPreferences.Editor edit = settings.edit();
                            // The previous level is stored next to the current one so that other
                            // readers can compare the two.
                            edit.putInt("BATTERY_INFO_LEVEL", currentLevel);
                            edit.putInt("BATTERY_INFO_LEVEL_PREVIOUS", previousLevel);
                            edit.putInt("BATTERY_INFO_CHARGING_PLUG_TYPE", plugType);
                            edit.putInt("BATTERY_INFO_CHARGING_STATUS", chargingStatus);
                            edit.putInt("BATTERY_INFO_HEALTH", health);
                            edit.putInt("BATTERY_INFO_SCALE", scale);
                            edit.putString("BATTERY_INFO_TECHNOLOGY", technology);
                            edit.putInt("BATTERY_INFO_VOLTAGE", voltage);
                            edit.putInt("BATTERY_INFO_TEMPERATURE", temperature);
                            // commit() writes synchronously, so the values are on disk before the
                            // widget services started below read them.
                            edit.commit();

                            //If current level is less than previous level
                            if (currentLevel < previousLevel)
                            {
                                //Check for any alerts
                                checkAlerts(currentLevel);
                            }

                            //Set currentLevel so that notification is always updated
                            previousLevel = currentLevel;

                            //Start widget services
                            startWidgetServices();
                        }
                    }
                }

                //If action is null, data has changed, started from boot or add/update notification was requested
                if (intentAction == null || isChanged || isStartedFromBoot || intentAction != null && (intentAction.equals(Actions.ACTION_ADD_NOTIFICATION.toString()) || intentAction.equals(Actions.ACTION_UPDATE_NOTIFICATION.toString())))
                    updateNotifications(previousLevel);//Update notification

            } catch (Exception e) {
            }
        }

        /**
         * Uses the legacy onStart callback, so handleServiceStart runs for each startService call.
         * Flags are always passed as 0.
         */
        @Override
        public void onStart(Intent intent, int startId)
        {
            handleServiceStart(intent, 0, startId);
        }

        /**
         * Triggers power save only when the level equals the configured threshold exactly (20 by
         * default). This runs only when the level has dropped, so a drop from 21 to 19 skips the
         * trigger.
         */
        public void checkAutoPowerSaveMode(int currentBatteryLevel)
        {
            //Get settings
            SharedPreferences settings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());

            //Check if automatic turning on of power saving mode is enabled
            boolean isAutoOn = settings.getBoolean("GENERAL_SETTINGS_AUTO_POWER_SAVE_ON", false);

            //Get powersave state
            boolean isPowerSaveModeOn = SharedPreferencesHelper.isPowerSaveOn(getApplicationContext());

            //If automatic turning on is on and power save mode is off
            if (isAutoOn && !isPowerSaveModeOn)
            {
                //Get battery level at which automatic turning on of power saving mode it set up
                int batteryLevel = settings.getInt("GENERAL_SETTINGS_AUTO_POWER_SAVE_BATTERY_LEVEL", SharedPreferencesConstants.GeneralSettings.Defaults.AUTO_POWER_SAVE_BATTERY_LEVEL);

                //If current battery level is equal to it
                if (currentBatteryLevel == batteryLevel)
                {
                    //Start activity which will enable power saving mode
                    Intent intentToggleActivity = new Intent(BatteryReceiverService.this, TogglePowerSaveModeActivity.class);
                    // NEW_TASK is required to start an activity from a Service context.
                    intentToggleActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentToggleActivity);
                }
            }
        }

        //Pokusi sa alerty
        public void checkAlerts(int batteryLevel)
        {
            // Shows at most one alert per level drop. The level alert takes priority, and the
            // remaining-time alert is checked only when no level alert fired.
            try
            {
                //Ziska hladinu batarie ktora je nastavena pre alert
                boolean isBatteryLevelAlert = checkAlertBatteryLevel(batteryLevel);

                //Ak sa nevykonala alerta tak sa pokusi alerta ze nastal dana cas zostavajuci do vybitia batarie
                if (!isBatteryLevelAlert)
                {
                    checkAlertRemainTime();
                }
            }
            catch (Exception exc)
            {
            }
        }

        /**
         * Returns true only when the level alert is enabled and the level exactly matches the
         * configured value (30 by default). Any exception gives false.
         */
        public boolean checkAlertBatteryLevel(int batteryLevel)
        {
            try
            {
                //Ziska preferences file
                SharedPreferences settings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());

                //Ziska boolean ci je batterylevel alert zapnuty
                boolean isAlertBatteryLevelOn = settings.getBoolean("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_ON", false);

                //Ak je zapnuty
                if (isAlertBatteryLevelOn)
                {
                    //Ziska hladinu baterie
                    int alertAtBatteryLevel = settings.getInt("GENERAL_SETTINGS_ALERTS_BATTERY_LEVEL_LEVEL", SharedPreferencesConstants.GeneralSettings.Defaults.ALERTS_BATTERY_LEVEL_LEVEL);

                    //Zisti ci dana vec zobrazit pop-up hlasku
                    boolean isShowPopup = settings.getBoolean("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", true);

                    //Ak sa udialo presne to
                    if (alertAtBatteryLevel == batteryLevel)
                    {
                        //Prida alert notifikaciu
                        addAlertNotificationBatteryLevel(alertAtBatteryLevel);

                        //Zobrazit pop alert
                        if (isShowPopup)
                        {
                            // The notification is always posted. The popup activity is added on
                            // top only when the popup setting is on, which it is by default.
                            showAlertBatteryLevel();
                        }
                        return true;
                    }
                }
            }
            catch (Exception exc)
            {
            }
            return false;
        }

        /**
         * Fires when the stored remaining-time estimate crosses the threshold downward, for
         * example 200 → 170 minutes with the default of 180. Values of -1 (unknown) never pass the
         * first comparison.
         */
        public void checkAlertRemainTime()
        {
            try
            {
                //Ziska preferences file
                SharedPreferences settings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());

                //Ziska boolean ci je remain time alert zapnuty
                boolean isAlertRemainTimeOn = settings.getBoolean("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_ON", false);

                //Ak je zapnuty
                if (isAlertRemainTimeOn)
                {
                    //Ziska potrebny zostavajuci cas
                    int alertAtRemainTime = settings.getInt("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES", SharedPreferencesConstants.GeneralSettings.Defaults.ALERTS_REMAIN_TIME_MINUTES);

                    //Ziska preferences
                    SharedPreferences batterySettings = SharedPreferencesHelper.getBatteryInfo(getApplicationContext());

                    //Ziska remain times
                    long remainTimePrevious = batterySettings.getLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS", -1);
                    // These values are read after the calculator has updated them during this same
                    // battery event, so current reflects the latest sample.
                    long remainTimeCurrent = batterySettings.getLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", -1);

                    //Zisti ci dana vec zobrazit pop-up hlasku
                    boolean isShowPopup = settings.getBoolean("GENERAL_SETTINGS_ALERTS_SHOW_POPUP_ON", true);

                    // This is the same key and default as alertAtRemainTime. It is only used for
                    // the text shown in the notification.
                    int alertAtRemainingTimeMinutes = settings.getInt("GENERAL_SETTINGS_ALERTS_REMAIN_TIME_MINUTES", SharedPreferencesConstants.GeneralSettings.Defaults.ALERTS_REMAIN_TIME_MINUTES);

                    //Ak sme prerazili hladinu remaining casu
                    if (remainTimePrevious > alertAtRemainTime && remainTimeCurrent < alertAtRemainTime)
                    {
                        //Ak je zobrazenie pop-u on
                        if (isShowPopup)
                        {
                            //Zobrazi ho
                            showAlertRemainTime();
                        }

                        //Prida alert notifikaciu
                        addAlertNotificationRemainingTime(alertAtRemainingTimeMinutes);
                    }
                }
            }
            catch (Exception exc)
            {
            }
        }

        /**
         * Opens AlertActivity with the level-alert flag. NEW_TASK is needed because the start
         * comes from a Service.
         */
        public void showAlertBatteryLevel()
        {
            //Spusti aktivitu
            Intent intentAlert = new Intent(BatteryReceiverService.this, AlertActivity.class);
            intentAlert.putExtra("KEY_INTENT_ALERT_BATTERY_LEVEL", true);

            //Novy task flag
            intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAlert);
        }

        /**
         * Opens AlertActivity with the remaining-time flag. It is otherwise the same as the level
         * alert.
         */
        public void showAlertRemainTime()
        {
            //Spusti aktivitu
            Intent intentAlert = new Intent(BatteryReceiverService.this, AlertActivity.class);
            intentAlert.putExtra("KEY_INTENT_ALERT_REMAIN_TIME", true);

            //Novy task flag
            intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAlert);
        }

        /**
         * Posts a dismissable alert under NOTIFICATION_ID_ALERT, replacing any earlier alert. The
         * optional sound is played directly and is not attached to the notification.
         */
        public void addAlertNotificationBatteryLevel(int alertAtBatteryLevel)
        {
            //Get sound settings
            boolean isSound = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getBoolean("GENERAL_SETTINGS_ALERTS_SOUND_ON", true);
            //Notification text
            String title = getString(R.string.alert_notification_battery_level_title);
            String description = getString(R.string.alert_notification_battery_level_prefix);
            // For example, a level of 30 gives the prefix followed by "30%".
            description += alertAtBatteryLevel + "%";
            //Notification icon
            int smallIconResourceID = R.drawable.notification_alert_icon;
            //Create builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryReceiverService.this)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(smallIconResourceID)
                    .setContentIntent(getContentIntent())
                    .setOnlyAlertOnce(true)
                    .setTicker("");
            // getNotification() is the builder call used throughout this class, the same as in
            // getNotification below.
            Notification notification = builder.getNotification();
            if (isSound) {
                GeneralUtils.playSound(BatteryReceiverService.this, R.raw.low_battery);
            }
            // Auto-cancel makes the alert go away when it is tapped, unlike the ongoing battery
            // notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID_ALERT, notification);
        }

        /**
         * Same as the level alert, but the text gives the threshold as a time span and reuses the
         * battery-level title.
         */
        public void addAlertNotificationRemainingTime(int alertAtBatteryRemainingTimeMinutes)
        {
            //Get sound settings
            boolean isSound = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getBoolean("GENERAL_SETTINGS_ALERTS_SOUND_ON", true);

            //Notification text
            String title = getString(R.string.alert_notification_battery_level_title);
            String description = getString(R.string.alert_notification_battery_remaining_time_prefix);
            description += GeneralUtils.getTimeSpanFromMinutes(alertAtBatteryRemainingTimeMinutes);

            //Notification icon
            int smallIconResourceID = R.drawable.notification_alert_icon;

            //Create builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryReceiverService.this)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(smallIconResourceID)
                    .setContentIntent(getContentIntent())
                    .setOnlyAlertOnce(true)
                    .setTicker("");

            Notification notification = builder.getNotification();

            if (isSound) {
                GeneralUtils.playSound(BatteryReceiverService.this, R.raw.low_battery);
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID_ALERT, notification);
        }

        /**
         * Asks each widget service to refresh. Each one reads the battery info that was just
         * committed.
         */
        public void startWidgetServices()
        {
            //Put intent Into Service and start to update widget 4x1
            Intent intentWidget4x1 = new Intent(getApplicationContext(), Widget4x1Provider.Widget4x1Service.class);
            startService(intentWidget4x1);

            //Put intent Into Service and start to update widget 2x2
            Intent intentWidget2x2Round = new Intent(getApplicationContext(), Widget2x2RoundProvider.Widget2x2RoundService.class);
            startService(intentWidget2x2Round);

            //Put intent Into Service and start to update widget 1x1
            Intent intentWidget1x1Battery = new Intent(getApplicationContext(), Widget1x1BatteryWidgetProvider.Widget1x1BatteryWidgetService.class);
            startService(intentWidget1x1Battery);

            //Put intent Into Service and start to update widget task manager 1x1
            Intent intentWidget1x1TaskManager = new Intent(getApplicationContext(), Widget1x1TaskManagerProvider.Widget1x1TaskManagerService.class);
            startService(intentWidget1x1TaskManager);

            //Put intent Into Service and start to update widget 1x1
            Intent intentWidget1x1Circle = new Intent(getApplicationContext(), Widget1x1CircleBatteryProvider.Widget1x1CircleBatteryService.class);
            startService(intentWidget1x1Circle);

            //Put intent Into Service and start to update widget 2x2
            Intent intentWidget2x2Circle = new Intent(getApplicationContext(), Widget2x2CircleBatteryProvider.Widget2x2CircleBatteryService.class);
            startService(intentWidget2x2Circle);
        }

        //Ziska battery kalkulator
        public BatteryRemainsCalculation getBatteryCalc()
        {
            // Returns null when construction throws, so callers must check for null.
            try
            {
                //Nacita objekt BatteryCalculator
                return new BatteryRemainsCalculation(getApplicationContext());
            }
            catch (Exception exc)
            {
            }
            return null;
        }

        //Aktualizuje notifikacie
        public void updateNotifications(int batteryLevel)
        {
            //Get preferences settings for general
            SharedPreferences settingsGeneral = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());

            //Get show-hide status battery in status bar
            boolean showStatusBarBattery = settingsGeneral.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_ON", true);

            //If we are to show it in status bar
            if (showStatusBarBattery) {

                //Get battery information
                BatteryInfoDetails batteryInfoDetails = GeneralUtils.getBatteryInfo(getApplicationContext());

                //Create notification manager
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                //Getting notification
                Notification notification = getNotification(settingsGeneral, batteryInfoDetails);

                //Notify (in case it is not initiated, otherwise update again)
                notificationManager.notify(NOTIFICATION_ID_BATTERY_PERCENTAGE, notification);

                //Keep service in foreground
                startForeground(NOTIFICATION_ID_BATTERY_PERCENTAGE, notification);
            }
        }

        /**
         * Request code 0 with no flags, so every call returns the same PendingIntent to the main
         * activity.
         */
        public PendingIntent getContentIntent()
        {
            //Create content of notification
            Intent notificationIntent = new Intent(getApplicationContext(), BatariaProMainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            return contentIntent;
        }

        /**
         * Looks up a drawable named theme + "_stat_notify_" + level, for example
         * "ics_stat_notify_57". It returns 0 when no drawable with that name exists.
         */
        public int getBatteryLevelStatusBarIcon(int currentBatteryLevel)
        {
            //Get theme
            SharedPreferences settingsGeneral = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());
            String theme = settingsGeneral.getString("GENERAL_SETTINGS_STATUS_BAR_BATTERY_THEME", "ics");

            //Base icon name
            String iconName = theme + "_stat_notify_";

            //Now get resource
            int iconResourceId = getResources().getIdentifier(iconName + currentBatteryLevel, "drawable", getPackageName());

            //And return
            return iconResourceId;
        }

        /**
         * Picks a large icon by level range. Levels outside 0–100 leave the id at 0.
         */
        public Bitmap getImageByBatteryLevel(int batteryLevel) {
            // The ranges overlap at 5 and both checks match it. Later assignments win, so 5 maps
            // to the 5to15 image.
            int imageSourceId = 0;

            //Set icon according to battery level
            if (batteryLevel < 5 && (batteryLevel >= 0))
                imageSourceId = R.drawable.widget_statusbar_0to5_white;
            if (batteryLevel <= 15 && batteryLevel >= 5)
                imageSourceId = R.drawable.widget_statusbar_5to15_white;
            if (batteryLevel <= 30 && batteryLevel > 15)
                imageSourceId = R.drawable.widget_statusbar_15to30_white;
            if (batteryLevel <= 60 && batteryLevel > 30)
                imageSourceId = R.drawable.widget_statusbar_30to60_white;
            if (batteryLevel <= 80 && batteryLevel > 60)
                imageSourceId = R.drawable.widget_statusbar_60to80_white;
            if (batteryLevel <= 90 && batteryLevel > 80)
                imageSourceId = R.drawable.widget_statusbar_80to90_white;
            if (batteryLevel <= 100 && batteryLevel > 90)
                imageSourceId = R.drawable.widget_statusbar_90to100_white;

            //Create bitmap
            Bitmap oBitmap = null;
            // With id 0 the decode may fail or return null. Callers handle a null bitmap by
            // leaving out the large icon.
            try {
                oBitmap = BitmapFactory.decodeResource(getResources(), imageSourceId);
            } catch (Exception ignored) {

            }
            return oBitmap;
        }

        /**
         * Builds the ongoing battery notification. On Jelly Bean and later it uses the platform
         * builder so actions and InboxStyle can be added; older versions use NotificationCompat.
         */
        public Notification getNotification(SharedPreferences generalSettings, BatteryInfoDetails batteryInfo)
        {
            //Get settings
            String title = getNotificationTitle(generalSettings, batteryInfo);
            String description = getNotificationDescription(generalSettings, batteryInfo);
            // The small icon changes with each level, so the status bar shows the percentage as an
            // icon.
            int smallIconResourceID = getBatteryLevelStatusBarIcon(batteryInfo.BATTERY_LEVEL);
            Bitmap bigIcon = getImageByBatteryLevel(batteryInfo.BATTERY_LEVEL);
            boolean statusbarBatteryExpandable = generalSettings.getBoolean("GENERAL_SETTINGS_STATUS_BAR_BATTERY_EXPANDABLE", false);

            Notification jbNotification;

            //If it is JB then
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                jbNotification = getJBNotification(title, description, smallIconResourceID, bigIcon, batteryInfo, statusbarBatteryExpandable);
            }

            //If it is not
            else
            {
                //Create notification builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryReceiverService.this)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setSmallIcon(smallIconResourceID)
                        .setOngoing(true)
                        .setContentIntent(getContentIntent())
                        .setOnlyAlertOnce(true)
                        .setTicker("");

                //If big bitmap was found, set icon
                if (bigIcon != null) {
                    builder = builder.setLargeIcon(bigIcon);
                }

                jbNotification = builder.getNotification();
            }

            return jbNotification;
        }

        /**
         * Only called when SDK_INT >= JELLY_BEAN, which is why the NewApi lint warning is
         * suppressed.
         */
        @SuppressLint("NewApi")
        public Notification getJBNotification(String title, String description, int smallIconResourceID, Bitmap largeIcon, BatteryInfoDetails batteryInfo, boolean statusbarBatteryExpandable)
        {
            //Add content intent
            PendingIntent contentIntent = getContentIntent();

            //Create notification builder
            Notification.Builder jbBuilder = new Notification.Builder(BatteryReceiverService.this)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(smallIconResourceID)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true)
                    .setTicker("");

            //Set large icon
            if (largeIcon != null) {
                // Setting the large icon is optional, because getImageByBatteryLevel may return
                // null.
                jbBuilder = jbBuilder.setLargeIcon(largeIcon);
            }
            Notification expandedNotification;

            //If expandable settings is on
            if (statusbarBatteryExpandable)
            {
                //Add actions to the notification
                jbBuilder = jbBuilder
                        .addAction(R.drawable.battery_usage, getString(R.string.activity_main_button_battery_usage), IntentHelper.getBatteryStatsPendingIntent(getApplicationContext()))
                        .addAction(R.drawable.task_manager, getString(R.string.activity_main_button_task_manager), IntentHelper.getTaskManagerPendingIntent(getApplicationContext()));

                //Create expanded notification
                Notification.InboxStyle expandedBuilder = new Notification.InboxStyle(jbBuilder)
                        .addLine(GeneralUtils.getRemainText(BatteryReceiverService.this, batteryInfo))
                        .addLine(getResources().getString(R.string.battery_info_level) + ": " + batteryInfo.BATTERY_LEVEL_TEXT)
                        .addLine(getResources().getString(R.string.battery_info_charging) + ": " + batteryInfo.CHARGING_TEXT)
                        .addLine(getResources().getString(R.string.battery_info_health) + ": " + batteryInfo.HEALTH_TEXT)
                        .addLine(getResources().getString(R.string.battery_info_temperature) + ": " + batteryInfo.TEMPERATURE_TEXT)
                        .addLine(getResources().getString(R.string.battery_info_voltage) + ": " + batteryInfo.VOLTAGE_TEXT)
                        .setBigContentTitle("Bataria " + batteryInfo.BATTERY_LEVEL_TEXT);

                //Create expanded notification
                expandedNotification = expandedBuilder.build();
            }

            //If not
            else {
                // When the expandable option is off, the notification has no actions or inbox
                // lines.
                expandedNotification = jbBuilder.build();
            }

            return expandedNotification;
        }

        //Metoda sa zavola v pripade ze servis bol spusteny pri starte systemu
        //aby zistil ci po starte systemu je uzivatelom enablenuty PowerSaveMode
        public void handleStartedFromBoot()
        {
            // Called on each start flagged as a boot start. It reapplies power save through the
            // toggle activity, because the persisted flag alone does not restore the mode.
            try
            {
                //Ak je aktualne zapnuty power save mode
                boolean isPowerSaveOn = SharedPreferencesHelper.isPowerSaveOn(getApplicationContext());
                if (isPowerSaveOn)
                {
                    //Spustime aktivitu s priznakom ze sme spusteni pri starte systemu
                    Intent intent = new Intent(getApplicationContext(), TogglePowerSaveModeActivity.class);
                    intent.putExtra("KEY_INTENT_STARTED_FROM_BOOT", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            catch (Exception exc)
            {
            }
        }

        //Metoda sa zavola v pripade ze zmeni stav baterie - dochadzka k nabijaniu, k odpojeniu nabijacky a pod.
        //Metoda je aktualne uzitocna pre PowerSaveMode kedy v pripade ze je zapnute a nabijacka pripojena, aby ho to vypla
        public void handleBatteryStatusChanged(int oldStatus, int currentStatus)
        {
            //Ak stav bol zmeneny ze sme nabijani - teda nie sme nabijani v minulom cykle a teraz v tomto
            if (oldStatus != BatteryManager.BATTERY_STATUS_CHARGING && currentStatus == BatteryManager.BATTERY_STATUS_CHARGING)
            {
                //Zisti ci je zapnuty PowerSaveMode
                boolean isPowerSaveOn = SharedPreferencesHelper.isPowerSaveOn(getApplicationContext());
                // The switch-off is routed through the activity, which both disables the mode and
                // tells the user.
                if (isPowerSaveOn)
                {
                    //V pripade ze sme to mali v nastaveniach ako JE pokial zmeneny status na nabijanie tak ho vypnut
                    if (SharedPreferencesHelper.getGeneralSettings(getApplicationContext())
                            .getBoolean("PROFILE_DISABLE_POWER_SAVE_MODE_WHEN_CHANGED_TO_CHARGING", true))
                    {
                        //Spustime aktivitu ako tak co vypne PowerSaveMode a upozorni na to
                        Intent intent = new Intent(getApplicationContext(), TogglePowerSaveModeActivity.class);
                        intent.putExtra("KEY_INTENT_STATUS_CHANGED_TO_CHARGING", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }

        public String getNotificationTitle(SharedPreferences generalSettings, BatteryInfoDetails batteryInfo)
        {
            //Notification settings
            int statusBarLine1InfoPosition = generalSettings.getInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_PRIMARY", SharedPreferencesConstants.GeneralSettings.Defaults.STATUS_BAR_BATTERY_INFO_PRIMARY);
            //Get title or description battery position according to position
            String notificationTitle = getInfoByPosition(statusBarLine1InfoPosition, batteryInfo);
            //Return
            return notificationTitle;
        }

        public String getNotificationDescription(SharedPreferences generalSettings, BatteryInfoDetails batteryInfo)
        {
            //Notification settings
            int statusBarLine2InfoPosition = generalSettings.getInt("GENERAL_SETTINGS_STATUS_BAR_BATTERY_INFO_SECONDARY", SharedPreferencesConstants.GeneralSettings.Defaults.STATUS_BAR_BATTERY_INFO_SECONDARY);
            //Get title or description battery position according to position
            String NotificationDescription = getInfoByPosition(statusBarLine2InfoPosition, batteryInfo);
            //Return
            return NotificationDescription;
        }

        /**
         * Maps a configured position to one line of text. Unknown positions fall back to the level
         * text, the same as position 0.
         */
        public String getInfoByPosition(int statusBarInfoPosition, BatteryInfoDetails batteryInfo)
        {
            //Create string variable
            String notificationText = null;

            //Set text interval in IF and SWITCH
            //EQUIVALENT 0 = levelnotifyFormat
            //EQUIVALENT 1 = timeRemaining
            //EQUIVALENT 2 = temperature
            //EQUIVALENT 3 = voltage
            //EQUIVALENT 4 = health
            switch (statusBarInfoPosition)
            {
                //Display battery level with remain information
                case 0:
                    notificationText = batteryInfo.BATTERY_LEVEL_TEXT + " " + getResources().getString(R.string.notification_battery_level_remaining);
                    break;
                //Display battery time which will be remaining
                case 1:
                    notificationText = GeneralUtils.getRemainText(BatteryReceiverService.this, batteryInfo);
                    break;
                //Set battery temperature
                case 2:
                    notificationText = getResources().getString(R.string.battery_info_temperature) + ": " + batteryInfo.TEMPERATURE_TEXT;
                    break;
                //Set battery voltage
                case 3:
                    notificationText = getResources().getString(R.string.battery_info_voltage) + ": " + batteryInfo.VOLTAGE_TEXT;
                    break;
                //Set health
                case 4:
                    notificationText = getResources().getString(R.string.battery_info_health) + ": " + batteryInfo.HEALTH_TEXT;
                    break;
                default:
                    notificationText = batteryInfo.BATTERY_LEVEL_TEXT + " " + getResources().getString(R.string.notification_battery_level_remaining);
                    break;
            }

            return notificationText;
        }

        private String getStringAbout()
        {
            String infoAbout = getString(R.string.battery_remain_time_about);
            return infoAbout;
        }

        private String getStringLeft()
        {
            String infoLeft = getString(R.string.battery_remain_time_left);
            return infoLeft;
        }

        /**
         * The service is only started, never bound, so binding returns null.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            // Unregisters the receiver and removes the battery notification. Failures are
            // swallowed, for example a receiver that never registered.
            super.onDestroy();

            //This code will be executed when service is destroyed.
            try {

                //Stop receiving
                if (batteryBroadcastReceiver != null)
                    unregisterReceiver(batteryBroadcastReceiver);

                ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_BATTERY_PERCENTAGE);
            }
            catch (Exception e) {
            }
        }
    }
}
