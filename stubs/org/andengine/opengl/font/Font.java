// Stand-in for AndEngine GLES2's Font: a font handle for Text (no glyphs are rendered).
package org.andengine.opengl.font;

public class Font {
    Font() {
    }

    /**
     * Loads nothing here; AndEngine uploads the font's texture.
     */
    public void load() {
    }
}
