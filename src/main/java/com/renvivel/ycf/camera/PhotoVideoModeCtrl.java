/*
 * All wiring happens in the constructor. Both the tap and the fling end in notifyChange, which
 * calls the listener given later through setModeChangeListener; a request made before a listener
 * is set is dropped. Any view may be null and is then skipped. mode only sets the selected state
 * of the indicator and text container once, and nothing here changes it afterwards.
 */
package com.renvivel.ycf.camera;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The switch between photo and video camera: a fling across the fling area in the given
 * direction, or a tap on the video button, asks for the other mode. The indicator marks the
 * current mode.
 */
public class PhotoVideoModeCtrl {
    /**
     * A fling in the direction chosen at construction asks for the other mode; a fling the other
     * way is ignored.
     */
    public enum FlingDirection {
        LEFT,
        RIGHT
    }

    public interface ModeChangeListener {
        void onModeChanged();
    }

    /**
     * Lowest sideways speed for a fling, in the pixels per second that GestureDetector reports.
     */
    private static final float MIN_FLING_VELOCITY = 500F;
    private final FlingDirection direction;
    private ModeChangeListener listener;

    /**
     * @param mode 0 for the photo camera, 1 for the video camera; selects the indicator.
     */
    public PhotoVideoModeCtrl(Activity activity, FlingDirection direction, View flingArea, View modeButton, View textContainer,
                              View indicator, int mode) {
        this.direction = direction;
        if (indicator != null) {
            indicator.setSelected(mode != 0);
        }
        if (textContainer != null) {
            textContainer.setSelected(mode != 0);
        }
        if (modeButton != null) {
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyChange();
                }
            });
        }
        if (flingArea != null) {
            final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                // Claiming the down event keeps the detector receiving the rest of the gesture,
                // which it needs to report a fling.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The fling must be at least 500 px/s sideways and more sideways than
                    // vertical; e.g. vx -800, vy 300 passes, vx 400 fails, vx 600 with vy 900
                    // fails.
                    if (Math.abs(velocityX) < MIN_FLING_VELOCITY || Math.abs(velocityX) < Math.abs(velocityY)) {
                        return false;
                    }
                    // Zero speed cannot reach here, so a negative velocityX always means leftward.
                    final FlingDirection flung = velocityX < 0 ? FlingDirection.LEFT : FlingDirection.RIGHT;
                    if (flung == PhotoVideoModeCtrl.this.direction) {
                        notifyChange();
                        return true;
                    }
                    return false;
                }
            });
            flingArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    public void setModeChangeListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onModeChanged();
        }
    }
}
