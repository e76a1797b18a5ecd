/*
 * Builds Filter conditions that report whether an activity or fragment is still usable, and wraps
 * callbacks so they run only while such a filter passes. Both filters hold their target through a
 * WeakReference, so a filter never keeps a closed screen alive, and it fails once the target is
 * collected. guard returns a Runnable that checks its filter each time it runs, not when it is
 * created.
 */
package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.pf.common.objects.ObjectHelper;
import com.pf.common.rx.condition.Condition2;

import java.lang.ref.WeakReference;

public class LifecycleFilter
{
  public static Filter forActivity(Activity activity)
  {
    return new ActivityFilter(activity);
  }

  public static Filter forFragment(Fragment fragment)
  {
    // Fragment filters built here skip the host activity check.
    return new FragmentFilter(fragment, false);
  }

  public static boolean isActivityActive(Activity activity)
  {
    // A null activity returns false without building a filter.
    return (activity != null) && (forActivity(activity).check());
  }

  public static boolean isFragmentActive(Fragment fragment)
  {
    return (fragment != null) && (forFragment(fragment).check());
  }

  // Wraps the runnable so it only runs while the filter passes.
  public static Runnable guard(Filter filter, Runnable runnable)
  {
    return new GuardedRunnable(filter, runnable);
  }
  public static class ActivityFilter implements LifecycleFilter.Filter {
    private final WeakReference<Activity> activity;

    ActivityFilter(Activity activity) {
      this.activity = new WeakReference<Activity>(activity);
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isDestroyedCompat(Activity activity) {
      // Activity.isDestroyed exists from API 17, hence the target API annotation.
      return activity.isDestroyed();
    }

    private static boolean isAlive(Activity activity) {
      if (activity == null || activity.isFinishing() || isDestroyedCompat(activity)) {
        return false;
      }
      return true;
    }

    @Override
    public final boolean check() {
      Activity actualActivity = this.activity.get();
      // Fails once the activity has been collected, is finishing or is destroyed.
      return actualActivity != null && !actualActivity.isFinishing() && !actualActivity.isDestroyed();
    }
  }
  private static final class FragmentFilter implements LifecycleFilter.Filter {
    private final boolean checkHostActivity;
    private final WeakReference<Fragment> fragment;

    FragmentFilter(Fragment fragment, boolean checkHostActivity) {
      this.fragment = new WeakReference<Fragment>(fragment);
      this.checkHostActivity = checkHostActivity;
    }

    private static boolean isAttachedAndLive(Fragment fragment) {
      // A fragment counts as live when it is attached to its host and not being removed.
      if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
        return true;
      }
      return false;
    }

    @Override
    public final boolean check() {
      Fragment fragment = this.fragment.get();
      if (!LifecycleFilter.FragmentFilter.isAttachedAndLive(fragment)) {
        return false;
      }
      // With checkHostActivity set, the host activity must also pass isAlive, which treats a null
      // activity as dead.
      if (this.checkHostActivity && !ActivityFilter.isAlive(fragment.getActivity())) {
        return false;
      }
      return true;
    }
  }
  public static interface Filter extends Condition2 {
  }

  public static class FilteredCallback<T> {
    protected final Filter filter;
    protected final T callback;

    /**
     * Both arguments are checked here, so a null filter or callback throws where the wrapper is
     * built, not later when it runs.
     */
    protected FilteredCallback(final Filter filter, final T callback) {
      ObjectHelper.checkNotNullWithMessage((Object)filter, "filter can\'t be null");
      this.filter = filter;
      ObjectHelper.checkNotNullWithMessage(callback, "callback can\'t be null");
      this.callback = callback;
    }
  }

  private static final class GuardedRunnable extends FilteredCallback<Runnable> implements Runnable {
    GuardedRunnable(Filter filter, Runnable runnable) {
      super(filter, runnable);
    }

    @Override
    public void run() {
      // Checked on every run, so a runnable posted before the screen closed is skipped without
      // notice afterwards.
      if (this.filter.check()) {
        this.callback.run();
      }
    }
  }
}
