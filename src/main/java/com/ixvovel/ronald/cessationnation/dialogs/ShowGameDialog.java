/*
 * Offers a list of four entries: indices 0 and 2 launch the two game activities, and indices 1 and
 * 3 swap their high score fragments into content_frame.
 */
package com.ixvovel.ronald.cessationnation.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixvovel.ronald.cessationnation.BlockDestroyerHighScoreFragment;
import com.ixvovel.ronald.cessationnation.FriendOrFoeHighScoreFragment;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.games.FriendOrFoeActivity;
import com.ixvovel.ronald.cessationnation.games.SameGameActivity;

public class ShowGameDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getResources().getString(R.string.show_game_dialog_title));

		alert.setItems(R.array.show_game_dialog_array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Indices follow the order of show_game_dialog_array, so reordering that array
				// changes which action each entry runs; any index above 3 does nothing.
				if (whichButton == 0) {
					Intent myIntent = new Intent(getActivity(), FriendOrFoeActivity.class);
					getActivity().startActivity(myIntent);
				} else if (whichButton == 1) {
					// The transaction is added to the back stack under the same name as its tag,
					// so Back returns to the previous content.
					getFragmentManager().beginTransaction().replace(R.id.content_frame, new FriendOrFoeHighScoreFragment(), "forf").addToBackStack("forf").commit();
				} else if (whichButton == 2) {
					Intent myIntent = new Intent(getActivity(), SameGameActivity.class);
					getActivity().startActivity(myIntent);
				} else if (whichButton == 3) {
					getFragmentManager().beginTransaction().replace(R.id.content_frame, new BlockDestroyerHighScoreFragment(), "bd").addToBackStack("bd").commit();
				}
			}
		});

		return alert.create();
	}
}
