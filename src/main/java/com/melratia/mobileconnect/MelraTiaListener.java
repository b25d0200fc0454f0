package com.melratia.mobileconnect;

import android.view.View;

/**
 * Interface definition of a callback to be invoked when an MelraTia ad view is clicked
 * and to edit some behaviors regarding MelraTia submission.
 *
 */
public interface MelraTiaListener {

    /* Will be invoked when the action has been submitted successfully,
     * with the points earned, the total points, the server message and an icon URL
     */
    public void onActionSubmitted(int points, int total_points, String message, String IconUrl);

    /**
     * Receives the banner view that was clicked.
     */
    public void onBannerClicked(View view);

    public void onSignupDismissed();

    /**
     * Receives a readable reason built from the ad library's error code.
     */
    public void onSignupFailed(String SignupFailedMessage);

    public void onSignupShown();

    public void onSignupSucceeded();

    /**
     * action is the last submitted one and may be null if none is stored.
     */
    public void onActionSubmitFailed(String message, Action action);
}
