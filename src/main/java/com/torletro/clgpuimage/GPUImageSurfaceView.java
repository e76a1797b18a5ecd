/*
 * Shows a bitmap through a filter using its own GPUImageRenderer on an OpenGL ES 2.0 context. The
 * renderer draws only after requestRender, so each setter passes its change on and then requests a
 * frame to apply it.
 */
package com.torletro.clgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GLSurfaceView that draws one image through a filter with its own GPUImageRenderer. It renders
 * only when asked.
 */
public class GPUImageSurfaceView extends GLSurfaceView {
    protected final GPUImageRenderer renderer;
    private GlFilter filter;

    public GPUImageSurfaceView(Context context) {
        this(context, null);
    }

    public GPUImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter = new GlFilter();
        renderer = new GPUImageRenderer(filter);
        // In the layout editor no GL context is set up, but the renderer still exists for
        // getRender.
        if (!isInEditMode()) {
            setEGLContextClientVersion(2);
            setRenderer(renderer);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    public GPUImageRenderer getRender() {
        return renderer;
    }

    public void setFilter(GlFilter filter) {
        // Kept here because the renderer swaps filters only on the GL thread, so getFilter returns
        // the new filter at once.
        this.filter = filter;
        renderer.setFilter(filter);
        requestRender();
    }

    public GlFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        // The caller keeps ownership: the bitmap is not recycled after upload.
        renderer.setImage(bitmap, false);
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
        requestRender();
    }

    /** Listens to the frames drawn from now on; null stops listening. */
    public void setRenderListener(GPUImageRenderer.RenderListener listener) {
        renderer.setRenderListener(listener);
        requestRender();
    }
}
