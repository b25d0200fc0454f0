// Stand-in for AndEngine GLES2's SimpleBaseGameActivity: builds the engine, updates it every 16 ms while resumed and feeds it touches.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class SimpleBaseGameActivity extends Activity {
    private static final long UPDATE_INTERVAL_MILLIS = 16;

    protected Engine mEngine;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleBaseGameActivity.this.onTick();
        }
    };
    private boolean mUpdating;
    private long mLastUpdateMillis;

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Resources and the scene are built synchronously inside onCreate here. AndEngine's
        // SimpleBaseGameActivity creates them later, through its game-creation callbacks once the
        // engine's surface exists.
        this.mEngine = new Engine(this.onCreateEngineOptions());
        this.onCreateResources();
        this.mEngine.setScene(this.onCreateScene());

        final View view = new View(this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
                SimpleBaseGameActivity.this.onViewTouched(pView, pMotionEvent);
                return true;
            }
        });
        this.setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUpdating = true;
        this.mLastUpdateMillis = SystemClock.uptimeMillis();
        this.mHandler.postDelayed(this.mUpdateRunnable, UPDATE_INTERVAL_MILLIS);
    }

    @Override
    protected void onPause() {
        this.mUpdating = false;
        this.mHandler.removeCallbacks(this.mUpdateRunnable);
        super.onPause();
    }

    /**
     * Engine updates run on the main thread through this Handler, spaced by postDelayed. AndEngine
     * drives them from its own update thread instead.
     */
    private void onTick() {
        final long now = SystemClock.uptimeMillis();
        final float secondsElapsed = (now - this.mLastUpdateMillis) / 1000f;
        this.mLastUpdateMillis = now;
        this.mEngine.onUpdate(secondsElapsed);
        if (this.mUpdating) {
            this.mHandler.postDelayed(this.mUpdateRunnable, UPDATE_INTERVAL_MILLIS);
        }
    }

    private void onViewTouched(final View pView, final MotionEvent pMotionEvent) {
        final Scene scene = this.mEngine.getScene();
        if (scene == null) {
            return;
        }
        final Camera camera = this.mEngine.getCamera();
        float x = pMotionEvent.getX();
        float y = pMotionEvent.getY();
        if (pView.getWidth() > 0 && pView.getHeight() > 0) {
            x = x * camera.getWidth() / pView.getWidth();
            y = y * camera.getHeight() / pView.getHeight();
        }
        scene.onSceneTouchEvent(new TouchEvent(pMotionEvent.getActionMasked(), x, y));
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    public FontManager getFontManager() {
        return this.mEngine.getFontManager();
    }

    public TextureManager getTextureManager() {
        return this.mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mEngine.getVertexBufferObjectManager();
    }
}
