/*
 * Lists the achievements returned by getAchievements(true). When one is tapped, it builds a wall
 * post from that achievement's title and summary string resources, marks it shared in the
 * database, and hands the text to the fragment tagged "facebook" for posting. A DatabaseHelper is
 * opened in onCreateDialog and closed in onDestroy.
 */
package com.ixvovel.ronald.cessationnation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvovel.ronald.cessationnation.FacebookWallFragment;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.games.CessationNationAchievement;

import java.util.ArrayList;

public class FacebookPostAchievementDialog extends DialogFragment {

	/**
	 * The helper is opened in onCreateDialog and closed in onDestroy, so onDestroy relies on the
	 * dialog having been created first.
	 */
	DatabaseHelper dbHelper;

	/* (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		dbHelper.close();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setTitle(getResources().getString(R.string.post_to_facebook));
		
		final ArrayList<CessationNationAchievement> achievements = dbHelper.getAchievements(true);
		
		// Names are added in list order, so the tapped index whichAchievement picks the same entry
		// from achievements.
		String[] choices = new String[achievements.size()];
		for (int i = 0; i < achievements.size(); i++) {
			choices[i] = achievements.get(i).getName(); 
		}
		alert.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichAchievement) {
				String name;
				String desc;
				CessationNationAchievement cna = achievements.get(whichAchievement);
				// String resources are found by name from the achievement id; for example, id 3
				// reads title_3 and summary_3. An unknown name gives identifier 0, and getString
				// throws for that identifier.
				int identifier = getResources().getIdentifier("title_" + cna.getId(), "string", getActivity().getPackageName());
				name = getResources().getString(identifier);
				identifier = getResources().getIdentifier("summary_" + cna.getId(), "string", getActivity().getPackageName());
				desc = getResources().getString(identifier);
				
				String facebookWallPost;
				
				// A friend id of "me" selects the first-person template; for any other friend, the
				// friend's name is inserted before the achievement title and summary.
				if (dbHelper.getFacebookFriend().getId().equals("me")) {
					facebookWallPost = String.format(getActivity().getString(R.string.facebook_achievement_me), name, desc);
				} else {
					facebookWallPost = String.format(getActivity().getString(R.string.facebook_achievement_friend), dbHelper.getFacebookFriend().getName(), name, desc);
				}
				
				cna.setShared(true);
				dbHelper.setAchievement(cna);
				
				FacebookWallFragment parent = (FacebookWallFragment) getFragmentManager().findFragmentByTag("facebook");
				parent.postMessage(facebookWallPost);
			}
		});
		
		return alert.create();
	}
}
