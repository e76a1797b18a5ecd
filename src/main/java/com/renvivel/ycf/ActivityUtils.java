/*
 * Two static helpers: a destroyed check that works on every API level, and a loop that runs queued
 * tasks in order until the queue is empty.
 */
package com.renvivel.ycf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.Queue;

class ActivityUtils extends Activity {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDestroyedCompat(final Activity activity) {
        // An activity that implements ActivityStateProvider always answers for itself, even on API
        // 17 and up.
        if (activity instanceof ActivityStateProvider) {
            return ((ActivityStateProvider) activity).isActivityDestroyed();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        } else {
            // Before API 17 there is no platform isDestroyed, so the activity is treated as live.
            return false;
        }
    }

    public static void runAll(final Queue<Runnable> tasks) {
        while (true) {
            final Runnable task = tasks.poll();
            // poll returns null only when the queue is empty, so tasks added while draining also
            // run.
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
