/*
 * Shows a one-button notice about the quit log; pressing OK stores a flag through UserInfoManager
 * so the notice is marked as not to be shown again, then closes the dialog.
 */
package com.ixvovel.ronald.cessationnation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.UserInfoManager;

public class CalendarWelcomeDialog extends DialogFragment {

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.quit_log);
		alert.setMessage(R.string.quit_log_welcome_message);
		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The flag is written only on the OK press, so closing the dialog any other way
				// leaves the stored value unchanged and the notice can appear again.
				new UserInfoManager(getActivity()).setShowCalendarWelcomeDialog(false);
				dialog.dismiss();
			}
		});

		return alert.create();
	}
}
