/*
 * Checks the achievements screen after a ten-day quit: it lists 28 rows in id order, shows the
 * summary only for met achievements and stores the unlocks.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import org.junit.Test;

public class AchievementTest extends AppHarness {
    @Test
    public void metConditionsUnlockAndShowTheirSummaryTheRestShowLocked() {
        // 10 days at 20 a day: 200 cigarettes not smoked, 100 saved
        quit(10 * DAY + 30000);
        // The extra 30 seconds keeps the quit just past ten days when the screen reads the clock.
        LinearLayout list = (LinearLayout) open(start(), R.id.menu_achievements, "achievements").getView().findViewById(R.id.achievementList);

        // Position maps to id: 1001-1008 fill 0-7 and 2001-2005 fill 8-12, so 4 is 1005, 9 is 2002
        // and 13 is 3001.
        assertEquals(28, list.getChildCount());
        // in id order: 1001-1008, 2001-2005, 3001-3003, ...
        assertEquals(context.getString(R.string.title_1005), text(list.getChildAt(4), R.id.achievementName));
        assertEquals(context.getString(R.string.summary_1005), text(list.getChildAt(4), R.id.achievementDescription));
        // A locked row has no description view at all, so findViewById answers null.
        assertNull(list.getChildAt(5).findViewById(R.id.achievementDescription));
        assertEquals(context.getString(R.string.summary_2002), text(list.getChildAt(9), R.id.achievementDescription));
        assertNull(list.getChildAt(10).findViewById(R.id.achievementDescription));
        assertNull(list.getChildAt(13).findViewById(R.id.achievementDescription));

        DatabaseHelper db = db();
        // Opening the screen also saves the unlocks, not only draws them.
        assertTrue(db.getAchievement(1005).isAchieved());
        assertFalse(db.getAchievement(1006).isAchieved());
        assertTrue(db.getAchievement(2002).isAchieved());
        assertFalse(db.getAchievement(3001).isAchieved());
    }
}
