// Stand-in for the old MoPub SDK's AdView: the WebView a MoPubView shows its ad in.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdView extends WebView {
    private final MoPubView moPubView;
    private int timeoutMillis;
    private boolean autorefreshEnabled = true;

    public AdView(Context context, MoPubView moPubView) {
        super(context);
        this.moPubView = moPubView;
        setWebViewClient(new AdWebViewClient());
    }

    public void setTimeout(int milliseconds) {
        timeoutMillis = milliseconds;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public class AdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            moPubView.adClicked();
            return false;
        }
    }
}
