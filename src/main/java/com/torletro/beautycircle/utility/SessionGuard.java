package com.torletro.beautycircle.utility;

import android.app.Activity;

/** Work of a screen that must not run once the screen is gone. */
public final class SessionGuard {

    private SessionGuard() {
    }

    /** The task, run only while the activity is neither finishing nor destroyed. */
    public static Runnable guard(final Activity activity, final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && task != null) {
                    task.run();
                }
            }
        };
    }
}
