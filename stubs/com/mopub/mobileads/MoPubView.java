// Stand-in for the old MoPub SDK's MoPubView: a banner slot. There is no ad server, so a load
// request goes to the ad WebView and no ad ever arrives.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MoPubView extends FrameLayout {
    public AdView mAdView;
    private String adUnitId;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdView = new AdView(context, this);
    }

    public void setAutorefreshEnabled(boolean enabled) {
        mAdView.setAutorefreshEnabled(enabled);
    }

    /**
     * The listener is dropped, so no banner callback ever runs, unlike MoPub.
     */
    public void setBannerAdListener(BannerAdListener listener) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        mAdView.loadUrl("http://ads.mopub.com/m/ad?id=" + URLEncoder.encode(adUnitId, StandardCharsets.UTF_8));
    }

    public void loadHtmlString(String html) {
        mAdView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setAdContentView(View view) {
        removeAllViews();
        addView(view);
    }

    /**
     * Always null in this stub, so MoPubInterstitial is never ready.
     */
    public String getResponseString() {
        return null;
    }

    public void destroy() {
        removeAllViews();
        mAdView.destroy();
    }
}
