/*
 * Routes every touch on a view to a tap-and-fling detector and to a pinch-scale detector whose
 * listener is a camera zoom view.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pf.common.utility.Log;
import com.renvivel.ycf.camera.CameraZoomView;

/**
 * A {@link View.OnTouchListener} that feeds touches to a gesture detector and a scale detector.
 */
public final class MotionEventDispatcher implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * This is set on each onTouch before the detectors run, so a confirmed single tap reports the
     * view that received the touches.
     */
    private View touchedView;

    public MotionEventDispatcher(Context context, final SingleTapHandler handler,
                                 CameraZoomView zoomView,
                                 final FlingGestureListener flingListener) {
        // Fling directions are forwarded only when a fling listener was given, since null is
        // allowed.
        gestureDetector = new GestureDetector(context, new FlingGestureListener.SimpleFlingListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("MotionEventDispatcher", "onSingleTapConfirmed");
                return handler.onSingleTap(touchedView, e);
            }

            @Override
            public void onFlingDirection(MotionEvent e1, MotionEvent e2, FlingGestureListener.Direction direction) {
                if (flingListener != null) {
                    flingListener.onFlingDirection(e1, e2, direction);
                }
            }
        });

        // The zoom view itself is the scale listener, so pinch gestures go straight to it.
        scaleDetector = new ScaleGestureDetector(context, zoomView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchedView = view;
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Returning true consumes every event, including ACTION_DOWN, so the view keeps delivering
        // the rest of each gesture to both detectors.
        return true;
    }

    interface SingleTapHandler {
        boolean onSingleTap(View view, MotionEvent e);
    }
}
