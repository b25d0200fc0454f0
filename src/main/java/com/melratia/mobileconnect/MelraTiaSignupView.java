/*
 * Signup interstitial that does not render its HTML in place; instead it starts MelraTiaActivity
 * with the loaded HTML and the emulator and sandbox flags.
 */
package com.melratia.mobileconnect;

import android.app.Activity;
import android.content.Intent;

import com.mopub.mobileads.MoPubInterstitial;

public class MelraTiaSignupView extends MoPubInterstitial {
	boolean mEmulator; 
	boolean mSandbox;

	public MelraTiaSignupView(Activity activity, boolean emulator, boolean sandbox) {
		super(activity, "NONE");

		mEmulator = emulator;
		mSandbox = sandbox;
	}

	@Override
	public void showHtmlInterstitial() {
		String html_source = mInterstitialView.getResponseString();
		// These extra keys must match the ones MelraTiaActivity.getAdView reads back.
		Intent activity_intent = new Intent(mActivity, MelraTiaActivity.class);
		activity_intent.putExtra("com.mopub.mobileads.Source", html_source);
		activity_intent.putExtra("com.melratia.mobileconnect.emulator", mEmulator);
		activity_intent.putExtra("com.melratia.mobileconnect.sandbox", mSandbox);
		mActivity.startActivity(activity_intent);
	}
}
