// Stand-in for AndEngine GLES2's Text: an entity holding a string (nothing is drawn).
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
    private CharSequence mText;

    /**
     * pMaxLength is ignored, so setText accepts text of any length. AndEngine throws when text
     * exceeds the maximum.
     */
    public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pMaxLength,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        this.mText = pText;
    }

    public CharSequence getText() {
        return this.mText;
    }

    public void setText(final CharSequence pText) {
        this.mText = pText;
    }
}
