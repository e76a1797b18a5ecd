package com.renvivel.ycf.widgetpool.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MagnificationLinearLayoutManager extends LinearLayoutManager {
    /**
     * target-scale = (1.0f - shrinkFactor)
     */
    private float shrinkFactor = 0.25f;
    /**
     * 1.0 : the child located at the margin of decor-view will reach to target-scale
     * 0.5 : the child located a quarter of the width away from the center will reach to target-scale
     * 0.0 : always target-scale
     */
    private float scaleRangeFactor = 1.0f;

    /**
     * Example with shrinkFactor 0.25 and decorWidth 1000: targetScale is 0.75 and distanceDelta is
     * 500. A child centered at 500 gets 1.0, one at 250 gets 0.875, and one 500 or more away gets
     * 0.75.
     */
    private void updateChildScales() {
        final int decorWidth = getWidth();
        final float halfDecorWidth = decorWidth * 0.5f;
        final float targetScale = 1.0f - shrinkFactor;
        final float distanceDelta = halfDecorWidth * scaleRangeFactor;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final float centerX = (getDecoratedLeft(child) + getDecoratedRight(child)) * 0.5f;
            final float distanceToCenterX = Math.abs(halfDecorWidth - centerX);
            // Linear interpolation from 1.0 at the center to targetScale at distanceDelta, clamped
            // by min so farther children never shrink below targetScale.
            final float scale = 1.0f + (targetScale - 1) * (Math.min(distanceDelta, distanceToCenterX) - 0) / (distanceDelta - 0); // distance -> scale
            child.setScaleX(scale);
            child.setScaleY(scale);
            onItemScaled(child);
        }
    }

    /**
     * Only HORIZONTAL passes; any other value throws IllegalArgumentException.
     */
    private static void checkOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Unsupported orientation!!! orientation=" + orientation);
        }
    }

    /**
     * Enable item scaled-animation
     *
     * @param context The current context.
     */
    public MagnificationLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public MagnificationLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This constructor takes orientation from attrs and does not run checkOrientation.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only horizontal orientation is supported.
     *
     * @param orientation the requested orientation
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        checkOrientation(orientation);
    }

    /**
     * Called after a child has been scaled; subclasses may react to it.
     */
    protected void onItemScaled(View itemView) {
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // Scales are recomputed after super so they match the newly laid-out children.
        super.onLayoutCompleted(state);
        updateChildScales();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The scroll result from super is returned unchanged; only the child scales are refreshed.
        final int resultDx = super.scrollHorizontallyBy(dx, recycler, state);
        updateChildScales();
        return resultDx;
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int resultDy = super.scrollVerticallyBy(dy, recycler, state);
        updateChildScales();
        return resultDy;
    }
}
