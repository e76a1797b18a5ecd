/*
 * Sends each touch on the view it is attached to through two detectors. The scale detector always
 * sees the event first, and the tap detector sees it only while no pinch runs. The pinch callbacks
 * go straight to the zoom view. The zoom listener hears the new level only when a scale step
 * really changed it. onTouch always returns true, so the view keeps getting the rest of each
 * gesture.
 */
package com.renvivel.ycf.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The touches of the camera preview: a tap goes to the touch actions (focus, touch capture), a
 * pinch zooms and reports the new zoom step.
 */
public class CameraTouchHandler implements View.OnTouchListener {
    public interface ZoomListener {
        void onZoomChanged(int zoom);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public CameraTouchHandler(Context context, final TouchActions touchActions, final CameraZoomView zoomView, final ZoomListener zoomListener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The coordinates are relative to the touched view and go to the touch actions
                // unchanged.
                touchActions.onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The level is read before and after the scale step. A step that rounds to the
                // same level, or is clamped at either end, fires no callback, and the zoom
                // listener may be null.
                final int before = zoomView.getZoom();
                final boolean handled = zoomView.onScale(detector);
                final int after = zoomView.getZoom();
                if (after != before && zoomListener != null) {
                    zoomListener.onZoomChanged(after);
                }
                return handled;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return zoomView.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zoomView.onScaleEnd(detector);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // It is fed first so that isInProgress already reflects this event when deciding whether
        // the tap detector may see it.
        scaleDetector.onTouchEvent(event);
        // A pinch is not also a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
