package com.ixvovel.ronald.cessationnation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.ShowGameDialog;
import com.ixvovel.ronald.cessationnation.settings.CessationNationWelcomeScreenFragment;

import me.kiip.sdk.Poptart;

/**
 * The start: shows the setup while the welcome flag is set, else the home screen, and reaches the
 * other screens from the options menu.
 */
public class CessationNationActivity extends Activity
{
	/**
	 * Every creation counts a login, including recreation after rotation, because the count is
	 * updated before the saved-state check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		new UserInfoManager(this).updateUserLoginCount();
		
		// A restored activity gets its fragments back from the fragment manager.
		if(savedInstanceState == null)
		{
			// The helper is opened only to read the welcome flag, then closed before any fragment
			// is added.
			DatabaseHelper dbHelper = new DatabaseHelper(this, "userinfo", null, DatabaseHelper.CURRENT_VERSION);
			boolean showWelcome = dbHelper.getShowWelcomeDialog();
			dbHelper.close();
			
			if(showWelcome)
				getFragmentManager().beginTransaction().add(R.id.content_frame, new CessationNationWelcomeScreenFragment(), "cessationnationwelcomescreen").commit();
			else
				getFragmentManager().beginTransaction().add(R.id.content_frame, new CessationNationFragment(), "cessationnation").commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.menu_home:
			showFragment(new CessationNationFragment(), "cessationnation");
			return true;
		case R.id.menu_health:
			showFragment(new HealthBenefitsFragment(), "health");
			return true;
		case R.id.menu_achievements:
			showFragment(new AchievementFragment(), "achievements");
			return true;
		case R.id.menu_quit_log:
			// ConfirmSmokeFreeDialog finds the quit log by this tag.
			showFragment(new CalendarFragment(), "calendar");
			return true;
		case R.id.menu_state_of_the_nation:
			showFragment(new StateOfTheNationFragment(), "stateofthenation");
			return true;
		case R.id.menu_facebook:
			// The post dialogs find the wall by this tag.
			showFragment(new FacebookWallFragment(), "facebook");
			return true;
		case R.id.menu_games:
			// The game chooser is a dialog rather than a screen, so it adds no launch count and no
			// back-stack entry.
			new ShowGameDialog().show(getFragmentManager(), "showgame");
			return true;
		case R.id.menu_settings:
			showFragment(new SettingsFragment(), "settings");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each screen replaces the current one and goes on the back stack under its own tag, so Back
	 * returns to the previous screen. Every open adds to the launch count.
	 */
	private void showFragment(Fragment fragment, String tag)
	{
		new UserInfoManager(this).updateFragmentLaunchCount();
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(tag).commit();
	}
	
	/**
	 * Kiip hands its reward here; a moment with nothing to give hands null.
	 */
	public void onPoptart(Poptart poptart)
	{
		if(poptart != null)
			poptart.show(this);
	}
}
