/*
 * Runs a timed tapping game on a grid of colored buttons: tapping a button in a foe color earns
 * points, and tapping one in a friend color costs points. initializeGameBoard gives each grid
 * button a random friend or foe role and color. The updateGameState runnable, reposted every 200
 * ms on the main-thread handler, advances the level when all foes are cleared or the 7-second
 * level timer runs out. Levels 1, 13, 24 and 35 draw new color sets and pause on a dialog whose
 * Play action starts the timer. After 181 seconds one dialog offers to post the score, then
 * another offers replay or quit, while leaderboard loads and score posts run off the main thread.
 */
package com.ixvovel.ronald.cessationnation.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.UserInfoManager;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendOrFoeActivity extends Activity {
	/**
	 * Opaque ARGB colors used both as button tints and as the switch keys in getColorString, so
	 * each value must stay distinct for that switch to compile.
	 */
	private static final int YELLOW = 0xfffce883;
	private static final int ORANGE = 0xffff7538;
	private static final int GREEN = 0xff1cac78;
	private static final int RED = 0xffee204d;
	private static final int PURPLE = 0xff926eae;
	private static final int BLUE = 0xff1f75fe;
	private static final int BROWN = 0xffb4674d;
	private static final int BLACK = 0xff414a4c;

	private static final long SECOND_IN_MILLIS = 1000l;
	private static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60l;

	/**
	 * Codes accepted by showGameDialog; any other value shows nothing.
	 */
	private static final int POST_SCORE_TO_LEADERBOARD = 10001;
	private static final int NEXT_GAME_DIALOG = 10002;
	private static final int CLEAR_THESE_COLORS_DIALOG = 10003;

	private int gameScore = 0;

	private TextView scoreView;
	private TextView timeView;
	private TextView levelView;
	private ProgressBar levelProgressBar;

	private ArrayList<Integer> friendsColorList = new ArrayList<Integer>();
	/**
	 * Counts the foe buttons still untapped on the current board; each tap lowers it, and zero
	 * ends the level at the next update.
	 */
	private int foes = 0;
	private ArrayList<Integer> foesColorList = new ArrayList<Integer>();

	// Time tracking variables
	private long startTime = 0;
	/**
	 * Set when a level's timer starts; the progress bar is measured from it, while startTime marks
	 * the start of the whole game.
	 */
	private long levelStartTime = 0;
	private SecureRandom random = new SecureRandom();

	// Game updating variables
	private int points = 1;
	private Handler updateHandler = null;
	/**
	 * Length of each level in seconds; the progress bar drains from 100 to 0 over this span.
	 */
	private long secondsUntilNextLevelDifferential = 7l;
	private long level = 1l; // Levels start at 1
	/**
	 * Pool that friend and foe colors are drawn from without replacement, so within one color set
	 * a color never belongs to both sides.
	 */
	private ArrayList<Integer> availableColors = new ArrayList<Integer>();

	// Database variable
	private DatabaseHelper dbHelper = null;

	// Rest client to allow checking high score board
	private CessationNationRestClient restClient = null;
	/**
	 * Filled by the loader thread and shown in the post-score dialog's list.
	 */
	private HighScoreListAdapter highScoreListAdapter = null;
	public UserInfoManager userInfoManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendorfoe);

		// Setup a data provider for accessing the web services on cessation
		// nation.
		updateHandler = new Handler();
		highScoreListAdapter = new HighScoreListAdapter(this);
		restClient = new CessationNationRestClient();
		userInfoManager = new UserInfoManager(this);

		// Also supplies the color-blind setting, which is read each time a button is tinted, and
		// the counter that is incremented when a game ends.
		dbHelper = new DatabaseHelper(this, "userinfo", null, DatabaseHelper.CURRENT_VERSION);

		// Verify dbHelper integrity
		System.out.println("dbHelper.getCravingCount() :: " + dbHelper.getCravingCount());

		// Get the game views
		scoreView = (TextView) findViewById(R.id.score);
		timeView = (TextView) findViewById(R.id.time);
		levelView = (TextView) findViewById(R.id.level);
		levelProgressBar = (ProgressBar) findViewById(R.id.levelProgressBar);

		// Track that the user is playing the friend or foe game.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Friend Or Foe");
		easyTracker.send(MapBuilder.createAppView().build());

		// Starts fetching the leaderboard now so the list is ready when the post-score dialog
		// opens at the end of the game.
		loadHighScoresInThread();

		// At level 1 this shows the color dialog, and the game clock starts only when that
		// dialog's Play is pressed.
		initializeGameBoard();
	}

	/**
	 * Runs the GET on a plain thread because Android forbids network calls on the main thread. The
	 * response must be an object with a "data" array of entries keyed by the rest client's
	 * attribute names.
	 */
	private void loadHighScoresInThread() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String jsonResponse = restClient.getJsonFromUrl(CessationNationRestClient.HIGH_FRIEND_OR_FOE_SCORE_URL);
					JSONObject json = new JSONObject(jsonResponse);
					// Cleared only after the response parses, so a failed fetch keeps the previous
					// list; a failure while reading entries leaves the list partly filled.
					highScoreListAdapter.removeAllItems();

					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject d = data.getJSONObject(i);

						HighScoreItem item = new HighScoreItem();
						item.playerId = d.getString(CessationNationRestClient.PLAYER_ID_ATTRIBUTE);
						item.playerName = d.getString(CessationNationRestClient.PLAYER_NAME_ATTRIBUTE);
						item.score = d.getString(CessationNationRestClient.SCORE_ATTRIBUTE);

						highScoreListAdapter.addItem(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Refills the pool with all eight colors before each new color set is drawn.
	 */
	private void resetColorList() {
		availableColors.clear();
		availableColors.add(ORANGE);
		availableColors.add(RED);
		availableColors.add(BLUE);
		availableColors.add(GREEN);
		availableColors.add(PURPLE);
		availableColors.add(YELLOW);
		availableColors.add(BROWN);
		availableColors.add(BLACK);
	}

	/**
	 * Gives the letter shown on buttons in color-blind mode; each of the eight colors gets a
	 * different letter, and any other value yields an empty string.
	 */
	private String getColorString(final int color) {
		String rval = "";
		switch (color) {
		case YELLOW:
			rval = "Y";
			break;
		case ORANGE:
			rval = "O";
			break;
		case GREEN:
			rval = "G";
			break;
		case BLUE:
			rval = "B";
			break;
		case PURPLE:
			rval = "P";
			break;
		case RED:
			rval = "R";
			break;
		case BROWN:
			rval = "W";
			break;
		case BLACK:
			rval = "X";
			break;
		}
		return rval;
	}

	/**
	 * Only levels 1, 13, 24 and 35 change the color sets and leave the timer to the color dialog.
	 * Every other level keeps the previous sets and starts its timer at once. The board is redrawn
	 * in both cases.
	 */
	private void initializeGameBoard() {
		// Determine which level it is and set up difficulty accordingly.
		if (level == 1) {
			resetColorList();
			friendsColorList.clear();
			// Each bound matches the pool size as it shrinks (8, then 7, and so on), so every draw
			// removes a distinct color; level 1 uses two of the eight.
			friendsColorList.add(availableColors.remove(random.nextInt(8)));

			foesColorList.clear();
			foesColorList.add(availableColors.remove(random.nextInt(7)));

			showGameDialog(CLEAR_THESE_COLORS_DIALOG);
		} else if (level == 13) {
			resetColorList();
			friendsColorList.clear();
			friendsColorList.add(availableColors.remove(random.nextInt(8)));
			friendsColorList.add(availableColors.remove(random.nextInt(7)));

			foesColorList.clear();
			foesColorList.add(availableColors.remove(random.nextInt(6)));
			foesColorList.add(availableColors.remove(random.nextInt(5)));

			showGameDialog(CLEAR_THESE_COLORS_DIALOG);
		} else if (level == 24) {
			resetColorList();
			friendsColorList.clear();
			friendsColorList.add(availableColors.remove(random.nextInt(8)));
			friendsColorList.add(availableColors.remove(random.nextInt(7)));
			friendsColorList.add(availableColors.remove(random.nextInt(6)));

			foesColorList.clear();
			foesColorList.add(availableColors.remove(random.nextInt(5)));
			foesColorList.add(availableColors.remove(random.nextInt(4)));
			foesColorList.add(availableColors.remove(random.nextInt(3)));

			showGameDialog(CLEAR_THESE_COLORS_DIALOG);
		} else if (level == 35) {
			resetColorList();
			friendsColorList.clear();
			friendsColorList.add(availableColors.remove(random.nextInt(8)));
			friendsColorList.add(availableColors.remove(random.nextInt(7)));
			friendsColorList.add(availableColors.remove(random.nextInt(6)));
			friendsColorList.add(availableColors.remove(random.nextInt(5)));

			foesColorList.clear();
			foesColorList.add(availableColors.remove(random.nextInt(4)));
			foesColorList.add(availableColors.remove(random.nextInt(3)));
			foesColorList.add(availableColors.remove(random.nextInt(2)));
			// At level 35 all eight colors are used, four per side, and the bound of 1 always
			// takes the single color left.
			foesColorList.add(availableColors.remove(random.nextInt(1)));

			showGameDialog(CLEAR_THESE_COLORS_DIALOG);
		} else {
			levelStartTime = System.currentTimeMillis();
			levelView.setText(String.format("%02d", level));

			// Removing any pending post first keeps a single update loop running instead of two.
			updateHandler.removeCallbacks(updateGameState);
			updateHandler.postDelayed(updateGameState, 0);
		}

		// Only Buttons that are direct children of TableRows in this table are redrawn.
		TableLayout tl = (TableLayout) findViewById(R.id.friendOrFoeTableLayout);

		for (int i = 0; i < tl.getChildCount(); i++) {
			if (tl.getChildAt(i) instanceof TableRow) {
				TableRow tr = (TableRow) tl.getChildAt(i);
				for (int j = 0; j < tr.getChildCount(); j++) {
					if (tr.getChildAt(j) instanceof Button) {
						Button b = (Button) tr.getChildAt(j);

						// Each button has even odds of either role, so a board can come up with no
						// foes and then advance at the next update.
						if (random.nextBoolean()) {
							initializeFriendButton(b);
						} else {
							initializeFoeButton(b);
						}
					}
				}
			}
		}
	}

	private void initializeFriendButton(Button b) {
		b.setOnClickListener(friendOnClickListener);

		// Picks one of the current friend colors at random; with a single friend color, every
		// friend button looks the same.
		final int color = friendsColorList.get(random.nextInt(friendsColorList.size()));

		b.getBackground().setColorFilter(null);
		// A multiplier of 0 plus an added color replaces the background's RGB with that color,
		// giving a flat tint.
		b.getBackground().setColorFilter(new LightingColorFilter(0, color));

		// Letters are only set here, never cleared; the tap listeners blank them when a button is
		// used.
		if (dbHelper.getColorBlindAccessible()) {
			b.setTextSize(24f);
			b.setText(getColorString(color));
		}

		b.invalidate();
	}

	private void initializeFoeButton(Button b) {
		// Counted as each foe button is created, so foes equals the number of foe buttons on the
		// fresh board.
		foes++;
		b.setOnClickListener(foeOnClickListener);

		final int color = foesColorList.get(random.nextInt(foesColorList.size()));

		b.getBackground().setColorFilter(null);
		b.getBackground().setColorFilter(new LightingColorFilter(0, color));

		if (dbHelper.getColorBlindAccessible()) {
			b.setTextSize(24f);
			b.setText(getColorString(color));
		}

		b.invalidate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loop so the runnable no longer touches views and the closed database after the
		// activity is gone.
		updateHandler.removeCallbacks(updateGameState);
		dbHelper.close();
	}

	View.OnClickListener friendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The listener removes itself after this, so each button scores at most once per
			// board.
			gameScore -= points;
			view.getBackground().clearColorFilter();
			((Button) view).setText("");
			view.setOnClickListener(null);
			scoreView.setText(String.format("%04d", gameScore));
		}
	};

	View.OnClickListener foeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			foes--;
			gameScore += points;
			view.getBackground().clearColorFilter();
			((Button) view).setText("");
			view.setOnClickListener(null);
			scoreView.setText(String.format("%04d", gameScore));
		}
	};

	Runnable updateGameState = new Runnable() {
		@Override
		public void run() {
			long gameTime = System.currentTimeMillis() - startTime;
			long currentLevelTimeMinutes = 0;
			long currentLevelTimeSeconds = 0;

			double currentLevelTime = System.currentTimeMillis() - levelStartTime;
			// Gives the share of the level left as a percentage: with 7 s per level and 3.5 s
			// elapsed, 1 − 3500/7000 = 0.5, which gives 50; from 7 s on it is 0 or below.
			currentLevelTime = 1.0 - (currentLevelTime / (secondsUntilNextLevelDifferential * 1000.0));
			currentLevelTime *= 100;
			int currentLevelTimeProgress = (int) currentLevelTime;

			// The game ends after 181 seconds of play counted from startTime; this branch does not
			// repost, so updates stop.
			if (gameTime / SECOND_IN_MILLIS >= 181) {
				// A negative total is raised to 0 before it is shown and posted.
				if (gameScore < 0) {
					gameScore = 0;
				}
				showGameDialog(POST_SCORE_TO_LEADERBOARD);
				dbHelper.incrementCravingCount();

				// Verify dbHelper integrity
				System.out.println("dbHelper.getCravingCount() :: " + dbHelper.getCravingCount());

			} else if (foes == 0 || currentLevelTimeProgress <= 0) {
				// Each foe left untapped when time runs out costs one point; if all foes were
				// cleared, this subtracts 0.
				gameScore -= foes;
				scoreView.setText(String.format("%04d", gameScore));
				foes = 0;
				level++;
				initializeGameBoard();
			} else {
				// Splits elapsed game time for display: 125,000 ms gives 2 minutes with 5,000 ms
				// left, shown as 2:05.
				currentLevelTimeMinutes = gameTime / MINUTE_IN_MILLIS;
				currentLevelTimeSeconds = gameTime - (MINUTE_IN_MILLIS * currentLevelTimeMinutes);
				currentLevelTimeSeconds /= SECOND_IN_MILLIS;

				timeView.setText(String.format("%d", currentLevelTimeMinutes) + ":" + String.format("%02d", currentLevelTimeSeconds));
				levelProgressBar.setProgress(currentLevelTimeProgress);
				// Polls five times a second; only this branch reposts, and the level-change branch
				// restarts the loop through initializeGameBoard or the color dialog.
				updateHandler.postDelayed(this, 200);
			}
		}
	};

	/**
	 * Shows a named dialog
	 * 
	 * @param dialog
	 *            - The dialog to show.
	 */
	private void showGameDialog(final int dialog) {
		// commitAllowingStateLoss lets a call that arrives after the activity has saved its state
		// still commit instead of throwing.
		if (dialog == POST_SCORE_TO_LEADERBOARD) {
			getFragmentManager().beginTransaction().add(new PostScoreToLeaderBoardDialog(), "posthighscore")
					.addToBackStack("posthighscore").commitAllowingStateLoss();
		}

		if (dialog == NEXT_GAME_DIALOG) {
			getFragmentManager().beginTransaction().add(new NextGameDialog(), "nextgame").addToBackStack("nextgame").commitAllowingStateLoss();
		}

		if (dialog == CLEAR_THESE_COLORS_DIALOG) {
			getFragmentManager().beginTransaction().add(new ClearTheseColorsDialog(), "clearthesecolors")
					.addToBackStack("clearthesecolors").commitAllowingStateLoss();
		}
	}

	public static class PostScoreToLeaderBoardDialog extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstance) {
			final FriendOrFoeActivity activity = (FriendOrFoeActivity) getActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// The score is read when the dialog is built, after updateGameState has clamped it.
			alert.setTitle(String.format(getString(R.string.you_beat_your_craving_and_scored), activity.gameScore));

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout highScoreLayout = (RelativeLayout) inflater.inflate(R.layout.high_score_layout, null);
			alert.setView(highScoreLayout);

			ListView highScoreListView = (ListView) highScoreLayout.findViewById(R.id.highScoreListView);
			highScoreListView.setAdapter(activity.highScoreListAdapter);

			final EditText playerName = (EditText) highScoreLayout.findViewById(R.id.playerName);
			playerName.setText(activity.userInfoManager.getPlayerName());

			alert.setPositiveButton(R.string.post_score, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Toast.makeText(getActivity().getBaseContext(), R.string.high_score_posted, Toast.LENGTH_LONG).show();
					String playerId = activity.userInfoManager.getUserId();
					String playerNameString = activity.userInfoManager.getPlayerName();

					// A changed name is saved before posting, so it becomes the default next time.
					if (!playerName.getText().toString().equals(activity.userInfoManager.getPlayerName())) {
						playerNameString = playerName.getText().toString();
						activity.userInfoManager.setPlayerName(playerNameString);
					}

					// An inner AsyncTask needs an enclosing instance, hence activity.new; the two
					// strings arrive as params[0] and params[1].
					PostScoreInBackground postScoreInBackground = activity.new PostScoreInBackground();
					postScoreInBackground.execute(new String[] { playerId, playerNameString });

					activity.showGameDialog(NEXT_GAME_DIALOG);
				}
			});

			alert.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.showGameDialog(NEXT_GAME_DIALOG);
				}
			});

			return alert.create();
		}
	}

	private class PostScoreInBackground extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(final String... params) {
			// gameScore is read when the task runs, not when it was queued.
			restClient.postScoreToDomain(CessationNationRestClient.HIGH_FRIEND_OR_FOE_SCORE_URL, params[0], params[1], gameScore);
			return null;
		}
	}

	/**
	 * Play again resets the score, level and foe count and reloads the leaderboard; level 1 then
	 * shows the color dialog, whose Play sets the game clock again.
	 */
	public static class NextGameDialog extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstance) {
			final FriendOrFoeActivity activity = (FriendOrFoeActivity) getActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.play_again);

			alert.setNeutralButton(R.string.play_again_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.level = 1;
					activity.levelView.setText(String.format("%02d", activity.level));
					activity.gameScore = 0;
					activity.scoreView.setText(String.format("%04d", activity.gameScore));
					activity.foes = 0;
					activity.startTime = System.currentTimeMillis();
					activity.loadHighScoresInThread();
					activity.initializeGameBoard();
				}
			});

			alert.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}
			});

			return alert.create();
		}
	}

	/**
	 * Shows the foe colors for the coming level and starts the level timer when it is dismissed.
	 */
	public static class ClearTheseColorsDialog extends DialogFragment {
		/**
		 * Kept so onCancel can run the same start-up steps; it is assigned in onCreateDialog,
		 * which must run before any cancel.
		 */
		private DialogInterface.OnClickListener play;

		public Dialog onCreateDialog(Bundle savedInstance) {
			final FriendOrFoeActivity activity = (FriendOrFoeActivity) getActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("Clear These Colors");

			LinearLayout colors = new LinearLayout(getActivity());
			colors.setOrientation(LinearLayout.VERTICAL);

			for (Integer c : activity.foesColorList) {
				Button b = new Button(getActivity());
				b.getBackground().setColorFilter(new LightingColorFilter(0, c));

				if (activity.dbHelper.getColorBlindAccessible()) {
					b.setTextSize(24f);
					b.setText(activity.getColorString(c));
				}

				colors.addView(b);
			}

			alert.setView(colors);

			// Back or a touch outside starts the level too, as Play does.
			alert.setPositiveButton("Play", play = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.levelStartTime = System.currentTimeMillis();
					activity.levelView.setText(String.format("%02d", activity.level));

					activity.updateHandler.removeCallbacks(activity.updateGameState);
					activity.updateHandler.postDelayed(activity.updateGameState, 0);

					// Only the first level starts the whole-game clock, so later color-change
					// levels keep the running total.
					if (activity.level == 1) {
						activity.startTime = System.currentTimeMillis();
					}
				}
			});

			return alert.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling does not fire the positive button's listener, so that listener is called
			// directly with the positive button code.
			play.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}
}
