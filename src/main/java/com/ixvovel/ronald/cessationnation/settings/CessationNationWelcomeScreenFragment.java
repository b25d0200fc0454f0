package com.ixvovel.ronald.cessationnation.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;
import com.ixvovel.ronald.cessationnation.facebook.FacebookFriend;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CessationNationWelcomeScreenFragment extends Fragment {
    /**
     * Application id given to the session builder when a new Facebook session is opened.
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private UiLifecycleHelper uiHelper;
    /**
     * Filled by the friends request callback and read by the chooser dialog. A list position is
     * the same as a dialog item index.
     */
    private ArrayList<FacebookFriend> facebookFriends = new ArrayList<FacebookFriend>();

    /**
     * Opened in onCreate; used by both buttons and the chooser dialog to store the welcome flag
     * and the chosen friend.
     */
    DatabaseHelper dbHelper;

    /**
     * Passed both to UiLifecycleHelper and to openForRead, so any state change of the session ends
     * in onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            System.out.println("Calling onSessionStateChange(session, state, exception)");
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
        // The helper is created with callback and must then receive each lifecycle call forwarded
        // below for session changes to be reported.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);

        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login started with request code 200 returns here and is handed to the helper, which
        // updates the session and fires callback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        System.out.println("Fragment.onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        System.out.println("Session state :: " + session.getState());
        // Only an open session starts the friend request; closed or failed states and the
        // exception argument are ignored.
        if (session.isOpened()) {
            loadFacebookDialog(session);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_welcome, container, false);

        final Button iQuitSmoking = (Button) view.findViewById(R.id.iQuitSmoking);
        iQuitSmoking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The welcome flag is cleared before either path, so it stays off even if the
                // Facebook login is not completed.
                dbHelper.setShowWelcomeDialog(false);
                FacebookFriend me = new FacebookFriend();
                me.setName(getActivity().getString(R.string.me));
                // The id "me" stands for the user, in the same way the Graph API uses it as a path
                // name.
                me.setId("me");
                dbHelper.setFacebookFriend(me);
                showCessationNationDateTimePickerScreenFragment();
            }
        });

        final Button facebookFriendQuitSmoking = (Button) view.findViewById(R.id.facebookFriendQuitSmoking);
        facebookFriendQuitSmoking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dbHelper.setShowWelcomeDialog(false);
                // An already open active session is reused; otherwise a new one is built, made
                // active and opened, and the dialog follows from callback once it opens.
                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                    loadFacebookDialog(Session.getActiveSession());
                } else {
                    Session session = new Session.Builder(getActivity()
                            .getApplicationContext()).setApplicationId(APP_ID).build();
                    Session.setActiveSession(session);
                    session.openForRead(new Session.OpenRequest(getActivity())
                            .setCallback(callback).setRequestCode(200));
                }
            }
        });
        return view;
    }

    private void showCessationNationDateTimePickerScreenFragment() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame,
                        new CessationNationDateTimePickerScreenFragment(),
                        "datetimepicker").addToBackStack("datetimepicker")
                .commit();
    }

    public void loadFacebookDialog(Session session) {
        // Asks for the user's friend list; the callback runs when the response arrives.
        Request friendsRequest = Request.newGraphPathRequest(session, "me/friends",

                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        try {
                            // Cleared first so a second load does not duplicate entries.
                            facebookFriends.clear();
                            JSONObject json = response.getGraphObject()
                                    .getInnerJSONObject();
                            System.out.println(json);
                            JSONArray friends = json.getJSONArray("data");
                            for (int i = 0; i < friends.length(); i++) {
                                JSONObject friend = friends.getJSONObject(i);
                                FacebookFriend f = new FacebookFriend();
                                f.setName(friend.getString("name"));
                                f.setId(friend.getString("id"));
                                facebookFriends.add(f);
                            }
                            // Sorted by FacebookFriend's own ordering before "me" is inserted, so
                            // "me" stays first.
                            Collections.sort(facebookFriends);
                        } catch (Exception ex) {
                            // A failure while parsing is only printed. The dialog is still built
                            // from whatever was added, so the user can always pick themself.
                            ex.printStackTrace();
                        }
                        // getActivity() is null if the fragment has been detached before the
                        // response arrives; there is no screen left to choose on.
                        if (getActivity() == null) {
                            return;
                        }
                        FacebookFriend me = new FacebookFriend();
                        me.setName(getActivity().getString(R.string.me));
                        me.setId("me");
                        // Index 0 is the user, followed by the sorted friends.
                        facebookFriends.add(0, me);
                        showFacebookFriendDialog();
                    }
                });
        friendsRequest.executeAsync();
    }

    private void showFacebookFriendDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Which Friend?");
        // Items are built in list order, so the index passed to the click listener selects the
        // matching FacebookFriend.
        String[] items = new String[facebookFriends.size()];
        for (int i = 0; i < facebookFriends.size(); i++) {
            items[i] = facebookFriends.get(i).getName();
        }
        alert.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (facebookFriends.get(which).getName().equals(getActivity().getString(R.string.me))) {
                    facebookFriends.get(which).setName("My Wall");
                }
                dbHelper.setFacebookFriend(facebookFriends.get(which));
                showCessationNationDateTimePickerScreenFragment();
            }
        });
        // Picking an item stores that friend and moves on to the date and time screen.
        alert.create().show();
    }

}
