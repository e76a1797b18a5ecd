/*
 * Turns ViewDragHelper events for one dragged child into calls on the owning DraggableLiveView.
 * Only the view given to the constructor can be captured. While the live view reports
 * isTopExpanded, movement is kept inside the activity's decor view and each move updates alpha;
 * otherwise the child is held in place and moves drive scale and position updates. The last drag
 * state is stored so that the end of a settle after dragging outside calls notifyHidden, and a
 * fast leftward release calls slideOutLeft.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import androidx.customview.widget.ViewDragHelper;
import android.view.View;

import com.torletro.beautycircle.Globals;

/**
 * ViewDragHelper.Callback capable of processing all the user motion events.
 */
public class DraggableLiveViewDragCallback extends ViewDragHelper.Callback {

  protected DraggableLiveView liveView;
  protected View draggedView;
  private int previousDragState;

  public DraggableLiveViewDragCallback(DraggableLiveView liveView, View draggedView) {
    this.liveView = liveView;
      this.draggedView = draggedView;
  }

  @Override public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      if (liveView.isTopExpanded()) {
          liveView.updateAlpha();
      } else if (dx < 5 || dy < 5) {
          liveView.updateScale();
          liveView.updatePosition();
      }
  }

  @Override public boolean tryCaptureView(View child, int pointerId) {
    // Only the constructor's dragged view can be captured; any other child is ignored.
    return child.equals(draggedView) ? true : false;
  }

    // While floating, the view is kept inside the window's decor view bounds.
    @Override
    public int clampViewPositionHorizontal(View child, int proposedLeft, int dx) {
        // The current left is the default, so the view stays put horizontally when not expanded or
        // if reading the decor view throws.
        int result = child.getLeft();
        if (liveView.isTopExpanded()) {
            try {
                final View rootView = Globals.activity.getWindow().getDecorView();
                int paddingLeft = rootView.getPaddingLeft();
                // Example: decor width 1080, child width 300 and padding 0 give a right bound of
                // 780, so a proposed left of 900 becomes 780 and -20 becomes 0.
                int rightBound = rootView.getWidth() - child.getWidth() - paddingLeft;
                result = Math.min(Math.max(proposedLeft, paddingLeft), rightBound);
            } catch (Throwable throwable) {}
        }
        return result;
    }

    @Override
    public int clampViewPositionVertical(View child, int proposedTop, int dy) {
        // Same rule vertically: the top is held unless expanded, and is kept between the top
        // padding and the bottom bound.
        int result = child.getTop();
        if (liveView.isTopExpanded()) {
            try {
                final View rootView = Globals.activity.getWindow().getDecorView();
                int paddingTop = rootView.getPaddingTop();
                int bottomBound = rootView.getHeight() - child.getHeight() - paddingTop;
                result = Math.min(Math.max(proposedTop, paddingTop), bottomBound);
            } catch (Throwable throwable) {}
        }
        return result;
    }

  @Override public void onViewDragStateChanged(int state) {
    super.onViewDragStateChanged(state);

    if (state == ViewDragHelper.STATE_IDLE) {
        // Each time dragging stops, the live view recomputes its drag state before the hidden
        // check below reads isDraggedOutside.
        liveView.refreshDragState();
    }

    // The view has finished settling after a drag
    if (previousDragState == ViewDragHelper.STATE_SETTLING
      && state == ViewDragHelper.STATE_IDLE
      && liveView.isDraggedOutside()) {
        liveView.notifyHidden();
    }
    // Stored last so the next call can detect a SETTLING to IDLE transition.
    previousDragState = state;
  }

  @Override public void onViewReleased(View releasedChild, float xvel, float yvel) {
    super.onViewReleased(releasedChild, xvel, yvel);
    // Only leftward releases at 1500 px/s or faster act here; any other release triggers nothing
    // in this callback.
    if (xvel < 0 && xvel <= -1500) {
        liveView.slideOutLeft();
    }
  }

}
