/*
 * Drives the two craving games end to end: each test stores a quit, picks a game in the database,
 * presses the craving button and builds the game activity from the intent it launched. Time moves
 * only through the main looper via advance, so game timers, level changes and board refills happen
 * at set points the assertions can check. A finished game raises the craving count by one. After
 * that, postScore names the player and answers the next game dialog, and assertListed reopens the
 * app to find that name on the matching high score screen.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.FriendOrFoeActivity;
import com.ixvovel.ronald.cessationnation.games.HighScoreItem;
import com.ixvovel.ronald.cessationnation.games.SameGameActivity;

import java.time.Duration;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Where a test plays, the games' code is instrumented so that their clock is the one the looper
 * advances; elsewhere the framework makes their fragments as Android does.
 */
public class GamesTest extends AppHarness {
    /**
     * Returns the controller already set up (created, started and resumed), so callers either take
     * the activity or drive its lifecycle further. The settings are written and the database
     * handle closed before the activity starts.
     */
    private <T extends Activity> ActivityController<T> play(String whichGame, Class<T> game) {
        quit(DAY);
        DatabaseHelper db = db();
        db.setShowGameChooserDialog(false);
        db.setWhichGame(whichGame);
        db.close();
        CessationNationActivity activity = start();
        click(view(activity, "cessationnation"), R.id.cravingButton);
        // The craving button launches the game rather than the chooser because the chooser dialog
        // was turned off above. The assertion fails at once if whichGame leads to another class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(game.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(game, intent).setup();
    }

