package com.pf.common.utility;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.guava.CleanupFutureCallback;
import com.pf.common.objects.ObjectHelper;

import java.lang.ref.WeakReference;

/**
 * Wraps callbacks so that they run only while an activity or fragment is still usable. The
 * conditions hold their activity or fragment weakly and are checked when the callback fires.
 */
public final class LifecycleGuards {
    private LifecycleGuards() {
    }

    /** A condition on the life of an activity or fragment. */
    public abstract static class LifecycleCondition implements LifecycleFilter.Filter {
    }

    private static final class ActivityCondition extends LifecycleCondition {
        private final LifecycleFilter.Filter filter;

        ActivityCondition(Activity activity) {
            filter = LifecycleFilter.forActivity(activity);
        }

        @Override
        public boolean check() {
            return filter.check();
        }
    }

    /** A framework fragment passes while it is added, not removing, and its activity is alive. */
    private static final class FragmentCondition extends LifecycleCondition {
        private final WeakReference<Fragment> fragment;

        FragmentCondition(Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public boolean check() {
            Fragment f = fragment.get();
            return f != null && f.isAdded() && !f.isRemoving() && LifecycleFilter.isActivityActive(f.getActivity());
        }
    }

    public static LifecycleCondition activityCondition(Activity activity) {
        return new ActivityCondition(activity);
    }

    public static LifecycleCondition fragmentCondition(Fragment fragment) {
        return new FragmentCondition(fragment);
    }

    public static Runnable guardRunnable(final LifecycleFilter.Filter condition, final Runnable runnable) {
        return LifecycleFilter.guard(condition, runnable);
    }

    public static View.OnClickListener guardOnClickListener(final LifecycleFilter.Filter condition, final View.OnClickListener listener) {
        ObjectHelper.checkNotNull(condition);
        ObjectHelper.checkNotNull(listener);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (condition.check()) {
                    listener.onClick(v);
                }
            }
        };
    }

    /**
     * onSuccess and onFailure reach the callback only while the condition holds; onFinished of a
     * {@link CleanupFutureCallback} is forwarded the same way.
     */
    public static <V> CleanupFutureCallback<V> guardCompletionCallback(final LifecycleFilter.Filter condition, final FutureCallback<V> callback) {
        ObjectHelper.checkNotNull(condition);
        ObjectHelper.checkNotNull(callback);
        return new CleanupFutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                if (condition.check()) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (condition.check()) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onFinished() {
                if (callback instanceof CleanupFutureCallback && condition.check()) {
                    ((CleanupFutureCallback<V>) callback).onFinished();
                }
            }
        };
    }
}
