/*
 * Relays the scroll view's offset changes to one listener and derives a list-like scroll state
 * from touch events. A down or move means touch scroll and lifting the finger means fling; after
 * that, a check posted every 50 ms reports idle once the vertical offset holds still between two
 * checks. The state reaches the listener only when it differs from the last one, so a long drag
 * gives one touch-scroll report.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling like a list does: each scroll offset change, and the
 * scroll state (the AbsListView.OnScrollListener states: idle, touch scroll, fling).
 */
public class ObservableScrollView extends ScrollView {
    /**
     * Gap between two idle checks; the view counts as idle only after its offset is unchanged over
     * one whole gap.
     */
    private static final long IDLE_CHECK_DELAY_MS = 50;

    public interface ScrollChangeListener {
        void onScrollChanged(ObservableScrollView scrollable, int currentX, int currentY, int previousX, int previousY);

        void onScrollStateUpdated(ObservableScrollView scrollable, int scrollState);
    }

    private ScrollChangeListener scrollChangeListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Vertical offset read at the last idle check, compared against at the next one.
     */
    private int lastCheckedY;

    /** Once the finger is up, the view is idle when its offset stopped changing. */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            // Example: a fling moves from 300 to 420 by the first check, so the check is posted
            // again; once two checks in a row read 420, idle is reported.
            if (getScrollY() == lastCheckedY) {
                updateScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, IDLE_CHECK_DELAY_MS);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A new touch drops any pending idle check, so a view under the finger is never
                // reported idle.
                removeCallbacks(idleCheck);
                updateScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                // The offset at the moment of lifting is the baseline for the first check; a tap
                // that never moved still reports fling and then, 50 ms later, idle.
                lastCheckedY = getScrollY();
                postDelayed(idleCheck, IDLE_CHECK_DELAY_MS);
                break;
            default:
                break;
        }
        // The scroll view still handles every event; the state tracking only watches them.
        return super.onTouchEvent(ev);
    }

    private void updateScrollState(int state) {
        // Repeats are dropped, so the many move events of one drag do not flood the listener.
        if (scrollState != state) {
            scrollState = state;
            if (scrollChangeListener != null) {
                scrollChangeListener.onScrollStateUpdated(this, state);
            }
        }
    }
}
