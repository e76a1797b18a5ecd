/*
 * Moves the first child with a ViewDragHelper whose callback gets this view and the dragged view;
 * a DraggableScaleHelper sizes and places it. Positions derive from the dragged view's top, and
 * the vertical offset 0..1 between the padding top and getBottomTop drives the scale, the second
 * view's alpha and the background alpha. Moves start with smoothSlideViewTo and continue frame by
 * frame in computeScroll, which tells the listener expand or collapse once settling ends.
 * Slide-outs tell it hide, and notifiedState keeps each event from repeating.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.helper.DraggableScaleHelper;

/**
 * A view whose first child (the dragged view) is dragged between the top, where it is full size,
 * and the bottom-right corner, where it is scaled down by xScaleFactor/yScaleFactor (the
 * collapsed, top-expanded state). Its second child, if any, follows below the dragged view and
 * fades out as it goes down. Resting at the bottom, a horizontal drag slides the dragged view out
 * to the left or right.
 */
public class DraggableView extends RelativeLayout {
    /**
     * Values of notifiedState; NONE means nothing was reported yet, or a hidden view was brought
     * back, so the next expand or collapse is reported again.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 2;
    private static final int STATE_HIDDEN = 3;

    protected ViewDragHelper dragHelper;
    protected View draggedView;
    protected View secondView;
    protected DraggableScaleHelper sizeHelper;
    /**
     * Read only in setDraggedView; changing them later does not reach an existing size helper.
     */
    protected float xScaleFactor = 2f;
    protected float yScaleFactor = 2f;

