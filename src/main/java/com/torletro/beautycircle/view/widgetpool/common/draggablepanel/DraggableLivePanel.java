package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Panel that hosts a DraggableLiveView, its first DraggableLiveView child. Most setters forward to it
 * and do nothing without it.
 */
public class DraggableLivePanel extends DraggablePanel {
    private DraggableLiveView liveView;

    private GestureDetector gestureDetector;
    private AnimationCompleteCallback animationCompleteCallback;

    public DraggableLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && liveView == null; i++) {
            View child = getChildAt(i);
            if (child instanceof DraggableLiveView) {
                liveView = (DraggableLiveView) child;
            }
        }
    }

    @Override
    public void setTopFragmentMarginBottom(int bottom) {
        if (liveView != null) {
            liveView.setTopViewMarginBottom(bottom);
        }
    }

    @Override
    public void setTopFragmentMarginRight(int right) {
        if (liveView != null) {
            liveView.setTopViewMarginRight(right);
        }
    }

    @Override
    public void setTopFragmentResize(boolean enable) {
        if (liveView != null) {
            liveView.setTopViewResize(enable);
        }
    }

    @Override
    public void setEnableHorizontalAlphaEffect(boolean enable) {
        if (liveView != null) {
            liveView.setHorizontalAlphaEffectEnabled(enable);
        }
    }

    public void setEnableScalingAnimation(boolean enable) {
        if (null != liveView) {
            liveView.setScalingAnimationEnable(enable);
        }
    }

    /**
     * Passes a gesture detector to the live view, which feeds it its touch events.
     * @param gestureDetector Instance of this view's gesture detector
     * @see #onTouchEvent(MotionEvent)
     * @see DraggableLiveView#onTouchEvent(MotionEvent)
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        // The detector is handed to the live view only if the live view already exists.
        this.gestureDetector = gestureDetector;
        if (liveView != null) {
            liveView.setGestureDetector(gestureDetector);
        }
    }

    public View getDraggedView() {
        if (liveView != null) {
            return liveView.getDraggedView();
        }
        return null;
    }

    /**
     * There is no null check here, so the panel must hold a live view when this or getYScaleRatio
     * is called.
     */
    public float getXScaleRatio() {
        return liveView.getXScaleRatio();
    }

    public float getYScaleRatio() {
        return liveView.getYScaleRatio();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the live view's top is expanded, the panel declines every touch (returns false).
        // Otherwise, including when there is no live view, DraggablePanel handles it.
        if (liveView != null) {
            boolean isTopExpanded = liveView.isTopExpanded();
            if (isTopExpanded) {
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setLayoutId(int resId) {
    }

    public void setAnimationCompleteCallback(AnimationCompleteCallback animationCompleteCallback) {
        this.animationCompleteCallback = animationCompleteCallback;
    }

    public interface AnimationCompleteCallback {
    }
}
