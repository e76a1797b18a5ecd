/*
 * ViewDragHelper callback for DraggableLiveView. In the top-expanded state it keeps the dragged
 * view inside the parent's padding and updates alpha; otherwise it holds the view in place and
 * updates position and scale. When a settle ends while an animation is pending, it restores the
 * view and calls onAnimationEnd. Fast flings slide the view out to the left or dismiss it upward.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

public class LiveViewDragCallback extends ViewDragHelper.Callback {

    protected View draggedView;
    protected DraggableLiveView liveView;
    private View parentView;
    /**
     * Holds the previous state so that a change from settling to idle can be detected.
     */
    private int lastDragState;

    public LiveViewDragCallback(DraggableLiveView liveView, View draggedView, View parentView) {
        this.liveView = liveView;
        this.draggedView = draggedView;
        this.parentView = parentView;
    }

    @Override
    public boolean tryCaptureView(View view, int i) {
        return view.equals(draggedView);
    }

    // Keeps the view within the parent's padding, at least 1px from the edge
    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int horizontalPadding = child.getLeft();
        if (liveView.isTopExpanded()) {
            // With paddingLeft 0 the minimum becomes 1; with a parent width of 1080 and a child
            // width of 300 the maximum is 779, so a left of 900 clamps to 779.
            int minHorizontalPadding = parentView.getPaddingLeft() >= 1 ? parentView.getPaddingLeft() : 1;
            int maxHorizontalPadding = parentView.getWidth() - child.getWidth() - minHorizontalPadding;
            horizontalPadding = Math.min(Math.max(left, minHorizontalPadding), maxHorizontalPadding);
        }
        return horizontalPadding;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        int verticalPadding = child.getTop();
        if (liveView.isTopExpanded()) {
            int minVerticalPadding = parentView.getPaddingTop() >= 1 ? parentView.getPaddingTop() : 1;
            int maxVerticalPadding = parentView.getHeight() - child.getHeight() - minVerticalPadding;
            verticalPadding = Math.min(Math.max(top, minVerticalPadding), maxVerticalPadding);
        }
        return verticalPadding;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        // 0 is ViewDragHelper's STATE_IDLE.
        if (state == 0) {
            liveView.refreshDragState();
        }

        // A settle that ends while an animation is pending restores the alpha and finishes the animation
        if (lastDragState == 2 && state == 0 && liveView.isAnimating()) {
            liveView.setAlpha(1f);
            liveView.updateScale();
            liveView.updatePosition();
            liveView.onAnimationEnd();
        }

        lastDragState = state;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        if (liveView.isTopExpanded()) {
            liveView.updateAlpha();
        } else {
            liveView.updatePosition();
            liveView.updateScale();
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        // A mainly horizontal fling left faster than 1500 px/s, e.g. xvel -2000 with yvel 500,
        // slides the view out.
        if (xvel < 0 && xvel <= -1500 && Math.abs(xvel) > Math.abs(yvel)) {
            liveView.slideOutLeft();
        } else if (yvel < 0 && yvel <= -1500 && xvel > yvel) {
            liveView.dismissIfOutside();
        }
    }
}
