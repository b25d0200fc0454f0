// Stand-in for the old MoPub SDK's MoPubActivity: a full-screen activity showing an ad view.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class MoPubActivity extends Activity {
    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAdView());
        showInterstitialCloseButton();
    }

    protected void showInterstitialCloseButton() {
    }
}
