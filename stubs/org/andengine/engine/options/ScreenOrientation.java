// Stand-in for AndEngine GLES2's ScreenOrientation: the orientation asked for in EngineOptions.
package org.andengine.engine.options;

/**
 * AndEngine defines more orientations; this stub has only this one.
 */
public enum ScreenOrientation {
    PORTRAIT_FIXED
}
