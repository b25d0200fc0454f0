/*
 * Fills the resizable widget from the user's stored quit data each time an alarm starts this
 * service, then stops the service. onCreate sends an analytics screen view, and onStartCommand
 * runs buildUpdate and then stops itself with its start id. buildUpdate reads the quit date, habit
 * and price values from DatabaseHelper. From them it derives elapsed time, money saved, cigarettes
 * not smoked, time regained, progress toward the next health milestone and the best progress among
 * unachieved achievements. It saves newly reached achievements to the database and pushes the
 * views to all widgets of the resizable provider.
 */
package com.ixvovel.ronald.cessationnation.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.CessationNationActivity;
import com.ixvovel.ronald.cessationnation.HealthBenefitsFragment;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.CessationNationAchievement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CessationNationResizableWidgetProviderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it has no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs when the service is created, not on every start command.
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME, "Resizable Widget Screen");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate();
        // Each alarm starts the service again, so it stops once the widget is filled.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void buildUpdate() {
        // Opened for each update and closed in the finally block, also when a step throws.
        DatabaseHelper dbHelper = new DatabaseHelper(this, "userinfo", null, DatabaseHelper.CURRENT_VERSION);
        try {
            // Updating by ComponentName replaces the views of every widget of the resizable
            // provider in one call.
            ComponentName thisWidget = new ComponentName(this, CessationNationResizableWidgetProvider.class);

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.resizable_widget);

            Intent intent = new Intent(getApplicationContext(), CessationNationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A tap anywhere on the root layout opens the main activity. NEW_TASK is needed
            // because the activity is started from a service rather than from an activity.
            PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.resizable_widget_layout, pendIntent);

            // kk gives hours 1–24, so midnight shows as 24:00.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy kk:mm");
            GregorianCalendar quitDate = (GregorianCalendar) GregorianCalendar.getInstance();
            // A stored quit date of zero or below counts as unset and is replaced by now, so every
            // elapsed figure below starts at zero.
            quitDate.setTimeInMillis(dbHelper.getQuitDate() > 0 ?
                    dbHelper.getQuitDate() :
                    System.currentTimeMillis());

            views.setTextViewText(R.id.widget_quit_date_value, sdf.format(quitDate.getTime()));

            long now = System.currentTimeMillis();
            // Split into whole days, hours and minutes; e.g. 90,061,000 ms gives 1d 01:01.
            long time = now - quitDate.getTimeInMillis();
            long days = time / (24 * 60 * 60 * 1000);
            time -= days * (24 * 60 * 60 * 1000);
            long hours = time / (60 * 60 * 1000);
            time -= hours * (60 * 60 * 1000);
            long minutes = time / (60 * 1000);


            views.setTextViewText(R.id.widget_time_since_value,
                    days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

            // Counts from the quit date above, so with no quit date this counts from now.
            double ddays = (System.currentTimeMillis() - quitDate.getTimeInMillis()) * 1.0 / (24 * 60 * 60 * 1000);
            // Money saved is cigarettes per day × days × price per cigarette. For example, 20 a
            // day for 2 days at 10 per pack of 20 gives 20 × 2 × 0.5 = 20.00.
            double pricePerCig = dbHelper.getPricePerPack() / dbHelper.getCigarettesPerPack();
            double value = dbHelper.getCigarettesPerDay() * ddays * pricePerCig;

            views.setTextViewText(R.id.widget_money_saved_value, String.format("%.2f", value));

            // Reuses value for the count of cigarettes not smoked, shown with two decimals. For
            // example, 2 days at 20 a day gives 40.00.
            value = ddays * dbHelper.getCigarettesPerDay();
            views.setTextViewText(R.id.widget_not_smoked_value, String.format("%.2f", value));

            // Time regained is split the same way as elapsed time. For example, 20 a day for 2
            // days gives 40 × 360,000 = 14,400,000 ms, shown as 0d 04:00.
            double ttime = dbHelper.getCigarettesPerDay() * ddays * (6 * 60 * 1000); // 6 minutes saved per cigarette
            days = (long) (ttime / (24 * 60 * 60 * 1000));
            ttime -= days * (24 * 60 * 60 * 1000);
            hours = (long) (ttime / (60 * 60 * 1000));
            ttime -= hours * (60 * 60 * 1000);
            minutes = (long) (ttime / (60 * 1000));

            views.setTextViewText(R.id.widget_time_saved_value,
                    days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes));

            long diff;
            // Only a negative stored date forces zero here. A stored zero has already set quitDate
            // to now, so diff is near zero either way.
            if (dbHelper.getQuitDate() < 0) {
                diff = 0;
            } else {
                diff = System.currentTimeMillis() - quitDate.getTimeInMillis();
            }

            double htime;

            // Picks the first milestone that diff has not yet reached. Beyond the last milestone,
            // that milestone is kept, so the bar stays full.
            if (diff < HealthBenefitsFragment.TWENTY_MINUTES) {
                htime = HealthBenefitsFragment.TWENTY_MINUTES;
            } else if (diff < HealthBenefitsFragment.TWELVE_HOURS) {
                htime = HealthBenefitsFragment.TWELVE_HOURS;
            } else if (diff < HealthBenefitsFragment.TWO_DAYS) {
                htime = HealthBenefitsFragment.TWO_DAYS;
            } else if (diff < HealthBenefitsFragment.THREE_DAYS) {
                htime = HealthBenefitsFragment.THREE_DAYS;
            } else if (diff < HealthBenefitsFragment.TWO_WEEKS) {
                htime = HealthBenefitsFragment.TWO_WEEKS;
            } else if (diff < HealthBenefitsFragment.FOUR_WEEKS) {
                htime = HealthBenefitsFragment.FOUR_WEEKS;
            } else if (diff < HealthBenefitsFragment.THREE_MONTHS) {
                htime = HealthBenefitsFragment.THREE_MONTHS;
            } else if (diff < HealthBenefitsFragment.NINE_MONTHS) {
                htime = HealthBenefitsFragment.NINE_MONTHS;
            } else if (diff < HealthBenefitsFragment.ONE_YEAR) {
                htime = HealthBenefitsFragment.ONE_YEAR;
            } else if (diff < HealthBenefitsFragment.FIVE_YEARS) {
                htime = HealthBenefitsFragment.FIVE_YEARS;
            } else if (diff < HealthBenefitsFragment.TEN_YEARS) {
                htime = HealthBenefitsFragment.TEN_YEARS;
            } else if (diff < HealthBenefitsFragment.THIRTEEN_YEARS) {
                htime = HealthBenefitsFragment.THIRTEEN_YEARS;
            } else if (diff < HealthBenefitsFragment.FIFTEEN_YEARS) {
                htime = HealthBenefitsFragment.FIFTEEN_YEARS;
            } else {
                htime = HealthBenefitsFragment.FIFTEEN_YEARS;
            }

            int progress = 0;
            // The percentage is measured from the quit date, not from the previous milestone, and
            // is capped at 100. For example, a diff of half of htime gives 50.
            if (diff / htime > 1.0) {
                progress = 100;
            } else {
                progress = (int) (100.0 * (diff / htime));
            }

            views.setProgressBar(R.id.widget_health_progress_bar, 100, progress, false);

            // Update unachieved achievements and keep the best progress among them
            ArrayList<CessationNationAchievement> achievements = dbHelper.getAchievements(false);
            // Recomputes the measures used for achievement checks. Money here is scaled by
            // getConversionRate(), unlike the money figure shown above.
            long timeDiff = System.currentTimeMillis() - quitDate.getTimeInMillis();
            double cigarettesNotSmoked = timeDiff * 1.0 / (24 * 60 * 60 * 1000) * dbHelper.getCigarettesPerDay();
            double moneySaved = ((dbHelper.getPricePerPack() * dbHelper.getConversionRate()) / dbHelper.getCigarettesPerPack()) * cigarettesNotSmoked;
            long cravingCount = dbHelper.getCravingCount();
            long facebookLikes = dbHelper.getFacebookLikes();
            long facebookComments = dbHelper.getFacebookComments();
            long facebookPosts = dbHelper.getFacebookPosts();

            // Reused to hold the highest percentage among the achievements checked in the loop.
            progress = 0;
            for (CessationNationAchievement cna : achievements) {
                // Entries already marked achieved are skipped and not written back.
                if (cna.isAchieved()) continue;

                // Type codes map to measures: 1 money, 2 cigarettes not smoked, 3 cravings, 4
                // likes, 5 posts, 6 comments. Reaching the condition marks the achievement done;
                // any other type is left unchanged.
                if ((cna.getType() == 1)
                        && (moneySaved >= cna.getCondition())) {
                    cna.setAchieved(true);
                } else if ((cna.getType() == 2)
                        && (cigarettesNotSmoked >= cna.getCondition())) {
                    cna.setAchieved(true);
                } else if ((cna.getType() == 3)
                        && (cravingCount >= cna.getCondition())) {
                    cna.setAchieved(true);
                } else if ((cna.getType() == 4)
                        && (facebookLikes >= cna.getCondition())) {
                    cna.setAchieved(true);
                } else if ((cna.getType() == 6)
                        && (facebookComments >= cna.getCondition())) {
                    cna.setAchieved(true);
                } else if ((cna.getType() == 5)
                        && (facebookPosts >= cna.getCondition())) {
                    cna.setAchieved(true);
                }

                int tmpProgress = 0;

                // The percentage of the condition is truncated to an int. For example, 30
                // cigarettes not smoked against a condition of 40 gives 75. A measure of zero
                // leaves it at 0, and an achievement reached in this pass still counts.
                if ((cna.getType() == 1)
                        && (moneySaved > 0.0)) {
                    tmpProgress = (int) (moneySaved / cna.getCondition() * 100);
                } else if ((cna.getType() == 2)
                        && (cigarettesNotSmoked > 0.0)) {
                    tmpProgress = (int) (cigarettesNotSmoked / cna.getCondition() * 100);
                } else if ((cna.getType() == 3)
                        && (cravingCount > 0)) {
                    tmpProgress = (int) ((cravingCount * 1.0) / ((cna.getCondition()) * 1.0) * 100);
                } else if ((cna.getType() == 4)
                        && (facebookLikes > 0)) {
                    tmpProgress = (int) ((facebookLikes * 1.0) / ((cna.getCondition()) * 1.0) * 100);
                } else if ((cna.getType() == 6)
                        && (facebookComments > 0)) {
                    tmpProgress = (int) ((facebookComments * 1.0) / ((cna.getCondition()) * 1.0) * 100);
                } else if ((cna.getType() == 5)
                        && (facebookPosts > 0)) {
                    tmpProgress = (int) ((facebookPosts * 1.0) / ((cna.getCondition()) * 1.0) * 100);
                }

                if (tmpProgress > progress) progress = tmpProgress;
                // Each checked achievement is saved, whether or not it changed.
                dbHelper.setAchievement(cna);
            }

            // One bar covers all achievements and shows the closest one, not an average.
            views.setProgressBar(R.id.widget_achievement_progress_bar, 100, progress, false);

            AppWidgetManager.getInstance(this).updateAppWidget(thisWidget, views);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }
}
