/*
 * Provides the shared RecyclerView adapter for tag chips. It holds the tag list and inflates every
 * row from the one layout id its subclass passes in. It also reports a selected position for
 * subclasses to read, while they supply onBindViewHolder and read rows through getItem.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseTagAdapter<T extends TagItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutResId;
    /**
     * Starts as NO_POSITION (-1), which no real row index equals, so no row counts as selected at
     * first.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    List<T> items;

    protected BaseTagAdapter(Activity a, int layoutResId, List<T> tagItems) {
        this.layoutResId = layoutResId;
        this.items = tagItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new TagViewHolder(v);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }
}
