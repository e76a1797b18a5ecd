package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh in both directions: pulling down at the top of the list refreshes it (as
 * SwipeRefreshLayout does), pulling up at its bottom asks for the next page (once per gesture).
 * The scrolling view can be named with setTarget when it is not the direct child.
 */
public class BiDirectionSwipeRefreshLayout extends SwipeRefreshLayout {
    /** Told when the list is pulled up at its end. */
    public interface OnLoadNextListener {
        void onLoadNext();
    }

    private final int touchSlop;
    private OnLoadNextListener loadNextListener;
    private View target;
    private float downY;
    private boolean loadNextFired;

    public BiDirectionSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public BiDirectionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadNextListener(OnLoadNextListener listener) {
        loadNextListener = listener;
    }

    /** The view whose scroll position decides whether a pull refreshes or loads the next page. */
    public void setTarget(View view) {
        target = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (target != null) {
            return target.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    private boolean canChildScrollDown() {
        View view = target != null ? target : (getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null);
        return view != null && view.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                loadNextFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!loadNextFired && isEnabled() && !isRefreshing() && loadNextListener != null
                        && downY - ev.getY() > touchSlop && !canChildScrollDown()) {
                    loadNextFired = true;
                    loadNextListener.onLoadNext();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
