// Stand-in for AndEngine GLES2's FontFactory: makes Font handles.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public final class FontFactory {
    private FontFactory() {
    }

    public static Font create(final FontManager pFontManager, final TextureManager pTextureManager,
            final int pTextureWidth, final int pTextureHeight, final TextureOptions pTextureOptions,
            final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        // Every argument is ignored and nothing is loaded. AndEngine builds a glyph texture from
        // the typeface, size, colour and texture settings.
        return new Font();
    }
}
