/*
 * Fetches community-wide totals from the server and shows them as five numbers. onCreateView shows
 * a modal loading dialog and starts a background thread. That thread downloads and parses the
 * JSON, stores the values in the fragment's fields, and posts a Runnable through a Handler created
 * on the UI thread. The Runnable writes the text views and dismisses the dialog. Those fields, the
 * dialog and the handler are the state the two threads share.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateOfTheNationFragment extends Fragment 
{
	private CessationNationRestClient restClient = null;
	
	/**
	 * Created in onCreateView on the UI thread, so Runnables posted to it run where views may be
	 * changed.
	 */
	private Handler updateHandler = null;
	/**
	 * These totals are written by the worker thread before the post and read by the posted
	 * Runnable.
	 */
	long numberOfCitizens = 0;
	double daysSmokeFree = 0;
	double moneySaved = 0;
	double cigarettesNotSmoked = 0;
	double timeSaved = 0;
	
	private ProgressDialog progressDialog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "State of the Nation Screen");
        tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
    {
		final View view = inflater.inflate(R.layout.stateofthenation2, container, false);	
		
		restClient = new CessationNationRestClient();
		updateHandler = new Handler();
		
		// Indeterminate and not cancelable, and shown before the thread starts; each path through
		// the worker ends by dismissing it.
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
		
		loadStatisticsInThread();
      
      return view;
    }
	
	private void loadStatisticsInThread()
	{
		final Thread t = new Thread() 
        {
                public void run() 
                {
                        try 
                        {
                        	// The request runs off the UI thread; the response must be a JSON
                        	// array whose first element holds the totals.
                        	String response = restClient.getJsonFromUrl(CessationNationRestClient.STATE_OF_THE_NATION_ALL_URL);
							final JSONArray sotn = new JSONArray(response);
							final JSONObject stats = sotn.getJSONObject(0);
							
							// CITIZENS is read with getInt and widened to long; the other four are
							// read as doubles.
							numberOfCitizens = stats.getInt("CITIZENS");
							daysSmokeFree = stats.getDouble("DAYS_SMOKE_FREE");
							moneySaved = stats.getDouble("MONEY_SAVED");
							cigarettesNotSmoked = stats.getDouble("CIGARETTES_NOT_SMOKED");
							timeSaved = stats.getDouble("TIME_SAVED");
							
							updateHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// The "#" pattern prints no decimals and rounds half-even by
									// default. For example, 12.5 → "12", 13.5 → "14" and 1234.7 →
									// "1235".
									DecimalFormat df = new DecimalFormat("#");
									
									// getView() is read when the Runnable runs; if the view is
									// gone by then, only the dialog is dismissed.
									if(getView() == null)
									{
										progressDialog.dismiss();
										return;
									}
									
									TextView numberOfCitizensTextView = (TextView)getView().findViewById(R.id.numberOfCitizens);
									numberOfCitizensTextView.setText(numberOfCitizens + "");
									
									TextView totalSmokeFreeTextView = (TextView)getView().findViewById(R.id.timeSinceLastSmoke);
									totalSmokeFreeTextView.setText(df.format(daysSmokeFree));
									
									TextView moneySavedTextView = (TextView)getView().findViewById(R.id.moneySaved);
									moneySavedTextView.setText(df.format(moneySaved));
									
									TextView cigarettesNotSmokedTextView = (TextView)getView().findViewById(R.id.cigarettesNotSmoked);
									cigarettesNotSmokedTextView.setText(df.format(cigarettesNotSmoked));
									
									TextView timeSavedTextView = (TextView)getView().findViewById(R.id.timeSaved);
									timeSavedTextView.setText(df.format(timeSaved));
									
									progressDialog.dismiss();
								}
							});
                        }
                        catch(Exception e) 
                        {
                        	// Any failure in the request, in parsing or from a missing key only
                        	// dismisses the dialog and prints the trace, leaving the layout's own
                        	// values in the views.
                        	progressDialog.dismiss();
							
                        	e.printStackTrace();
                        }
                }
        };
        t.start();
	}
}
