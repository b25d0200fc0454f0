/*
 * Drives the settings screen. Preference changes reach the database and UserInfoManager once the
 * screen is left, which here is done by opening home, and the quit details entry opens the welcome
 * setup.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import org.junit.Test;

public class SettingsTest extends AppHarness {
    @Test
    public void valuesReachTheDatabaseOnPauseAndTheRewardNetworkSetsItsFlags() {
        quit(DAY);
        CessationNationActivity activity = start();
        SettingsFragment settings = open(activity, R.id.menu_settings, "settings");
        ((CheckBoxPreference) settings.findPreference("showMoneySaved")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("colorBlindAccessible")).setChecked(true);
        ((ListPreference) settings.findPreference("whichGame")).setValue("2");
        ((ListPreference) settings.findPreference("whichRewardNetwork")).setValue("1");
        // Opening home pauses the settings screen, and that is when the values are written.
        open(activity, R.id.menu_home, "cessationnation");

        DatabaseHelper db = db();
        assertFalse(db.getShowMoneySaved());
        // A preference left untouched keeps its stored value.
        assertTrue(db.getShowQuitDate());
        assertTrue(db.getColorBlindAccessible());
        assertEquals("2", db.getWhichGame());
        db.close();
        // Reward network 1 turns MelraTia on and Kiip off; 3 turns both off.
        UserInfoManager user = new UserInfoManager(context);
        assertTrue(user.getShowMelratia());
        assertFalse(user.getShowKiip());

        settings = open(activity, R.id.menu_settings, "settings");
        ((ListPreference) settings.findPreference("whichRewardNetwork")).setValue("3");
        open(activity, R.id.menu_home, "cessationnation");
        // The same user instance reports the new values, so its getters read the stored flags on
        // each call.
        assertFalse(user.getShowMelratia());
        assertFalse(user.getShowKiip());
    }

    @Test
    public void quitDetailsOpensTheSetup() {
        quit(DAY);
        CessationNationActivity activity = start();
        SettingsFragment settings = open(activity, R.id.menu_settings, "settings");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Finds the position by matching the adapter item to the preference, so the click lands on
        // quitDetails wherever it sits in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference("quitDetails")) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        assertNotNull(view(activity, "cessationnationwelcomescreen"));
    }
}
