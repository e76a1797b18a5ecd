/*
 * Maps ViewDragHelper touch events on one dragged child to updates on its DraggableView. In
 * horizontal drag mode each move updates alpha; otherwise it refreshes the drag state, scale,
 * position, bottom-view visuals and background alpha. On release, an unblocked horizontal mode
 * settles by x velocity into a slide-out or collapse. Every other release settles by y velocity
 * into expand or collapse, falling back on the view's own release and edge checks.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import androidx.customview.widget.ViewDragHelper;
import android.view.View;

/**
 * ViewDragHelper.Callback capable of processing all the user motion events.
 * <p/>
 * It will let users to close, maximize and minimize the upper marketView with a
 * touch event.
 */
class DraggableViewDragCallback extends ViewDragHelper.Callback {

  protected DraggableView draggableView;
  protected View draggedView;

  /**
   * @param draggableView the draggable custom view where the callback will be called.
   * @param draggedView the view where touch event should be processed.
   */
  public DraggableViewDragCallback(DraggableView draggableView, View draggedView) {
    this.draggableView = draggableView;
    this.draggedView = draggedView;
  }

  @Override
  public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      if (draggableView.isHorizontalDragMode()) {
          draggableView.updateAlpha();
      } else {
          draggableView.refreshDragState();
          draggableView.updateScale();
          draggableView.updatePosition();
          draggableView.updateBottomViewAlpha();
          draggableView.updateBottomViewPosition();
          draggableView.updateBackgroundAlpha();
      }
  }

  @Override
  public void onViewReleased(View releasedChild, float xvel, float yvel) {
    super.onViewReleased(releasedChild, xvel, yvel);
    if (draggableView.isHorizontalDragMode() && !draggableView.isHorizontalDragBlocked()) {
        settleDraggableViewPinned(xvel);
    } else {
        settleDraggableView(yvel);
    }
  }

  @Override
  public boolean tryCaptureView(View child, int pointerId) {
      return child.equals(draggedView) ? true : false;
  }

  @Override
  public int clampViewPositionHorizontal(View child, int proposedLeft, int dx) {
      int result = draggedView.getLeft();
      // Horizontal motion passes through when expanded and |dx| exceeds 5, or in unblocked
      // horizontal mode; otherwise the left edge stays pinned.
      if ((draggableView.isTopExpanded() && Math.abs(dx) > 5) || (draggableView.isHorizontalDragMode() && !draggableView.isHorizontalDragBlocked())) {
          result = proposedLeft;
      }
      return result;
  }

  @Override
  public int clampViewPositionVertical(View child, int proposedTop, int dy) {
      // The default top is the collapsed position: for example, container height 1920 minus 600
      // for the dragged height plus margin gives 1320.
      int result = draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop();
      // Because && binds tighter than ||, this reads (expanded and |dy| at least 15) or (collapsed
      // and not in horizontal mode).
      boolean isAllowedToMoveInBothDirections = draggableView.isTopExpanded() && Math.abs(dy) >= 15 || (!draggableView.isTopExpanded() && !draggableView.isHorizontalDragMode());
      if (isAllowedToMoveInBothDirections) {
          int paddingTop = draggableView.getPaddingTop();
          int bottomBound = draggableView.getHeight() - draggableView.getDraggedViewHeightPlusMarginTop() - draggedView.getPaddingBottom();
          // The top is kept between the container's top padding and the collapsed bound, so a
          // proposed 1500 with bound 1320 becomes 1320.
          result = Math.min(Math.max(proposedTop, paddingTop), bottomBound);
      }
      return result;
  }

  protected void settleDraggableView(float yvel) {
    // Releases at 1000 px/s or more decide by direction, with upward (negative) meaning expand;
    // slower releases defer to shouldExpandOnRelease.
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

  protected void settleDraggableViewPinned(float xvel) {
    if (xvel < 0 && xvel <= -1500) {
        draggableView.slideOutLeft();
    } else if (xvel > 0 && xvel >= 1500) {
        draggableView.slideOutRight();
    }  else if (draggableView.isNearLeftEdge()) {
        draggableView.slideOutLeft();
    } else if (draggableView.isNearRightEdge()) {
        draggableView.slideOutRight();
    } else {
        draggableView.collapseView();
    }
  }
}
