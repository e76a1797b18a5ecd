/*
 * Runs registered callbacks once the user has been inactive for each task's delay while the window
 * has focus. Each user interaction cancels pending runnables and, if focused, sets idle and posts
 * every task again through AppContext.postDelayed. Losing focus cancels them, and regaining focus
 * reposts them while still idle. A callback that runs clears idle, which stops focus changes from
 * reposting tasks until the next interaction. All state is static and shared by every activity.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.widget.Toast;

import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helps schedule tasks on event of reached idle status.
 */
public class IdleHelper
{
    public static class IdleTask
    {
        IdleCallback callback;
        int          delaySeconds;
        Runnable     runnable;
    }

    private static final Collection<IdleTask> tasks      = new ArrayList<>();
    /**
     * Mirrors the last value given to onFocusChanged.
     */
    private static       boolean              resumed;

    private static boolean idle;

    /**
     * Registers a callback that runs once the user has been idle for delaySeconds; start skips
     * delays under 15 seconds.
     */
    public static void addTask(int delaySeconds, IdleCallback callback)
    {
        IdleTask task = new IdleTask();
        task.delaySeconds = delaySeconds;
        task.callback = callback;
        tasks.add(task);
    }

    public static void onUserInteraction(final Activity activity)
    {
        if (tasks.isEmpty())
        {
            return;
        }
        // Cancelling on every interaction restarts each countdown, so a 30-second task fires only
        // after 30 seconds without input.
        cancelTasks();
        if (!resumed)
        {
            return;
        }
        if (DeveloperMode.isDeveloperMode())
        {
            Toast.makeText(AppContext.get(),
                    "IdleHelper.onUserInteraction()", Toast.LENGTH_SHORT)
                    .show();
        }
        idle = true;
        start(activity);
    }

    public static void onFocusChanged(final Activity activity, boolean value)
    {
        resumed = value;
        cancelTasks();
        if (!idle || !resumed)
        {
            return;
        }
        start(activity);
    }

    private static void start(final Activity activity)
    {
        if (!idle)
        {
            return;
        }
        if (DeveloperMode.isDeveloperMode())
        {
            Toast.makeText(AppContext.get(), "IdleHelper.start()", Toast.LENGTH_SHORT)
                    .show();
        }

        cancelTasks();

        for (final IdleTask task : tasks)
        {
            // Only tasks with a delay of at least 15 seconds are scheduled
            if (task.delaySeconds < 15)
            {
                continue;
            }
            task.runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Focus and lifecycle are checked when the runnable fires, because the
                    // activity may have changed state since the task was posted.
                    if (!resumed || !LifecycleFilter.forActivity(activity).check())
                    {
                        return;
                    }
                    if (task.callback != null)
                    {
                        idle = false;
                        task.callback.onIdle(activity);
                    }
                }
            };

            // Multiplies by a long so large second counts do not overflow int.
            AppContext.postDelayed(task.runnable, task.delaySeconds * 1000L);
        }
    }

    private static void cancelTasks()
    {
        for (final IdleTask task : tasks)
        {
            // Each task keeps only its latest runnable, so this removes whatever was last posted
            // for it.
            AppContext.removeCallbacks(task.runnable);
        }
    }

    public static interface IdleCallback
    {
        void onIdle(Activity activity);
    }
}
