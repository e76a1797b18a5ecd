package com.renvivel.ycf.utility;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Small gesture helper fed with raw touch events: it reports a single tap once it is sure the tap
 * is not the first half of a double tap. A tap is a down and up within the tap timeout that moved
 * less than the touch slop (8 dp, from the given resources).
 */
public class BaseTask {

    public interface TapConfirmListener {
        void onSingleTapConfirmed(MotionEvent e);
    }

    private static final int TOUCH_SLOP_DP = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float touchSlopSquare;
    private final long tapTimeout = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout();
    private final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private TapConfirmListener tapListener;
    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;
    private MotionEvent pendingTap;

    private final Runnable confirmTap = new Runnable() {
        @Override
        public void run() {
            final MotionEvent tap = pendingTap;
            pendingTap = null;
            if (tap == null) {
                return;
            }
            if (tapListener != null) {
                tapListener.onSingleTapConfirmed(tap);
            }
            tap.recycle();
        }
    };

    public BaseTask(Resources resources) {
        final float slop = TOUCH_SLOP_DP * resources.getDisplayMetrics().density;
        touchSlopSquare = slop * slop;
    }

    public void setTapListener(TapConfirmListener listener) {
        tapListener = listener;
    }

    /**
     * The event is copied where it must outlive the call, so the caller may recycle it afterwards.
     * Returns true when the event ended a tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while a tap waits for confirmation makes a double tap: drop it.
                if (pendingTap != null) {
                    handler.removeCallbacks(confirmTap);
                    pendingTap.recycle();
                    pendingTap = null;
                    moved = true;
                } else {
                    moved = false;
                }
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return false;
            case MotionEvent.ACTION_MOVE:
                final float dx = event.getX() - downX;
                final float dy = event.getY() - downY;
                if (dx * dx + dy * dy > touchSlopSquare) {
                    moved = true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                moved = true;
                return false;
            case MotionEvent.ACTION_UP:
                if (moved || event.getEventTime() - downTime > tapTimeout) {
                    return false;
                }
                pendingTap = MotionEvent.obtain(event);
                handler.postDelayed(confirmTap, doubleTapTimeout);
                return true;
            default:
                return false;
        }
    }
}
