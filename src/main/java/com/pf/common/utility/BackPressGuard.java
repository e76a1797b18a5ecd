package com.pf.common.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Lets one back press be consumed once: after {@link #press()} the guard reads as pressed until
 * the main thread has finished handling the current event (the reset is posted to its queue), so
 * a second handler of the same back press sees it as already taken.
 */
public final class BackPressGuard {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean pressed;

    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            pressed = false;
        }
    };

    public boolean isPressed() {
        return pressed;
    }

    public void press() {
        pressed = true;
        MAIN.removeCallbacks(reset);
        MAIN.post(reset);
    }
}
