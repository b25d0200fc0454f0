// Stand-in for AndEngine GLES2's ITextureRegion: the size of an image within a texture.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
