package com.pf.common.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands one back press to one handler: the first handler that asks in a main-thread event finds
 * the press ({@link #isPressed()} reads true) and takes it; any later handler of the same event
 * finds it taken. {@link #press()} marks the press taken until the main thread has finished
 * handling the current event (the reset is posted to its queue), so the next event brings a new
 * press.
 */
public final class BackPressGuard {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean taken;

    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            taken = false;
        }
    };

    /** True for the first handler of this event's back press, which takes it; false once taken. */
    public boolean isPressed() {
        if (taken) {
            return false;
        }
        press();
        return true;
    }

    public void press() {
        taken = true;
        MAIN.removeCallbacks(reset);
        MAIN.post(reset);
    }
}
