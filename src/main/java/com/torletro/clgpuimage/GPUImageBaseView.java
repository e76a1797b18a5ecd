/*
 * A GLSurfaceView that delegates everything to a GPUImage, which it creates and attaches to itself
 * when not in a layout editor. Filter, image and scale type calls pass straight through.
 * setUpCamera switches to continuous rendering and routes the camera into the renderer's surface
 * texture. stopPreview and releaseCamera undo this in order.
 */
package com.torletro.clgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GLSurfaceView backed by a GPUImage: shows a bitmap or the camera preview through a filter.
 */
public class GPUImageBaseView extends GLSurfaceView {
    protected GPUImage gpuImage;

    public GPUImageBaseView(Context context) {
        this(context, null);
    }

    public GPUImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode gpuImage stays null, so the setters here would throw a
        // NullPointerException.
        if (!isInEditMode()) {
            gpuImage = new GPUImage(context);
            gpuImage.setGLSurfaceView(this);
        }
    }

    public void setFilter(GlFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GlFilter getFilter() {
        return gpuImage.getFilter();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    /** Camera frames go to the listener before they are drawn. */
    public void setOnCameraFrameAvailableListener(GPUImageRenderer.FrameInputListener<? super GPUImageRenderer.YuvFrame> listener) {
        gpuImage.getRenderer().setFrameInputListener(listener);
    }

    /**
     * Shows the camera's preview, rotated by degrees (0, 90, 180 or 270) and flipped as given.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Camera frames keep arriving, so the view redraws continuously instead of on request.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        GPUImageRenderer renderer = gpuImage.getRenderer();
        renderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
        renderer.setUpSurfaceTexture(camera);
        requestRender();
    }

    public void stopPreview(Camera camera) {
        // The preview callback is removed before the preview stops.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        // Back to on-demand drawing once no camera frames arrive.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The preview is stopped and the surface texture released before the camera itself is
     * released.
     */
    public void releaseCamera(Camera camera) {
        stopPreview(camera);
        gpuImage.getRenderer().releaseSurfaceTexture();
        camera.release();
    }
}
