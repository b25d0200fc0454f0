package com.melratia.mobileconnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles interactions between MelraTia ads, calls made from client to recognize user actions,
 * and how MelraTia data is stored.
 * <p>
 * To use, create an instance and call
 * {@link MelraTia#init}
 * <p>
 * Calls from client to this class should be made with the {@code context} of the {@link
 * android.app.Activity} that contains the MelraTia ad views.
 */
public class MelraTia implements MoPubInterstitial.InterstitialAdListener,
        MoPubView.BannerAdListener {

    /**
     * All v2 data lives as one JSON string under a single preference key. The v1 file is only
     * read, for migrating its user_key.
     */
    private static final String PREF_FILE_NAME = "MelraTiaPref";
    private static final String MELRATIA_JSON_PREF_NAME = "MelraTiaData";
    private static final String V1_PREF_FILE_NAME = "MelraTia";
    public static final String SDK_VERSION = "2.0";
    private boolean mEmulator;
    private MelraTiaBannerView mBannerView;
    private MelraTiaSignupView mSignupView;
    private MelraTiaListener mListener;
    private boolean mSandbox;

    private String mAppKey;

    private boolean mShowSignup;

    private static final String API_BASE_URL = "https://api.rewards.example/2/";
    private static final String EMULATOR_BASE_URL = "http://10.0.2.2:3000/api/2/";
    private static final String SANDBOX_BASE_URL = "https://sandbox.rewards.example/2/";


    public MelraTia() {
        this(false);
    }

    /**
     * Returns a new MelraTia struct for actual use with the MelraTia service
     */
    public MelraTia(boolean emulator) {
        this.mEmulator = emulator;
    }

    private MelraTiaAdView mMelraTiaBannerAdView;

    private MelraTiaAdView mMelraTiaSignupAdView;

    /**
     * Try to get a user key from SDK version 1 and store it as the SDK version 2 user key
     *
     * @param context
     */
    private void convertV1toV2UserKey(Context context) {
        // The v1 file is left as is, so checkV1UserKeyExists stays true after conversion.
        SharedPreferences melraTiaPref = context.getSharedPreferences(V1_PREF_FILE_NAME, 0);
        if (melraTiaPref.contains("user_key")) {
            String userKey = melraTiaPref.getString("user_key", "invalid_key");
            Log.d("MelraTia", "Converting SDK version 1 user_key to SDK version 2 user_key");
            setMelraTiaDataForKey(context, "user_key", userKey);
        }
    }

    private boolean checkV1UserKeyExists(Context context) {
        SharedPreferences melraTiaPref = context.getSharedPreferences(V1_PREF_FILE_NAME, 0);
        if (melraTiaPref.contains("user_key")) {
            Log.d("MelraTia", "found v1 user key");
            return true;
        }
        return false;
    }

    /**
     * Delete all stored user data for a client implementing this library in a particular {@code
     * context}
     *
     * @param context
     */
    public final void Reset(Context context) {
        // Only the v2 JSON entry is removed. A leftover v1 user_key still makes isRegistered
        // return true and is migrated again.
        deleteMelraTiaData(context);
    }

    /**
     * Destroy all MelraTia views and data-loading processes that may be in progress
     */
    public void destroy() {
        // Requires init to have run, since both views are created there.
        mBannerView.destroy();
        mSignupView.destroy();

    }

    private void deleteMelraTiaData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE_NAME, 0).edit();
        editor.remove(MELRATIA_JSON_PREF_NAME).commit();
    }

    /**
     * Returns null when the key is absent or the stored JSON cannot be parsed. An absent key is
     * logged as an error.
     */
    private String getMelraTiaDataForKey(Context context, String key) {
        JSONObject json = getMelraTiaDataJSONObject(context);
        if (json != null) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                Log.e("MelraTia", e.getMessage());
            }
        }
        return null;
    }

    /**
     * A missing preference yields an empty object, not null. Null means the stored string is not
     * valid JSON.
     */
    private JSONObject getMelraTiaDataJSONObject(Context context) {
        String jsonStr = getMelraTiaDataJSONString(context);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.e("MelraTia", e.getMessage());
        }
        return json;
    }

    private String getMelraTiaDataJSONString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, 0);
        return prefs.getString(MELRATIA_JSON_PREF_NAME, "{}");
    }

    /**
     * The emulator flag wins over sandbox. Sandbox is consulted only when not in emulator mode.
     */
    public final String getBaseURL() {
        return mEmulator ? EMULATOR_BASE_URL : (mSandbox) ? SANDBOX_BASE_URL : API_BASE_URL;
    }

    /**
     * Rebuilds the Action that queueAction saved as a JSON string. Every field is read back as a
     * string, numbers and booleans included. Returns null when nothing was stored.
     */
    public Action getLastUnsubmittedAction(Context context) {
        JSONObject json = getMelraTiaDataJSONObject(context);
        if (json != null) {
            try {
                String actionStr = (String) json.get("last_submitted_action");
                json = new JSONObject(actionStr);

                Iterator<String> keysItr = json.keys();
                Map<String, String> action_data = new HashMap<String, String>();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = json.getString(key);
                    action_data.put(key, value);
                }

                Action action = new Action(action_data);
                return action;
            } catch (JSONException e) {
                Log.e("MelraTia", e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    public MoPubView getSignupView() {
        return mSignupView.mInterstitialView;
    }

    /**
     * mBannerView must already be set (init looks it up first). Banner requests go to the
     * action/submit endpoint.
     */
    private void initBannerView(Activity activity) {

        String adActionEndpointUrl = getBaseURL() + "action/submit";
        mMelraTiaBannerAdView =
                new MelraTiaAdView(activity, mBannerView, this, adActionEndpointUrl);
        mMelraTiaBannerAdView.setNeedInitialFocus(false);
        mBannerView.mAdView = mMelraTiaBannerAdView;
        mBannerView.setBannerAdListener(this);
    }

    /**
     * Creates a fresh signup view on each call. Stored data is handed to the view before its ad
     * view is attached.
     */
    public void initSignupView(Activity activity) {
        mSignupView = new MelraTiaSignupView(activity, mEmulator, mSandbox);

        loadMelraTiaData(activity, mSignupView.mInterstitialView);
        String adSignupEndpointUrl = getBaseURL() + "user/signup";
        mMelraTiaSignupAdView = new MelraTiaAdView(activity, mSignupView.mInterstitialView, this,
                adSignupEndpointUrl);

        mSignupView.mInterstitialView.mAdView = mMelraTiaSignupAdView;
        mSignupView.setInterstitialAdListener(this);
    }

    public final void init(Activity activity, String appKey, int bannerViewId) {
        init(activity, appKey, bannerViewId, false);
    }

    /**
     * mSandbox must be set before getBaseURL so the stored base_url reflects it. app_key and
     * base_url from an earlier run are kept, while "sandbox" is always overwritten. bannerViewId
     * must name a MelraTiaBannerView in the activity's layout.
     */
    public final void init(Activity activity, String appKey, int bannerViewId, boolean sandbox) {
        mSandbox = sandbox;
        mAppKey = appKey;
        setMelraTiaDataForKeyIfNull(activity, "app_key", appKey);
        setMelraTiaDataForKeyIfNull(activity, "base_url", getBaseURL());
        setMelraTiaDataForKey(activity, "sandbox", mSandbox ? "true" : "false");
        mBannerView = (MelraTiaBannerView) activity.findViewById(bannerViewId);
        initBannerView(activity);
        initSignupView(activity);
    }

    /**
     * Checks the v2 key first. A v1 key is migrated as a side effect.
     */
    public final boolean isRegistered(Context context) {
    /*  User has ID if they're registered with us */
        if (getMelraTiaDataForKey(context, "user_key") != null) {
            return true;
        }

        if (checkV1UserKeyExists(context)) {
            convertV1toV2UserKey(context);
            return true;
        }

        return false;
    }

    /**
     * The entire stored JSON string becomes the view's ad unit id. Callers refresh it right before
     * each load so the request reflects the latest data.
     */
    private void loadMelraTiaData(Activity activity, MoPubView view) {
        view.setAdUnitId(getMelraTiaDataJSONString(activity));
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        if (mListener != null) {
            mListener.onBannerClicked(banner);
        }

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        return;
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        return;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        /*
          Shows an inline error page with a link, which closes itself through melratia://close
          after two seconds, then reports the failure to the listener
         */
        banner.loadHtmlString("<html>" +
                "<body style='margin:0px;background-color: #ffffff;'" +
                "onload='cancel()'" +
                ">" +
                "<div style='margin:0px; background-color: #ce603b; height:auto;width: 100%;'>" +
                "<div style='margin:0px; padding:5px; color: #fff;font-size:12px;'>" +
                "Sorry, there was an error. We'll try and resend your activity later</div>" +
                "</div>" +
                "<a href='http://www.rewards.example' style='padding:5px; text-decoration: none; color: #959595;font-size: 14px;font-weight:bold;'>MelraTia</a>" +
                "<script type='text/javascript'>" +
                "function cancel(){" +
                "refreshIntervalId = setInterval(function(){" +
                "window.location ='melratia://close'; clearInterval(refreshIntervalId);}," +
                "2000);" +
                "}" +
                "</script>" +
                "</body>" +
                "</html>");
        // The view is made visible so the error page is shown. It hides itself again through the
        // close callback.
        banner.setVisibility(View.VISIBLE);
        banner.setAdContentView(banner.mAdView);
        if (mListener != null) {
            // May be null if no action was stored.
            Action action = getLastUnsubmittedAction(mMelraTiaBannerAdView.getContext());
            if (errorCode == MoPubErrorCode.SERVER_ERROR)
                mListener.onActionSubmitFailed("Server is unreachable", action);
            else
                mListener.onActionSubmitFailed("An error occurred", action);
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {

        // Hidden until the result is known, and made visible again only on success.
        mBannerView.setVisibility(View.GONE);
        // check if there's any submit_result data that we need to use and display
        JSONObject submitResult = popActionSubmitResult(banner.getContext());
        if (submitResult == null) {
            Log.w("MelraTia", "submit_result is null");
        } else {
            if (!submitResult.has("error_message")) {
                Log.d("MelraTia", "Action successfully submitted");
                mBannerView.setVisibility(View.VISIBLE);

                if (mListener != null) {
                    // Missing fields give 0 or an empty string. The total comes from stored data,
                    // not from this result.
                    int points = submitResult.optInt("points");
                    String message = submitResult.optString("message");
                    String IconUrl = submitResult.optString("IconURL");
                    int total_points = getTotalPoints(banner.getContext());
                    mListener.onActionSubmitted(points, total_points, message, IconUrl);
                }

            } else {
                Log.e("MelraTia", "The server reported an error");
                Action action = getLastUnsubmittedAction(mMelraTiaBannerAdView.getContext());
                if (mListener != null) {
                    String message = submitResult.optString("error_message");
                    mListener.onActionSubmitFailed(message, action);
                }
            }
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (mListener != null) {
            mListener.onSignupDismissed();
        }

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        if (mListener != null) {

            if (errorCode == MoPubErrorCode.SERVER_ERROR)
                mListener.onSignupFailed("Server is unreachable");
            else if (errorCode == MoPubErrorCode.CANCELLED)
                mListener.onSignupFailed("Server returned Not Modified");
            else
                mListener.onSignupFailed("An error occurred");
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows only if the last signUp asked for it. The flag is cleared after every load, so
        // later loads do not pop up on their own.
        if (mShowSignup && mSignupView.isReady()) {
            mSignupView.show();
        }
        mShowSignup = false;

        if (mListener != null) {
            mListener.onSignupSucceeded();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (mListener != null) {
            mListener.onSignupShown();
        }
    }

    /**
     * Allows client to process incoming deep-link callbacks from MelraTia ad views. These views
     * may request that they be closed, or that certain data be stored.
     *
     * @param urlStr The URL called from the MelraTia ad view.
     */
    public void handleCallback(String urlStr) {
        /* url is like melratia://host?key=value */
        Uri uri = Uri.parse(urlStr);
        String host = uri.getHost();

        if (host.equals("close")) {
            Log.d("MelraTia", "Call to melratia://close");
            // The banner takes precedence. The signup activity is finished only where no banner
            // view exists, as in MelraTiaActivity.
            if (mBannerView != null) {
                mBannerView.setVisibility(View.GONE);
            } else if (mSignupView != null)
                mSignupView.mActivity.finish();

        } else if (host.equals("storejson")) {
            Log.d("MelraTia", "Call to melratia://storejson");

            // Stays null if neither view exists.
            Context context = null;
            if (mBannerView != null)
                context = mBannerView.getContext();
            else if (mSignupView != null)
                context = mSignupView.mActivity;

            // Replaces the whole stored object rather than merging, but only if the text parses as
            // JSON.
            String encodedJSONStr = uri.getQueryParameter("MelraTiaData");
            String jsonStr = URLDecoder.decode(encodedJSONStr);
            storeMelraTiaDataJSON(context, jsonStr);
        } else {
            Log.e("MelraTia", "Unknown call to: " + host);
        }
    }

    private final void queueAction(Context context, Action action) {
        // Keys are per millisecond, so two actions queued in the same millisecond share a key and
        // the later one wins.
        String actionIDKey = "action_" + String.valueOf(System.currentTimeMillis());
        String actionJSON = action.asJSON();
        setMelraTiaDataForKey(context, actionIDKey, actionJSON);
        // store the last_submitted_action
        setMelraTiaDataForKey(context, "last_submitted_action", actionJSON);
    }

    /**
     * Reads and deletes submit_result, so each result is handed out once. Returns null when none
     * is present.
     */
    private final JSONObject popActionSubmitResult(Context context) {
        JSONObject json = getMelraTiaDataJSONObject(context);
        if (json != null) {
            Log.v("MelraTia", "in popActionSubmitResult");
            JSONObject result = json.optJSONObject("submit_result");
            json.remove("submit_result");
            setMelraTiaDataJSONString(context, json.toString());
            return result;
        } else {
            return null;
        }
    }

    /**
     * Read-modify-write of the whole object. If the stored JSON cannot be parsed, it is replaced
     * by a new object holding only this key.
     */
    private void setMelraTiaDataForKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE_NAME, 0).edit();
        JSONObject json = getMelraTiaDataJSONObject(context);

        if (json == null) {
            json = new JSONObject();
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e("MelraTia", e.getMessage());
            return;
        }
        editor.putString(MELRATIA_JSON_PREF_NAME, json.toString());
        editor.commit();
    }

    private void setMelraTiaDataForKeyIfNull(Context context, String key, String value) {
        String existingValue = getMelraTiaDataForKey(context, key);
        if (existingValue == null) {
            setMelraTiaDataForKey(context, key, value);
        }
    }

    /**
     * Stores the string as given, with no parsing.
     */
    public final void setMelraTiaDataJSONString(Context context, String jsonStr) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE_NAME, 0).edit();
        editor.putString(MELRATIA_JSON_PREF_NAME, jsonStr);
        editor.commit();
    }

    public void storeMelraTiaDataJSON(Context context, String jsonStr) {
        if (jsonStr == null) {
            Log.w("MelraTia", "Attempting to store null MelraTiaData");
        } else {
            try {
                Log.d("MelraTia", "Attempting to store JSON");
                // only store the string if it parses as JSON
                new JSONObject(jsonStr);
                setMelraTiaDataJSONString(context, jsonStr);
            } catch (JSONException e) {
                Log.e("MelraTia", e.getMessage());
            }
        }
    }

    /**
     * Set MelraTiaListener
     *
     * @param listener MelraTiaListener to set
     */
    public final void setMelraTiaListener(MelraTiaListener listener) {
        mListener = listener;
    }

    /**
     * Set Sandbox option
     *
     * @param sandbox The sandbox option to set
     */
    public final void setSandbox(boolean sandbox) {
        // Affects only later getBaseURL calls. Stored base_url and endpoints fixed in
        // already-built views do not change.
        mSandbox = sandbox;
    }

    /**
     * Submit an {@code Action} to the MelraTia endpoint; if the user cannot be uniquely
     * identified, the Action is queued and the signup is started
     *
     * @param activity A valid {@link Activity} instance that can host the ad view
     * @param action   {@link Action} to submit, or queue
     */
    public final void submitAction(final Activity activity, Action action) {
        // Queued first, so last_submitted_action is what failure callbacks report even when signup
        // is needed instead.
        queueAction(activity, action);
        if (getMelraTiaDataForKey(activity, "user_key") != null) {
            // Refreshed before loading so the request carries the action just queued.
            loadMelraTiaData(activity, mBannerView);
            mBannerView.loadAd();
        } else if (checkV1UserKeyExists(activity)) {
            convertV1toV2UserKey(activity);
            loadMelraTiaData(activity, mBannerView);
            mBannerView.loadAd();
        } else { //No user_key, interstitial should be shown as soon as it is loaded.
            signUp(activity);
        }
        return;
    }

    /**
     * Show the MelraTia signup {@link android.app.Activity}
     *
     * @param activity A valid {@link Activity} instance
     */
    public final void signUp(Activity activity) {
        signUp(activity, true, null);
    }

    /**
     * Load the MelraTia signup data; it is shown once loaded only if {@code loadAndShow} is
     * true.  Use the listeners to show this popup at the appropriate time in your app.
     *
     * @param activity A valid {@link Activity} instance
     */
    public final void signUp(Activity activity, boolean loadAndShow) {
        signUp(activity, loadAndShow, null, null);
    }

    /**
     * Show the MelraTia signup {@link android.app.Activity} while prefilling the user's email
     * box.
     *
     * @param activity     A valid {@link Activity} instance
     * @param emailForSend Email with which to prefill a new user's form, can be null
     */
    public final void signUp(Activity activity, boolean loadAndShow, String emailForSend) {
        signUp(activity, loadAndShow, emailForSend, null);
    }

    /**
     * Show the MelraTia signup {@link android.app.Activity} while prefilling the user's email
     * box and user information.
     *
     * @param activity     A valid {@link Activity} instance
     * @param emailForSend Email with which to prefill a new user's form, can be null
     * @param userInfo     Any additional user information to include in the signup form
     */
    public final void signUp(Activity activity, boolean loadAndShow, String emailForSend, JSONObject userInfo) {

        // Must be set before load, since onInterstitialLoaded reads it.
        mShowSignup = loadAndShow;
        if (emailForSend != null) {
            setMelraTiaDataForKey(activity, "email_for_prefill", emailForSend);
        }
        if (userInfo != null) {
            setMelraTiaDataForKey(activity, "user_info", userInfo.toString());
        }
        setMelraTiaDataForKeyIfNull(activity, "app_key", mAppKey);
        setMelraTiaDataForKeyIfNull(activity, "base_url", getBaseURL());
        if (getMelraTiaDataForKey(activity, "user_key") == null && checkV1UserKeyExists(activity)) {
            convertV1toV2UserKey(activity);
        }
        // Refreshed after the writes above so prefill data is included in this load.
        loadMelraTiaData(activity, mSignupView.mInterstitialView);
        mSignupView.load();
    }

    public final int getTotalPoints(Context context) {
        String totalPoints = getMelraTiaDataForKey(context, "total_points");
        // Stored as text and truncated toward zero, e.g. "12.7" gives 12. A non-numeric value
        // throws NumberFormatException.
        return totalPoints == null ? 0 : (int) Float.parseFloat(totalPoints);
    }

}
