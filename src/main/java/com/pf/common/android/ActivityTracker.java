/*
 * Tracks the activity that most recently reached created, started or resumed, so code with no
 * activity at hand can reach the current screen. registerActivityTracker installs lifecycle
 * callbacks on the Application, and those callbacks write the single static weak reference that
 * getTopActivity reads. It must run before getTopActivity can return anything but null. Pause,
 * stop and save-state callbacks only log. Destroy clears the reference only when the destroyed
 * activity is the one being tracked.
 */
package com.pf.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

public class ActivityTracker
{
    /**
     * Held weakly so that tracking never keeps a finished activity in memory. It stays null until
     * the first lifecycle event after registration.
     */
    private static WeakReference<Activity> topActivityRef;

    public static Activity getTopActivity()
    {
        // Null before any event, after the tracked activity is destroyed, or once the garbage
        // collector has reclaimed it.
        return topActivityRef != null ? topActivityRef.get() : null;
    }

    public static void registerActivityTracker(Application application)
    {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            private void updateTopActivity(Activity activity)
            {
                // A new reference is made only when a different activity becomes top, so repeated
                // events for the same activity reuse the existing one.
                if (topActivityRef == null || topActivityRef.get() != activity) {
                    topActivityRef = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                updateTopActivity(activity);
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                updateTopActivity(activity);
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                updateTopActivity(activity);
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            // Pausing does not change the top, so a paused activity stays top until another one is
            // created, started or resumed.
            @Override
            public void onActivityPaused(Activity activity)
            {
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Destroying an older background activity leaves the top alone. clear() keeps the
                // reference object but empties it, so getTopActivity returns null until the next
                // event.
                if (topActivityRef.get() == activity) {
                    topActivityRef.clear();
                }
                Log.d("ActivitiesManager", "top: " + getTopActivity() + " | Action:" + activity);
            }
        });
    }
}
