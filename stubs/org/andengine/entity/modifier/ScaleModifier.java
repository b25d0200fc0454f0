// Stand-in for AndEngine GLES2's ScaleModifier: scales an entity linearly from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * No ease function or reset exists here, so the scale always moves linearly and a finished
 * modifier cannot be rerun. AndEngine's ScaleModifier takes an ease function and can be reset.
 */
public class ScaleModifier implements IEntityModifier {
    private final float mDuration;
    private final float mFromScale;
    private final float mToScale;
    private final IEntityModifierListener mListener;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale,
            final IEntityModifierListener pListener) {
        this.mDuration = pDuration;
        this.mFromScale = pFromScale;
        this.mToScale = pToScale;
        this.mListener = pListener;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (this.mFinished) {
            return;
        }
        if (!this.mStarted) {
            this.mStarted = true;
            if (this.mListener != null) {
                this.mListener.onModifierStarted(this, pItem);
            }
        }
        this.mSecondsElapsed = Math.min(this.mDuration, this.mSecondsElapsed + pSecondsElapsed);
        final float progress = this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1;
        pItem.setScale(this.mFromScale + (this.mToScale - this.mFromScale) * progress);
        if (progress >= 1) {
            this.mFinished = true;
            if (this.mListener != null) {
                this.mListener.onModifierFinished(this, pItem);
            }
        }
    }

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }
}
