package com.torletro.beautycircle.utility;

import android.app.Activity;

/**
 * Android issue 5497 (a full-screen window does not resize for the keyboard): its workaround acts
 * on the content of a live activity only.
 */
public final class AndroidBug5497Workaround {

    private AndroidBug5497Workaround() {
    }

    /** Whether the activity is there to act on (not null, finishing or destroyed). */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
