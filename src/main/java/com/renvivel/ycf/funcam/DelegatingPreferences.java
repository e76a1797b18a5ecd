/*
 * Each frame only clears color and depth, and once start() has run every frame drawn is counted.
 * Call setSurfaceView before start(): start() zeroes the count and switches that view to
 * continuous rendering, and with no view set it only begins counting. setRenderSize must come
 * before the surface changes to take effect on the viewport.
 */
package com.renvivel.ycf.funcam;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The benchmark's renderer: once started it keeps the surface rendering continuously at the
 * requested size and counts the frames drawn.
 */
final class DelegatingPreferences implements GLSurfaceView.Renderer {
    /**
     * Atomic because onDrawFrame runs on the GL thread while start() and getFrameCount() are
     * called from another thread.
     */
    private final AtomicInteger frameCount = new AtomicInteger();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private GLSurfaceView surfaceView;
    private int renderWidth;
    private int renderHeight;

    void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    void start() {
        frameCount.set(0);
        started.set(true);
        if (surfaceView != null) {
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            surfaceView.requestRender();
        }
    }

    int getFrameCount() {
        return frameCount.get();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A render size of 1280x720 gives a 1280x720 viewport whatever the surface size is; a side
        // left at 0 or below falls back to the surface's own width or height.
        GLES20.glViewport(0, 0, renderWidth > 0 ? renderWidth : width, renderHeight > 0 ? renderHeight : height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (started.get()) {
            frameCount.incrementAndGet();
        }
    }
}
