/*
 * Wrapper that looks up its DraggableView child once after inflation and forwards the margin,
 * resize and fade setters to it. Each setter does nothing when no such child was found. Touches
 * the panel gets itself go to the DraggableView while that view is visible.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a DraggableView (its first DraggableView child) and passes the panel's settings on to it:
 * the margins and resizing of the top view and the horizontal fade.
 */
public class DraggablePanel extends FrameLayout {
    private DraggableView draggableView;

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops at the first match, so later DraggableView children are ignored; children added
        // after inflation are never found.
        for (int i = 0; i < getChildCount() && draggableView == null; i++) {
            View child = getChildAt(i);
            if (child instanceof DraggableView) {
                draggableView = (DraggableView) child;
            }
        }
    }

    public void setTopFragmentMarginBottom(int bottom) {
        if (draggableView != null) {
            draggableView.setTopViewMarginBottom(bottom);
        }
    }

    public void setTopFragmentMarginRight(int right) {
        if (draggableView != null) {
            draggableView.setTopViewMarginRight(right);
        }
    }

    public void setTopFragmentResize(boolean enable) {
        if (draggableView != null) {
            draggableView.setTopViewResize(enable);
        }
    }

    public void setEnableHorizontalAlphaEffect(boolean enable) {
        if (draggableView != null) {
            draggableView.setHorizontalAlphaEffectEnabled(enable);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hidden or gone draggable view leaves the touch to the frame layout.
        if (draggableView != null && draggableView.getVisibility() == View.VISIBLE) {
            return draggableView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