    private static void advance(long millis) {
        // idleFor runs every task due within the span. Where the games package is instrumented,
        // their clock is this looper's, so this is how game time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Posts the score under the given name and answers the next game dialog with the given button. */
    private static void postScore(String name, int nextGameButton) {
        // The score dialog is the latest alert when the game ends. After its positive button the
        // next game dialog becomes the latest, so the order of the two clicks matters.
        AlertDialog post = latestAlert();
        ((EditText) post.findViewById(R.id.playerName)).setText(name);
        click(post, DialogInterface.BUTTON_POSITIVE);
        click(latestAlert(), nextGameButton);
    }

    /** Opens a score screen from the game chooser and waits for the given player to be listed. */
    private void assertListed(int chooserItem, String tag, final String name) throws Exception {
        CessationNationActivity activity = start();
        open(activity, R.id.menu_games, "showgame");
        // chooserItem is a position in the chooser list, not the game id given to play: 1 opens
        // the Friend or Foe scores and 3 the Block Destroyer scores in these tests.
        shadowOf(latestAlert()).clickOnItem(chooserItem);
        idle();
        final ListView list = (ListView) view(activity, tag).findViewById(R.id.gameList);
        // Passes only once the list holds exactly one row and that row is the named player.
        waitFor(() -> list.getAdapter().getCount() == 1 && ((HighScoreItem) list.getAdapter().getItem(0)).playerName.equals(name));
    }

    @Test
    @Config(instrumentedPackages = "com.ixvovel.ronald.cessationnation.games")
    public void friendOrFoeScoresFoesUpAndFriendsDownAndPostsTheScoreAtTheEnd() throws Exception {
        FriendOrFoeActivity game = play("1", FriendOrFoeActivity.class).get();
        // The positive button dismisses the colours dialog shown at the start, so the board can
        // take taps.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        TextView score = (TextView) game.findViewById(R.id.score);
        TableLayout board = (TableLayout) game.findViewById(R.id.friendOrFoeTableLayout);
        int foes = 0;
        int friends = 0;
        // Every button on the board is tapped once. A foe adds one and a friend takes one off, so
        // the final score is foes minus friends: 10 foes and 6 friends give 0004.
        for (int r = 0; r < board.getChildCount(); r++) {
            TableRow row = (TableRow) board.getChildAt(r);
            for (int b = 0; b < row.getChildCount(); b++) {
                int before = Integer.parseInt(score.getText().toString());
                row.getChildAt(b).performClick();
                int delta = Integer.parseInt(score.getText().toString()) - before;
                assertTrue(delta == 1 || delta == -1);
                foes += delta == 1 ? 1 : 0;
                friends += delta == -1 ? 1 : 0;
            }
        }
        assertTrue(foes > 0 && friends > 0);
        assertEquals(String.format("%04d", foes - friends), score.getText().toString());
        // Tapping the whole board ends level 1, and half a second later level 02 shows.
        advance(500);
        assertEquals("02", ((TextView) game.findViewById(R.id.level)).getText().toString());

        DatabaseHelper db = db();
        long cravings = db.getCravingCount();
        // Game time runs a second at a time, up to 200 seconds, until the game ends and records a
        // craving. Each new colours dialog is dismissed so play goes on.
        for (int s = 0; s < 200 && db.getCravingCount() == cravings; s++) {
            advance(1000);
            if ("Clear These Colors".equals(String.valueOf(shadowOf(latestAlert()).getTitle())) && latestAlert().isShowing()) {
                click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
            }
        }
        assertEquals(cravings + 1, db.getCravingCount());
        db.close();
        // The negative button on the next game dialog declines another game, which finishes the
        // activity.
        postScore("Zoë", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
        assertListed(1, "forf", "Zoë");
    }

    @Test
    @Config(instrumentedPackages = "com.ixvovel.ronald.cessationnation.games")
    public void friendOrFoePlaysOnAfterBackOnTheColoursAndWhileAway() {
        ActivityController<FriendOrFoeActivity> game = play("1", FriendOrFoeActivity.class);
        // Backing out of the colours dialog instead of pressing its button still starts play:
        // after 7.5 seconds without taps the level has moved on to 02.
        latestAlert().onBackPressed();
        idle();
        advance(7500);
        assertEquals("02", ((TextView) game.get().findViewById(R.id.level)).getText().toString());

        // level 13 brings new colours while the game is in the background
        game.pause().saveInstanceState(new Bundle()).stop();
        // 80 seconds pass while the activity is stopped. On resume the colours dialog shows, so
        // the levels advanced in the background.
        advance(80000);
        game.start().resume();
        idle();
        assertEquals("Clear These Colors", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertTrue(latestAlert().isShowing());
    }

    /**
     * Without instrumentation the dialog goes through the normal fragment lifecycle. Recreating
     * the activity while the colours dialog shows must show it again.
     */
    @Test
    public void friendOrFoeIsMadeAgainWhileItsColoursShow() {
        ActivityController<FriendOrFoeActivity> game = play("1", FriendOrFoeActivity.class);
        game.recreate();
        idle();
        assertEquals("Clear These Colors", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertTrue(latestAlert().isShowing());
    }

    @Test
    @Config(instrumentedPackages = "com.ixvovel.ronald.cessationnation.games")
    public void blockDestroyerScoresEachTapAndPostsTheScoreAfterThreeBoards() throws Exception {
        SameGameActivity game = play("2", SameGameActivity.class).get();
        // Four seconds let the first board appear before the scene and HUD are read. The score
        // text is the HUD's first child and the round text its second.
        advance(4000);
        Scene scene = game.getEngine().getScene();
        Text scoreText = (Text) game.getEngine().getCamera().getHUD().getChildByIndex(0);
        Text roundText = (Text) game.getEngine().getCamera().getHUD().getChildByIndex(1);
        // Touches go to the content view's first child, which is the view the engine draws into.
        View board = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);

        DatabaseHelper db = db();
        long cravings = db.getCravingCount();
        int score = 0;
        int taps = 0;
        // Taps until the third board is done and a craving is recorded.
        while (db.getCravingCount() == cravings) {
            int cleared = tapAColouredBlock(board, scene);
            // A tap clearing n blocks is worth n squared minus 3n plus 4: 1 or 2 blocks give 2
            // points, 3 give 4, 5 give 14. The toast shows that value and the HUD shows the
            // running total.
            int value = cleared * cleared - 3 * cleared + 4;
            score += value;
            assertEquals(value + " " + context.getString(R.string.points_exclamation), ShadowToast.getTextOfLatestToast());
            assertEquals(context.getString(R.string.score) + score, scoreText.getText().toString());
            taps++;
        }
        // one dead block a tap, 60 a board
        assertEquals(180, taps);
        assertEquals(cravings + 1, db.getCravingCount());
        db.close();
        postScore("Badger", DialogInterface.BUTTON_NEUTRAL);

        // The neutral button starts a new game, so the round text reads 1 again.
        assertEquals(context.getString(R.string.round) + 1, roundText.getText().toString());
        // Counts taps until the round text changes, which takes exactly one board of 60 taps.
        for (taps = 0; roundText.getText().toString().equals(context.getString(R.string.round) + 1); taps++) {
            tapAColouredBlock(board, scene);
        }
        assertEquals(60, taps);
        assertListed(3, "bd", "Badger");
    }

    /** Taps the board from the bottom up until a tap clears blocks; answers how many it cleared. */
    private static int tapAColouredBlock(View board, Scene scene) {
        // Scans 20 rows upward from y 780 in steps of 40, and 6 columns from x 40 in steps of 80,
        // in the scene's 480 by 800 space. Each point is scaled to the view, so on a view 240 wide
        // x 40 becomes 20.
        for (int y = 780; y > 0; y -= 40) {
            for (int x = 40; x < 480; x += 80) {
                int before = scene.getChildCount();
                float viewX = x * board.getWidth() / 480f;
                float viewY = y * board.getHeight() / 800f;
                // A down event and an up event at the same point make one tap.
                board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
                board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, viewX, viewY, 0));
                // cleared blocks stay until they have shrunk, beside their replacements
                int cleared = scene.getChildCount() - before;
                if (cleared > 0) {
                    // Clearing all 60 blocks ends a board, so four seconds are given for the next
                    // one. Otherwise 800 ms lets the cleared blocks shrink away.
                    advance(cleared == 60 ? 4000 : 800);
                    return cleared;
                }
            }
        }
        // If no point cleared anything, time moves on a second and the whole scan repeats, with no
        // limit on the retries.
        advance(1000);
        return tapAColouredBlock(board, scene);
    }
}
