/*
 * Adds a live mode to DraggableView in which the dragged view switches between a top-expanded
 * state, where it can be dragged around freely, and a scaled state. expandView and collapseView
 * start a slide, set animating and record what must happen at the end. LiveViewDragCallback calls
 * onAnimationEnd when that settle finishes, and onAnimationEnd applies the pending state, notifies
 * and calls the listener. Touches are taken only in the top-expanded state, only on the dragged
 * view, and never while an animation runs.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import androidx.core.view.ViewCompat;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.helper.DraggableScaleHelper;

public class DraggableLiveView extends DraggableView {

    /**
     * Set by expandView and collapseView and cleared only by onAnimationEnd; while it is true,
     * neither method starts again and onInterceptTouchEvent returns false.
     */
    private boolean animating;
    /**
     * Set by expandView so that onAnimationEnd calls notifyExpanded.
     */
    private boolean pendingRestore;
    /**
     * Set by collapseView so that onAnimationEnd sets topExpanded to true.
     */
    private boolean pendingExpand;
    private boolean topExpanded;
    private boolean horizontalAlphaEnabled;
    /**
     * When disabled, the live view is hidden while it expands.
     */
    private boolean scalingAnimationEnabled = true;
    private AnimationCompleteListener animationCompleteListener;

    private GestureDetector gestureDetector;


    public DraggableLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void expandView() {
        // Starts only from the top-expanded state, and topExpanded is cleared at once here,
        // whereas collapseView sets it only when its animation ends.
        if (topExpanded && !animating) {
            if (!scalingAnimationEnabled) {
                setAlpha(0f);
            }
            super.expandView();
            pendingRestore = true;
            animating = true;
            topExpanded = false;
        }
    }

    @Override
    public void collapseView() {
        if (!topExpanded && !animating) {
            // The view stays invisible during the slide; LiveViewDragCallback sets alpha back to 1
            // when the settle reaches idle.
            setAlpha(0f);
            super.collapseView();
            animating = true;
            pendingExpand = true;
        }
    }

    public void dismissIfOutside() {
        // The target keeps the view right-aligned and one view height above the top edge, so it
        // ends fully outside; notifyHidden runs only when smoothSlideViewTo reports that motion
        // has started.
        if (dragHelper.smoothSlideViewTo(draggedView, getWidth() - sizeHelper.getViewWidth(), -sizeHelper.getViewHeight())) {
            ViewCompat.postInvalidateOnAnimation(this);
            notifyHidden();
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void onAnimationEnd() {
        animating = false;
        if (pendingExpand) {
            pendingExpand = false;
            topExpanded = true;
        }
        if (pendingRestore) {
            pendingRestore = false;
            notifyExpanded();
        }
        if (animationCompleteListener != null) {
            animationCompleteListener.onComplete();
        }
    }

    @Override
    public void updateAlpha() {
        if (horizontalAlphaEnabled) {
            // Alpha comes from the horizontal offset, with a 0.1 floor: left -540 in a width of
            // 1080 gives 0.5, and left 0 gives 0, which is raised to 0.1.
            float alpha = Math.max(0.1f, (float) Math.abs(draggedView.getLeft()) / getWidth());
            DraggableScaleHelper.applyAlpha(draggedView, alpha);
        }
    }

    public View getDraggedView() {
        return draggedView;
    }

    public float getXScaleRatio() {
        // A scale factor of 2 gives 0.5, and a factor of 1 gives 0.
        return 1f - (1f / xScaleFactor);
    }

    public float getYScaleRatio() {
        return 1f - (1f / yScaleFactor);
    }

    @Override
    protected void createDragHelper() {
        // This view is passed both as the live view and as the parent, so the callback clamps
        // drags against this view's own padding and size.
        dragHelper = ViewDragHelper.create(this, 1f, new LiveViewDragCallback(this, draggedView, this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating) {
            return false;
        }
        // super is evaluated first, so it sees every event that is not dropped by the animating
        // check, even when the result is then false.
        return super.onInterceptTouchEvent(ev) && topExpanded && isViewHit(draggedView, (int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handleTouch = isViewHit(draggedView, (int) event.getX(), (int) event.getY()) && topExpanded;
        if (handleTouch) {
            dragHelper.processTouchEvent(event);
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
        } else {
            // A touch that misses the view, or any touch outside the top-expanded state, is not
            // consumed but still refreshes the drag state.
            refreshDragState();
        }
        return handleTouch;
    }

    public void setAnimationCompleteListener(AnimationCompleteListener liveViewAnimationCompleteListener) {
        this.animationCompleteListener = liveViewAnimationCompleteListener;
    }

    /**
     * @see #onTouchEvent(MotionEvent)
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public void setHorizontalAlphaEffectEnabled(boolean enabled) {
        this.horizontalAlphaEnabled = enabled;
    }

    public void setScalingAnimationEnable(boolean enable) {
        scalingAnimationEnabled = enable;
    }

    @Override
    public boolean isTopExpanded() {
        return topExpanded;
    }

    public interface AnimationCompleteListener {
        public void onComplete();
    }
}
