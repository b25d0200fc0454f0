// Stand-in for AndEngine GLES2's TextureManager: handed to atlases and fonts; keeps nothing.
package org.andengine.opengl.texture;

public class TextureManager {
}
