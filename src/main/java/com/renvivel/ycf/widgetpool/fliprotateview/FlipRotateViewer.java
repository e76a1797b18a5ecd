package com.renvivel.ycf.widgetpool.fliprotateview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvivel.ycf.kernelctrl.behavior.RegisteredObject;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.utility.ImageOrientationUtils;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.util.UUID;

/**
 * Image viewer used by the flip and rotate panel. It keeps no behavior state of its own.
 */
public class FlipRotateViewer extends ImageViewer implements RegisteredObject {

    /**
     * Static field, so every instance returns the same id, generated once when the class loads.
     */
    public static UUID viewId = UUID.randomUUID();

    public FlipRotateViewer(Context context) {
        super(context, null);
    }

    public FlipRotateViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipRotateViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UUID getViewID() {
        return viewId;
    }

    @Override
    public void reset(){}

    @Override
    public void setBehavior(UUID viewId){}

    /**
     * Always returns null, so callers must handle having no behavior.
     */
    public UUID getCurrentBehavior(){
        return null;
    }

    /** The flip / rotation the viewer shows the image with, as the panel's buttons set it. */
    private UIImageOrientation orientation = UIImageOrientation.ImageRotate0;

    public UIImageOrientation getOrientation() {
        return orientation;
    }

    /** Turns the shown image a quarter turn clockwise. */
    public void rotateClockwise() {
        orientation = ImageOrientationUtils.rotateClockwise(orientation);
        invalidate();
    }

    /** Mirrors the shown image left to right. */
    public void mirror() {
        orientation = ImageOrientationUtils.mirror(orientation);
        invalidate();
    }

    /**
     * Draws the image turned and mirrored as the orientation says (turned first, then mirrored,
     * as ImageOrientationUtils composes them), about the image's centre and scaled down so that
     * a turned image still fits the view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int degrees;
        final boolean mirrored;
        switch (orientation) {
            case ImageRotate90: degrees = 90; mirrored = false; break;
            case ImageRotate180: degrees = 180; mirrored = false; break;
            case ImageRotate270: degrees = 270; mirrored = false; break;
            case ImageFlipHorizontal: degrees = 0; mirrored = true; break;
            case ImageRotate90AndFlipHorizontal: degrees = 90; mirrored = true; break;
            case ImageFlipVertical: degrees = 180; mirrored = true; break;
            case ImageRotate270AndFlipHorizontal: degrees = 270; mirrored = true; break;
            default: degrees = 0; mirrored = false; break;
        }
        if (degrees == 0 && !mirrored) {
            super.dispatchDraw(canvas);
            return;
        }
        final RectF bounds = getImageBounds();
        final float cx = bounds.centerX();
        final float cy = bounds.centerY();
        final int save = canvas.save();
        if (degrees % 180 != 0 && bounds.width() > 0 && bounds.height() > 0) {
            final float fit = Math.min(1f, Math.min(getWidth() / bounds.height(), getHeight() / bounds.width()));
            canvas.scale(fit, fit, cx, cy);
        }
        if (mirrored) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        canvas.rotate(degrees, cx, cy);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
