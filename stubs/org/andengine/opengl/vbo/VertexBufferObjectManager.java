// Stand-in for AndEngine GLES2's VertexBufferObjectManager: handed to shapes; there are no buffers here.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
