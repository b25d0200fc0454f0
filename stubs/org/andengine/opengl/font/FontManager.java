// Stand-in for AndEngine GLES2's FontManager: handed to FontFactory; keeps nothing.
package org.andengine.opengl.font;

public class FontManager {
}
