/*
 * Builds the home screen from the stored quit settings. The time since the quit date gives
 * fractional days, which give cigarettes not smoked and money saved; each figure goes into a row
 * whose visibility comes from its own setting. The smoke-free button writes today's midnight into
 * the quit log. The craving button opens the game chooser or the game the settings name. Each time
 * the view is built, the figures are also posted to the server on a new thread. The DatabaseHelper
 * opened in onCreate serves every callback here until onDestroy closes it.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.ShowGameDialog;
import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;
import com.ixvovel.ronald.cessationnation.games.FriendOrFoeActivity;
import com.ixvovel.ronald.cessationnation.games.SameGameActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The home screen: the user's figures since the quit date, each row shown per its setting, a
 * smoke-free button and a craving button. Opening it sends the figures to the State of the Nation.
 */
public class CessationNationFragment extends Fragment
{
	/**
	 * Opened in onCreate and closed in onDestroy; the click listeners read and write through it,
	 * so it must be open whenever the view can be tapped.
	 */
	private DatabaseHelper dbHelper = null;
	private UserInfoManager userInfoManager = null;
	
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
		tracker.set("&cd", "Home Screen");
		tracker.send(MapBuilder.createAppView().build());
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
		View view = inflater.inflate(R.layout.cessation_nation, container, false);
		
		// Like the widgets, an unset quit date counts from now.
		long quitDate = dbHelper.getQuitDate() > 0 ? dbHelper.getQuitDate() : System.currentTimeMillis();
		long time = System.currentTimeMillis() - quitDate;
		// A fraction of AchievementFragment.DAY_IN_MILLIS, not rounded, so the figures below grow
		// between whole days.
		final double days = time * 1.0 / AchievementFragment.DAY_IN_MILLIS;
		// For example 10.5 days at 20 a day gives 210 cigarettes not smoked.
		final double cigarettesNotSmoked = days * dbHelper.getCigarettesPerDay();
		// Price of one cigarette times cigarettes not smoked: a pack of 20 at 40 makes each
		// cigarette 2, so 200 cigarettes give 400.
		final double moneySaved = dbHelper.getPricePerPack() / dbHelper.getCigarettesPerPack() * cigarettesNotSmoked;
		
		// In SimpleDateFormat, kk is the hour of day from 1 to 24, so midnight shows as 24:00.
		showRow(view, R.id.quitDateRow, R.id.quitDateValue, dbHelper.getShowQuitDate(), new SimpleDateFormat("dd MMM yyyy kk:mm").format(new Date(quitDate)));
		// Uses the same elapsed time as the figures above, so every row agrees on when it was
		// read.
		showRow(view, R.id.timeSinceRow, R.id.timeSinceValue, dbHelper.getShowTimeSinceLastCigarette(), formatTime(time));
		showRow(view, R.id.moneySavedRow, R.id.moneySavedValue, dbHelper.getShowMoneySaved(), String.format("%.2f", moneySaved));
		showRow(view, R.id.notSmokedRow, R.id.notSmokedValue, dbHelper.getShowCigarettesNotSmoked(), String.format("%.2f", cigarettesNotSmoked));
		// 6 minutes saved per cigarette
		showRow(view, R.id.timeSavedRow, R.id.timeSavedValue, dbHelper.getShowTimeSaved(), formatTime((long)(cigarettesNotSmoked * 6 * 60 * 1000)));
		
		Button smokeFreeButton = (Button)view.findViewById(R.id.smokeFreeButton);
		// GONE also removes the button's space; the listener is still attached below either way.
		smokeFreeButton.setVisibility(dbHelper.getShowSmokeFreeButton() ? View.VISIBLE : View.GONE);
		smokeFreeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Midnight today in the device's time zone, so every tap on the same day passes
				// the same timestamp.
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);
				dbHelper.addSmokeFreeDay(today.getTimeInMillis(), CalendarFragment.SMOKE_FREE_STATE);
				Toast.makeText(getActivity(), R.string.smoke_free_day_recorded, Toast.LENGTH_SHORT).show();
			}
		});
		
		Button cravingButton = (Button)view.findViewById(R.id.cravingButton);
		cravingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The chooser setting wins over the stored game; any stored choice other than "2"
				// opens Friend or Foe.
				if(dbHelper.getShowGameChooserDialog())
					new ShowGameDialog().show(getFragmentManager(), "showgame");
				else if(dbHelper.getWhichGame().equals("2"))
					startActivity(new Intent(getActivity(), SameGameActivity.class));
				else
					startActivity(new Intent(getActivity(), FriendOrFoeActivity.class));
			}
		});
		
		// Money goes to the server converted with the currency's rate, time saved in hours.
		final String playerId = userInfoManager.getUserId();
		final String facebookId = userInfoManager.getFacebookPlayerId();
		// Only the server copy is multiplied by the rate; the rows above show money in the user's
		// own currency.
		final double convertedMoneySaved = moneySaved * dbHelper.getConversionRate();
		// The REST call blocks, so it runs off the main thread. It runs once per onCreateView, so
		// each return to this screen posts again.
		new Thread()
		{
			public void run()
			{
				// The fifth argument is hours saved: 6 minutes per cigarette makes 10 cigarettes
				// an hour, so 200 cigarettes send 20.
				new CessationNationRestClient().postUserStatistics(playerId, facebookId, days, convertedMoneySaved, cigarettesNotSmoked / 10, cigarettesNotSmoked);
			}
		}.start();
		
		return view;
	}
	
	/**
	 * Hides the whole row when its setting is off but still fills in the value.
	 */
	private void showRow(View view, int rowId, int valueId, boolean show, String value)
	{
		view.findViewById(rowId).setVisibility(show ? View.VISIBLE : View.GONE);
		((TextView)view.findViewById(valueId)).setText(value);
	}
	
	/**
	 * Whole days, hours and minutes, e.g. 90061000 ms gives "1d 01:01", as the widgets show it.
	 */
	private static String formatTime(long time)
	{
		// Floors to whole minutes and never wraps the day count, so 50 hours (3000 minutes) gives
		// "2d 02:00".
		long minutes = time / (60 * 1000);
		return (minutes / (24 * 60)) + "d " + String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}
}
