/*
 * A ViewPager whose page swiping can be turned off with setSwipeEnabled, and which stays out of a
 * gesture once a child asks it not to intercept. Any exception from ViewPager's interception
 * counts as not intercepting.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipableViewPager extends ViewPager {
    protected boolean swipeEnabled = true;
    protected boolean interceptDisallowed = false;

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new gesture clears the child's earlier request.
            interceptDisallowed = false;
        }
        if (interceptDisallowed) {
            return false;
        }

        try {
            // With swiping off, the event is neither intercepted nor handled here, so it stays
            // with the children.
            return this.swipeEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptDisallowed) {
            return false;
        }

        return this.swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Keeps the latest request, and it is cleared when false is sent or a new gesture starts.
        interceptDisallowed = disallowIntercept;
    }
}
