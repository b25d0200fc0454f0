// Stand-in for AndEngine GLES2's TextureOptions: texture filtering choice (unused here).
package org.andengine.opengl.texture;

public final class TextureOptions {
    public static final TextureOptions BILINEAR = new TextureOptions();

    private TextureOptions() {
    }
}
