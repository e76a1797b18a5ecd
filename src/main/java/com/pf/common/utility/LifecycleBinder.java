package com.pf.common.utility;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.guava.CleanupFutureCallback;

/** Binds callbacks to the life of an activity; see {@link LifecycleGuards}. */
public final class LifecycleBinder {
    private LifecycleBinder() {
    }

    public static LifecycleGuards.LifecycleCondition conditionFor(Activity activity) {
        return LifecycleGuards.activityCondition(activity);
    }

    /** The callback runs only while the condition holds. */
    public static <V> CleanupFutureCallback<V> bind(LifecycleFilter.Filter condition, FutureCallback<V> callback) {
        return LifecycleGuards.guardCompletionCallback(condition, callback);
    }
}
