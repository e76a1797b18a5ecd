/*
 * A HorizontalScrollView that reports scroll states (idle, touch scroll, settling) and scroll
 * offsets to one listener, and acts as a nested scrolling child through
 * NestedScrollingChildHelper. onScrollChanged moves the state to touch scroll. computeScroll polls
 * the platform's private OverScroller, read by reflection, to switch between settling and idle.
 * While a finger is down, it asks its parent, and the parent above each SwipeRefreshLayout, not to
 * intercept. It releases that request on up or cancel.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewGroupCompat;

import com.pf.common.utility.Log;

import java.lang.reflect.Field;

public class ObservableHorizontalScrollView extends HorizontalScrollView implements NestedScrollingChild {
    public interface OnScrollChangeListener {
        void onScrollStateChanged(ObservableHorizontalScrollView scrollView, int newState);

        void onScrolled(ObservableHorizontalScrollView scrollView, int scrollX, int scrollY, int oldx, int oldy);
    }

    /**
     * These values are passed to OnScrollChangeListener as the new state.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    private static final int INVALID_POINTER = -1;

    private OnScrollChangeListener scrollListener = null;
    /**
     * Becomes true on the first onScrollChanged and false once computeScroll sees the scroller
     * finished. Any scroll, including smoothScrollTo, therefore first reports TOUCH_SCROLL.
     */
    private boolean scrollingByTouch = false;
    private boolean scrollSuppressed = false;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Stays null if reflection fails; computeScroll then never reports settling or idle.
     */
    private OverScroller scroller = null;
    /**
     * touchDownY is the down position, compared against touchSlop to spot vertical drags.
     */
    private int touchDownY, touchSlop;
    private int activePointerId = INVALID_POINTER;
    private final NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        initScroller();
    }

    /**
     * Reads HorizontalScrollView's private mScroller field so scroll progress can be polled. A
     * failure is only logged.
     */
    private void initScroller() {
        try {
            Field field = HorizontalScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = (OverScroller) field.get(this);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Called with true on touch down and false on up or cancel, from onTouchEvent.
     */
    private void requestParentsDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        // Also forward the request to the parent of every SwipeRefreshLayout above this view.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        // Walks up to the root; only SwipeRefreshLayout ancestors cause an extra request to their
        // own parent.
        while (parent != null) {
            if (parent instanceof SwipeRefreshLayout) {
                parent = parent.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                }
            } else {
                parent = parent.getParent();
            }
        }
    }

    @Override
    public void computeScroll() {
        // The base class advances the scroll position first. Each state below is reported only
        // once, on the change.
        super.computeScroll();
        if (scrollSuppressed) {
            return;
        }

        if (scroller == null) {
            Log.d("mScroller in null");
            return;
        }

        if (scroller.computeScrollOffset()) {
            if (scrollState != SCROLL_STATE_SETTLING) {
                Log.d("SCROLL_STATE_FLING");
                scrollState = SCROLL_STATE_SETTLING;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(this, SCROLL_STATE_SETTLING);
                }
            }
        } else {
            if (scrollState != SCROLL_STATE_IDLE) {
                Log.d("SCROLL_STATE_IDLE");
                // Clearing this lets the next scroll report TOUCH_SCROLL again.
                scrollingByTouch = false;
                scrollState = SCROLL_STATE_IDLE;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
                }
            }
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // The nested-scrolling methods forward to the helper, which tracks the nested parent and
        // the enabled flag.
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture started and which pointer to track for the vertical
                // drag check.
                touchDownY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;

            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId != INVALID_POINTER) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    // If the tracked pointer is missing from the event, it logs and falls back to
                    // the base decision.
                    if (pointerIndex == -1) {
                        Log.e("Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                        break;
                    }

                    final int y = (int) ev.getY(pointerIndex);
                    final int deltaY = y - touchDownY;
                    // Leave vertical drags to the parent unless horizontal nested scrolling is active.
                    if (Math.abs(deltaY) > touchSlop) {
                        // Example: slop 24, down at y 100 and a move to y 130 give a delta of 30.
                        // The parent gets the drag unless horizontal nested scrolling is active.
                        if ((ViewGroupCompat.getNestedScrollAxes(this) & View.SCROLL_AXIS_HORIZONTAL) == 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener, neither states nor scrollingByTouch change.
        if (scrollListener != null) {
            if (!scrollingByTouch) {
                scrollingByTouch = true;
                Log.d("SCROLL_STATE_TOUCH_SCROLL");
                scrollState = SCROLL_STATE_TOUCH_SCROLL;
                scrollListener.onScrollStateChanged(this, SCROLL_STATE_TOUCH_SCROLL);
            }
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Holds the parents off for the whole gesture; the matching release happens on up
                // or cancel.
                requestParentsDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestParentsDisallowIntercept(false);
                stopNestedScroll();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }
}
