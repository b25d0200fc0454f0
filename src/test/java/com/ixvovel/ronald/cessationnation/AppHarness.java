/*
 * Base class for the Robolectric tests. Before each test it starts CessationNationServer on the
 * port of CessationNationRestClient's URL, points facebook.graph.dir at a fresh temporary folder
 * and clears the Facebook session; after each test it stops the server. The helpers seed a
 * finished setup, start the activity, open screens by menu item and tag, and click views or dialog
 * buttons. They also drain the main looper so queued work has run before the asserts.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;
import com.ixvovel.ronald.cessationnation.server.CessationNationServer;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the job tests share: the stand-in server on the cessationnation.url port, a Graph folder of
 * the test's own, and the app started from CessationNationActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The L makes DAY a long, so expressions such as 10 * DAY stay long.
     */
    protected static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * A new folder for each test, so one test's posted feeds never show in another.
     */
    @Rule
    public TemporaryFolder graph = new TemporaryFolder();

    protected Context context;
    private CessationNationServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = CessationNationServer.start(new URL(CessationNationRestClient.CESSATION_NATION_URL).getPort());
        // Set before any post; FacebookTest reads wall/feed.json back from this folder.
        System.setProperty("facebook.graph.dir", graph.getRoot().getPath());
        // Clears a session left open by an earlier test, so the first postMessage always builds a
        // new one.
        Session.setActiveSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions and callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all, then checks once more
        // so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    protected DatabaseHelper db() {
        // Same name and version the app opens, so tests read and write the app's own tables.
        return new DatabaseHelper(context, "userinfo", null, DatabaseHelper.CURRENT_VERSION);
    }

    /** A finished setup: quit the given time ago, 20 a day, 20 a pack at 10 a pack. */
    protected void quit(long millisAgo) {
        DatabaseHelper db = db();
        // With the flag cleared, start() shows the home screen instead of the setup.
        db.setShowWelcomeDialog(false);
        // Counted back from now, so the screen's figures depend on when it reads the clock.
        db.setQuitDate(System.currentTimeMillis() - millisAgo);
        db.setPricePerPack(10);
        db.setCigarettesPerDay(20);
        db.setCigarettesPerPack(20);
        db.close();
    }

    protected static CessationNationActivity start() {
        // setup() runs the activity through to resume, so onCreate's fragment transaction is
        // queued; idle() then commits it.
        CessationNationActivity activity = Robolectric.buildActivity(CessationNationActivity.class).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T open(Activity activity, int menuItemId, String tag) {
        // Goes through onOptionsItemSelected, so the screen is added with its tag and back stack
        // entry as in the app.
        shadowOf(activity).clickMenuItem(menuItemId);
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected static View view(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void click(AlertDialog dialog, int which) {
        // Taps the dialog's own button so its click handler runs, then drains the looper.
        dialog.getButton(which).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String get(String url) throws Exception {
        // Fetches a URL through the app's own REST client, against the server started above.
        return new CessationNationRestClient().getJsonFromUrl(url);
    }
}
