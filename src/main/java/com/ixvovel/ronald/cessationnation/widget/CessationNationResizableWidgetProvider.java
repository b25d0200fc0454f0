/*
 * Keeps the resizable widget current by having AlarmManager start its update service on a
 * repeating schedule, and cancels that schedule when the last widget of this kind is removed.
 * onUpdate builds or reuses the PendingIntent and sets the alarm. onDisabled builds an equal
 * PendingIntent so that cancel can match the alarm set earlier.
 */
package com.ixvovel.ronald.cessationnation.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class CessationNationResizableWidgetProvider extends AppWidgetProvider {

    /**
     * Cached only for the life of this receiver object, so a new instance starts with null.
     */
    private PendingIntent service = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar topOfHour = Calendar.getInstance();
        topOfHour.set(Calendar.MINUTE, 0);
        topOfHour.set(Calendar.SECOND, 0);
        topOfHour.set(Calendar.MILLISECOND, 0);

        final Intent i = new Intent(context, CessationNationResizableWidgetProviderService.class);

        if (service == null) {
            service = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The start time is the top of the current hour, which has already passed, so the first
        // alarm is due at once. It then repeats every 60,000 ms (one minute). An RTC alarm does
        // not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC,
                topOfHour.getTime().getTime(),
                1000 * 60, service);
    }

    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A new receiver instance is created per broadcast, so rebuild the matching PendingIntent
        if (service == null) {
            service = PendingIntent.getService(context, 0,
                    new Intent(context, CessationNationResizableWidgetProviderService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(service);
    }
}
