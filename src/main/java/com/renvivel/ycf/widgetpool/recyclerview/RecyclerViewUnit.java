/*
 * Static helpers that scroll a horizontal RecyclerView so a given item or child view ends up
 * centered. The lookups and the scroll run in later messages on the main looper rather than at
 * once.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public enum RecyclerViewUnit {

    /**
     * An enum with no constants cannot be instantiated, leaving only the static members.
     */
    ;
    
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void centerItemAt(final RecyclerView recyclerView, final int position) {
        recyclerView.scrollToPosition(position);

        // Posted so the holder is looked up after scrollToPosition has had a chance to lay the
        // item out; if there is still no holder, nothing happens.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    centerView(recyclerView, viewHolder.itemView);
                }
            }
        });
    }

    // Scrolls horizontally so the child moves toward the center, corrected by the parent's extra width
    public static void centerView(final RecyclerView recyclerView, final View child) {
        final int rvWidth = recyclerView.getWidth();
        final int childWidth = child.getWidth();
        final int childLeft = child.getLeft();
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();
        final double parentOffset = parent != null ? ((double) (parent.getWidth() - rvWidth)) * 0.5 : 0;
        // Example with the parent as wide as the list: rvWidth 1000, childWidth 200 and childLeft
        // 100 give dx = 100 - 400 = -300, which moves the child's left edge to 400, centering it
        // in the list.
        final int dx = (int) (childLeft - (double) (rvWidth - childWidth) * 0.5 + parentOffset);
        // Sizes are read now, but dx is handed to smoothScrollBy only in a later main-thread message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(dx, 0);
            }
        });
    }
}
