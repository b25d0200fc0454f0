// Stand-in for Kiip's rewards SDK: moments are accepted, but there is never a reward to give.
package me.kiip.sdk;

import android.os.Handler;
import android.os.Looper;

public class Kiip {
    private static final Kiip instance = new Kiip();

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void saveMoment(String momentId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(Kiip.this, null);
            }
        });
    }
}
