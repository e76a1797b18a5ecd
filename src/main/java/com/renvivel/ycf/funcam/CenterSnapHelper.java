/*
 * Snaps RecyclerView items so that a child's center lines up with the center of the list. This
 * applies when a scroll settles through LinearSnapHelper and when callers ask for a snap directly.
 * calculateDistanceToFinalSnap measures the offset on each scrollable axis. snapToView and
 * scrollToPositionAndSnap pass that offset to smoothScrollBy from a task posted to the main
 * thread. The RecyclerView kept at attach time is the shared state, and posted tasks return
 * quietly once it is null.
 */
package com.renvivel.ycf.funcam;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.renvivel.ycf.Globals;

public final class CenterSnapHelper extends LinearSnapHelper
{
    private RecyclerView recyclerView = null;

    /**
     * A positive result means the child's center lies past the container's center. Example: a
     * child starting at 100 and 200 wide has center 200; with start padding 20 and 400 of space
     * the container center is 220, giving -20.
     */
    private static
    int calculateDistanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper)
    {
        float childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) * 0.5F;

        float containerCenter;
        // When padding does not clip, the center is half of getEnd rather than the middle of the
        // padded space.
        if (layoutManager.getClipToPadding())
        {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() * 0.5F;
        }
        else
        {
            containerCenter = helper.getEnd() * 0.5F;
        }

        return Math.round(childCenter - containerCenter);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView)
    {
        super.attachToRecyclerView(recyclerView);
        // Attaching null clears the stored view, so later posted tasks return without scrolling.
        this.recyclerView = recyclerView;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView)
    {
        // An axis the layout cannot scroll gets 0, so a vertical list never moves sideways.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally())
        {
            out[0] = calculateDistanceToCenter(layoutManager, targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        else
        {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically())
        {
            out[1] = calculateDistanceToCenter(layoutManager, targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        else
        {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Does nothing until attachToRecyclerView() has stored a RecyclerView. The holder lookup is posted to run after
     * the scroll request, and if the position still has no holder, no snap happens.
     */
    public void scrollToPositionAndSnap(final int position)
    {
        if (recyclerView == null)
        {
            return;
        }

        recyclerView.scrollToPosition(position);

        Globals.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (recyclerView == null)
                {
                    return;
                }

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null)
                {
                    snapToView(holder.itemView);
                }
            }
        });
    }

    public void snapToView(final View targetView)
    {
        // The distance is measured when the posted task runs, not at call time, so it uses the
        // view's position at that moment.
        Globals.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (recyclerView == null)
                {
                    return;
                }

                int[] distances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                recyclerView.smoothScrollBy(distances[0], distances[1]);
            }
        });
    }

}
