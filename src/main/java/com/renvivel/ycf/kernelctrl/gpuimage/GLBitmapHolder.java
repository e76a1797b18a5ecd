package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Keeps a bitmap and the GL texture made from it. setBitmap may be called on any thread; the
 * texture is (re)made on the GL thread by reload(), or by getTexture() after a new bitmap was set.
 * getTexture() gives -1 while there is no texture.
 */
public class GLBitmapHolder {
    private Bitmap bitmap;
    private boolean dirty;
    private int textureId = -1;

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        dirty = true;
    }

    /** GL thread: makes the texture again from the bitmap, e.g. after the GL context was recreated. */
    public synchronized void reload() {
        textureId = -1;
        dirty = true;
        upload();
    }

    /** GL thread: the texture of the current bitmap, or -1. */
    public synchronized int getTexture() {
        if (dirty) {
            upload();
        }
        return textureId;
    }

    /** GL thread: deletes the texture; the bitmap is kept for a later reload(). */
    public synchronized void release() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        dirty = bitmap != null;
    }

    private void upload() {
        dirty = false;
        if (bitmap == null || bitmap.isRecycled()) {
            release();
            dirty = false;
            return;
        }
        if (textureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
