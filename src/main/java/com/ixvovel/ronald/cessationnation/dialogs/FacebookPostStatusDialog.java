/*
 * Fills an editable Facebook status with the days, hours and minutes since the stored quit date,
 * and lets a spinner choose the wall on the fragment tagged "facebook". When OK is pressed, the
 * box's text is posted through that fragment. The DatabaseHelper is opened in onCreateDialog and
 * closed in onDestroy, so onDestroy assumes the dialog was created.
 */
package com.ixvovel.ronald.cessationnation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixvovel.ronald.cessationnation.FacebookWallFragment;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import java.util.ArrayList;

public class FacebookPostStatusDialog extends DialogFragment {

	/**
	 * This helper is shared by onCreateDialog and the later onDestroy; each created dialog opens
	 * its own helper on the userinfo database.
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
		
		alert.setTitle(getResources().getString(R.string.post_status));

		/* Inflate the post message layout for the dialog box */
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The activity's layout supplies only layout parameters; with attachToRoot false, the
		// inflated view is shown through setView rather than added to that layout.
		View v = inflater.inflate(R.layout.post_message_dialog,
		    (LinearLayout) getActivity().findViewById(R.id.linearLayout1), false);
		
		// Set up the input
		alert.setView(v);
		
		long quitDateMillis = dbHelper.getQuitDate();
		long now = System.currentTimeMillis();
		// This is negative if the stored quit date is after now, in which case the parts below are
		// zero or negative.
		long time = now - quitDateMillis;

		// E.g. 90061000 ms gives 1 day, 1 hour and 1 minute.
		long days = time / DateUtils.DAY_IN_MILLIS;
		time -= days * DateUtils.DAY_IN_MILLIS;
		long hours = time / DateUtils.HOUR_IN_MILLIS;
		time -= hours * DateUtils.HOUR_IN_MILLIS;
		// Leftover seconds and milliseconds are dropped, not rounded.
		long minutes = time / DateUtils.MINUTE_IN_MILLIS;
		
		String statusText;
		
		final EditText fbInputStatus = (EditText) v.findViewById(R.id.fbInputStatus);
		
		// The "me" id fills the first-person template with days, hours and minutes; for a friend,
		// the friend's name comes first in the other template.
		if (dbHelper.getFacebookFriend().getId().equals("me")) {
			statusText = String.format(getActivity().getString(R.string.facebook_status_me), days, hours, minutes);
			fbInputStatus.setText(statusText);
		} else {
			statusText = String.format(getActivity().getString(R.string.facebook_status_friend), dbHelper.getFacebookFriend().getName(), days, hours, minutes);
			fbInputStatus.setText(statusText);
		}

		final Spinner whichWallSpinner = (Spinner) v.findViewById(R.id.whichWall);
		ArrayList<String> choices = new ArrayList<String>();
		choices.add(getResources().getString(R.string.cessation_nation_wall));
		choices.add(getResources().getString(R.string.my_wall));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, choices);
		whichWallSpinner.setAdapter(adapter);
		whichWallSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
				FacebookWallFragment parent = (FacebookWallFragment) getFragmentManager().findFragmentByTag("facebook");
				if (pos == 0) {
					// Position 0 maps to the Cessation Nation wall and position 1 to my wall; the
					// order of choices above must stay in step.
					parent.setWhichWall(FacebookWallFragment.CESSATION_NATION_WALL);
				} else {
					parent.setWhichWall(FacebookWallFragment.MY_WALL);
				}
			}

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				FacebookWallFragment parent = (FacebookWallFragment) getFragmentManager().findFragmentByTag("facebook");
				parent.setWhichWall(FacebookWallFragment.CESSATION_NATION_WALL);
			}
		});
		// The first choice, the Cessation Nation wall, starts selected.
		whichWallSpinner.setSelection(0);

		// Set up the buttons
		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text is read at press time, so the user's edits to the generated status are
				// what gets posted.
				String facebookWallPost = fbInputStatus.getText().toString();
				FacebookWallFragment parent = (FacebookWallFragment) getFragmentManager().findFragmentByTag("facebook");
				parent.postMessage(facebookWallPost);
			}
		});

		// The cancel button needs no action, because AlertDialog closes itself after any button
		// press.
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		
		return alert.create();
	}

}
