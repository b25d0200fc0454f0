/*
 * Banner view for action-submission results, with autorefresh switched off so it loads only on
 * explicit loadAd calls.
 */
package com.melratia.mobileconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.mopub.mobileads.MoPubView;

public class MelraTiaBannerView extends MoPubView {

    public MelraTiaBannerView(Context context) {
        this(context, null);
    }

    public MelraTiaBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The banner only loads when an action is submitted
        this.setAutorefreshEnabled(false);
        Log.d("MelraTia", "called MoPubView constructor");
    }

 
}
