/*
 * Builds the achievements screen from the user's quit progress. onCreateView reads the quit date,
 * smoking habit and craving and social counters from the database, works out cigarettes not smoked
 * and money saved, marks any locked achievement whose threshold is met, and writes each locked one
 * back. It then adds one row per achievement, unlocked with its description or locked with its
 * name only. The achievementUnlocked flag set there is read in onStart, which the fragment
 * lifecycle runs after onCreateView, to save a reward moment when the user allows it.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.CessationNationAchievement;

import java.util.ArrayList;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class AchievementFragment extends Fragment
{	
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn elapsed time into fractional
	 * days.
	 */
	public static final long DAY_IN_MILLIS = 86400000L;
	
	private DatabaseHelper dbHelper = null;
	private UserInfoManager userInfoManager;
	/**
	 * Set while onCreateView unlocks achievements; onStart reads it and clears it so each batch of
	 * unlocks saves at most one moment.
	 */
	private boolean achievementUnlocked = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Opened here and closed in onDestroy; onCreateView reads all of its data through it.
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		userInfoManager = new UserInfoManager(getActivity());
	}
	
	@Override
	public void onStart()
	{	
		super.onStart();
		
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Achievement Screen");
		easyTracker.send(MapBuilder.createAppView().build());
		
		if(achievementUnlocked && userInfoManager.getShowKiip())
		{
			// The cast requires the host activity to be a CessationNationActivity; the reference
			// is captured so the callback does not call getActivity() later.
			final CessationNationActivity cessationNationActivity = ((CessationNationActivity)getActivity()); 
			Kiip.getInstance().saveMoment(getActivity().getString(R.string.kiip_unlocking_an_achievement), new Kiip.Callback() {
                @Override
                public void onFinished(Kiip kiip, Poptart reward) {
                    cessationNationActivity.onPoptart(reward);
                }
                // A failed moment is ignored and no reward is shown.
                @Override
                public void onFailed(Kiip kiip, Exception exception) { 
                }
            });
			// Cleared whether or not the callback later succeeds, so a later start does not save
			// the moment again unless new unlocks set the flag.
			achievementUnlocked = false;
		}
	}
	
	@Override
	public void onDestroy()
	{
		dbHelper.close();
		
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.achievements, container, false);
		TextView name_text, description_text;
		String cnaDescription, cnaName;
		
		LinearLayout achievementList = (LinearLayout)view.findViewById(R.id.achievementList);
		ArrayList<CessationNationAchievement> achievements = dbHelper.getAchievements(false);

		// If the stored quit date lies in the future, this is negative, and so are both derived
		// totals, which then meet no positive threshold.
		long timeDiff = System.currentTimeMillis() - dbHelper.getQuitDate();
		// Example: 36 hours since quitting is 1.5 days; at 20 a day that gives 30.0 cigarettes not
		// smoked.
		double cigarettesNotSmoked = ((timeDiff*1.0/DAY_IN_MILLIS)*dbHelper.getCigarettesPerDay());
		// Pack price times conversion rate, divided by cigarettes per pack, is the price of one
		// cigarette. Example: 10 × 1 / 20 = 0.5 each, so 30 not smoked gives 15.0 saved.
		double moneySaved = (((dbHelper.getPricePerPack() * dbHelper.getConversionRate())/dbHelper.getCigarettesPerPack())*cigarettesNotSmoked);
		long cravingCount = dbHelper.getCravingCount();
		long facebookLikes = dbHelper.getFacebookLikes();
		long facebookComments = dbHelper.getFacebookComments();
		long facebookPosts = dbHelper.getFacebookPosts();
		
		// Achievement types: 1 money, 2 cigarettes, 3 cravings, 4 likes, 5 posts, 6 comments
		for(CessationNationAchievement cna : achievements)
		{
			// Already achieved entries are skipped, so this loop never locks or rewrites them.
			if(!cna.isAchieved())
			{
				if(cna.getType() == 1 && moneySaved >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + moneySaved + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked = true;
				}
				else if(cna.getType() == 2 && cigarettesNotSmoked >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + cigarettesNotSmoked + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked = true;
				}
				else if(cna.getType() == 3 && cravingCount >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + cravingCount + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked = true;
				}
				else if(cna.getType() == 4 && facebookLikes >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + facebookLikes + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked = true;
				}
				else if(cna.getType() == 6 && facebookComments >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + facebookComments + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked = true;
				}
				else if(cna.getType() == 5 && facebookPosts >= cna.getCondition())
				{
					System.out.println(cna.getName() + " :: " + facebookPosts + " >= " + cna.getCondition());
					cna.setAchieved(true);
					
					achievementUnlocked =true;
				}
				
				// Written back for every locked achievement, whether or not it unlocked in this
				// pass.
				dbHelper.setAchievement(cna);
			}
		}
		
		// Uses the same objects the first loop updated, so achievements unlocked just now already
		// show as unlocked.
		for(CessationNationAchievement cna : achievements)
		{
			// Text resources are named from the id, for example id 7 gives "title_7" and
			// "summary_7"; if a name is missing, getIdentifier returns 0 and getString then throws
			// Resources.NotFoundException.
			int titleIdentifier = getResources().getIdentifier("title_" + cna.getId() ,"string", getActivity().getPackageName());
			cnaName = getResources().getString(titleIdentifier);
			int summaryIdentifier = getResources().getIdentifier("summary_" + cna.getId(), "string", getActivity().getPackageName());
			cnaDescription = getResources().getString(summaryIdentifier);
			
			View v = null;
			// Only the unlocked layout shows a description; the locked layout shows just the name.
			if(cna.isAchieved())
			{
				v = inflater.inflate(R.layout.achievement_item, achievementList, false);
			
				description_text = (TextView)v.findViewById(R.id.achievementDescription);
				if (description_text != null)
					description_text.setText(cnaDescription);
			}
			else
				v = inflater.inflate(R.layout.achievement_item_locked, achievementList, false);
			
			name_text = (TextView)v.findViewById(R.id.achievementName);
			if (name_text != null)
				name_text.setText(cnaName);
			
			achievementList.addView(v);
		}
		
		return view;
    }
}
