package gl.debug;

import android.opengl.GLES20;

import com.pf.common.opengl.GLMoreUtils;

/** OpenGL ES checks and state queries for the current thread's context (logging through GLMoreUtils). */
public final class GlHelper {

    private GlHelper() {
    }

    /** True when no GL error was pending; otherwise logs and clears them and returns false. */
    public static boolean checkError(String tag) {
        return GLMoreUtils.checkGlError(tag);
    }

    /** True when the bound framebuffer is complete; otherwise logs its status and returns false. */
    public static boolean checkFramebuffer(String tag) {
        return GLMoreUtils.checkFramebufferStatus(tag);
    }

    public static int getBoundFramebuffer() {
        return GLMoreUtils.getInteger(GLES20.GL_FRAMEBUFFER_BINDING);
    }

    /** x, y, width, height of the current viewport. */
    public static int[] getViewport() {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        return viewport;
    }
}
