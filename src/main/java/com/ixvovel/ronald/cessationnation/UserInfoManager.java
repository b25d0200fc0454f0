/*
 * Stores per-user flags, counters and identity in the private SharedPreferences file
 * "cessationnation.preferences". Each getter supplies its own default for an absent key. Each
 * setter commits synchronously, so the value is written when the call returns. Instances hold
 * nothing but the context and the preferences handle, so the separate instances the fragments
 * create all read and write the same stored values.
 */
package com.ixvovel.ronald.cessationnation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class UserInfoManager 
{
	/**
	 * These strings are the stored key names; renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String APPLICATION_LAUNCH_COUNT = "APPLICATION_LAUNCH_COUNT";
	private static final String FRAGMENT_LAUNCH_COUNT = "FRAGMENT_LAUNCH_COUNT";
	private static final String COLOR_BLIND_ACCESSIBLE = "COLOR_BLIND_ACCESSIBLE";
	private static final String PLAYER_ID = "PLAYER_ID";
	private static final String PLAYER_NAME = "PLAYER_NAME";
	private static final String SHOW_CALENDAR_WELCOME_DIALOG = "SHOW_CALENDAR_WELCOME_DIALOG";
	private static final String SHOW_SLIDING_MENU = "SHOW_SLIDING_MENU";
	private static final String SHOW_MELRATIA = "SHOW_MELRATIA";
	private static final String SHOW_KIIP = "SHOW_KIIP";
	private static final String HEALTH_BENEFITS_UNLOCKED = "HEALTH_BENEFITS_UNLOCKED";
	
	public static final String DEFAULT_USER_NAME = "Anonymous";
	
	private Context context = null;
	private SharedPreferences sharedPreferences = null;
	
	public UserInfoManager(Context context)
	{
		this.context = context;
		
		sharedPreferences = this.context.getSharedPreferences("cessationnation.preferences", Context.MODE_PRIVATE );
	}
	
	/**
	 * Reads, increments and writes back; the first call stores 1, since an absent count reads as
	 * 0.
	 */
	public void updateUserLoginCount()
	{
		int count = sharedPreferences.getInt(APPLICATION_LAUNCH_COUNT, 0);
		count++;
		
		sharedPreferences.edit().putInt(APPLICATION_LAUNCH_COUNT, count).commit();
	}
	
	public int getUserLoginCount()
	{
		return sharedPreferences.getInt(APPLICATION_LAUNCH_COUNT, 0);
	}
	
	/**
	 * Same read-increment-commit pattern as the launch count, under a separate key.
	 */
	public void updateFragmentLaunchCount()
	{
		int count = sharedPreferences.getInt(FRAGMENT_LAUNCH_COUNT, 0);
		count++;
		
		sharedPreferences.edit().putInt(FRAGMENT_LAUNCH_COUNT, count).commit();
	}
	
	public int getFragmentLaunchCount()
	{
		return sharedPreferences.getInt(FRAGMENT_LAUNCH_COUNT, 0);
	}
	
	/**
	 * Reads the key "playerId", which is separate from the PLAYER_ID key used by getUserId; an
	 * absent key yields the given default.
	 */
	public String getFacebookPlayerId()
	{
		return sharedPreferences.getString("playerId", "");
	}
	
	public boolean getColorBlindAccessible()
	{
		return sharedPreferences.getBoolean(COLOR_BLIND_ACCESSIBLE, false);
	}
	
	public void setColorBlindAccessible(boolean colorBlindAccessible)
	{
		sharedPreferences.edit().putBoolean(COLOR_BLIND_ACCESSIBLE, colorBlindAccessible).commit();
	}
	
	@SuppressLint("TrulyRandom")
	public String getUserId()
	{		
		// On the first call, a random long is generated and stored as its decimal string, which
		// may carry a leading minus sign; later calls find it and skip generation.
		if(sharedPreferences.getString(PLAYER_ID, null) == null)
		{
			SecureRandom srnd = new SecureRandom();
			sharedPreferences.edit().putString(PLAYER_ID, String.valueOf(srnd.nextLong())).commit();
		}
		
		// Read again after the commit, so the new case and the existing case both return the
		// stored string.
		return sharedPreferences.getString(PLAYER_ID, null);
	}
	
	public String getPlayerName()
	{		
		return sharedPreferences.getString(PLAYER_NAME, DEFAULT_USER_NAME);
	}
	
	public void setPlayerName(String userName)
	{
		sharedPreferences.edit().putString(PLAYER_NAME, userName).commit();
	}
	
	public boolean getShowCalendarWelcomeDialog()
	{
		// Defaults to true, as does the sliding menu flag.
		return sharedPreferences.getBoolean(SHOW_CALENDAR_WELCOME_DIALOG, true);
	}
	
	public void setShowCalendarWelcomeDialog(boolean showDialog)
	{
		sharedPreferences.edit().putBoolean(SHOW_CALENDAR_WELCOME_DIALOG, showDialog).commit();
	}
	
	public boolean showSlidingMenu()
	{
		return sharedPreferences.getBoolean(SHOW_SLIDING_MENU, true);
	}
	
	public void setShowSlidingMenu(boolean showSlidingMenu)
	{
		sharedPreferences.edit().putBoolean(SHOW_SLIDING_MENU, showSlidingMenu).commit();
	}
	
	public boolean getShowMelratia()
	{
		return sharedPreferences.getBoolean(SHOW_MELRATIA, false);
	}
	
	public void setShowMelratia(boolean showMelratia)
	{
		sharedPreferences.edit().putBoolean(SHOW_MELRATIA, showMelratia).commit();
	}
	
	/**
	 * Kiip defaults to on and Melratia to off until SettingsFragment maps a reward network choice
	 * onto both flags.
	 */
	public boolean getShowKiip()
	{
		return sharedPreferences.getBoolean(SHOW_KIIP, true);
	}
	
	public void setShowKiip(boolean showKiip)
	{
		sharedPreferences.edit().putBoolean(SHOW_KIIP, showKiip).commit();
	}
	
	/**
	 * HealthBenefitsFragment compares its current count of full bars with this value to decide
	 * whether to save a new Kiip moment.
	 */
	public void setHealthBenefitsUnlocked(int healthBenefitsUnlocked)
	{
		sharedPreferences.edit().putInt(HEALTH_BENEFITS_UNLOCKED, healthBenefitsUnlocked).commit();
	}
	
	public int getHealthBenefitsUnlocked()
	{
		return sharedPreferences.getInt(HEALTH_BENEFITS_UNLOCKED, 0);
	}
}
