package com.melratia.mobileconnect;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.mopub.mobileads.AdView;
import com.mopub.mobileads.MoPubView;

public class MelraTiaAdView  extends AdView {

    private String mEndpointURL;
    private MelraTia mMelraTia;

    public MelraTiaAdView(Context context, MoPubView moPubView, MelraTia melraTia, String endpointURL) {
        super(context, moPubView);
        mMelraTia = melraTia;


        this.setWebViewClient(new MelraTiaAdWebViewClient());

        mEndpointURL = endpointURL;

        setTimeout(1500);
    }
    
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        Log.d("MelraTia", "loadDataWithBaseURL");
        // Caller's base URL, mime type and encoding are ignored. Content is loaded as UTF-8 HTML
        // with the current SDK base URL, read at load time.
        super.loadDataWithBaseURL(mMelraTia.getBaseURL(), data, "text/html", "utf-8", null);
    }


    @Override
    public void setAutorefreshEnabled(boolean enabled) {
        // Auto refresh is always disabled for MelraTia views
        super.setAutorefreshEnabled(false);
    }
    
    public void setNeedInitialFocus(boolean needFocus) {
	this.getSettings().setNeedInitialFocus(needFocus);
    }

    @Override
    public void loadUrl(String url) {
        // Only the library's default ad request prefix is swapped for the endpoint. Other URLs
        // load unchanged.
        String newURL = url.replace("http://ads.mopub.com/m/ad", mEndpointURL);
        Log.d("MelraTia", "url: " + newURL);
        super.loadUrl(newURL);
    }

    private class MelraTiaAdWebViewClient extends AdView.AdWebViewClient {

        /**
         *
         * Handles melratia:// callback URLs through MelraTia; all other URLs get the default AdView handling
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("MelraTia", "Entering the overridden method with url: " + url);

            // for melratia callbacks to client
            // URL is like:
            // melratia://PATH_TYPE?ADDITIONAL_PARAMS
            boolean isMelraTiaPrefix = url.startsWith("melratia://");
            if (isMelraTiaPrefix) {
                mMelraTia.handleCallback(url);
                return true; // Yes, we "handled" the URL in the sense that we
                // don't want someone else to try doing
                // anything with it
            } else
                return super.shouldOverrideUrlLoading(view, url);
        }

    }

	
}
