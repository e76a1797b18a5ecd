/*
 * A NestedScrollView that takes its first child's measured size once its height is constrained,
 * replacing what the base measure chose. It keeps the base result when the height is unspecified
 * or there is no child.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Sizes itself to its first child unless the height is unspecified.
 */
public class PfHeaderContainer extends NestedScrollView {

    public PfHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfHeaderContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass measures the child first, so its measured size is ready below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The width follows the child too, and this holds even in EXACTLY mode. Example: with
            // a child 300 tall, the container reports 300.
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
