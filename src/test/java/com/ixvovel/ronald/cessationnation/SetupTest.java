/*
 * Walks the first-run setup: choose whether the quit is the user's or a Facebook friend's, pick
 * the quit date and time, enter pack price, daily count and pack size with a currency, then land
 * on home. It checks what is stored at each step. It also checks that the pickers survive the
 * activity being made again, that leaving before the friends list arrives shows nothing, and how
 * the friends are offered.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.facebook.FacebookFriend;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SetupTest extends AppHarness {
    @Test
    public void setupAsMeStoresTheQuitAndOpensHome() {
        DatabaseHelper db = db();
        // A rate set before setup makes the currency spinner start at position 1 on the cigarette
        // info screen.
        db.setConversionRate(1.35f);
        db.close();
        CessationNationActivity activity = start();
        click(view(activity, "cessationnationwelcomescreen"), R.id.iQuitSmoking);

        View picker = view(activity, "datetimepicker");
        click(picker, R.id.datePicker);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Each dialog value is set and then confirmed with the positive button, and the picker
        // screen stores it.
        date.updateDate(2024, Calendar.MARCH, 15);
        click(date, DialogInterface.BUTTON_POSITIVE);
        click(picker, R.id.timePicker);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        click(time, DialogInterface.BUTTON_POSITIVE);
        click(picker, R.id.nextButton);

        // the currency chosen before shows, and its rate stays
        View info = view(activity, "cigaretteinfo");
        assertEquals(1, ((Spinner) info.findViewById(R.id.settingsCurrencyValue)).getSelectedItemPosition());
        db = db();
        assertEquals(1.35, db.getConversionRate(), 1e-6);
        db.close();
        ((EditText) info.findViewById(R.id.settingsPricePerPackValue)).setText("8.40");
        ((EditText) info.findViewById(R.id.settingsCigarettePerDayValue)).setText("");
        // An empty daily count fails the check: a toast asks for numbers, home does not open and
        // the price stays at its unset -1.
        click(info, R.id.nextButton);
        assertEquals(context.getString(R.string.enter_numbers), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("cessationnation"));
        db = db();
        assertEquals(-1, db.getPricePerPack(), 0);
        db.close();
        ((EditText) info.findViewById(R.id.settingsCigarettePerDayValue)).setText("15");
        ((EditText) info.findViewById(R.id.settingsCigarettePerPackValue)).setText("25");
        ((Spinner) info.findViewById(R.id.settingsCurrencyValue)).setSelection(3);
        // Idling lets the spinner's posted selection handling run before the next button reads the
        // currency.
        idle();
        click(info, R.id.nextButton);
        assertNotNull(view(activity, "cessationnation"));

        db = db();
        Calendar quit = Calendar.getInstance();
        quit.setTimeInMillis(db.getQuitDate());
        // The quit is read back in the local time zone and matches the picked date and time.
        assertEquals(2024, quit.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, quit.get(Calendar.MONTH));
        assertEquals(15, quit.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, quit.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, quit.get(Calendar.MINUTE));
        assertEquals(8.40, db.getPricePerPack(), 1e-9);
        assertEquals(15, db.getCigarettesPerDay());
        assertEquals(25, db.getCigarettesPerPack());
        // Currency position 3 sets the rate to 1.60, replacing 1.35.
        assertEquals(1.60, db.getConversionRate(), 1e-6);
        // Setup clears the welcome flag, so a later start opens home directly.
        assertFalse(db.getShowWelcomeDialog());
        assertEquals("me", db.getFacebookFriend().getId());
        db.close();

        assertNotNull(view(start(), "cessationnation"));
    }

    @Test
    public void thePickersSetTheQuitWhenTheScreenIsMadeAgainWhileTheyShow() {
        // Keeps the controller rather than calling start, so the activity can be recreated.
        ActivityController<CessationNationActivity> app = Robolectric.buildActivity(CessationNationActivity.class).setup();
        idle();
        click(view(app.get(), "cessationnationwelcomescreen"), R.id.iQuitSmoking);
        click(view(app.get(), "datetimepicker"), R.id.datePicker);
        // Recreating while the date dialog shows must bring the dialog back. Confirming the
        // restored dialog must still reach the picker screen.
        app.recreate();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 15);
        click(date, DialogInterface.BUTTON_POSITIVE);
        click(view(app.get(), "datetimepicker"), R.id.timePicker);
        app.recreate();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        click(time, DialogInterface.BUTTON_POSITIVE);

        DatabaseHelper db = db();
        Calendar quit = Calendar.getInstance();
        quit.setTimeInMillis(db.getQuitDate());
        db.close();
        assertEquals(15, quit.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, quit.get(Calendar.HOUR_OF_DAY));
        View picker = view(app.get(), "datetimepicker");
        // The picker buttons show the quit in the device's date and time formats.
        assertEquals(android.text.format.DateFormat.getDateFormat(context).format(quit.getTime()), text(picker, R.id.datePicker));
        assertEquals(android.text.format.DateFormat.getTimeFormat(context).format(quit.getTime()), text(picker, R.id.timePicker));
    }

    @Test
    public void leavingTheSetupBeforeTheFriendsArriveOffersNoChooser() {
        ActivityController<CessationNationActivity> app = Robolectric.buildActivity(CessationNationActivity.class).setup();
        idle();
        // Tapping the friend option starts fetching the friends, and the activity is destroyed
        // before that finishes.
        view(app.get(), "cessationnationwelcomescreen").findViewById(R.id.facebookFriendQuitSmoking).performClick();
        app.pause().stop().destroy();
        idle();
        assertNull(latestAlert());
    }

    @Test
    public void setupForAFriendOffersTheGraphsFriendsSortedAfterMe() throws Exception {
        // The friends response is a file under the graph folder at me/friends.json, listing three
        // friends out of name order.
        File friends = new File(graph.getRoot(), "me/friends.json");
        friends.getParentFile().mkdirs();
        Files.write(friends.toPath(), "{\"data\":[{\"name\":\"Zoe\",\"id\":\"3\"},{\"name\":\"Adam\",\"id\":\"1\"},{\"name\":\"Mia\",\"id\":\"2\"}]}".getBytes());

        CessationNationActivity activity = start();
        click(view(activity, "cessationnationwelcomescreen"), R.id.facebookFriendQuitSmoking);
        // The chooser lists the user first, then the friends sorted by name. Position 2 is the
        // second friend in that order, and that friend's name and id 2 are stored as the quit's
        // owner.
        assertArrayEquals(new CharSequence[] {"Me", "Adam", "Mia", "Zoe"}, shadowOf(latestAlert()).getItems());
        shadowOf(latestAlert()).clickOnItem(2);
        idle();

        FacebookFriend friend = db().getFacebookFriend();
        assertEquals("Mia", friend.getName());
        assertEquals("2", friend.getId());
        assertNotNull(view(activity, "datetimepicker"));
    }
}
