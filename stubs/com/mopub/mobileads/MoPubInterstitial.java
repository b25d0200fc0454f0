// Stand-in for the old MoPub SDK's MoPubInterstitial: a full-screen ad, ready only once its
// view holds an ad response (never, as no ad server answers).
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public MoPubView mInterstitialView;
    public Activity mActivity;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new MoPubView(activity, null);
        mInterstitialView.setAdUnitId(adUnitId);
    }

    /**
     * The listener is dropped, so none of its callbacks ever runs, unlike MoPub, which reports
     * load, failure, show and dismissal to it.
     */
    public void setInterstitialAdListener(InterstitialAdListener listener) {
    }

    public void load() {
        mInterstitialView.loadAd();
    }

    public boolean isReady() {
        return mInterstitialView.getResponseString() != null;
    }

    public void show() {
        if (isReady()) {
            showHtmlInterstitial();
        }
    }

    public void showHtmlInterstitial() {
        mInterstitialView.loadHtmlString(mInterstitialView.getResponseString());
    }

    public void destroy() {
        mInterstitialView.destroy();
    }
}
