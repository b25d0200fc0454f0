/*
 * Posts a status to the user's wall, a full status to the page wall and an achievement. After each
 * post it reads the wall's feed.json under the test's Graph folder and checks that the message
 * landed and the post count rose. It also checks that the achievement was marked shared.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.CessationNationAchievement;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends AppHarness {
    /**
     * Reads <wall>/feed.json from the test's folder and answers its data array.
     */
    private JSONArray feed(String wall) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(graph.getRoot(), wall + "/feed.json").toPath()))).getJSONArray("data");
    }

    @Test
    public void statusFiguresAndAnAchievementArePostedToTheChosenWallAndCounted() throws Exception {
        quit(DAY);
        DatabaseHelper db = db();
        // Unlocked beforehand so it is there to pick as the dialog's first item.
        CessationNationAchievement footlong = db.getAchievement(1001);
        footlong.setAchieved(true);
        db.setAchievement(footlong);
        db.close();
        View wall = open(start(), R.id.menu_facebook, "facebook").getView();

        click(wall, R.id.postStatusButton);
        AlertDialog status = latestAlert();
        ((Spinner) status.findViewById(R.id.whichWall)).setSelection(1);
        // Idling lets the spinner's selection run; item 1 picks the user's own wall, read back as
        // feed("me").
        idle();
        // The dialog fills in the message itself, and the test posts it unchanged.
        String message = ((EditText) status.findViewById(R.id.fbInputStatus)).getText().toString();
        click(status, DialogInterface.BUTTON_POSITIVE);
        assertEquals(message, feed("me").getJSONObject(0).getString("message"));
        // Each successful post raises the count, to 1, 2, then 3.
        assertEquals(1, db().getFacebookPosts());

        click(wall, R.id.postAllStatusButton);
        AlertDialog all = latestAlert();
        message = ((EditText) all.findViewById(R.id.fbInputStatus)).getText().toString();
        click(all, DialogInterface.BUTTON_POSITIVE);
        assertEquals(message, feed(FacebookWallFragment.CESSATION_NATION_PAGE_ID).getJSONObject(0).getString("message"));
        assertEquals(2, db().getFacebookPosts());

        click(wall, R.id.postAchievementButton);
        shadowOf(latestAlert()).clickOnItem(0);
        idle();
        // Index 1 because the full status already sits at 0 in the page feed.
        assertTrue(feed(FacebookWallFragment.CESSATION_NATION_PAGE_ID).getJSONObject(1).getString("message").contains(context.getString(R.string.title_1001)));
        assertEquals(3, db().getFacebookPosts());
        // Posting the achievement also marks it shared in storage.
        assertTrue(db().getAchievement(1001).isShared());
    }
}
