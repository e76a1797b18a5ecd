/*
 * Forwards application-wide activity lifecycle callbacks to overridable hooks, but only for the
 * one activity passed to the constructor. The constructor registers the listener with that
 * activity's application right away, so creating an instance is enough to start receiving events.
 * Each final framework callback checks identity against the stored activity and ignores all
 * others. On destroy the listener unregisters itself before calling the destroy hook, so the
 * application stops holding this listener and, through it, the activity.
 */
package com.pf.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pf.common.utility.Checks;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
  private final Activity activity;
  private final Application application;

  public ActivityLifecycleListener(Activity activity) {
    this.activity = Checks.requireNonNull(activity, "Activity is null.");
    this.application = Checks.requireNonNull(activity.getApplication(), "Application is null.");
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Identity rather than equals, so only this exact activity instance reaches the hook.
    if (activity == this.activity) {
      onActivityCreate(savedInstanceState);
    }
  }

  protected void onActivityCreate(Bundle savedInstanceState) {}

  @Override
  public final void onActivityStarted(Activity activity) {
    if (activity == this.activity) {
      onActivityStart();
    }
  }

  protected void onActivityStart() {}

  @Override
  public final void onActivityResumed(Activity activity) {
    if (activity == this.activity) {
      onActivityResume();
    }
  }

  protected void onActivityResume() {}

  @Override
  public final void onActivityPaused(Activity activity) {
    if (activity == this.activity) {
      onActivityPause();
    }
  }

  protected void onActivityPause() {}

  @Override
  public final void onActivityStopped(Activity activity) {
    if (activity == this.activity) {
      onActivityStop();
    }
  }

  protected void onActivityStop() {}

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    if (activity == this.activity) {
      onSaveState(outState);
    }
  }

  protected void onSaveState(Bundle outState) {}

  @Override
  public final void onActivityDestroyed(Activity activity) {
    if (activity == this.activity) {
      // Unregistering before the hook means the registration is already gone even if a subclass's
      // onActivityDestroy throws.
      unregister();
      onActivityDestroy();
    }
  }

  protected void onActivityDestroy() {}

  /**
   * Public so a caller can stop receiving events before the activity is destroyed.
   */
  public final void unregister() {
    application.unregisterActivityLifecycleCallbacks(this);
  }
}
