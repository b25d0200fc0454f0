/*
 * Pins down stored state the screens rely on: a new database's defaults and achievement rows, the
 * upgrade from a version 4 table, how smoke-free dates are keyed, the UserInfoManager's id and
 * defaults, and how the MelraTia client handles its callback URLs and banner.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.melratia.mobileconnect.Action;
import com.melratia.mobileconnect.MelraTia;
import com.mopub.mobileads.MoPubView;

import java.net.URLEncoder;

import org.junit.Test;

/** The rules the jobs rest on: the database's schema and upgrades, the stored user, MelraTia's callbacks. */
public class RulesTest extends AppHarness {
    @Test
    public void aFreshDatabaseHoldsTheLastSchemaAndItsDefaults() {
        // -1 is the quit date before any setup. All 28 achievements exist, and none is returned
        // when true is passed.
        DatabaseHelper db = db();
        assertEquals(-1, db.getQuitDate());
        assertTrue(db.getShowWelcomeDialog());
        assertTrue(db.getShowSmokeFreeButton());
        assertTrue(db.getShowGameChooserDialog());
        assertEquals("1", db.getWhichGame());
        assertEquals(1.0, db.getConversionRate(), 0);
        assertEquals(0, db.getCravingCount());
        assertEquals("me", db.getFacebookFriend().getId());
        assertEquals(28, db.getAchievements(false).size());
        assertEquals(0, db.getAchievements(true).size());
        assertEquals("Game: Gone 10 Rounds", db.getAchievement(3001).getName());
        assertEquals("Number 1 Cheerleader", db.getAchievement(6002).getName());
        db.close();
    }

    @Test
    public void anOldDatabaseIsUpgradedKeepingItsValues() {
        // Writes the older table by hand under the database's file name and marks it version 4, so
        // opening DatabaseHelper has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("userinfo"), null);
        old.execSQL("CREATE TABLE userinfo (quitdate INTEGER, priceperpack REAL, cigarettesperday INTEGER, cigarettesperpack INTEGER,"
                + " cravingcount INTEGER, colorblind INTEGER, showquitdate INTEGER, showtimesincelastcigarette INTEGER,"
                + " showmoneysaved INTEGER, showcigarettesnotsmoked INTEGER, showtimesaved INTEGER)");
        // Only some columns get values; the rest stay null in the old row.
        ContentValues row = new ContentValues();
        row.put("quitdate", 12345L);
        row.put("cravingcount", 7);
        row.put("colorblind", 1);
        row.put("showmoneysaved", 0);
        old.insert("userinfo", null, row);
        old.setVersion(4);
        old.close();

        DatabaseHelper db = db();
        // Values that were set survive the upgrade: colorblind 1 reads as true and showmoneysaved
        // 0 as false. Columns that version 4 lacked come back with the same defaults as in a fresh
        // database.
        assertEquals(12345L, db.getQuitDate());
        assertEquals(7, db.getCravingCount());
        assertTrue(db.getColorBlindAccessible());
        assertFalse(db.getShowMoneySaved());
        assertEquals(28, db.getAchievements(false).size());
        assertEquals("You haven't smoked 50 packs of cigarettes", db.getAchievement(2004).getDescription());
        assertEquals("1", db.getWhichGame());
        assertTrue(db.getShowWelcomeDialog());
        assertEquals(1.0, db.getConversionRate(), 0);
        assertEquals(0, db.getFacebookPosts());
        db.close();
    }

    @Test
    public void aSmokeFreeDateIsKeptOnce() {
        DatabaseHelper db = db();
        // Days are whole multiples of 86400000 ms. The second call repeats the first date with
        // another state and adds no date, while a date two days later does.
        db.addSmokeFreeDay(86400000L * 20000, CalendarFragment.SMOKE_FREE_STATE);
        db.addSmokeFreeDay(86400000L * 20000, 2);
        db.addSmokeFreeDay(86400000L * 20002, CalendarFragment.SMOKE_FREE_STATE);
        assertEquals(2, db.getSmokeFreeDays().size());
        db.close();
    }

    @Test
    public void theUserIdIsMadeOnceAndTheDefaultsHold() {
        // Each new UserInfoManager reads the same id, so the id is made once and then kept.
        String id = new UserInfoManager(context).getUserId();
        assertEquals(id, new UserInfoManager(context).getUserId());
        UserInfoManager user = new UserInfoManager(context);
        assertEquals(UserInfoManager.DEFAULT_USER_NAME, user.getPlayerName());
        assertTrue(user.getShowKiip());
        assertFalse(user.getShowMelratia());
        assertTrue(user.getShowCalendarWelcomeDialog());
        assertEquals(0, user.getHealthBenefitsUnlocked());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void melraTiaStoresJsonClosesItsBannerAndKeepsTheLastAction() {
        CessationNationActivity activity = start();
        MelraTia melratia = new MelraTia();
        // The client counts as registered only after a storejson callback has stored user data.
        melratia.init(activity, "key", R.id.bannerview);
        assertFalse(melratia.isRegistered(activity));

        // The JSON is URL-encoded into the MelraTiaData parameter. total_points 12.5 is read back
        // as 12, so the fraction is dropped.
        melratia.handleCallback("melratia://storejson?MelraTiaData=" + URLEncoder.encode("{\"user_key\":\"u1\",\"total_points\":\"12.5\"}"));
        assertTrue(melratia.isRegistered(activity));
        assertEquals(12, melratia.getTotalPoints(activity));
        // Data that is not JSON leaves the earlier registration in place.
        melratia.handleCallback("melratia://storejson?MelraTiaData=" + URLEncoder.encode("not json"));
        assertTrue(melratia.isRegistered(activity));

        // The action is kept as the last unsubmitted one, with its type and timestamp strings
        // unchanged.
        melratia.submitAction(activity, new Action("health_write", 1.0, "*", false, "2024-03-15 00:00:00 +0000"));
        Action last = melratia.getLastUnsubmittedAction(activity);
        assertEquals("health_write", last.asMap().get("type"));
        assertEquals("2024-03-15 00:00:00 +0000", last.asMap().get("timestamp"));

        View banner = activity.findViewById(R.id.bannerview);
        assertNotEquals(View.GONE, banner.getVisibility());
        // The close callback hides the banner view.
        melratia.handleCallback("melratia://close");
        assertEquals(View.GONE, banner.getVisibility());

        // a stored submit result shows the banner once
        melratia.handleCallback("melratia://storejson?MelraTiaData=" + URLEncoder.encode("{\"user_key\":\"u1\",\"submit_result\":{\"points\":5}}"));
        // With a stored submit_result, the first banner load shows the banner and the next load
        // hides it, so the result shows once.
        melratia.onBannerLoaded((MoPubView) banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        melratia.onBannerLoaded((MoPubView) banner);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
