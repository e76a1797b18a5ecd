package com.torletro.clgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Applies a filter to a bitmap, either on screen through a GLSurfaceView or offscreen through a
 * PixelBuffer.
 */
public class GPUImage {
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP, MANUALLY, SQUARE_CROP_INSIDE_CAMERA
    }

    private final Context context;
    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;
    private GlFilter filter;
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImage(final Context context) {
        this.context = context;
        filter = new GlFilter();
        renderer = new GPUImageRenderer(filter);
    }

    public Context getContext() {
        return context;
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void setFilter(final GlFilter filter) {
        this.filter = filter;
        renderer.setFilter(this.filter);
        requestRender();
    }

    public GlFilter getFilter() {
        return filter;
    }

    public void setImage(final Bitmap bitmap) {
        currentBitmap = bitmap;
        renderer.setImage(bitmap, false);
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(scaleType);
        renderer.deleteImage();
        currentBitmap = null;
        requestRender();
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        renderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void deleteImage() {
        renderer.deleteImage();
        currentBitmap = null;
        requestRender();
    }

    /** The image set with setImage, drawn through the current filter. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    /**
     * Draws the bitmap through the current filter offscreen and returns the result. With a view, the
     * filter is first released on the view's GL thread and set up there again afterwards.
     */
    public Bitmap getBitmapWithFilterApplied(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (glSurfaceView != null) {
            final GlFilter viewFilter = filter;
            synchronized (viewFilter) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewFilter) {
                            viewFilter.destroy();
                            viewFilter.notify();
                        }
                    }
                });
                try {
                    viewFilter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        GPUImageRenderer offscreen = new GPUImageRenderer(filter);
        offscreen.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), !renderer.isFlippedVertically());
        offscreen.setScaleType(scaleType);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(offscreen);
        offscreen.setImage(bitmap, false);
        Bitmap result = buffer.getBitmap();
        filter.destroy();
        offscreen.deleteImage();
        buffer.destroy();

        renderer.setFilter(filter);
        if (currentBitmap != null) {
            renderer.setImage(currentBitmap, false);
        }
        requestRender();
        return result;
    }

    /**
     * Draws the bitmap through the filter offscreen, at the bitmap's size, and returns the result
     * (null for no bitmap). Needs no view or context: a pixel buffer of its own is made and freed.
     */
    public static Bitmap applyFilter(final Bitmap bitmap, final GlFilter filter) {
        if (bitmap == null) {
            return null;
        }
        GPUImageRenderer offscreen = new GPUImageRenderer(filter);
        offscreen.setRotation(Rotation.NORMAL, false, true);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        try {
            buffer.setRenderer(offscreen);
            offscreen.setImage(bitmap, false);
            return buffer.getBitmap();
        } finally {
            filter.destroy();
            offscreen.deleteImage();
            buffer.destroy();
        }
    }

    /** Drops the image and the renderer's camera texture. */
    public void release() {
        renderer.deleteImage();
        renderer.releaseSurfaceTexture();
        currentBitmap = null;
    }
}
