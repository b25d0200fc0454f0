/*
 * Checks the health milestone screen a day and half a minute after the quit. Each bar and percent
 * is the elapsed time over the milestone's span, and finished milestones are counted once in
 * UserInfoManager.
 */
package com.ixvovel.ronald.cessationnation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;

public class HealthBenefitsTest extends AppHarness {
    @Test
    public void barsShowTheShareOfEachMilestoneAndFinishedOnesAreStored() {
        quit(DAY + 30000);
        CessationNationActivity activity = start();
        View health = open(activity, R.id.menu_health, "health").getView();

        assertEquals(100, ((ProgressBar) health.findViewById(R.id.time12hoursProgressBar)).getProgress());
        assertEquals("100%", text(health, R.id.time12hoursPercent));
        // One day of two gives 50%, of three 33% and of a year 0%.
        assertEquals(50, ((ProgressBar) health.findViewById(R.id.time2daysProgressBar)).getProgress());
        assertEquals("50%", text(health, R.id.time2daysPercent));
        assertEquals("33%", text(health, R.id.time3daysPercent));
        assertEquals("0%", text(health, R.id.time1yearsPercent));
        assertEquals(2, new UserInfoManager(context).getHealthBenefitsUnlocked());

        // back to the same screen (Robolectric's back key only finishes): its view is made again
        open(activity, R.id.menu_home, "cessationnation");
        // The view is built again, yet the finished milestones are not counted a second time.
        activity.getFragmentManager().popBackStackImmediate();
        assertEquals("100%", text(view(activity, "health"), R.id.time12hoursPercent));
        assertEquals(2, new UserInfoManager(context).getHealthBenefitsUnlocked());
    }
}
