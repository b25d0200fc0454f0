/*
 * Tests the state-of-the-nation screen: it must show the sum of each citizen's latest figures, and
 * leaving it while its totals are still loading must close its loading dialog.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StateOfTheNationTest extends AppHarness {
    @Test
    public void showsTheTotalsOfEveryCitizensLatestFigures() throws Exception {
        new CessationNationRestClient().postUserStatistics("other", "", 1, 1, 1, 1);
        // The second post for "other" replaces the first, so with the home screen's figures the
        // totals are 10 + 3 = 13 days, 100 + 30 = 130 saved, 500 + 60 = 560 cigarettes and 50 + 6
        // = 56 hours.
        new CessationNationRestClient().postUserStatistics("other", "", 10, 100, 50, 500);
        // the home screen posts 3 days, 30 saved, 6 hours saved and 60 cigarettes
        quit(3 * DAY + 30000);
        CessationNationActivity activity = start();
        // Waiting until the server counts 2 citizens makes sure the home screen's post has landed
        // before the screen is opened.
        waitFor(() -> new JSONArray(get(CessationNationRestClient.STATE_OF_THE_NATION_ALL_URL)).getJSONObject(0).getInt("CITIZENS") == 2);

        final View nation = open(activity, R.id.menu_state_of_the_nation, "stateofthenation").getView();
        waitFor(() -> text(nation, R.id.numberOfCitizens).equals("2"));
        assertEquals("13", text(nation, R.id.timeSinceLastSmoke));
        assertEquals("130", text(nation, R.id.moneySaved));
        assertEquals("560", text(nation, R.id.cigarettesNotSmoked));
        assertEquals("56", text(nation, R.id.timeSaved));
    }

    @Test
    public void leavingBeforeTheTotalsArriveClosesTheLoadingDialog() throws Exception {
        quit(DAY);
        CessationNationActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_state_of_the_nation);
        // Runs the fragment transaction at once so its loading dialog exists before
        // getLatestDialog looks for it.
        activity.getFragmentManager().executePendingTransactions();
        final Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        activity.getFragmentManager().executePendingTransactions();

        waitFor(() -> !loading.isShowing());
    }
}
