/*
 * Exercises the quit log. It covers the welcome dialog on the first visit and its flag, and
 * stepping months between the quit month and now. It checks that a confirmed day is stored and
 * tinted and that leaving while the log loads shows nothing. It also checks the health write
 * queued for a confirmed day when the MelraTia setting is on.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.CalendarWelcomeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import org.junit.Test;

public class CalendarTest extends AppHarness {
    /** Quits at the given time and opens the quit log. */
    private CalendarFragment openQuitLog(Calendar quit) throws Exception {
        // quit() takes a time ago, so the wanted date becomes its gap from now.
        quit(System.currentTimeMillis() - quit.getTimeInMillis());
        final CalendarFragment calendar = open(start(), R.id.menu_quit_log, "calendar");
        // The adapter appears only once loading is done, so the test polls for it rather than
        // idling once.
        waitFor(() -> ((GridView) calendar.getView().findViewById(R.id.gridview)).getAdapter() != null);
        return calendar;
    }

    /** Taps the given day of the shown month and confirms it; answers the day's cell. */
    private static int confirm(CalendarFragment calendar, int day) {
        GridView grid = (GridView) calendar.getView().findViewById(R.id.gridview);
        // Day cells start after the blanks, at count minus days in month: with 3 blanks in a
        // 31-day month the count is 34, and day 15 sits at 34 - 31 + 15 - 1 = 17.
        int position = calendar.adapter.getCount() - calendar.month.getActualMaximum(Calendar.DAY_OF_MONTH) + day - 1;
        // Passes a real cell view so the click handler sees what a tap would give it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        // The tap opens a confirm dialog, and its positive button records the day.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        return position;
    }

    @Test
    public void monthsStepBetweenTheQuitMonthAndNowAndAConfirmedDayIsRecorded() throws Exception {
        Calendar quit = Calendar.getInstance();
        quit.add(Calendar.MONTH, -2);
        CalendarFragment calendar = openQuitLog(quit);
        View view = calendar.getView();

        // On the first visit the welcome dialog shows under the tag "dialog"; its OK turns the
        // flag off.
        assertTrue(calendar.getFragmentManager().findFragmentByTag("dialog") instanceof CalendarWelcomeDialog);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new UserInfoManager(context).getShowCalendarWelcomeDialog());

        String thisMonth = DateFormat.format(CalendarFragment.DATE_TITLE_FORMAT, Calendar.getInstance()).toString();
        assertEquals(thisMonth, text(view, R.id.title));
        // Next does nothing on the current month.
        click(view, R.id.next);
        assertEquals(thisMonth, text(view, R.id.title));
        // Quit was two months back, so the third Previous stays on the quit month.
        click(view, R.id.previous);
        click(view, R.id.previous);
        click(view, R.id.previous);
        assertEquals(DateFormat.format(CalendarFragment.DATE_TITLE_FORMAT, quit).toString(), text(view, R.id.title));
        // Back to last month, which gets the confirmed day.
        click(view, R.id.next);

        Calendar first = (Calendar) calendar.month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Leading blanks equal the weekday of the 1st minus Sunday.
        assertEquals(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, calendar.adapter.getCount() - first.getActualMaximum(Calendar.DAY_OF_MONTH));
        int position = confirm(calendar, 15);
        // smokeFreeDay holds the confirmed date, formatted here the way it is stored.
        String day = DateFormat.format(CalendarFragment.DATE_FORMAT_STRING, calendar.smokeFreeDay).toString();
        assertEquals(15, calendar.smokeFreeDay.get(Calendar.DAY_OF_MONTH));
        DatabaseHelper db = db();
        assertTrue(db.getSmokeFreeDays().contains(day));
        db.close();
        GridView grid = (GridView) view.findViewById(R.id.gridview);
        // The recorded cell now shows CalendarAdapter's smoke-free green.
        assertEquals(0xff1cac78, ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor());

        // With the flag now off, a second visit shows no welcome dialog.
        CalendarFragment again = open(calendar.getActivity(), R.id.menu_quit_log, "calendar");
        assertNull(again.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void leavingTheQuitLogWhileItLoadsLeavesItsDaysUnshown() throws Exception {
        quit(3 * DAY);
        CessationNationActivity activity = start();
        // Opens the log and leaves at once, before its loading can finish.
        shadowOf(activity).clickMenuItem(R.id.menu_quit_log);
        activity.getFragmentManager().executePendingTransactions();
        final CalendarFragment calendar = (CalendarFragment) activity.getFragmentManager().findFragmentByTag("calendar");
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        activity.getFragmentManager().executePendingTransactions();

        // The load still finishes and builds its adapter; the sleep and idle let any late view
        // work run.
        waitFor(() -> calendar.adapter != null);
        Thread.sleep(200);
        idle();
        // Even so, the replaced fragment shows no view.
        assertNull(calendar.getView());
    }

    @Test
    public void withMelraTiaAConfirmedDayQueuesAHealthWriteForThatDay() throws Exception {
        // With the calendar welcome off, the first alert is the confirm dialog.
        new UserInfoManager(context).setShowMelratia(true);
        new UserInfoManager(context).setShowCalendarWelcomeDialog(false);
        Calendar quit = Calendar.getInstance();
        quit.add(Calendar.MONTH, -2);
        CalendarFragment calendar = openQuitLog(quit);
        // One month back, so the 15th lies after the quit date and before today.
        click(calendar.getView(), R.id.previous);
        confirm(calendar, 15);

        // Actions are kept as JSON in the MelraTiaPref shared preferences; the last one must be a
        // health_write stamped with the confirmed day.
        JSONObject data = new JSONObject(context.getSharedPreferences("MelraTiaPref", 0).getString("MelraTiaData", "{}"));
        JSONObject action = new JSONObject(data.getString("last_submitted_action"));
        assertEquals("health_write", action.getString("type"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(calendar.smokeFreeDay.getTime()), action.getString("timestamp"));
    }
}
