/*
 * Shows how far the user has come toward thirteen time milestones since quitting, as progress bars
 * with percentage labels, and reports newly completed milestones as a Kiip reward moment.
 * onCreateView measures the time since the quit date stored in the database. It fills each bar
 * through configureProgressBar, which also counts the bars at 100 percent. onStart runs after the
 * view is created in the fragment lifecycle, and it compares that count with the one saved in
 * UserInfoManager. The database helper opened in onCreate is closed in onDestroy.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class HealthBenefitsFragment extends Fragment 
{
	/**
	 * Durations are milliseconds held as doubles, so the ratio in configureProgressBar uses
	 * floating-point division instead of truncating long division.
	 */
	public static final double MINUTE = 60 * 1000;
	public static final double HOUR = 60 * MINUTE;
	public static final double DAY = 24 * HOUR;
	
	public static final double TWENTY_MINUTES = 20 * MINUTE;
	public static final double TWELVE_HOURS = 12 * HOUR;
	public static final double TWO_DAYS = 2 * DAY;
	public static final double THREE_DAYS = 3 * DAY;
	public static final double TWO_WEEKS = 14 * DAY;
	public static final double FOUR_WEEKS = 28 * DAY;
	/**
	 * THREE_MONTHS, NINE_MONTHS and MONTH are literal millisecond counts rather than multiples of
	 * DAY.
	 */
	public static final double THREE_MONTHS = 7.8838272E09;
	public static final double NINE_MONTHS = 2.36514816E10;
	public static final double ONE_YEAR = 365 * DAY;
	public static final double FIVE_YEARS = 5 * ONE_YEAR;
	public static final double TEN_YEARS = 10 * ONE_YEAR;
	public static final double THIRTEEN_YEARS = 13 * ONE_YEAR;
	public static final double FIFTEEN_YEARS = 15 * ONE_YEAR;
	public static final double MONTH = 2.6279424E09;
	public static final double YEAR = 365 * DAY;
			
	private DatabaseHelper dbHelper = null;
	/**
	 * Milliseconds elapsed since the quit date, set in onCreateView before any bar is configured;
	 * zero when the stored quit date is negative.
	 */
	private long diff = 0;
	/**
	 * Counts bars at 100% in the current view; reset when the view is created again.
	 */
	private int healthBenefitsUnlocked = 0;
	private UserInfoManager userInfoManager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		userInfoManager = new UserInfoManager(getActivity());
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "Health Screen");
        tracker.send(MapBuilder.createAppView().build());
        
       	// A moment is saved only when this view shows more full bars than were last recorded and
       	// Kiip is enabled. For example, stored 3 and now 4 fires once and stores 4, so later
       	// starts with 4 do nothing until a fifth bar fills.
       	if(healthBenefitsUnlocked > userInfoManager.getHealthBenefitsUnlocked() && userInfoManager.getShowKiip())
        {					
			// The cast requires the host activity to be a CessationNationActivity; it is captured
			// as final so the callback can hand the reward to it.
			final CessationNationActivity cessationNationActivity = (CessationNationActivity)getActivity();
			final Kiip kiip = Kiip.getInstance();
			
			kiip.saveMoment(getActivity().getString(R.string.kiip_improving_your_health), new Kiip.Callback()
			{
				@Override
				public void onFinished(Kiip kiip, Poptart reward) 
				{					
					cessationNationActivity.onPoptart(reward);
				}		
				@Override
				public void onFailed(Kiip kiip, Exception exception)
				{ 
					// failures are ignored
				}
			});
			
			// The count is stored right after the moment is requested, not in the callback, so a
			// failed or pending request still counts these milestones as reported.
			userInfoManager.setHealthBenefitsUnlocked(healthBenefitsUnlocked);
        }
	}
	
	@Override
	public void onDestroy()
	{
		// Closes the helper opened in onCreate; the fragment reads from it only in onCreateView,
		// which runs between the two.
		dbHelper.close();
		
		super.onDestroy();
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
    {
		final View view = inflater.inflate(R.layout.health_benefits, container, false);
		// Reset so that a re-created view does not add to the count from an earlier view.
		healthBenefitsUnlocked = 0;
		// A negative stored quit date gives zero elapsed time, so every bar shows 0%.
		diff = (dbHelper.getQuitDate() >= 0) ? (System.currentTimeMillis() - dbHelper.getQuitDate()) : 0;

		configureProgressBar(view, R.id.time20minProgressBar, R.id.time20minPercent, TWENTY_MINUTES);
		configureProgressBar(view, R.id.time12hoursProgressBar, R.id.time12hoursPercent, TWELVE_HOURS);
		configureProgressBar(view, R.id.time2daysProgressBar, R.id.time2daysPercent, TWO_DAYS);
		configureProgressBar(view, R.id.time3daysProgressBar, R.id.time3daysPercent, THREE_DAYS);
		configureProgressBar(view, R.id.time2weeksProgressBar, R.id.time2weeksPercent, TWO_WEEKS);
		configureProgressBar(view, R.id.time4weeksProgressBar, R.id.time4weeksPercent, FOUR_WEEKS);
		configureProgressBar(view, R.id.time3monthsProgressBar, R.id.time3monthsPercent, THREE_MONTHS);
		configureProgressBar(view, R.id.time9monthsProgressBar, R.id.time9monthsPercent, NINE_MONTHS);
		configureProgressBar(view, R.id.time1yearsProgressBar, R.id.time1yearsPercent, ONE_YEAR);
		configureProgressBar(view, R.id.time5yearsProgressBar, R.id.time5yearsPercent, FIVE_YEARS);
		configureProgressBar(view, R.id.time10yearsProgressBar, R.id.time10yearsPercent, TEN_YEARS);
		configureProgressBar(view, R.id.time13yearsProgressBar, R.id.time13yearsPercent, THIRTEEN_YEARS);
		configureProgressBar(view, R.id.time15yearsProgressBar, R.id.time15yearsPercent, FIFTEEN_YEARS);
		    
		TextView timeWomensHealth = (TextView)view.findViewById(R.id.timeWomensHealth);
		timeWomensHealth.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Hands the web address to whichever app handles ACTION_VIEW for it.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.womenshealth.gov/smoking-how-to-quit/tools/what-happens-when-you-quit-smoking.cfm"));
				startActivity(myIntent);
			}
		});  
		
		TextView timeWhyQuit = (TextView)view.findViewById(R.id.timeWhyQuit);
		timeWhyQuit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://whyquit.com/whyquit/A_Benefits_Time_Table.html"));
				startActivity(myIntent);
			}
		});  

      return view;
    }

	/**
	 * Looks up the bar and its label by id in the given view, then sets both from the ratio of
	 * diff to the milestone duration.
	 */
	private void configureProgressBar(View view, int pbId, int pcId, double time)
	{
		ProgressBar progressBar = (ProgressBar)view.findViewById(pbId);
		TextView percentTextView = (TextView)view.findViewById(pcId);
        
        // A ratio above 1 is capped at 100, and anything else is truncated. For example, 6 hours
        // against TWELVE_HOURS gives 0.5 → 50, and 11 h 59 min gives 99. An exact match gives a
        // ratio of 1 → 100.
        int percent = diff / time > 1 ? 100 : (int)((diff / time) * 100);
        
        // Only full bars count toward healthBenefitsUnlocked, which onStart compares with the
        // stored value.
        if(percent == 100) healthBenefitsUnlocked++;
        
        progressBar.setProgress(percent);
        percentTextView.setText(percent + "%");
	}
}
