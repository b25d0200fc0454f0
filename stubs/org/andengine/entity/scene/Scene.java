// Stand-in for AndEngine GLES2's Scene: the root entity; hands touches to its registered touch areas.
package org.andengine.entity.scene;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    private final List<RectangularShape> mTouchAreas = new ArrayList<RectangularShape>();
    private boolean mTouchAreaBindingOnActionDownEnabled;
    private RectangularShape mBoundTouchArea;
    private Background mBackground;

    public void setBackground(final Background pBackground) {
        this.mBackground = pBackground;
    }

    public void registerTouchArea(final RectangularShape pTouchArea) {
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final RectangularShape pTouchArea) {
        if (this.mBoundTouchArea == pTouchArea) {
            this.mBoundTouchArea = null;
        }
        return this.mTouchAreas.removeIf(area -> area == pTouchArea);
    }

    public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
        this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
        this.mBoundTouchArea = null;
    }

    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        RectangularShape target = null;
        if (pSceneTouchEvent.isActionDown()) {
            this.mBoundTouchArea = null;
        } else if (this.mBoundTouchArea != null) {
            target = this.mBoundTouchArea;
            final int action = pSceneTouchEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.mBoundTouchArea = null;
            }
        }
        for (int i = this.mTouchAreas.size() - 1; target == null && i >= 0; i--) {
            if (this.mTouchAreas.get(i).contains(x, y)) {
                target = this.mTouchAreas.get(i);
            }
        }
        // AndEngine tries the next containing area when one returns false, and it binds an area
        // only when that area has handled the down. Here the first containing area found decides
        // the result. It is also bound on down even if it did not handle the touch.
        if (target == null) {
            return false;
        }
        if (pSceneTouchEvent.isActionDown() && this.mTouchAreaBindingOnActionDownEnabled) {
            this.mBoundTouchArea = target;
        }
        final float localX = (x - target.getX() - target.getWidth() / 2) / target.getScale() + target.getWidth() / 2;
        final float localY = (y - target.getY() - target.getHeight() / 2) / target.getScale() + target.getHeight() / 2;
        return target.onAreaTouched(pSceneTouchEvent, localX, localY);
    }
}
