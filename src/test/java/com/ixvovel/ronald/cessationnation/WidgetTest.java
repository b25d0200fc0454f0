/*
 * Tests the home-screen widgets under Robolectric. Adding a fixed and a resizable widget must
 * schedule an alarm for each provider's service, and every alarm must repeat each minute. Running
 * each service by hand must then fill its widget from the database: time since quitting,
 * cigarettes not smoked, time and money saved, which layouts show, and the resizable widget's two
 * progress bars. A second test checks that a zero quit date gives all-zero figures. The
 * ProviderUpdates shadow lets the services' provider-wide updates reach the views the test reads.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.widget.CessationNationResizableWidgetProvider;
import com.ixvovel.ronald.cessationnation.widget.CessationNationResizableWidgetProviderService;
import com.ixvovel.ronald.cessationnation.widget.CessationNationWidgetProvider;
import com.ixvovel.ronald.cessationnation.widget.CessationNationWidgetProviderService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest extends AppHarness {
    /** Robolectric's widget host leaves out updates addressed to a whole provider, as the services send them. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based overload so every widget of that provider gets the views,
            // which is where getViewFor reads them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void providersScheduleTheirServicesWhichFillTheWidgetsFromTheDatabase() {
        // 3 hours at 20 a day: 2.5 cigarettes, 1.50 saved at 12 a pack of 20
        quit(3 * 60 * 60 * 1000L + 10000);
        DatabaseHelper db = db();
        db.setPricePerPack(12);
        // Only the fixed widget is checked for hidden money saved, where its money layout must be
        // GONE; the resizable one is still read for its money text.
        db.setShowMoneySaved(false);
        db.close();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int fixed = shadowOf(manager).createWidget(CessationNationWidgetProvider.class, R.layout.widget);
        int resizable = shadowOf(manager).createWidget(CessationNationResizableWidgetProvider.class, R.layout.resizable_widget);
        // Only membership is checked, so extra alarms don't fail the test, but every alarm found
        // must repeat each 60 * 1000 ms, one minute.
        Set<String> scheduled = new HashSet<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(60 * 1000, alarm.getIntervalMs());
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(scheduled.contains(CessationNationWidgetProviderService.class.getName()));
        assertTrue(scheduled.contains(CessationNationResizableWidgetProviderService.class.getName()));

        // Starts the service directly instead of waiting for its alarm to fire.
        Robolectric.buildService(CessationNationWidgetProviderService.class).create().startCommand(0, 1);
        View widget = shadowOf(manager).getViewFor(fixed);
        // The 10 extra seconds of quit time don't show, as the time is given only to the minute.
        assertEquals("0d 03:00", text(widget, R.id.widget_time_since_value));
        assertEquals("2.50", text(widget, R.id.widget_not_smoked_value));
        // 15 minutes is 2.5 cigarettes at 6 minutes each, the rate that also turns 60 cigarettes
        // into 6 hours in StateOfTheNationTest.
        assertEquals("0d 00:15", text(widget, R.id.widget_time_saved_value));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_money_saved_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_quit_date_layout).getVisibility());

        Robolectric.buildService(CessationNationResizableWidgetProviderService.class).create().startCommand(0, 1);
        widget = shadowOf(manager).getViewFor(resizable);
        assertEquals("1.50", text(widget, R.id.widget_money_saved_value));
        // 3 of the 12 hours to the next milestone; 1.50 of the first achievement's 5
        assertEquals(25, ((ProgressBar) widget.findViewById(R.id.widget_health_progress_bar)).getProgress());
        // Both bars hold percentages: 3 / 12 is 25 and 1.50 / 5 is 30.
        assertEquals(30, ((ProgressBar) widget.findViewById(R.id.widget_achievement_progress_bar)).getProgress());
    }

    @Test
    public void withNoQuitDateTheWidgetsCountFromNow() {
        quit(0);
        DatabaseHelper db = db();
        // Were epoch 0 taken as the quit time, every figure would be enormous; the zeros asserted
        // below show the widgets count from the current time instead.
        db.setQuitDate(0);
        db.close();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int fixed = shadowOf(manager).createWidget(CessationNationWidgetProvider.class, R.layout.widget);
        int resizable = shadowOf(manager).createWidget(CessationNationResizableWidgetProvider.class, R.layout.resizable_widget);

        Robolectric.buildService(CessationNationWidgetProviderService.class).create().startCommand(0, 1);
        View widget = shadowOf(manager).getViewFor(fixed);
        assertEquals("0.00", text(widget, R.id.widget_money_saved_value));
        assertEquals("0.00", text(widget, R.id.widget_not_smoked_value));
        assertEquals("0d 00:00", text(widget, R.id.widget_time_saved_value));

        Robolectric.buildService(CessationNationResizableWidgetProviderService.class).create().startCommand(0, 1);
        widget = shadowOf(manager).getViewFor(resizable);
        assertEquals("0.00", text(widget, R.id.widget_money_saved_value));
        assertEquals(0, ((ProgressBar) widget.findViewById(R.id.widget_health_progress_bar)).getProgress());
        assertEquals(0, ((ProgressBar) widget.findViewById(R.id.widget_achievement_progress_bar)).getProgress());
        db = db();
        // The update with a zero quit date must also add nothing that getAchievements(true)
        // returns.
        assertEquals(0, db.getAchievements(true).size());
        db.close();
    }
}
