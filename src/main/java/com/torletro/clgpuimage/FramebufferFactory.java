/*
 * Static helpers that create or delete framebuffers with RGBA colour textures. Each texture is
 * allocated at the given size with linear filtering and edge clamping, then attached as a
 * framebuffer's colour target. Both the texture and framebuffer bindings are reset to 0
 * afterwards.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * Creates framebuffers, each with an RGBA texture of the given size bound as its colour target.
 * Needs a current GL context.
 */
public class FramebufferFactory {
    private FramebufferFactory() {
    }

    /**
     * Fills framebuffers[offset .. offset+count) and textures[offset .. offset+count).
     */
    public static void createFramebuffers(int[] framebuffers, int[] textures, int offset, int count, int width, int height) {
        // Names are written from offset on, so a caller can fill part of a larger array.
        GLES20.glGenFramebuffers(count, framebuffers, offset);
        GLES20.glGenTextures(count, textures, offset);
        for (int i = offset; i < offset + count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Null data allocates storage with no contents; the framebuffer's draws fill it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamping stops samples near the border from wrapping to the opposite edge.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
            // Unbinding leaves the default framebuffer current, so callers do not draw into the
            // new one by accident.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Deletes every entry of each array; a null array is skipped.
     */
    public static void deleteFramebuffers(int[] framebuffers, int[] textures) {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
        }
    }
}
