/*
 * Starts the server on the port in the app's base URL, launches the main activity and idles the
 * looper so the first screen is built. It then prints the screen's visible texts in reading order
 * and saves a PNG of the window. The server is stopped in finally, so it stops even when a step
 * throws.
 */
package com.ixvovel.ronald.cessationnation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;
import com.ixvovel.ronald.cessationnation.server.CessationNationServer;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric with the stand-in server, prints the texts of its first
 * screen, top to bottom, and draws it to target/screen.png. Run with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        CessationNationServer server = CessationNationServer.start(new URL(CessationNationRestClient.CESSATION_NATION_URL).getPort());
        try {
            Activity activity = Robolectric.buildActivity(CessationNationActivity.class).setup().get();
            // Idling runs the tasks the activity posted during setup, so the texts are filled in
            // before they are read.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            List<TextView> texts = new ArrayList<>();
            collect(root, texts);
            // Sorts by top on screen, then by left for views on the same line, so the output reads
            // top to bottom and left to right.
            texts.sort(Comparator.comparingInt((TextView t) -> top(t)).thenComparingInt(t -> left(t)));
            for (TextView text : texts) {
                System.out.println(text.getText());
            }

            // The bitmap matches the decor view's laid-out size. createBitmap throws if either
            // side is zero, so the view must already be laid out, and real pixels need the native
            // graphics mode set on the class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create directories, so target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, List<TextView> texts) {
        // An invisible or gone view is skipped along with all its children, so hidden subtrees add
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Buttons and EditTexts are TextViews, so their labels are
        // listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * getLocationOnScreen fills x first and then y, so index 1 is the top.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}
