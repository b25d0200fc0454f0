// Stand-in for AndEngine GLES2's AudioOptions: records whether sound is wanted (none is played).
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound;

    public AudioOptions setNeedsSound(final boolean pNeedsSound) {
        this.mNeedsSound = pNeedsSound;
        return this;
    }
}
