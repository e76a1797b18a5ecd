/*
 * Adds progress listeners and throttled progress reporting to future-based tasks. Worker threads
 * call publishProgress, and updates pass through at most once every 100 ms, except completion. An
 * update is delivered directly when the caller is already on the main thread; otherwise it is
 * posted to one static main-looper handler, which calls the task's listeners there. Listeners are
 * kept in an insertion-ordered set guarded by the task's monitor and are copied before iteration.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class ProgressTask<Result> extends BaseFutureTask<Result> {

    private static final int MSG_PROGRESS = 534;
    /**
     * Built when the class loads and bound to the main looper, so its messages are handled on the
     * main thread whichever thread posts them.
     */
    private static final ProgressHandler mainHandler;

    static {
        mainHandler = new ProgressHandler(Looper.getMainLooper());
    }

    /**
     * LinkedHashSet keeps listeners in the order they were added and ignores a listener added
     * twice.
     */
    private final Set<ProgressListener> listeners = new LinkedHashSet<>();
    /**
     * System.nanoTime of the last dispatch; cancelPendingUpdate resets it to 0.
     */
    private long lastUpdateTime;

    ProgressTask() {
    }

    /**
     * Runs on the main thread, either from the handler or directly when the caller is already
     * there.
     */
    private static void notifyListeners(final ProgressEvent event) {
        for (final ProgressListener listener : event.task.getListeners()) {
            listener.onProgress(event.progress);
        }
    }

    private void dispatchProgress(final double progress) {
        lastUpdateTime = System.nanoTime();
        onStateChanged(new DownloadingState(DownloadingState.State.Running, new ImmutableFraction((long) progress, 0)));
        // The event carries the task so that the static handler can reach that task's listeners.
        final ProgressEvent event = new ProgressEvent(this, progress);
        if (AppContext.isMainThread()) {
            notifyListeners(event);
        } else {
            mainHandler.obtainMessage(MSG_PROGRESS, event).sendToTarget();
        }
    }

    final void onStateChanged(DownloadingState downloadingState) {
    }

    public void addListener(final ProgressListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    /**
     * The copy is taken under the lock, so callers iterate over it without holding the lock.
     */
    protected List<ProgressListener> getListeners() {
        synchronized (this) {
            return new ArrayList<ProgressListener>(listeners);
        }
    }

    // Listeners are notified at most every 100 ms, except for completion.
    final void publishProgress(final double progress) {
        // A cancelled task drops queued updates and publishes nothing more.
        if (future.isCancelled()) {
            cancelPendingUpdate();
            return;
        }
        // An exact 1.0 always goes through: a 1000-byte download reaching 1000/1000 dispatches
        // even 10 ms after the previous update.
        if (Double.compare(progress, 1.0) == 0) {
            cancelPendingUpdate();
            dispatchProgress(progress);
            return;
        }
        // For example, with the last dispatch at time t, a call at t+50 ms is dropped and a call
        // at t+150 ms is dispatched. Dropped values are not queued for later.
        if (System.nanoTime() - lastUpdateTime > TimeUnit.MILLISECONDS.toNanos(100)) {
            dispatchProgress(progress);
        }
    }

    final void cancelPendingUpdate() {
        lastUpdateTime = 0;
        mainHandler.removeMessages(MSG_PROGRESS);
        lastUpdateTime = 0;
    }

    private static final class ProgressEvent {
        public final double progress;
        public final ProgressTask<?> task;

        private ProgressEvent(final ProgressTask<?> task, final double progress) {
            this.task = task;
            this.progress = progress;
        }
    }

    private static class ProgressHandler extends Handler {
        ProgressHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Messages with any other code are ignored.
            final ProgressEvent event = (ProgressEvent) msg.obj;
            switch (msg.what) {
                case MSG_PROGRESS:
                    ProgressTask.notifyListeners(event);
                    break;
            }
        }
    }
}
