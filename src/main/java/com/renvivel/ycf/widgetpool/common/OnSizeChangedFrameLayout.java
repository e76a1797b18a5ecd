/*
 * A FrameLayout that forwards each size change to one optional listener after the superclass has
 * handled it, so code outside the view can react to the new and old dimensions.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OnSizeChangedFrameLayout extends FrameLayout {
    public OnSizeChangedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSizeChangedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private OnSizeChangedListener listener;

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (listener != null) {
            listener.onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the forwarding.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }
}
