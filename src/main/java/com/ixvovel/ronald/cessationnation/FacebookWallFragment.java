/*
 * Lets the user post status figures or an achievement to one of two Facebook walls. Each button
 * opens a post dialog. The wall used is whatever setWhichWall last set, and it starts as the page
 * wall. postMessage reuses an open active session, or opens a new one asking for publish_actions
 * and posts once it is open. A successful post raises the stored post count, shows a toast and,
 * when that setting is on, tells MelratiaManager. A failed post shows the error message.
 */
package com.ixvovel.ronald.cessationnation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.dialogs.FacebookPostAchievementDialog;
import com.ixvovel.ronald.cessationnation.dialogs.FacebookPostAllStatusDialog;
import com.ixvovel.ronald.cessationnation.dialogs.FacebookPostStatusDialog;
import com.ixvovel.ronald.cessationnation.melratia.MelratiaManager;
import com.ixvovel.ronald.cessationnation.settings.CessationNationWelcomeScreenFragment;

import java.util.Arrays;

/**
 * Opens the post dialogs and posts what they hand back to the wall they chose.
 */
public class FacebookWallFragment extends Fragment
{
	/**
	 * Any wall number other than MY_WALL posts to this id's feed.
	 */
	public static final String CESSATION_NATION_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	/**
	 * The post dialogs choose the wall with these numbers.
	 */
	public static final int CESSATION_NATION_WALL = 1061;
	public static final int MY_WALL = 1071;
	
	/**
	 * Starts as the page wall and keeps whatever setWhichWall last set for every later post.
	 */
	private int whichWall = CESSATION_NATION_WALL;
	/**
	 * Opened in onCreate and used by the post callback to count successful posts.
	 */
	private DatabaseHelper dbHelper = null;
	private UserInfoManager userInfoManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		userInfoManager = new UserInfoManager(getActivity());
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Tracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Facebook Screen");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onDestroy()
	{
		dbHelper.close();
		
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.facebook_wall, container, false);
		
		view.findViewById(R.id.postStatusButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new FacebookPostStatusDialog().show(getFragmentManager(), "poststatus");
			}
		});
		
		view.findViewById(R.id.postAllStatusButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new FacebookPostAllStatusDialog().show(getFragmentManager(), "postallstatus");
			}
		});
		
		view.findViewById(R.id.postAchievementButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new FacebookPostAchievementDialog().show(getFragmentManager(), "postachievement");
			}
		});
		
		return view;
	}
	
	/**
	 * Only MY_WALL selects the user's own wall; any other number falls back to the page.
	 */
	public void setWhichWall(int whichWall)
	{
		this.whichWall = whichWall;
	}
	
	/**
	 * Posts to the chosen wall's feed, signing in first when no session is open.
	 */
	public void postMessage(final String message)
	{
		// A session left open by an earlier post skips the sign-in.
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened())
		{
			publishMessage(session, message);
			return;
		}
		
		// Otherwise builds a fresh session with the welcome screen's app id and makes it active,
		// so later posts take the branch above.
		session = new Session.Builder(getActivity().getApplicationContext()).setApplicationId(CessationNationWelcomeScreenFragment.APP_ID).build();
		Session.setActiveSession(session);
		// The callback runs on the session's state changes and posts only when the session is
		// open, so a failed or cancelled sign-in drops the message.
		session.openForPublish(new Session.OpenRequest(getActivity()).setPermissions(Arrays.asList("publish_actions")).setCallback(new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				if(session.isOpened())
					publishMessage(session, message);
			}
		}));
	}
	
	private void publishMessage(Session session, String message)
	{
		Bundle params = new Bundle();
		params.putString("message", message);
		// "me" is the Graph alias for the signed-in user.
		String wall = whichWall == MY_WALL ? "me" : CESSATION_NATION_PAGE_ID;
		
		// executeAsync returns at once; all result handling happens in the callback.
		new Request(session, wall + "/feed", params, HttpMethod.POST, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				// The post count and the MelratiaManager call happen only when the response
				// carries no error.
				if(response.getError() == null)
				{
					dbHelper.incrementFacebookPosts();
					Toast.makeText(getActivity(), R.string.facebook_posted, Toast.LENGTH_SHORT).show();
					
					if(userInfoManager.getShowMelratia())
						new MelratiaManager(getActivity()).postFacebookPost();
				}
				else
					Toast.makeText(getActivity(), getString(R.string.facebook_post_failed, response.getError().getErrorMessage()), Toast.LENGTH_LONG).show();
			}
		}).executeAsync();
	}
}
