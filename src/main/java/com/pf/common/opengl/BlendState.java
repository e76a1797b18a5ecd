/*
 * Snapshots and restores the OpenGL blend enable flag and the four separate blend factors, so a
 * caller can change blending for a draw and then put back what was there. create and createSame
 * read the current state into an immutable BlendState, apply the requested settings, and return
 * the snapshot. Calling apply on that snapshot later restores the earlier state. Every call
 * touches the current GL context, so it has to run on the thread that owns that context.
 */
package com.pf.common.opengl;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_BLEND_DST_ALPHA;
import static android.opengl.GLES20.GL_BLEND_DST_RGB;
import static android.opengl.GLES20.GL_BLEND_SRC_ALPHA;
import static android.opengl.GLES20.GL_BLEND_SRC_RGB;
import static com.pf.common.opengl.GLMoreUtils.getInteger;

import android.opengl.GLES20;

public final class BlendState {
    private final boolean enabled;
    private final int srcRgb;
    private final int dstRgb;
    private final int srcAlpha;
    private final int dstAlpha;

    private BlendState(boolean enabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        this.enabled = enabled;
        this.srcRgb = srcRgb;
        this.dstRgb = dstRgb;
        this.srcAlpha = srcAlpha;
        this.dstAlpha = dstAlpha;
    }

    /**
     * Reads the live GL state through glIsEnabled and glGetIntegerv and changes nothing.
     */
    public static BlendState capture() {
        return new BlendState(
                GLES20.glIsEnabled(GL_BLEND),
                getInteger(GL_BLEND_SRC_RGB),
                getInteger(GL_BLEND_DST_RGB),
                getInteger(GL_BLEND_SRC_ALPHA),
                getInteger(GL_BLEND_DST_ALPHA));
    }

    /**
     * Uses the same factors for RGB and alpha. For example, createSame(true, GL_ONE,
     * GL_ONE_MINUS_SRC_ALPHA) passes GL_ONE and GL_ONE_MINUS_SRC_ALPHA twice each.
     */
    public static BlendState createSame(boolean enabled, int src, int dst) {
        return create(enabled, src, dst, src, dst);
    }

    /**
     * Applies the given blend state and returns the state that was active before.
     */
    public static BlendState create(boolean enabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        // The snapshot must be taken before applyState. Otherwise the returned value would
        // describe the new state, not the one to restore.
        BlendState capture = capture();
        applyState(enabled, srcRgb, dstRgb, srcAlpha, dstAlpha);
        return capture;
    }

    private static void applyState(boolean enabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (enabled) {
            GLES20.glEnable(GL_BLEND);
        } else {
            GLES20.glDisable(GL_BLEND);
        }
        // The factors are set even when blending is disabled, so restoring a snapshot brings back
        // both the flag and the factors.
        GLES20.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    /**
     * Restores this snapshot to the current context. It can be called more than once.
     */
    public void apply() {
        applyState(enabled, srcRgb, dstRgb, srcAlpha, dstAlpha);
    }
}
