/*
 * Shows a month calendar on which the user marks smoke-free days. onCreateView sets up shared
 * state: month, pinned to day 1 of the shown month, and smokeFreeDay, pinned to midnight. It wires
 * previous and next to move month between the quit month and the current month, then starts a
 * thread that builds a CalendarAdapter from the stored smoke-free days. The adapter is attached to
 * the grid through calendarHandler. Tapping a numbered cell after the quit date and before now
 * that is not already marked opens a confirmation dialog.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.calendar.CalendarAdapter;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.CalendarWelcomeDialog;
import com.ixvovel.ronald.cessationnation.dialogs.ConfirmSmokeFreeDialog;

import java.util.Calendar;

public class CalendarFragment extends Fragment
{	
	/**
	 * Key format for a day, with two-digit day and month and a four-digit year; it is matched
	 * against the adapter's entries.
	 */
	public static final String DATE_FORMAT_STRING = "dd-MM-yyyy";
	public static final String DATE_TITLE_FORMAT = "MMMM yyyy";
	public static final int SMOKE_FREE_STATE = 1;
	
	/**
	 * Set by the loader thread; refreshCalendar needs it to be set.
	 */
	public CalendarAdapter adapter;
	public Calendar month;
	/**
	 * Reused for every tap; only year, month and day change, so the time stays at midnight.
	 */
	public Calendar smokeFreeDay;
	
	public DatabaseHelper dbHelper = null;
	private Calendar quitDate = null;
	private Calendar now = null;
	private Calendar beginningOfCurrentMonth = null;
	/**
	 * Bound to the looper of the thread that creates the fragment; the loader thread posts its UI
	 * work here.
	 */
	public final Handler calendarHandler = new Handler();
	private UserInfoManager userInfoManager = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
	}
	
	@Override
	public void onStart()
	{	
		super.onStart();
		
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Calendar Screen");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onDestroy()
	{
		dbHelper.close();
		
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		final View view = inflater.inflate(R.layout.calendar, container, false);
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true); 
		 
		userInfoManager = new UserInfoManager(getActivity());
		
		now = Calendar.getInstance();
		
		beginningOfCurrentMonth = Calendar.getInstance();
		// Keeps the current time of day. month is created a moment later with the same day 1, so
		// in the current month month.before(this) is false and next does nothing.
		beginningOfCurrentMonth.set(Calendar.DAY_OF_MONTH, 1);
		
		quitDate = Calendar.getInstance();
		// Keeps the stored time of day. A tapped day at midnight is then not after a quit time of
		// 14:00 that day, so the quit day itself cannot be marked.
		quitDate.setTimeInMillis(dbHelper.getQuitDate());
		
		month = Calendar.getInstance();
		// The first of the month, so stepping a month never overflows into the one after it.
		month.set(Calendar.DAY_OF_MONTH, 1);
		smokeFreeDay = Calendar.getInstance();
		// The start of the day, whatever the time the calendar is opened.
		smokeFreeDay.set(Calendar.HOUR_OF_DAY, 0);
		smokeFreeDay.set(Calendar.MINUTE, 0);
		smokeFreeDay.set(Calendar.SECOND, 0);
		smokeFreeDay.set(Calendar.MILLISECOND, 0);
	
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(DateFormat.format(DATE_TITLE_FORMAT, month));
		
		TextView previous = (TextView)view.findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Months compared as year × 12 + month index. Example: quit in month 10 of year Y
				// and showing month 0 of Y + 1 gives Y×12+10 < Y×12+12, so stepping back is
				// allowed; it stops at the quit month.
				if(quitDate.get(Calendar.YEAR) * 12 + quitDate.get(Calendar.MONTH) < month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH))
				{
					// From the first month, wrap to the last month of the previous year, day 1.
					if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH))
						month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
					else
						month.set(Calendar.MONTH, (month.get(Calendar.MONTH) - 1));
					
					refreshCalendar();
				}
			}
		});
			
		TextView next = (TextView)view.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(month.before(beginningOfCurrentMonth))
				{
					// From the last month, wrap to the first month of the next year.
					if(month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH))
						month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
					else
						month.set(Calendar.MONTH, (month.get(Calendar.MONTH) + 1));
					
					refreshCalendar();
				}
			}
		});
		
		if(userInfoManager.getShowCalendarWelcomeDialog())
		{
			CalendarWelcomeDialog d = new CalendarWelcomeDialog();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			d.show(ft, "dialog");
		}
		
		// Started after the view is set up; the grid stays empty until the posted runnable fills
		// it.
		loadDatabaseInThread();
		
		return view;
    }
	
	public void refreshCalendar()
	{
		TextView title = (TextView)getView().findViewById(R.id.title);
		// Rebuilds the days for the changed month before the grid redraws them.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(DateFormat.format(DATE_TITLE_FORMAT, month));
	}
	
	public void loadDatabaseInThread()
	{
		Thread t = new Thread() 
	    {
	      public void run() 
	      {
	    	  try
	    	  {
	    		  	// The database read and the adapter creation both run on this worker thread.
	    		  	adapter = new CalendarAdapter(getActivity(), month, dbHelper.getSmokeFreeDays());
	  				
	    		  	calendarHandler.post(new Runnable()
		    	  	{
		  				@Override
		  				public void run()
		  				{
		  					// Runs on the main thread; a fragment that has left the screen has no
		  					// view to fill.
		  					if(getView() == null)
		  						return;
		  					GridView gridview = (GridView) getView().findViewById(R.id.gridview);
		  					gridview.setAdapter(adapter);

		  					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		  					{
		  						@Override
		  						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		  						{			
		  							TextView date = (TextView) v.findViewById(R.id.date);
		  							
		  							// Cells with empty text have no day number and ignore taps.
		  							if(date instanceof TextView && !date.getText().equals(""))
		  							{
		  								String day = date.getText().toString();
		  								
		  								smokeFreeDay.set(Calendar.YEAR, month.get(Calendar.YEAR));
		  								smokeFreeDay.set(Calendar.MONTH, month.get(Calendar.MONTH));
		  								// The tapped cell's text is the day number; year and month
		  								// come from the shown month.
		  								smokeFreeDay.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		  								
		  								String smokeFreeDayString = DateFormat.format(DATE_FORMAT_STRING, smokeFreeDay).toString();
		  								
		  								// Strict after and before leave out the quit day and
		  								// today; containsItem stops a second confirmation for a
		  								// day already marked.
		  								if(smokeFreeDay.after(quitDate) && smokeFreeDay.before(now) && !adapter.containsItem(smokeFreeDayString))
		  								{
		  									ConfirmSmokeFreeDialog d = new ConfirmSmokeFreeDialog();
		  									FragmentTransaction ft = getFragmentManager().beginTransaction();
		  									d.show(ft, "dialog");
		  								}
		  							}
		  						}
		  					});
		  					
		  					progressDialog.dismiss();
			  	    	}
			      });
		      }
	    	  finally
	    	  {
	    		  // Also closes the dialog if building the adapter throws, when nothing is posted.
	    		  progressDialog.dismiss();
	    	  }
	      }
	    };
	 
	    t.start();
	}
}
