package com.renvivel.ycf.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch-to-zoom for the camera preview. The pinch scale is mapped onto the camera's zoom steps,
 * and while a pinch runs a bar shows the current zoom.
 */
public class CameraZoomView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Camera camera;
    private int maxZoom;
    private int zoom;
    private float startSpan;
    private int startZoom;
    private boolean scaling;

    public CameraZoomView(Context context) {
        this(context, null);
    }

    public CameraZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x80FFFFFF);
        trackPaint.setStrokeWidth(4f);
        levelPaint.setColor(Color.WHITE);
    }

    /**
     * A null camera, or one without zoom, turns zooming off.
     */
    public synchronized void setCamera(Camera camera) {
        this.camera = camera;
        maxZoom = 0;
        zoom = 0;
        if (camera != null) {
            try {
                final Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    maxZoom = parameters.getMaxZoom();
                    zoom = parameters.getZoom();
                }
            } catch (RuntimeException e) {
                maxZoom = 0;
            }
        }
        postInvalidate();
    }

    public synchronized int getZoom() {
        return zoom;
    }

    /**
     * One step (a tenth of the range, at least one level) closer; used by the volume-up key.
     */
    public synchronized void zoomIn() {
        applyZoom(zoom + getZoomStep());
    }

    /**
     * One step farther; used by the volume-down key.
     */
    public synchronized void zoomOut() {
        applyZoom(zoom - getZoomStep());
    }

    private int getZoomStep() {
        return Math.max(1, maxZoom / 10);
    }

    private synchronized void applyZoom(int value) {
        final int clamped = Math.max(0, Math.min(maxZoom, value));
        if (camera == null || maxZoom <= 0 || clamped == zoom) {
            return;
        }
        try {
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setZoom(clamped);
            camera.setParameters(parameters);
            zoom = clamped;
        } catch (RuntimeException ignored) {
            // The camera was released meanwhile.
        }
        postInvalidate();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (startSpan <= 0f) {
            return false;
        }
        final float ratio = detector.getCurrentSpan() / startSpan;
        // A doubled span reaches the maximum zoom, a halved span returns to none.
        applyZoom(Math.round(startZoom + (ratio - 1f) * maxZoom));
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        synchronized (this) {
            if (camera == null || maxZoom <= 0) {
                return false;
            }
            startZoom = zoom;
        }
        startSpan = detector.getCurrentSpan();
        scaling = true;
        invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scaling || maxZoom <= 0) {
            return;
        }
        final float y = getHeight() * 0.5f;
        final float left = getWidth() * 0.2f;
        final float right = getWidth() * 0.8f;
        canvas.drawLine(left, y, right, y, trackPaint);
        final float x = left + (right - left) * zoom / maxZoom;
        canvas.drawCircle(x, y, 12f, levelPaint);
    }
}
