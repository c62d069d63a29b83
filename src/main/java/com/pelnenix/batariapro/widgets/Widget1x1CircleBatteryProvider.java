/*
 * Draws the 1x1 circular battery widget: a percentage label, an inner image that switches when
 * power saving is on, and an outer arc. The arc's sweep grows with the charge and is filled with a
 * sweep gradient in the selected theme's colors. The provider's update starts the nested service,
 * which builds the views once and renders the arc to a bitmap. It then makes a tap open the
 * power-save toggle activity, pushes the result to every instance and stops. Failures are reported
 * in a toast instead of being silently dropped.
 */
package com.pelnenix.batariapro.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.power.TogglePowerSaveModeActivity;
import com.pelnenix.batariapro.services.BatteryBroadcastReceiver;
import com.pelnenix.batariapro.utils.BatteryInfoDetails;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class Widget1x1CircleBatteryProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Intent service = new Intent(context,
                Widget1x1CircleBatteryService.class);
        // Update the widgets via the service
        context.startService(service);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static class Widget1x1CircleBatteryService extends Service {

        @Override
        public void onStart(Intent intent, int startId) {
            BatteryInfoDetails batteryInfo = null;
            try {
                batteryInfo = GeneralUtils.getBatteryInfo(getApplicationContext());

                RemoteViews updateViews = new RemoteViews(
                        getPackageName(), R.layout.widget_1x1_circle_battery);
                updateViews.setTextViewText(R.id.txtWidgetBatteryWidgetLevel, Integer.toString(batteryInfo.BATTERY_LEVEL) + "%");

                if (batteryInfo.IS_POWER_SAVE_ON) {
                    updateViews.setImageViewResource(R.id.imgWidgetInner, R.drawable.widget_inner_on);
                } else {
                    updateViews.setImageViewResource(R.id.imgWidgetInner, R.drawable.widget_inner);
                }
                // getArc returns a ShapeDrawable, so drawableToBitmap takes its canvas path and
                // yields a fresh 400x400 bitmap.
                ShapeDrawable pdOuter = getArc(batteryInfo.BATTERY_LEVEL);
                Bitmap pdOuterBitmap = drawableToBitmap(pdOuter);
                updateViews.setImageViewBitmap(R.id.imageViewWidgetCircle, pdOuterBitmap);

                // Register an onClickListener
                Intent powerSaveClickIntent = new Intent(this,
                        TogglePowerSaveModeActivity.class);
                // Request code 50 with no flags keeps this pending intent apart from the code-0
                // one the 1x1 battery widget makes for the same activity.
                PendingIntent powerSaveClickPI = PendingIntent.getActivity(this, 50, powerSaveClickIntent,
                        0);
                updateViews.setOnClickPendingIntent(R.id.widget_battery_widget_main, powerSaveClickPI);

                updateWidget(updateViews);
            } catch (Exception ex) {
                // Shows the exception text in a long toast; the widget keeps its previous views
                // and stopSelf still runs.
                Toast.makeText(getApplicationContext(), "Widget1x1BatteryWidgetService " + ex.toString(), Toast.LENGTH_LONG).show();
            }

            stopSelf();
        }

        /**
         * Applies the views to every instance of this provider through its ComponentName;
         * exceptions are swallowed.
         */
        public void updateWidget(RemoteViews updateViews) {
            if (updateViews != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this,
                            Widget1x1CircleBatteryProvider.class);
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
            // Starts the battery receiver service each time this short-lived service is created.
            Intent service = new Intent(getApplicationContext(),
                    BatteryBroadcastReceiver.BatteryReceiverService.class);
            startService(service);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }


        /**
         * Returns a BitmapDrawable's own bitmap; any other drawable is stretched to fill a new
         * 400x400 ARGB_8888 bitmap, whatever its intrinsic size.
         */
        public static Bitmap drawableToBitmap(Drawable drawable) {
            Bitmap bitmap = null;

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                return bitmapDrawable.getBitmap();
            }

            bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        /**
         * Turns a percentage into a sweep angle with integer math, e.g. 47 gives 47*360/100 = 169
         * degrees and 100 a full circle. The arc starts at 270 degrees, the top in Android's
         * clockwise-from-three-o'clock angles, and the negative sweep runs counterclockwise.
         */
        public ShapeDrawable getArc(int batteryProgress) {
            int degree = (batteryProgress * 360) / (100);

            ShapeDrawable arcDrawable = new ShapeDrawable(new ArcShape(270, -degree));

            // Falls back to R.style.Theme_Styled when no theme has been saved.
            int themeID = SharedPreferencesHelper.getGeneralSettings(getApplicationContext()).getInt("GENERAL_SETTINGS_SELECTED_THEME", R.style.Theme_Styled);
            int[] arc_colors = WidgetColors.getWidgetColors(themeID);
            // Explicit stops exist only for two or three colors; for any other length stops stay
            // null and SweepGradient spaces the colors evenly.
            float[] stops = null;
            if (arc_colors.length == 2) {
                stops = new float[]{0, 0.5f};
            }
            if (arc_colors.length == 3) {
                stops = new float[]{0, 0.33f, 0.66f};
            }

            // The center (210, 0) is in bitmap pixels, at the top edge of the 400x400 canvas
            // rather than the arc's middle, so colors sweep around that point.
            Shader shader = new SweepGradient(210, 0, arc_colors, stops);

            arcDrawable.getPaint().setShader(shader);
            arcDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            return arcDrawable;
        }

    }
}
