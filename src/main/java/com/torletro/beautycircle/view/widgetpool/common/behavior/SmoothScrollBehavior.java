package com.torletro.beautycircle.view.widgetpool.common.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows how far a list has scrolled its header away: the scroll offset runs from the min offset
 * (0, header fully shown) to the max offset (the header height). The offset moves with the list's
 * vertical scrolling, from nested scrolling when the list sits in a CoordinatorLayout, else from
 * the list's own scroll callbacks. The listener hears each new offset and each new range.
 */
public class SmoothScrollBehavior extends CoordinatorLayout.Behavior<View> {

    /** What the owner of the list hears. */
    public interface OnScrollListener {
        /** The header height (the range the offset can take) changed. */
        void onScrollRangeChanged(int canScrollHeight);

        /** The header has scrolled scrollTop pixels away. */
        void onScrolled(int scrollTop);
    }

    private int headerHeight;
    private int scrollOffset;
    private OnScrollListener listener;

    public SmoothScrollBehavior() {
    }

    /**
     * The behavior of the list: the one set in its CoordinatorLayout params, else a new one that
     * is set there (when the list is in a CoordinatorLayout) and follows the list's scrolling.
     */
    public static SmoothScrollBehavior from(ViewGroup listView) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
            if (behavior instanceof SmoothScrollBehavior) {
                return (SmoothScrollBehavior) behavior;
            }
            SmoothScrollBehavior created = new SmoothScrollBehavior();
            ((CoordinatorLayout.LayoutParams) params).setBehavior(created);
            return created;
        }
        final SmoothScrollBehavior created = new SmoothScrollBehavior();
        if (listView instanceof RecyclerView) {
            ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    created.scrollBy(dy);
                }
            });
        }
        return created;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public int getMinOffset() {
        return 0;
    }

    public int getMaxOffset() {
        return headerHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /** The height the header can scroll away; the offset is kept within it. */
    public void setHeaderHeight(int height) {
        if (height == headerHeight) {
            return;
        }
        headerHeight = Math.max(0, height);
        if (listener != null) {
            listener.onScrollRangeChanged(headerHeight);
        }
        scrollBy(0);
    }

    private void scrollBy(int dy) {
        int offset = Math.max(getMinOffset(), Math.min(getMaxOffset(), scrollOffset + dy));
        if (offset != scrollOffset) {
            scrollOffset = offset;
            if (listener != null) {
                listener.onScrolled(offset);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        scrollBy(dyConsumed);
    }
}
