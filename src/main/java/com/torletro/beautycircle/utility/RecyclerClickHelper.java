/*
 * Gives RecyclerView rows item-level click callbacks that carry the adapter position. It attaches
 * one shared click listener and one shared long-click listener to each child view as that child is
 * attached to the window. The listeners look up the child's ViewHolder at event time, so a
 * recycled view reports the position it holds when tapped.
 */
package com.torletro.beautycircle.utility;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerClickHelper {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final RecyclerView recyclerView;

    /**
     * One instance is shared by every child; the row is found from the clicked view itself rather
     * than from state stored per view.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // Only a non-negative value from getAdapterPosition() is passed on as the position. Otherwise the
                // click is dropped.
                if (holder.getAdapterPosition() >= 0) {
                    onItemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
                }
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // A negative value means the holder has no current adapter position. The long
                // press is then reported as not consumed by returning false.
                if (holder.getAdapterPosition() >= 0) {
                    return onItemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
                }
            }
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // do nothing
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (onItemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (onItemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }
    };

    /**
     * Children already attached before this helper is created are not covered until they detach
     * and attach again.
     */
    public RecyclerClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    public RecyclerClickHelper setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
