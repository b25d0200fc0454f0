// Stand-in for AndEngine GLES2's RectangularShape: an entity with a size, scaled about its centre, that can be touched.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class RectangularShape extends Entity {
    private final float mWidth;
    private final float mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }

    public float getWidthScaled() {
        return this.mWidth * this.getScale();
    }

    public float getHeightScaled() {
        return this.mHeight * this.getScale();
    }

    /**
     * This box test is axis-aligned, with scale about the centre and no rotation, whereas
     * AndEngine's hit test also accounts for the shape's rotation.
     */
    public boolean contains(final float pX, final float pY) {
        return Math.abs(pX - this.getX() - this.mWidth / 2) <= this.getWidthScaled() / 2
                && Math.abs(pY - this.getY() - this.mHeight / 2) <= this.getHeightScaled() / 2;
    }

    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
            final float pTouchAreaLocalY) {
        return false;
    }
}
