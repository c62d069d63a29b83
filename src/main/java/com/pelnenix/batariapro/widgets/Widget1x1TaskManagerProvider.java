/*
 * Shows free memory on the 1x1 task manager widget and opens the task manager screen on tap. The
 * provider's update starts the nested service. The service reads the free-memory figure from a new
 * TasksManager and writes it with an MB suffix. It sets the click to launch TasksManagerMain,
 * applies the views to every instance and stops itself. Any failure is swallowed, leaving the
 * widget as it was.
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
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.taskmanager.TasksManager;
import com.pelnenix.batariapro.taskmanager.TasksManagerMain;

public class Widget1x1TaskManagerProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent service = new Intent(context,
                Widget1x1TaskManagerService.class);
        // Update the widgets via the service
        context.startService(service);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static class Widget1x1TaskManagerService extends Service {

        @Override
        public void onStart(Intent intent, int startId) {
            try {
                RemoteViews updateViews = new RemoteViews(
                        getPackageName(), R.layout.widget_1x1_task_manager);

                TasksManager taskManager = new TasksManager(getApplicationContext());
                // The number is shown as returned with MB appended, e.g. 512 becomes 512MB; no
                // unit conversion happens here.
                long freeMemory = taskManager.getFreeMemory();
                updateViews.setTextViewText(R.id.txtWidgetTaskManagerMemorySize, Long.toString(freeMemory) + "MB");

                Intent taskManagerClick = new Intent(getApplicationContext(),
                        TasksManagerMain.class);
                // Request code 0 with no flags; because the target activity differs, this is a
                // separate pending intent from the battery widget's code-0 one.
                PendingIntent taskManagerClickPI = PendingIntent.getActivity(this, 0, taskManagerClick,
                        0);
                updateViews.setOnClickPendingIntent(R.id.widget_1x1_task_manager, taskManagerClickPI);

                updateWidget(updateViews);
            } catch (Exception ex) {
            }

            stopSelf();
        }

        /**
         * Pushes the views to all instances of this provider; errors are ignored, so stopSelf is
         * still reached.
         */
        public void updateWidget(RemoteViews updateViews) {
            if (updateViews != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this,
                            Widget1x1TaskManagerProvider.class);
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
            // Starts the battery receiver service each time this service is created.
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