    private int topViewMarginRight;
    private int topViewMarginBottom;
    private boolean topViewResize = true;
    private boolean horizontalAlphaEffectEnabled = true;
    /**
     * Stored for readers of isHorizontalDragBlocked; nothing in this class acts on it.
     */
    private boolean horizontalDragBlocked;
    /**
     * Set on each ACTION_DOWN by refreshDragState, so it holds for the whole gesture even if the
     * view leaves the bottom mid-drag.
     */
    private boolean horizontalDragMode;
    private int notifiedState = STATE_NONE;
    private DraggableLiveListener listener;

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With one child there is no second view; with none nothing drags and dragHelper stays
        // null, which the touch methods check.
        if (getChildCount() > 0) {
            setDraggedView(getChildAt(0), getChildCount() > 1 ? getChildAt(1) : null);
        }
    }

    /** The view to drag and the view below it. */
    public void setDraggedView(View dragged, View second) {
        this.draggedView = dragged;
        this.secondView = second;
        // A new helper on each call, given the current scale factors and margins so earlier
        // setters are not lost.
        this.sizeHelper = new DraggableScaleHelper(dragged, this);
        sizeHelper.setScaleFactors(xScaleFactor, yScaleFactor);
        sizeHelper.setMargins(topViewMarginRight, topViewMarginBottom);
        createDragHelper();
    }

    protected void createDragHelper() {
        // Sensitivity 1 keeps ViewDragHelper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new PanelDragCallback(this, draggedView));
    }

    public void setListener(DraggableLiveListener listener) {
        this.listener = listener;
    }

    public void setTopViewMarginRight(int right) {
        topViewMarginRight = right;
        // The margins are kept here as well, so a helper made later by setDraggedView gets them.
        if (sizeHelper != null) {
            sizeHelper.setMargins(topViewMarginRight, topViewMarginBottom);
        }
    }

    public void setTopViewMarginBottom(int bottom) {
        topViewMarginBottom = bottom;
        if (sizeHelper != null) {
            sizeHelper.setMargins(topViewMarginRight, topViewMarginBottom);
        }
    }

    /** With resize off the dragged view keeps its size while it goes down. */
    public void setTopViewResize(boolean enable) {
        topViewResize = enable;
    }

    public void setHorizontalAlphaEffectEnabled(boolean enabled) {
        horizontalAlphaEffectEnabled = enabled;
    }

    public void setHorizontalDragBlocked(boolean blocked) {
        horizontalDragBlocked = blocked;
    }

    // ----- state -----

    /** Top of the dragged view when it rests at the bottom. */
    private int getBottomTop() {
        // Uses the original height, not the scaled one. Example: height 1000, original height 300,
        // topViewMarginBottom 40, dragged view padding bottom 10 gives 1000 - 340 - 10 = 650.
        return getHeight() - getDraggedViewHeightPlusMarginTop() - (draggedView != null ? draggedView.getPaddingBottom() : 0);
    }

    public int getDraggedViewHeightPlusMarginTop() {
        // Returns 0 without a helper, so getBottomTop then falls back to the full height minus
        // padding.
        return sizeHelper != null ? sizeHelper.getOriginalHeight() + topViewMarginBottom : 0;
    }

    /** 0 with the dragged view at the top, 1 at the bottom. */
    public float getVerticalDragOffset() {
        // Example: padding top 0, bottom top 650, view top 325 gives 0.5. A range of zero or less
        // (not laid out yet) gives 0, and the clamp keeps overshoot within 0..1.
        int range = getBottomTop() - getPaddingTop();
        if (draggedView == null || range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (float) (draggedView.getTop() - getPaddingTop()) / range));
    }

    private boolean isAtBottom() {
        // One pixel of tolerance, so a settle that ends a pixel short still counts as the bottom.
        return draggedView != null && draggedView.getTop() >= getBottomTop() - 1;
    }

    /** The dragged view rests at the bottom, scaled down. */
    public boolean isTopExpanded() {
        return isAtBottom();
    }

    /** Horizontal drags slide the view out (it rests at the bottom). */
    public boolean isHorizontalDragMode() {
        return horizontalDragMode;
    }

    public boolean isHorizontalDragBlocked() {
        return horizontalDragBlocked;
    }

    /** Re-reads the drag mode from where the dragged view is. */
    public void refreshDragState() {
        horizontalDragMode = isAtBottom();
    }

    public boolean shouldExpandOnRelease() {
        // Integer halfway rule: with a range of 650 the half is 325, so a top of 324 expands and
        // 325 does not.
        return draggedView != null && draggedView.getTop() - getPaddingTop() < (getBottomTop() - getPaddingTop()) / 2;
    }

    public boolean isNearLeftEdge() {
        return sizeHelper != null && sizeHelper.isNextToLeftBound();
    }

    public boolean isNearRightEdge() {
        return sizeHelper != null && sizeHelper.isNextToRightBound();
    }

    /** The dragged view lies wholly outside this view. */
    public boolean isDraggedOutside() {
        // Past any one edge is enough; after slideOutRight the left equals the width, which
        // counts.
        return draggedView != null && (draggedView.getRight() <= 0 || draggedView.getLeft() >= getWidth()
                || draggedView.getBottom() <= 0 || draggedView.getTop() >= getHeight());
    }

    // ----- drag updates -----

    public void updatePosition() {
        // Margins are reapplied on drag updates only while resizing is on.
        if (draggedView != null && topViewResize) {
            sizeHelper.setMargins(topViewMarginRight, topViewMarginBottom);
        }
    }

    public void updateScale() {
        if (sizeHelper == null) {
            return;
        }
        // With resize off the scale is reset on every update, so a view shrunk earlier returns to
        // full size.
        if (topViewResize) {
            sizeHelper.applyScale(getVerticalDragOffset());
        } else {
            sizeHelper.resetScale();
        }
    }

    /** Fades the dragged view as it is dragged sideways (at least 10% stays visible). */
    public void updateAlpha() {
        if (draggedView == null || !horizontalAlphaEffectEnabled || getWidth() == 0) {
            return;
        }
        // Example: width 1000 and left -600 gives 0.4; left -950 gives 0.05, raised to 0.1. A view
        // resting at left 0 is opaque.
        float alpha = 1f - (float) Math.abs(draggedView.getLeft()) / getWidth();
        DraggableScaleHelper.applyAlpha(draggedView, Math.max(0.1f, alpha));
    }

    public void updateBottomViewPosition() {
        if (secondView != null && draggedView != null) {
            // The second view moves down exactly as far as the dragged view is from the padding
            // top.
            secondView.setTranslationY(draggedView.getTop() - getPaddingTop());
        }
    }

    public void updateBottomViewAlpha() {
        if (secondView != null) {
            secondView.setAlpha(1f - getVerticalDragOffset());
        }
    }

    public void updateBackgroundAlpha() {
        Drawable background = getBackground();
        if (background != null) {
            // 255 at the top, 0 at the bottom; the cast truncates, so an offset of 0.5 gives 127.
            background.setAlpha((int) (255 * (1f - getVerticalDragOffset())));
        }
    }

    // ----- moves -----

    private boolean slideTo(int left, int top) {
        // When smoothSlideViewTo returns false (the view is already there), no frame is requested
        // and false is returned, so a slide-out reports hide only when a move really starts.
        if (dragHelper != null && draggedView != null && dragHelper.smoothSlideViewTo(draggedView, left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /** Brings the dragged view to the top at full size. */
    public void expandView() {
        // Clearing the hidden state lets computeScroll report expand or collapse again after a
        // slide-out.
        if (notifiedState == STATE_HIDDEN) {
            notifiedState = STATE_NONE;
        }
        // Restores the opacity that updateAlpha may have lowered during a sideways drag.
        DraggableScaleHelper.applyAlpha(draggedView, 1f);
        slideTo(0, getPaddingTop());
    }

    /** Takes the dragged view to the bottom-right corner, scaled down. */
    public void collapseView() {
        if (notifiedState == STATE_HIDDEN) {
            notifiedState = STATE_NONE;
        }
        slideTo(0, getBottomTop());
    }

    public void slideOutLeft() {
        // A left of minus the original width puts the right edge at 0, fully outside; hide is
        // reported as the slide starts, not when it ends.
        if (sizeHelper != null && slideTo(-sizeHelper.getOriginalWidth(), getBottomTop())) {
            notifyHidden();
        }
    }

    public void slideOutRight() {
        if (sizeHelper != null && slideTo(getWidth(), getBottomTop())) {
            notifyHidden();
        }
    }

    @Override
    public void computeScroll() {
        // While settling goes on, another frame is requested. Once it stops, a top at or above the
        // padding top with left 0 reports expanded, and a view resting at the bottom inside the
        // bounds reports collapsed. Nothing is reported while hidden, and the notify guards stop
        // repeats on later redraws.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (draggedView != null && notifiedState != STATE_HIDDEN) {
            if (draggedView.getTop() <= getPaddingTop() && draggedView.getLeft() == 0) {
                notifyExpanded();
            } else if (isAtBottom() && !isDraggedOutside()) {
                notifyCollapsed();
            }
        }
    }

    // ----- touch -----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper == null || !isEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        // Up or cancel ends any drag the helper tracked and lets children get the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        // A down on the dragged view is intercepted as well, so the whole gesture reaches
        // onTouchEvent even before the helper passes its slop.
        return dragHelper.shouldInterceptTouchEvent(ev) || isViewHit(draggedView, (int) ev.getX(), (int) ev.getY()) && action == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The drag mode is fixed at the start of each gesture.
            refreshDragState();
        }
        // Hit-tested before processTouchEvent, since the helper may move the view.
        boolean hit = isViewHit(draggedView, (int) event.getX(), (int) event.getY());
        dragHelper.processTouchEvent(event);
        // Touches on either child are consumed so the rest of the gesture arrives; touches
        // elsewhere fall through.
        return hit || isViewHit(secondView, (int) event.getX(), (int) event.getY());
    }

    /** The point (in this view) lies on the view as it is shown. */
    protected boolean isViewHit(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        // Compares screen coordinates with the view's size times its scale; e.g. width 400 at
        // scaleX 0.5 covers 200 px from its screen left.
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() * view.getScaleX()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight() * view.getScaleY();
    }

    // ----- listener -----

    protected void notifyExpanded() {
        // Each notify method reports only when the state changes, so repeated computeScroll calls
        // at rest stay silent.
        if (notifiedState != STATE_EXPANDED) {
            notifiedState = STATE_EXPANDED;
            if (listener != null) {
                listener.expand();
            }
        }
    }

    protected void notifyCollapsed() {
        if (notifiedState != STATE_COLLAPSED) {
            notifiedState = STATE_COLLAPSED;
            if (listener != null) {
                listener.collapse();
            }
        }
    }

    protected void notifyHidden() {
        if (notifiedState != STATE_HIDDEN) {
            notifiedState = STATE_HIDDEN;
            if (listener != null) {
                listener.hide();
            }
        }
    }
}
