/*
 * Shows the preference screen defined in R.xml.settings, seeds its checkboxes from the database
 * when created and writes them back when paused. The database helper is closed at the end of
 * onPause. onResume reopens it if probing it throws, so the next onPause has a usable helper to
 * write through. The reward network choice is not stored in the database. Instead it is mapped
 * onto the Melratia and Kiip flags in UserInfoManager, which HealthBenefitsFragment reads before
 * saving a Kiip moment. The quit details button swaps the content frame to the welcome screen
 * fragment.
 */
package com.ixvovel.ronald.cessationnation;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.settings.CessationNationWelcomeScreenFragment;

import java.util.GregorianCalendar;

public class SettingsFragment extends PreferenceFragment
{
	private GregorianCalendar quitDate = (GregorianCalendar)GregorianCalendar.getInstance();
	private DatabaseHelper dbHelper = null;
	private UserInfoManager userInfoManager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        
        dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
        userInfoManager = new UserInfoManager(getActivity());
        // Uses the stored quit date only when it is greater than zero, otherwise the current time.
        quitDate.setTimeInMillis(dbHelper.getQuitDate() > 0 ? dbHelper.getQuitDate() : System.currentTimeMillis());
                
       	// The key strings must match those in the settings XML. findPreference returns null for an
       	// unknown key, and the following call on it would throw.
       	Preference quitDetailsButton = findPreference("quitDetails");
       	
       	quitDetailsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
    	{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{			
				// The transaction is added to the back stack under the same tag, so Back returns
				// to this settings screen.
				getFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new CessationNationWelcomeScreenFragment(), "cessationnationwelcomescreen")
				.addToBackStack("cessationnationwelcomescreen")
				.commit();
							
				// Returning true marks the click as handled.
				return true;
			}
		});
       	
        CheckBoxPreference colorBlindPref = (CheckBoxPreference)findPreference("colorBlindAccessible");
        // The checkboxes are set from the database values, which onPause writes back from these
        // same preferences.
        colorBlindPref.setChecked(dbHelper.getColorBlindAccessible());
        
        CheckBoxPreference showQuitDatePref = (CheckBoxPreference)findPreference("showQuitDate");
        showQuitDatePref.setChecked(dbHelper.getShowQuitDate());
        
        CheckBoxPreference showTimeSinceLastCigarette = (CheckBoxPreference)findPreference("showTimeSinceLastCigarette");
        showTimeSinceLastCigarette.setChecked(dbHelper.getShowTimeSinceLastCigarette());
        
        CheckBoxPreference showMoneySaved = (CheckBoxPreference)findPreference("showMoneySaved");
        showMoneySaved.setChecked(dbHelper.getShowMoneySaved());
        
        CheckBoxPreference showCigarettesNotSmoked = (CheckBoxPreference)findPreference("showCigarettesNotSmoked");
        showCigarettesNotSmoked.setChecked(dbHelper.getShowCigarettesNotSmoked());
        
        CheckBoxPreference showTimeSaved = (CheckBoxPreference)findPreference("showTimeSaved");
        showTimeSaved.setChecked(dbHelper.getShowTimeSaved());
        
        CheckBoxPreference showSmokeFreeButton = (CheckBoxPreference)findPreference("showSmokeFreeButton");
        showSmokeFreeButton.setChecked(dbHelper.getShowSmokeFreeButton());
        
        ListPreference whichGameSelection = (ListPreference)findPreference("whichGame");
        // The stored game is passed as the list's default value rather than being set as its
        // current selection.
        whichGameSelection.setDefaultValue(dbHelper.getWhichGame());
        
        CheckBoxPreference showGameChooserDialog = (CheckBoxPreference)findPreference("showGameChooserDialog");
        showGameChooserDialog.setChecked(dbHelper.getShowGameChooserDialog());
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "Settings Screen");
        tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			// Reading the craving count serves as a probe; any exception here is taken to mean
			// that an earlier onPause closed the helper.
			dbHelper.getCravingCount();
		}
		catch(Exception e) 
		{
			System.out.println("reloading the database helper");
			// the helper was closed, so open a new one
			dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		//update every setting in here
		CheckBoxPreference colorBlindPref = (CheckBoxPreference)findPreference("colorBlindAccessible");
		// Each preference read in onCreate is written back here through the matching setter.
		dbHelper.setColorBlindAccessible(colorBlindPref.isChecked());
		
		CheckBoxPreference showQuitDatePref = (CheckBoxPreference)findPreference("showQuitDate");
        dbHelper.setShowQuitDate(showQuitDatePref.isChecked());
        
        CheckBoxPreference showTimeSinceLastCigarette = (CheckBoxPreference)findPreference("showTimeSinceLastCigarette");
        dbHelper.setShowTimeSinceLastCigarette(showTimeSinceLastCigarette.isChecked());
        
        CheckBoxPreference showMoneySaved = (CheckBoxPreference)findPreference("showMoneySaved");
        dbHelper.setShowMoneySaved(showMoneySaved.isChecked());
        
        CheckBoxPreference showCigarettesNotSmoked = (CheckBoxPreference)findPreference("showCigarettesNotSmoked");
        dbHelper.setShowCigarettesNotSmoked(showCigarettesNotSmoked.isChecked());
        
        CheckBoxPreference showTimeSaved = (CheckBoxPreference)findPreference("showTimeSaved");
        dbHelper.setShowTimeSaved(showTimeSaved.isChecked());
        
        CheckBoxPreference showSmokeFreeButton = (CheckBoxPreference)findPreference("showSmokeFreeButton");
        dbHelper.setShowSmokeFreeButton(showSmokeFreeButton.isChecked());
        
        ListPreference whichGameSelection = (ListPreference)findPreference("whichGame");
        // The list value is a String and is passed to the database as is.
        dbHelper.setWhichGame(whichGameSelection.getValue());
        
        CheckBoxPreference showGameChooserDialog = (CheckBoxPreference)findPreference("showGameChooserDialog");
        dbHelper.setShowGameChooserDialog(showGameChooserDialog.isChecked());
        
        // Closed before the reward settings below, which go through UserInfoManager rather than
        // the database; onResume reopens the helper.
        dbHelper.close();
        
      //update melratia and kiip settings
        ListPreference whichRewardNetwork = (ListPreference)findPreference("whichRewardNetwork");
        // "1" is Melratia only, "2" Kiip only, "3" neither; any other value leaves both flags
        // unchanged.
        if(whichRewardNetwork.getValue().equals("1"))
        {
        	userInfoManager.setShowMelratia(true);
        	userInfoManager.setShowKiip(false);
        }
        else if(whichRewardNetwork.getValue().equals("2"))
        {
        	userInfoManager.setShowMelratia(false);
        	userInfoManager.setShowKiip(true);
        }
        else if(whichRewardNetwork.getValue().equals("3"))
        {
        	userInfoManager.setShowMelratia(false);
        	userInfoManager.setShowKiip(false);
        }
	}
}
