/*
 * Keeps the 1x1 battery widget showing the current charge. When the launcher asks for an update,
 * the provider starts its nested service. That service reads battery details once, picks a level
 * image for the user's theme and sets the percentage text and the power-save and charging icons.
 * It makes a tap open the power-save toggle activity, pushes the views to every instance of the
 * provider and then stops itself. Creating the service also starts the battery receiver service.
 */
package com.pelnenix.batariapro.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class Widget1x1BatteryWidgetProvider extends AppWidgetProvider {

    /**
     * Draws nothing itself; the service renders one RemoteViews for all placed instances, so the
     * given widget ids are not passed on.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent service = new Intent(context,
                Widget1x1BatteryWidgetService.class);
        // Update the widgets via the service
        context.startService(service);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Short-lived started service: each start builds the views once and ends with stopSelf, so
     * nothing carries between updates except widgetTheme.
     */
    public static class Widget1x1BatteryWidgetService extends Service {
        /**
         * Overwritten with the theme postfix on each call to getImageIdByBatteryLevel.
         */
        String widgetTheme = "";

        @Override
        public void onStart(Intent intent, int startId) {
            BatteryInfoDetails batteryInfo = null;
            // Any exception from reading battery info, resolving resources or building the views
            // is swallowed and the widget keeps its previous look; stopSelf below still runs.
            try {
                batteryInfo = GeneralUtils.getBatteryInfo(getApplicationContext());
                // For a level outside 0 to 100 this id is 0 and is passed on unchanged.
                int imageSourceId = getImageIdByBatteryLevel(batteryInfo.BATTERY_LEVEL);
                RemoteViews updateViews = new RemoteViews(
                        getPackageName(), R.layout.widget_1x1_battery_widget);
                updateViews.setTextViewText(R.id.txtWidget1x1BatteryWidgetLevel, Integer.toString(batteryInfo.BATTERY_LEVEL) + "%");
                updateViews.setImageViewResource(R.id.imgWidget1x1BatteryWidgetBatteryLevel, imageSourceId);

                // The two icons are set independently; GONE lets the layout reclaim their space.
                if (batteryInfo.IS_POWER_SAVE_ON) {
                    updateViews.setViewVisibility(R.id.imgWidget1x1BatteryWidgetPowerSaveIndicator, View.VISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.imgWidget1x1BatteryWidgetPowerSaveIndicator, View.GONE);
                }
                if (batteryInfo.IS_CHARGING) {
                    updateViews.setViewVisibility(R.id.imgWidget1x1BatteryWidgetChargingIcon, View.VISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.imgWidget1x1BatteryWidgetChargingIcon, View.GONE);
                }

                // Register an onClickListener
                Intent powerSaveClickIntent = new Intent(this,
                        TogglePowerSaveModeActivity.class);
                // Request code 0 with no flags; the circle widgets use 50 for the same activity,
                // so their pending intents stay distinct from this one.
                PendingIntent powerSaveClickPI = PendingIntent.getActivity(this, 0, powerSaveClickIntent,
                        0);
                updateViews.setOnClickPendingIntent(R.id.widget1x1BatteryWidget, powerSaveClickPI);

                updateWidget(updateViews);
            } catch (Exception ex) {
            }

            stopSelf();
        }

        /**
         * Targets the provider's ComponentName, so every instance gets the same views; failures
         * are swallowed, so onStart always reaches stopSelf.
         */
        public void updateWidget(RemoteViews updateViews) {
            if (updateViews != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this,
                            Widget1x1BatteryWidgetProvider.class);
                    if (thisWidget != null) {
                        AppWidgetManager manager = AppWidgetManager
                                .getInstance(this);
                        if (manager != null && updateViews != null)
                            manager.updateAppWidget(thisWidget, updateViews);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onCreate() {
            // Runs before the first onStart whenever this service is created, so each update cycle
            // also starts the battery receiver service.
            super.onCreate();
            Intent service = new Intent(getApplicationContext(),
                    BatteryBroadcastReceiver.BatteryReceiverService.class);
            startService(service);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Builds the drawable name widget_status<range>_<theme> and looks it up in this package,
         * with the theme read from general settings (default classic). Later tests overwrite
         * earlier matches: level 5 passes both the 0-5 and 5-15 tests and ends on 5to15. Level 15
         * ends on 5to15 because the next test needs more than 15. A level below 0 or above 100, or
         * a name with no matching drawable, yields 0.
         */
        public int getImageIdByBatteryLevel(int level) {
            int imageSourceId = 0;
            String widgetThemePostfix = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getString("GENERAL_SETTINGS_WIDGET_THEME", "classic");
            widgetTheme = widgetThemePostfix;
            String packageName = getPackageName();
            Resources resources = getResources();

            if (level < 5 && level >= 0) {
                imageSourceId = resources.getIdentifier("widget_status0to5_" + widgetThemePostfix, "drawable", packageName); // 0-5%
            }
            if (level <= 15 && level >= 5) { // 5-15%
                imageSourceId = resources.getIdentifier("widget_status5to15_" + widgetThemePostfix, "drawable", packageName);
            }
            if (level <= 30 && level > 15) { // 15-30%
                imageSourceId = resources.getIdentifier("widget_status15to30_" + widgetThemePostfix, "drawable", packageName);
            }
            if (level <= 60 && level > 30) { // 30-60%
                imageSourceId = resources.getIdentifier("widget_status30to60_" + widgetThemePostfix, "drawable", packageName);
            }
            if (level <= 80 && level > 60) { // 60-80%
                imageSourceId = resources.getIdentifier("widget_status60to80_" + widgetThemePostfix, "drawable", packageName);
            }
            if (level <= 90 && level > 80) { // 80-90%
                imageSourceId = resources.getIdentifier("widget_status80to90_" + widgetThemePostfix, "drawable", packageName);
            }
            if (level <= 100 && level > 90) { // 90-100%
                imageSourceId = resources.getIdentifier("widget_status90to100_" + widgetThemePostfix, "drawable", packageName);
            }

            return imageSourceId;
        }

    }
}
