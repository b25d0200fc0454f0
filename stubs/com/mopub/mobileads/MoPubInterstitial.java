// Stand-in for the old MoPub SDK's MoPubInterstitial: a full-screen ad, ready only once its
// view holds an ad response (never, as no ad server answers).
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public MoPubView mInterstitialView;
    public Activity mActivity;
    private InterstitialAdListener listener;
    private boolean destroyed;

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
        mInterstitialView.setAutorefreshEnabled(false);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (!destroyed) {
            mInterstitialView.loadAd();
        }
    }

    public boolean isReady() {
        return !destroyed && mInterstitialView.getResponseString() != null;
    }

    public boolean show() {
        if (!isReady()) {
            return false;
        }
        showHtmlInterstitial();
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    public void showHtmlInterstitial() {
        mInterstitialView.loadHtmlString(mInterstitialView.getResponseString());
    }

    public void destroy() {
        destroyed = true;
        mInterstitialView.destroy();
    }
}
