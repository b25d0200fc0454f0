// Stand-in for Kiip's rewards SDK: moments are accepted, but there is never a reward to give.
package me.kiip.sdk;

import android.os.Handler;
import android.os.Looper;

public class Kiip {
    private static Kiip instance;

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    private Kiip() {
    }

    public static synchronized Kiip getInstance() {
        if (instance == null) {
            instance = new Kiip();
        }
        return instance;
    }

    public void saveMoment(final String momentId, final Callback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (momentId == null || momentId.isEmpty()) {
                    callback.onFailed(Kiip.this, new IllegalArgumentException("no moment id"));
                } else {
                    callback.onFinished(Kiip.this, null);
                }
            }
        });
    }
}
