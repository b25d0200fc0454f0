/*
 * Shows the signup interstitial as a full-screen activity. getAdView builds a fresh MelraTia from
 * the intent's emulator flag, creates its signup view and loads the HTML passed in the intent.
 * That view is destroyed again in onDestroy.
 */
package com.melratia.mobileconnect;

import android.view.View;

import com.mopub.mobileads.MoPubActivity;

public class MelraTiaActivity extends MoPubActivity {
    private MelraTia mMelraTia;

    @Override
    public View getAdView() {
        boolean emulator = getIntent().getBooleanExtra("com.melratia.mobileconnect.emulator", false);
        mMelraTia = new MelraTia(emulator);

        mMelraTia.initSignupView(this);
        boolean sandbox = getIntent().getBooleanExtra("com.melratia.mobileconnect.sandbox", false);
        String source = getIntent().getStringExtra("com.mopub.mobileads.Source");
        mMelraTia.setSandbox(sandbox);
        if (source != null)
            mMelraTia.getSignupView().loadHtmlString(source);
        return mMelraTia.getSignupView();
    }

    @Override
    protected void onDestroy() {
        mMelraTia.getSignupView().destroy();
        super.onDestroy();
    }

    @Override
    protected void showInterstitialCloseButton() {
        // Left empty so no close button is added.
        return;
    }
}
