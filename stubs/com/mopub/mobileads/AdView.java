// Stand-in for the old MoPub SDK's AdView: the WebView a MoPubView shows its ad in.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdView extends WebView {
    public AdView(Context context, MoPubView moPubView) {
        super(context);
        setWebViewClient(new AdWebViewClient());
    }

    public void setTimeout(int milliseconds) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public class AdWebViewClient extends WebViewClient {
    }
}
