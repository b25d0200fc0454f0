/*
 * Asks whether the day held in the calendar fragment was smoke free. On yes, it records that day
 * in the fragment's database and list adapter, queues a reward report on the fragment's handler,
 * and redraws the calendar. The dialog works only on state owned by the fragment tagged
 * "calendar", so that fragment and its smokeFreeDay must exist before the dialog is shown.
 */
package com.ixvovel.ronald.cessationnation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.ixvovel.ronald.cessationnation.CalendarFragment;
import com.ixvovel.ronald.cessationnation.CessationNationActivity;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.UserInfoManager;
import com.ixvovel.ronald.cessationnation.melratia.MelratiaManager;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class ConfirmSmokeFreeDialog extends DialogFragment {
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		CessationNationActivity activity = (CessationNationActivity)getActivity();
		// The fragment is looked up by tag when the dialog is created; if no fragment carries the
		// tag "calendar", parent is null and building the title below fails.
		final CalendarFragment parent = (CalendarFragment) activity.getFragmentManager().findFragmentByTag("calendar");
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		
		alert.setTitle(getResources().getString(R.string.confirm_were_you_smoke_free_on) + DateFormat.format("dd-MM-yyyy", parent.smokeFreeDay) + "?");
		
		final UserInfoManager userInfoManager = new UserInfoManager(getActivity());
		
		alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// smokeFreeDay is read again at click time in the same dd-MM-yyyy pattern as the
				// title, so the adapter entry matches the text the user confirmed.
				final String smokeFreeDayString = DateFormat.format("dd-MM-yyyy", parent.smokeFreeDay).toString();
				
				parent.dbHelper.addSmokeFreeDay(parent.smokeFreeDay.getTimeInMillis(), CalendarFragment.SMOKE_FREE_STATE);
				parent.adapter.addItem(smokeFreeDayString);
				
				// The reward work is queued on the fragment's handler instead of running inline,
				// so the database write, adapter update, refresh and dismiss below finish within
				// this click.
				parent.calendarHandler.post(new Runnable() {
					@Override
					public void run() {
						// MelraTia takes priority; Kiip is tried only when MelraTia is
						// turned off.
						if (userInfoManager.getShowMelratia()) {
							MelratiaManager melratiaManager = new MelratiaManager( getActivity() );
							melratiaManager.postHealthWrite(parent.smokeFreeDay);
						}
						else if (userInfoManager.getShowKiip()) {
							final CessationNationActivity cessationNationActivity = (CessationNationActivity) getActivity();
							Kiip.getInstance().saveMoment(getActivity().getString(R.string.kiip_staying_smoke_free), new Kiip.Callback() {
						    	@Override
								public void onFinished(Kiip kiip, Poptart reward) {
								  // A reward returned by Kiip goes to the hosting activity's
								  // onPoptart; the activity was captured when the runnable ran.
								  cessationNationActivity.onPoptart(reward);
								}
							    @Override
							    public void onFailed(Kiip kiip, Exception exception) {
							    	exception.printStackTrace();
							    }
							});
						}
					}
				});
				
				parent.refreshCalendar();
				dialog.dismiss();
			}
		});
		
		alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		return alert.create();
	}
}
