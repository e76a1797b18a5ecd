/*
 * Keeps one shared throttle window per instance that ignores repeated clicks and disables tracked
 * views while the window is open. Wrapped listeners and tryAcquire both go through tryThrottle.
 * The first call in a quiet period opens the window, disables every tracked view except the one
 * clicked, and posts a delayed message to a main-looper handler. Calls made while the window is
 * open report true and push the deadline back. When the message fires, reenableViews turns back on
 * the views this class disabled and closes the window, so that step always runs on the main
 * looper.
 */
package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Throttles click events after each interaction. UI components can wrap their listeners with
 * {@link #throttleClick} to have the click throttled for a specified period of time. UI components can also choose to
 * implement the {@link ClickThrottler2.Throttleable} interface and use {@link #tryAcquire} to have finer control.
 */
public final class ClickThrottler2 {

    /**
     * True from the first accepted interaction until the delayed message re-enables the views;
     * tryThrottle hands the earlier value back as "skip this event".
     */
    private boolean throttling;
    /**
     * Length of the current window in milliseconds. It is replaced only when a new window opens,
     * so a listener with another timeout that fires mid-window reuses the running length. The 400
     * ms start value matches the *Default factory methods.
     */
    private long intervalMs = 400L;
    /**
     * Views that disableOthers walks when a window opens.
     */
    private final Set<View> allViews = Collections.newSetFromMap(new common.extension.collection.map.BackingMap<>());
    /**
     * Holds only views this class switched off itself, so reenableViews never enables a view that
     * was already disabled before the window opened.
     */
    private final Set<View> disabledViews = Collections.newSetFromMap(new common.extension.collection.map.BackingMap<>());
    /**
     * The delayed re-enable message is posted only while this is zero.
     */
    private int pendingCount;

    /**
     * Bound to the main looper, so reenableViews and its setEnabled calls run on the UI thread.
     * Message code 1 is the only one posted, removed and handled here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                reenableViews();
            }
        }
    };

    /**
     * Leaves the triggering view enabled; passing null disables every tracked view.
     */
    private void disableOthers(View except) {
        for (View v : allViews) {
            if (v != except) {
                disable(v);
            }
        }
    }

    /**
     * Null-safe, and it skips views that are already disabled so they are not recorded and later
     * re-enabled.
     */
    private void disable(View v) {
        if (v != null && v.isEnabled()) {
            v.setEnabled(false);
            disabledViews.add(v);
        }
    }

    private void reenableViews() {
        for (View v : disabledViews) {
            v.setEnabled(true);
        }

        // Clearing after the loop lets the next window start with an empty record.
        disabledViews.clear();
        throttling = false;
    }

    /**
     * beginThrottle removes any pending message before a new one is posted, so each call restarts
     * the countdown instead of stacking timers. With a 400 ms interval, calls at 0 ms and 300 ms
     * re-enable the views at 700 ms.
     */
    private void scheduleEnable(final View v) {

        beginThrottle(v);

        if (pendingCount == 0) {
            handler.sendEmptyMessageDelayed(1, intervalMs);
        }
    }

    private boolean tryThrottle(long timeoutMs, View v) {
        // Reads the flag before scheduleEnable sets it. The first call in a quiet period therefore
        // returns false and the event proceeds, while later calls return true and are skipped. In
        // both cases the window is extended.
        boolean throttling = this.throttling;
        if (!throttling) {
            intervalMs = timeoutMs;
        }
        scheduleEnable(v);
        return throttling;
    }

    private void beginThrottle(View v) {
        // Views are disabled only on the move into throttling, not on every extension of an open
        // window.
        if (!throttling) {
            disableOthers(v);
        }
        throttling = true;
        handler.removeMessages(1);
    }

    /**
     * Opens or extends the window with no excepted view, so every tracked view is disabled, and it
     * keeps the last interval length.
     */
    public void throttleAll() {
        scheduleEnable(null);
    }

    /**
     * For example, 1 with TimeUnit.SECONDS becomes 1000 ms. The result is true when a window was
     * already open and the caller should ignore the event. The timeout takes effect only if this
     * call opens the window.
     */
    public boolean tryAcquire(long timeout, TimeUnit unit, View v) {
        long timeoutMs = unit.toMillis(timeout);
        boolean throttling = tryThrottle(timeoutMs, v);
        return throttling;
    }

    public boolean isThrottling() {
        return throttling;
    }

    /**
     * Every wrapper from one instance shares that instance's window, so a click handled by one
     * wrapped listener suppresses clicks on all the others until the window closes.
     */
    public View.OnClickListener throttleClick(long timeout, TimeUnit unit, View.OnClickListener listener) {
        long timeoutMs = unit.toMillis(timeout);
        return new ThrottledClickListener(listener, timeoutMs);
    }

    public View.OnClickListener throttleClickDefault(View.OnClickListener listener) {
        return throttleClick(400, TimeUnit.MILLISECONDS, listener);
    }

    public View.OnLongClickListener throttleLongClick(long timeout, TimeUnit unit, View.OnLongClickListener listener) {
        long timeoutMs = unit.toMillis(timeout);
        return new ThrottledLongClickListener(listener, timeoutMs);
    }

    public View.OnLongClickListener throttleLongClickDefault(View.OnLongClickListener listener) {
        return throttleLongClick(400, TimeUnit.MILLISECONDS, listener);
    }

    public AdapterView.OnItemClickListener throttleItemClick(long timeout, TimeUnit unit, AdapterView.OnItemClickListener listener) {
        long timeoutMs = unit.toMillis(timeout);
        return new ThrottledItemClickListener(listener, timeoutMs);
    }

    public AdapterView.OnItemClickListener throttleItemClickDefault(AdapterView.OnItemClickListener listener) {
        return throttleItemClick(400, TimeUnit.MILLISECONDS, listener);
    }

    public interface Throttleable {
        ClickThrottler2 getThrottler();
    }

    /**
     * Holds the delegate and its timeout; shouldSkip routes each event through the owning
     * throttler's shared state.
     */
    private class ThrottledListener<T> {
        final T listener;
        final long timeoutMs;

        ThrottledListener(T listener, long timeoutMs) {
            this.listener = listener;
            this.timeoutMs = timeoutMs;
        }

        boolean shouldSkip(View v) {
            return tryThrottle(timeoutMs, v);
        }

        @Override
        public String toString() {
            return "ThrottledListener [mListener=" + listener + ", mTimeoutMs=" + timeoutMs + "]";
        }
    }

    private class ThrottledClickListener extends ThrottledListener<View.OnClickListener> implements View.OnClickListener {

        ThrottledClickListener(View.OnClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onClick(View v) {
            if (shouldSkip(v)) {
                return;
            }

            listener.onClick(v);
            // Scheduling again after the delegate returns restarts the countdown, so a slow
            // handler is still followed by a full interval of suppression.
            scheduleEnable(v);
        }
    }

    private class ThrottledLongClickListener extends ThrottledListener<View.OnLongClickListener> implements View.OnLongClickListener {

        ThrottledLongClickListener(View.OnLongClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public boolean onLongClick(View v) {
            if (shouldSkip(v)) {
                // A skipped long press returns false, reporting the event as not consumed.
                return false;
            }

            boolean r = listener.onLongClick(v);
            scheduleEnable(v);
            return r;
        }
    }

    private class ThrottledItemClickListener extends ThrottledListener<AdapterView.OnItemClickListener> implements AdapterView.OnItemClickListener {

        ThrottledItemClickListener(AdapterView.OnItemClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            if (shouldSkip(v)) {
                return;
            }

            listener.onItemClick(p, v, pos, id);
            scheduleEnable(v);
        }
    }
}
