package com.renvivel.ycf.kernelctrl.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;

/**
 * The GPU image viewer of the brush panels (cutout mask, blur, vignette): it maps touches on the
 * view to points of the shown image, passes the touches to the image event listeners, and moves
 * the magnifier of its pan-zoom filter.
 */
public class GPUImagePanZoomViewer extends GPUImageViewer {
    private ImageEventType eventHandler = ImageEventType.DEFAULT_HANDLER;

    public GPUImagePanZoomViewer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GPUImagePanZoomViewer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Shows the session's image with the setting at this strength (all regions alike). With
     * isSync the render is waited for.
     */
    public void showImage(long sessionId, DevelopSetting setting, double strength, boolean fitToView, boolean isSync,
                          GLViewEngine.EffectParam.ExtraFunc extraFunc) {
        updateSettingsAndRender(sessionId, setting, setting, setting, strength, strength, strength, extraFunc, isSync);
    }

    /**
     * The view point (x, y) as a part of the shown image's width and height (0..1 inside it);
     * with clamp, points outside are pulled to the image's edge.
     */
    public PanZoomTransformer.PanZoomPoint toImageRatio(float x, float y, boolean clamp) {
        final View image = getGPUImageView();
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return new PanZoomTransformer.PanZoomPoint(0f, 0f);
        }
        float rx = (x - image.getLeft()) / image.getWidth();
        float ry = (y - image.getTop()) / image.getHeight();
        if (clamp) {
            rx = Math.max(0f, Math.min(1f, rx));
            ry = Math.max(0f, Math.min(1f, ry));
        }
        return new PanZoomTransformer.PanZoomPoint(rx, ry);
    }

    /**
     * The view point (x, y) on the image, as fractions (0..1) of its width and height: the cutout
     * screen hands it to the brush engine as it is and scales it to its mask.
     */
    public PanZoomTransformer.PanZoomPoint toImagePoint(float x, float y, boolean clamp) {
        return toImageRatio(x, y, clamp);
    }

    /** Centers the magnifier on this point of the shown image (fractions of its size). */
    public void setBirdViewFocus(float x, float y) {
        moveTo(x, y);
    }

    public void setBirdViewSize(int width, int height) {
        setFitSize(width, height);
    }

    public void setBirdViewEnabled(boolean enabled) {
        setMaskVisible(enabled);
    }

    /** The finger came near the magnifier: it moves to the other edge. */
    public void onBirdViewMoved() {
        enableMaskPan();
    }

    public void onBirdViewReset() {
        disableMaskPan();
    }

    /** Which kind of image events the touches on this viewer are. */
    public void setEventHandler(ImageEventType handler) {
        eventHandler = handler;
    }

    public ImageEventType getEventHandler() {
        return eventHandler;
    }

    /**
     * Passes the touches on this viewer, in view coordinates, to the image event listeners
     * (ImageEventType's registry): down, move, and up with whether the finger moved.
     */
    public void attachEventHandler() {
        setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        moved = false;
                        ImageEventType.getInstance().fireDown(x, y);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (x != downX || y != downY) {
                            moved = true;
                        }
                        ImageEventType.getInstance().fireMove(x, y);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ImageEventType.getInstance().fireUp(x, y, moved);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
}
