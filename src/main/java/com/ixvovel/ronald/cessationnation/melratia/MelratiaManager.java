package com.ixvovel.ronald.cessationnation.melratia;

import android.app.Activity;
import android.view.View;

import com.melratia.mobileconnect.MelraTia;
import com.melratia.mobileconnect.MelraTiaListener;
import com.melratia.mobileconnect.Action;
import com.ixvovel.ronald.cessationnation.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wraps one MelraTia client bound to a single activity, which every submit and point lookup
 * passes back to the library.
 */
public class MelratiaManager {
	private static final String APP_KEY = "YOUR_MELRATIA_APP_KEY";
	private MelraTia melratia = new MelraTia();
	private Activity activity = null;
	/**
	 * Formats the timestamp sent with a health_write action as date, 24-hour time and numeric zone
	 * offset, in ASCII digits whatever the device's locale.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
	
	public MelratiaManager(Activity activity) {
		this.activity = activity;
		// Every callback is left empty, so submit and signup results are not reported back to the
		// caller.
		melratia.setMelraTiaListener(new MelraTiaListener() {
		    //for ad view click events
		    @Override
		    public void onBannerClicked(View v) {
		    }

		    //for goal submit events
		    @Override
		    public void onActionSubmitted(int achievedGoals, int adsAvailable, String rewardMsg, String campaignName) {
		    }

			@Override
			public void onActionSubmitFailed(String errorMessage, Action action) {
			}

			@Override
			public void onSignupDismissed() {
			}

			@Override
			public void onSignupFailed(String err) {
			}

			@Override
			public void onSignupShown() {
			}

			@Override
			public void onSignupSucceeded() {
			}
		});
        // The banner view id must exist in the activity's layout when this runs, since init
        // receives it here in the constructor.
        melratia.init(activity, APP_KEY, R.id.bannerview);
	}
	
	public void signUp() {
		// Reset runs before signUp on every call, so each signup starts from a reset client state.
		melratia.Reset(activity);
		melratia.signUp(activity);
	}
	
	public void postFacebookLike() {
		// The action key sent is "forum_post_like", not a name matching this method.
		Action postFacebookLike = new Action("forum_post_like");
		melratia.submitAction(activity, postFacebookLike);
	}
	
	public void postFacebookPost() {
		// The action key sent is "health_tweet", not a name matching this method.
		Action postFacebookPost = new Action("health_tweet");
		melratia.submitAction(activity, postFacebookPost);
	}
	
	public int getUserAchieveMints() {
		return melratia.getTotalPoints(activity);
	}
	
	public void postHealthWrite(Calendar smokeFreeDay) {
		// The smoke-free day goes in as the formatted timestamp, so the submitted date follows the
		// caller's Calendar, not the time of submission.
		Action postHealthWrite = new Action("health_write", 1.0, "*", false, simpleDateFormat.format(smokeFreeDay.getTime()));
		melratia.submitAction(activity, postHealthWrite);
	}
}
