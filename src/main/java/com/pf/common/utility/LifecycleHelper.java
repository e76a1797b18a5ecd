package com.pf.common.utility;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.guava.CleanupFutureCallback;

/**
 * Conditions written as "is it still active?" and future callbacks that are passed on only while
 * such a condition holds (see {@link LifecycleGuards}, which does the guarding).
 */
public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    /** A condition that answers by {@link #isActive()}. */
    public interface Condition extends LifecycleFilter.Filter {
        boolean isActive();

        @Override
        default boolean check() {
            return isActive();
        }
    }

    /** Active while the activity is neither finishing nor destroyed. */
    public static Condition activityCondition(Activity activity) {
        final LifecycleFilter.Filter filter = LifecycleGuards.activityCondition(activity);
        return new Condition() {
            @Override
            public boolean isActive() {
                return filter.check();
            }
        };
    }

    /** The callback hears of the result only if the condition holds when the result comes. */
    public static <V> CleanupFutureCallback<V> guardCallback(Condition condition, FutureCallback<V> callback) {
        return LifecycleGuards.guardCompletionCallback(condition, callback);
    }
}
