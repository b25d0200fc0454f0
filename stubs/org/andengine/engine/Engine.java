// Stand-in for AndEngine GLES2's Engine: runs queued runnables, update handlers, the scene and the HUD.
package org.andengine.engine;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
    private final Camera mCamera;
    private final FontManager mFontManager = new FontManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final List<Runnable> mRunnables = new ArrayList<Runnable>();
    private Scene mScene;

    public Engine(final EngineOptions pEngineOptions) {
        this.mCamera = pEngineOptions.getCamera();
    }

    public Camera getCamera() {
        return this.mCamera;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mVertexBufferObjectManager;
    }

    public Scene getScene() {
        return this.mScene;
    }

    public void setScene(final Scene pScene) {
        this.mScene = pScene;
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        synchronized (this.mRunnables) {
            this.mRunnables.add(pRunnable);
        }
    }

    /**
     * No thread calls this here, unlike AndEngine, whose own update thread drives each tick;
     * queued runnables and handlers run only when something calls it.
     */
    public void onUpdate(final float pSecondsElapsed) {
        final List<Runnable> runnables;
        synchronized (this.mRunnables) {
            runnables = new ArrayList<Runnable>(this.mRunnables);
            this.mRunnables.clear();
        }
        for (final Runnable runnable : runnables) {
            runnable.run();
        }
        for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        if (this.mScene != null) {
            this.mScene.onUpdate(pSecondsElapsed);
        }
        if (this.mCamera != null && this.mCamera.getHUD() != null) {
            this.mCamera.getHUD().onUpdate(pSecondsElapsed);
        }
    }
}
