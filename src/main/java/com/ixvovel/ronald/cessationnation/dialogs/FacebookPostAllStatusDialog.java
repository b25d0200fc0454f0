/*
 * Builds an editable Facebook status that summarises progress since the quit date: time smoke
 * free, money saved, cigarettes not smoked and time saved. All four values come from a
 * DatabaseHelper opened in onCreateDialog and closed in onDestroy. A spinner sets the target wall
 * on the fragment tagged "facebook", and OK posts whatever text is in the box at that moment
 * through the same fragment.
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

public class FacebookPostAllStatusDialog extends DialogFragment {

	/**
	 * These alias the DateUtils constants that the text helpers below use to split milliseconds
	 * into days, hours and minutes.
	 */
	public static final long MINUTE_IN_MILLIS = DateUtils.MINUTE_IN_MILLIS;
	public static final long HOUR_IN_MILLIS = DateUtils.HOUR_IN_MILLIS;
	public static final long DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS;
	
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
		// The activity's layout is passed only for layout parameters; with attachToRoot false the
		// view is not added to it, and the dialog shows it through setView.
		View v = inflater.inflate(R.layout.post_message_dialog,
		    (LinearLayout) getActivity().findViewById(R.id.linearLayout1), false);
		
		// Set up the input
		alert.setView(v);
		
		long quitDateMillis = dbHelper.getQuitDate();
		long now = System.currentTimeMillis();
		// This is the elapsed milliseconds since the quit date; if the stored date is later than
		// now, it is negative and the parts derived from it come out zero or negative.
		long time = now - quitDateMillis;
		
		String statusText;
		
		final EditText fbInputStatus = (EditText) v.findViewById(R.id.fbInputStatus);
		
		// The "me" id uses the first-person template with four values; for a friend, the friend's
		// name is the first of five values.
		if (dbHelper.getFacebookFriend().getId().equals("me")) {
			statusText = getActivity().getString(R.string.facebook_status_all_me);
			statusText = String.format(statusText, getSmokeFreeDaysText(time), getMoneySavedText(), getCigarettesNotSmokedText(), getTimeSavedText());
			fbInputStatus.setText(statusText);
		} else {
			statusText = getActivity().getString(R.string.facebook_status_all_friend);
			statusText = String.format(statusText, dbHelper.getFacebookFriend().getName(), getSmokeFreeDaysText(time), getMoneySavedText(), getCigarettesNotSmokedText(), getTimeSavedText());
			fbInputStatus.setText(statusText);
		}

		final Spinner whichWallSpinner = (Spinner) v.findViewById(R.id.whichWall);
		ArrayList<String> choices = new ArrayList<String>();
		choices.add(getActivity().getString(R.string.cessation_nation_wall));
		choices.add(getActivity().getString(R.string.my_wall));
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
					// Spinner position 0 maps to the Cessation Nation wall and position 1 to my wall;
					// the order of choices above must stay in step.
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
		// Starting at position 0 makes the Cessation Nation wall the default choice.
		whichWallSpinner.setSelection(0);

		// Set up the buttons
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text is read when OK is pressed, so any edits to the generated status are
				// what gets posted.
				String facebookWallPost = fbInputStatus.getText().toString();
				FacebookWallFragment parent = (FacebookWallFragment) getFragmentManager().findFragmentByTag("facebook");
				parent.postMessage(facebookWallPost);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		
		return alert.create();
	}

	/**
	 * Splits milliseconds into whole units, e.g. 90061000 gives 1 day, 1 h and 1 min and returns
	 * "1d 01:01".
	 */
	private String getSmokeFreeDaysText(long time) {
		long days = time / DAY_IN_MILLIS;
		time -= days * DAY_IN_MILLIS;
		long hours = time / HOUR_IN_MILLIS;
		time -= hours * HOUR_IN_MILLIS;
		long minutes = time / MINUTE_IN_MILLIS;

		// Days are left unpadded, while hours and minutes are padded to two digits.
		return days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes);
	}

	private String getMoneySavedText() {
		double pricePerCig = dbHelper.getPricePerPack() / dbHelper.getCigarettesPerPack();
		// Multiplying by 1.0 keeps fractional days, so 36 hours gives 1.5. With 10.00 per pack of
		// 20 and 20 a day, the result is 0.5 x 20 x 1.5 = 15.00.
		double days = (System.currentTimeMillis() - dbHelper.getQuitDate()) * 1.0 / DAY_IN_MILLIS;
		double value = dbHelper.getCigarettesPerDay() * days * pricePerCig;
		return String.format("%.2f", value);
	}
	
	private String getCigarettesNotSmokedText() {
		double days = (System.currentTimeMillis() - dbHelper.getQuitDate()) * 1.0 / DAY_IN_MILLIS;
		// For example, 1.5 days at 20 a day gives 30.00, printed with two decimals.
		double value = days * dbHelper.getCigarettesPerDay();
		return String.format("%.2f", value);
	}

	private String getTimeSavedText() {
		double ddays = (System.currentTimeMillis() - dbHelper.getQuitDate()) * 1.0 / DAY_IN_MILLIS;
		// Each cigarette counts as 360000 ms, which is six minutes; for example, 20 a day over 3
		// days gives 21600000 ms.
		double time = dbHelper.getCigarettesPerDay() * ddays * 360000.0;

		// The double is split the same way as in getSmokeFreeDaysText, with each unit truncated;
		// 21600000 ms becomes 0 days, 6 hours and 0 minutes, printed as "0d 06:00".
		long days = (long) (time / DAY_IN_MILLIS);
		time -= days * DAY_IN_MILLIS;
		long hours = (long) (time / HOUR_IN_MILLIS);
		time -= hours * HOUR_IN_MILLIS;
		long minutes = (long) (time / MINUTE_IN_MILLIS);

		return days + "d " + String.format("%02d", hours) + ":" + String.format("%02d", minutes);
	}
}
