/*
 * ViewDragHelper callback that drives DraggableView as a panel. Horizontal moves pass only in
 * horizontal drag mode or as large steps while top-expanded. Vertical moves are clamped between
 * the top padding and the collapsed bottom position. Each position change updates either alpha
 * alone or the full set of visuals. On release, velocity and then position choose between
 * expanding, collapsing and sliding out.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

class PanelDragCallback extends ViewDragHelper.Callback {

    protected DraggableView draggableView;
    protected View draggedView;

    public PanelDragCallback(DraggableView draggableView, View draggedView) {
        this.draggableView = draggableView;
        this.draggedView = draggedView;
    }

    @Override
    public boolean tryCaptureView(View view, int pointerId) {
        return view.equals(draggedView);
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int horizontalPadding = draggedView.getLeft();
        // The view keeps its left unless it is top-expanded with a step of more than 5px, or it is
        // in horizontal mode and not blocked; e.g. not expanded and not in horizontal mode, it
        // stays put.
        if (!(draggableView.isTopExpanded() && Math.abs(dx) > 5) && (!draggableView.isHorizontalDragMode() || draggableView.isHorizontalDragBlocked())) {
            return horizontalPadding;
        }
        return left;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        int maxVerticalPadding;
        // This value, the bottom position, is returned when the condition below fails, e.g. for a
        // 10px step while top-expanded.
        int verticalPadding = draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop();
        int minVerticalPadding = draggableView.getPaddingTop();

        if ((draggableView.isTopExpanded() && Math.abs(dy) >= 15) || (!draggableView.isTopExpanded() && !draggableView.isHorizontalDragMode())) {
            // The dragged view's own bottom padding is subtracted as well.
            maxVerticalPadding = draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop() - draggedView.getPaddingBottom();
            verticalPadding = Math.min(Math.max(top, minVerticalPadding), maxVerticalPadding);
        }

        return verticalPadding;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // In horizontal mode only alpha changes; scale, position and the bottom view stay as they
        // were.
        if (draggableView.isHorizontalDragMode()) {
            draggableView.updateAlpha();
        } else {
            draggableView.refreshDragState();
            draggableView.updatePosition();
            draggableView.updateScale();
            draggableView.updateBottomViewPosition();
            draggableView.updateBottomViewAlpha();
            draggableView.updateBackgroundAlpha();
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        // A blocked horizontal drag falls back to vertical release handling.
        if (!draggableView.isHorizontalDragMode() || draggableView.isHorizontalDragBlocked()) {
            handleVerticalRelease(yvel);
        } else {
            handleHorizontalRelease(xvel);
        }
    }

    protected void handleHorizontalRelease(float xvel) {
        // Horizontal flings need 1500 px/s, while vertical ones need only 1000.
        if (xvel < 0 && xvel <= -1500) {
            draggableView.slideOutLeft();
        } else if (xvel > 0 && xvel >= 1500) {
            draggableView.slideOutRight();
        } else if (draggableView.isNearLeftEdge()) {
            draggableView.slideOutLeft();
        } else if (draggableView.isNearRightEdge()) {
            draggableView.slideOutRight();
        } else {
            draggableView.collapseView();
        }
    }

    protected void handleVerticalRelease(float yvel) {
        if (yvel < 0 && yvel <= -1000) {
            draggableView.expandView();
        } else if (yvel > 0 && yvel >= 1000) {
            draggableView.collapseView();
        } else if (draggableView.shouldExpandOnRelease()) {
            draggableView.expandView();
        } else {
            draggableView.collapseView();
        }
    }

}
