/*
 * Shows an online high-score table. onCreateView attaches an adapter to the list, shows a loading
 * dialog and starts a background thread that fetches and parses JSON from scoresUrl. The parsed
 * object is posted through a Handler created on the main thread, where each entry of its "data"
 * array becomes a HighScoreItem in the adapter and the dialog is dismissed. scoresUrl and
 * screenName are protected so a subclass can reuse the screen with another score feed and
 * analytics name.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;
import com.ixvovel.ronald.cessationnation.games.HighScoreItem;
import com.ixvovel.ronald.cessationnation.games.HighScoreListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockDestroyerHighScoreFragment extends Fragment
{
	private CessationNationRestClient restClient = null;
	/**
	 * Created in onCreateView, so its posts run on the thread that builds the view, where the
	 * adapter may be changed.
	 */
	private Handler highScoreHandler = null;
	private ProgressDialog progressDialog = null;
	private HighScoreListAdapter bdhighScoreListAdapter = null;
	private ListView bdHighScoreListView = null;
	/**
	 * FriendOrFoeHighScoreFragment shows this same screen for its own scores.
	 */
	protected String scoresUrl = CessationNationRestClient.HIGH_BLOCK_DESTROYER_SCORE_URL;
	/**
	 * Sent to analytics as the screen name on every onStart.
	 */
	protected String screenName = "Block Destroyer High Score Screen";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart()
	{	
		super.onStart();
		
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.high_score_activity, container, false);
		
		// Must exist before loadScoresInThread starts, since the worker thread posts to it.
		highScoreHandler = new Handler();
		restClient = new CessationNationRestClient();
		bdhighScoreListAdapter = new HighScoreListAdapter(getActivity());
		bdHighScoreListView = (ListView)view.findViewById(R.id.gameList);
		bdHighScoreListView.setAdapter(bdhighScoreListAdapter);
		
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true); 
		
		loadScoresInThread();
		
		return view;
    }
	
	private void loadScoresInThread()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try 
				{
					String jsonResponse = restClient.getJsonFromUrl(scoresUrl);
					// Parsed on the worker thread, so a body that is not a JSON object goes to the
					// outer catch and nothing is posted.
					final JSONObject json = new JSONObject(jsonResponse);
					
					highScoreHandler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							try
							{
								// Expects {"data":[{"PLAYER_ID":…,"PLAYER_NAME":…,"SCORE":…},…]};
								// a missing key stops the loop in the catch, keeping the items
								// already added.
								JSONArray data = json.getJSONArray("data");
								for(int i = 0; i < data.length(); i++)
								{
									JSONObject d = data.getJSONObject(i);
									
									HighScoreItem item = new HighScoreItem();
									item.playerId = d.getString("PLAYER_ID");
									item.playerName = d.getString("PLAYER_NAME");
									item.score = d.getString("SCORE");
									bdhighScoreListAdapter.addItem(item);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
							// Placed after the catch so the dialog closes whether or not every
							// entry parsed.
							progressDialog.dismiss();
						}
					});

				}
				catch(Exception e)
				{
					// The fetch or parse failed: no items are added and the list stays empty.
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		};
		
		t.start();
	}
}
