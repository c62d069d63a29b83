/*
 * Keeps the 1x1 quick actions widget wired to the quick actions screen. The provider's update
 * starts the nested service. When started with an intent, it builds the widget layout and sets a
 * tap to launch QuickActionsActivity in a new task. It then applies the views to every instance
 * and stops itself. Creating the service also starts the battery receiver service.
 */
package com.pelnenix.batariapro.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.quickactions.QuickActionsActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;

public class Widget1x1QuickActionsProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent service = new Intent(context,
                Widget1x1QuickActionsService.class);
        // Update the widgets via the service
        context.startService(service);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static class Widget1x1QuickActionsService extends Service {

        @Override
        public void onStart(Intent intent, int startId) {
            try {
                // A null intent skips building and applying the views entirely.
                if (intent != null) {

                    RemoteViews updateViews = new RemoteViews(
                            getPackageName(), R.layout.widget_1x1_quick_actions);

                    // Register an onClickListener
                    Intent openAppClickIntent = new Intent(this,
                            QuickActionsActivity.class);
                    // Launches the target in a new task; the other widgets' click intents do not
                    // set this flag.
                    openAppClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent openAppClickPI = PendingIntent.getActivity(this, 0, openAppClickIntent,
                            0);
                    updateViews.setOnClickPendingIntent(R.id.widget_1x1_quick_actions, openAppClickPI);

                    updateWidget(updateViews);
                }

            } catch (Exception ex) {
            }

            // After the try, so the service stops even when the update fails.
            stopSelf();
        }

        /**
         * Applies the views to every instance of this provider; exceptions are swallowed.
         */
        public void updateWidget(RemoteViews updateViews) {
            if (updateViews != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this,
                            Widget1x1QuickActionsProvider.class);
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
            super.onCreate();
            // Starts the battery receiver service even though this widget shows no battery data.
            Intent service = new Intent(getApplicationContext(),
                    BatteryBroadcastReceiver.BatteryReceiverService.class);
            startService(service);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
