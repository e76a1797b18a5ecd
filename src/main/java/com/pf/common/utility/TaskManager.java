package com.pf.common.utility;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Keeps a screen from starting a second task while one was just started: the first request opens
 * a window in which later requests count as pending.
 */
public final class TaskManager {
    /** Something that owns a TaskManager (an activity). */
    public interface Provider {
        TaskManager getTaskManager();
    }

    private long pendingUntil;

    /**
     * Whether a task is pending; if not, this request becomes the pending task for the window.
     * The view (may be null) is the one that asked.
     */
    public synchronized boolean hasPendingTask(long window, TimeUnit unit, View view) {
        long now = SystemClock.elapsedRealtime();
        if (now < pendingUntil) {
            return true;
        }
        pendingUntil = now + unit.toMillis(window);
        return false;
    }

    /** Ends the pending task at once. */
    public synchronized void clear() {
        pendingUntil = 0;
    }
}
