/*
 * Fills the fixed-size widget from the user's stored quit data each time an alarm starts this
 * service, then stops the service. onCreate sends an analytics screen view, and onStartCommand
 * runs buildUpdate and then stops itself with its start id. buildUpdate reads DatabaseHelper and
 * shows the quit date, elapsed time, money saved, cigarettes not smoked and time regained. It
 * hides each row the user turned off and pushes the views to all widgets of this provider.
 */
package com.ixvovel.ronald.cessationnation.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.CessationNationActivity;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class CessationNationWidgetProviderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME, "Widget Screen");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate();
        // Each alarm starts the service again, so one pass per start is enough. stopSelf(startId)
        // stops the service only if no later start has arrived.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void buildUpdate() {
        // Opened for each update and closed in finally, even when a step throws.
        DatabaseHelper dbHelper = new DatabaseHelper(this, "userinfo", null, DatabaseHelper.CURRENT_VERSION);
        try {
            ComponentName thisWidget = new ComponentName(this, CessationNationWidgetProvider.class);

            // Updating by ComponentName replaces the views of every widget of this provider at
            // once.
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);

            Intent intent = new Intent(getApplicationContext(), CessationNationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A tap on the root layout opens the main activity. NEW_TASK is required when starting
            // an activity from a service.
            views.setOnClickPendingIntent(R.id.widget_layout, pendIntent);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy kk:mm");
            GregorianCalendar quitDate = (GregorianCalendar) GregorianCalendar.getInstance();
            // A stored quit date of zero or below is replaced by now, so the figures below read
            // zero.
            quitDate.setTimeInMillis(dbHelper.getQuitDate() > 0 ?
                    dbHelper.getQuitDate() :
                    System.currentTimeMillis());

            views.setTextViewText(R.id.widget_quit_date_value, sdf.format(quitDate.getTime()));

            long now = System.currentTimeMillis();
            // Split into whole days, hours and minutes; e.g. 90,061,000 ms gives 1d 01:01.
            long time = now - quitDate.getTimeInMillis();
            long days = time / (24 * 60 * 60 * 1000);
            time -= days * (24 * 60 * 60 * 1000);
            long hours = time / (60 * 60 * 1000);
            time -= hours * (60 * 60 * 1000);
            long minutes = time / (60 * 1000);

            views.setTextViewText(R.id.widget_time_since_value,
                    days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

            // Counts from the quit date above, so with no quit date this counts from now.
            double ddays = (System.currentTimeMillis() - quitDate.getTimeInMillis()) * 1.0 / (24 * 60 * 60 * 1000);
            // For example, 20 a day for 2 days at 10 per pack of 20 gives 20 × 2 × 0.5 = 20.00.
            double pricePerCig = dbHelper.getPricePerPack() / dbHelper.getCigarettesPerPack();
            double value = dbHelper.getCigarettesPerDay() * ddays * pricePerCig;

            views.setTextViewText(R.id.widget_money_saved_value, String.format("%.2f", value));

            // Reuses value for the count of cigarettes not smoked. For example, 2 days at 20 a day
            // shows 40.00.
            value = ddays * dbHelper.getCigarettesPerDay();
            views.setTextViewText(R.id.widget_not_smoked_value, String.format("%.2f", value));

            // For example, 20 a day for 2 days gives 40 × 360,000 = 14,400,000 ms, shown as 0d
            // 04:00.
            double ttime = dbHelper.getCigarettesPerDay() * ddays * (6 * 60 * 1000); // 6 minutes saved per cigarette
            days = (long) (ttime / (24 * 60 * 60 * 1000));
            ttime -= days * (24 * 60 * 60 * 1000);
            hours = (long) (ttime / (60 * 60 * 1000));
            ttime -= hours * (60 * 60 * 1000);
            minutes = (long) (ttime / (60 * 1000));

            views.setTextViewText(R.id.widget_time_saved_value,
                    days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

            // Each row follows its own stored switch. GONE, unlike INVISIBLE, also frees the row's
            // space in the layout.
            views.setViewVisibility(R.id.widget_quit_date_layout,
                    dbHelper.getShowQuitDate() ? View.VISIBLE : View.GONE);

            views.setViewVisibility(R.id.widget_time_since_layout,
                    dbHelper.getShowTimeSinceLastCigarette() ? View.VISIBLE : View.GONE);

            views.setViewVisibility(R.id.widget_money_saved_layout,
                    dbHelper.getShowMoneySaved() ? View.VISIBLE : View.GONE);

            views.setViewVisibility(R.id.widget_not_smoked_layout,
                    dbHelper.getShowCigarettesNotSmoked() ? View.VISIBLE : View.GONE);

            views.setViewVisibility(R.id.widget_time_saved_layout,
                    dbHelper.getShowTimeSaved() ? View.VISIBLE : View.GONE);

            // Reached only if every step above succeeded; otherwise the widget keeps its last
            // views.
            AppWidgetManager.getInstance(this).updateAppWidget(thisWidget, views);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }
}
