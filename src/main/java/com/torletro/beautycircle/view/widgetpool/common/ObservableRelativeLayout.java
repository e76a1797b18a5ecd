/*
 * A RelativeLayout that lets a caller decide touch interception through a listener and reports
 * every press-state change. Without an intercept listener it never intercepts, so touches reach
 * its children.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

@Deprecated
public class ObservableRelativeLayout extends RelativeLayout {

    private OnInterceptTouchListener interceptListener = null;
    private OnPressStateChangeListener pressStateListener = null;

    public interface OnInterceptTouchListener {
        boolean onIntercept(MotionEvent ev);
    }

    public interface OnPressStateChangeListener {
        void onPressStateChanged(ObservableRelativeLayout view, boolean isPressed);
    }

    public ObservableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A null listener means no interception, as in a plain layout that is not intercepting.
        return interceptListener == null ? false : interceptListener.onIntercept(ev);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchListener listener) {
        interceptListener = listener;
    }

    public void setOnPressStateChangeListener(OnPressStateChangeListener listener) {
        pressStateListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The base call runs first, so isPressed() already matches the value the listener
        // receives.
        super.setPressed(pressed);
        if (pressStateListener != null) {
            pressStateListener.onPressStateChanged(this, pressed);
        }
    }
}
