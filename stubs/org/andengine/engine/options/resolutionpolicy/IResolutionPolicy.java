// Stand-in for AndEngine GLES2's IResolutionPolicy: how the camera fits the screen (unused here).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
