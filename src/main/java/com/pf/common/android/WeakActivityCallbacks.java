/*
 * Forwards lifecycle events for one activity to overridable hooks without keeping that activity
 * reachable. The constructor registers the instance with the activity's application. Each final
 * callback then reads the weak reference and reacts in one of three ways. If the activity has been
 * collected, it unregisters. If the event belongs to another activity, it ignores it. Otherwise it
 * calls the matching hook. Destruction of the watched activity also unregisters, so the
 * application stops delivering events after onDestroy.
 */
package com.pf.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pf.common.objects.ObjectHelper;

import java.lang.ref.WeakReference;

@SuppressWarnings ("unused")
public class WeakActivityCallbacks implements Application.ActivityLifecycleCallbacks
{
    // Held weakly so that being registered with the long-lived application does not keep the
    // activity from being collected; a cleared reference is the signal to unregister.
    private final WeakReference<Activity> activityRef;
    private final Application application;


    // Both the activity and its application are checked before registering, and registration
    // happens here, so callbacks can arrive as soon as construction returns.
    public WeakActivityCallbacks (Activity activity)
    {
        ObjectHelper.checkNotNullWithMessage (activity, "Activity == null");

        activityRef = new WeakReference<Activity> (activity);

        Application app = activity.getApplication ();
        ObjectHelper.checkNotNullWithMessage (app, "Application == null");

        application = app;
        application.registerActivityLifecycleCallbacks (this);
    }


    // Called automatically when the watched activity is destroyed or found collected; subclasses
    // can call it earlier to stop receiving hooks.
    public final void unregister ()
    {
        application.unregisterActivityLifecycleCallbacks (this);
    }


    @Override
    public final void onActivityCreated (Activity activity, Bundle savedInstanceState)
    {
        Activity strongRef = activityRef.get ();

        // The activity is gone, so there is nothing left to watch; unregistering lets the
        // application drop this instance.
        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onCreate (savedInstanceState);
        }
    }


    // Hooks are empty by default and the callbacks are final, so subclasses override only the
    // hooks they need.
    protected void onCreate (Bundle savedInstanceState)
    { }


    @Override
    public final void onActivityDestroyed (Activity activity)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            // Unregisters before running the hook, so delivery has already stopped even if
            // onDestroy throws.
            unregister ();
            onDestroy ();
        }
    }


    protected void onDestroy ()
    { }


    @Override
    public final void onActivityPaused (Activity activity)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onPause ();
        }
    }


    protected void onPause ()
    { }


    @Override
    public final void onActivityResumed (Activity activity)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onResume ();
        }
    }


    protected void onResume ()
    { }


    @Override
    public final void onActivitySaveInstanceState (Activity activity, Bundle outState)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onSaveState (outState);
        }
    }


    protected void onSaveState (Bundle outState)
    { }


    @Override
    public final void onActivityStarted (Activity activity)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onStart ();
        }
    }


    protected void onStart ()
    { }


    @Override
    public final void onActivityStopped (Activity activity)
    {
        Activity strongRef = activityRef.get ();

        if (null == strongRef)
        {
            unregister ();
        }
        else if (activity == strongRef)
        {
            onStop ();
        }
    }


    protected void onStop ()
    { }
}
