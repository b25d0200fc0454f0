// Stand-in for AndEngine GLES2's FPSLogger: logs the update rate about once a second.
package org.andengine.entity.util;

import android.util.Log;

import java.util.Locale;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
    private float mSecondsElapsed;
    private int mFrames;

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        this.mSecondsElapsed += pSecondsElapsed;
        this.mFrames++;
        if (this.mSecondsElapsed >= 1) {
            Log.d("AndEngine", String.format(Locale.US, "FPS: %.2f", this.mFrames / this.mSecondsElapsed));
            this.reset();
        }
    }

    @Override
    public void reset() {
        this.mSecondsElapsed = 0;
        this.mFrames = 0;
    }
}
