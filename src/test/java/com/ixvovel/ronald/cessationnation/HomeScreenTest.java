/*
 * Covers the home screen: the figures taken from the stored quit, the rows and button the settings
 * hide, the smoke-free button's record of today, and where the craving button leads. The first
 * test also polls the server's totals until this user is counted as a citizen, then compares them
 * with the screen.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.View;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.ShowGameDialog;
import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;
import com.ixvovel.ronald.cessationnation.games.SameGameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeScreenTest extends AppHarness {
    @Test
    public void showsTheFiguresSinceTheQuitAndSendsThemToTheServer() throws Exception {
        quit(3 * DAY + 30000);
        DatabaseHelper db = db();
        db.setConversionRate(2);
        db.close();

        View home = view(start(), "cessationnation");
        // The quit lies three days and 30 seconds back. Cigarettes not smoked reads 60.01 because
        // the 30 seconds add about 0.007 to 60, and time saved is 6 hours for those 60 cigarettes.
        // Money saved shows 30.00, while the server total below is 60 at a conversion rate of 2.
        assertEquals("3d 00:00", text(home, R.id.timeSinceValue));
        assertEquals("30.00", text(home, R.id.moneySavedValue));
        assertEquals("60.01", text(home, R.id.notSmokedValue));
        assertEquals("0d 06:00", text(home, R.id.timeSavedValue));

        // The figures reach the server after the screen shows, so the test waits for one citizen
        // before reading the totals.
        waitFor(() -> new JSONArray(get(CessationNationRestClient.STATE_OF_THE_NATION_ALL_URL)).getJSONObject(0).getInt("CITIZENS") == 1);
        JSONObject totals = new JSONArray(get(CessationNationRestClient.STATE_OF_THE_NATION_ALL_URL)).getJSONObject(0);
        assertEquals(3.0, totals.getDouble("DAYS_SMOKE_FREE"), 0.01);
        assertEquals(60.0, totals.getDouble("MONEY_SAVED"), 0.05);
        assertEquals(60.0, totals.getDouble("CIGARETTES_NOT_SMOKED"), 0.05);
        assertEquals(6.0, totals.getDouble("TIME_SAVED"), 0.01);
    }

    @Test
    public void settingsHideRowsAndTheSmokeFreeButton() {
        quit(DAY);
        DatabaseHelper db = db();
        db.setShowMoneySaved(false);
        db.setShowSmokeFreeButton(false);
        db.close();

        View home = view(start(), "cessationnation");
        assertEquals(View.GONE, home.findViewById(R.id.moneySavedRow).getVisibility());
        // Only the two items switched off are gone; the other rows still show.
        assertEquals(View.GONE, home.findViewById(R.id.smokeFreeButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.quitDateRow).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.timeSavedRow).getVisibility());
    }

    @Test
    public void smokeFreeButtonRecordsToday() {
        quit(DAY);
        click(view(start(), "cessationnation"), R.id.smokeFreeButton);
        // The stored day is today, formatted with the calendar's date pattern.
        assertTrue(db().getSmokeFreeDays().contains(DateFormat.format(CalendarFragment.DATE_FORMAT_STRING, System.currentTimeMillis()).toString()));
    }

    @Test
    public void cravingButtonOpensTheChooserOrTheChosenGame() {
        quit(DAY);
        CessationNationActivity activity = start();
        click(view(activity, "cessationnation"), R.id.cravingButton);
        // With the chooser on, which is the default, the button opens the chooser dialog. With it
        // off and game 2 chosen, a fresh start launches SameGameActivity directly.
        assertTrue(activity.getFragmentManager().findFragmentByTag("showgame") instanceof ShowGameDialog);

        DatabaseHelper db = db();
        db.setShowGameChooserDialog(false);
        db.setWhichGame("2");
        db.close();
        activity = start();
        click(view(activity, "cessationnation"), R.id.cravingButton);
        assertEquals(SameGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
