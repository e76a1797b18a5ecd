/*
 * Backs a SelectableAdapter with a List of items: positions map straight to list indexes, the item
 * count is the list size, and getCurrentItem looks up the selected position. Built without an
 * items argument, it starts with an empty list that setItems later replaces.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.app.Activity;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

/**
 * Holds the caller's list by reference, and getItemCount() reports its size.
 */
public class ListRecyclerViewAdapter<ITEM extends ListRecyclerViewAdapter.ListItem, VH extends SelectableAdapter.ItemViewHolder>
        extends SelectableAdapter<VH> {
    /**
     * The default Collections.emptyList() cannot be modified, so removeItem needs a list given to
     * the constructor or to setItems.
     */
    protected List<? extends ITEM> items;

    public ListRecyclerViewAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderCreator<VH>> creators) {
        this(activity, creators, Collections.<ITEM>emptyList());
    }

    public ListRecyclerViewAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderCreator<VH>> creators, List<? extends ITEM> items) {
        super(activity, creators);
        this.items = items;
    }

    public final ITEM getCurrentItem() {
        return getItem(getSelectedPosition());
    }

    public final ITEM getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public void removeItem(int position) {
        // Removes from the caller's list itself, then calls notifyDataSetChanged().
        items.remove(position);
        notifyDataSetChanged();
    }

    public final void setItems(List<? extends ITEM> items) {
        // The log fires only when replacing a non-empty list, so the first setItems on an adapter
        // built with the empty default stays silent.
        if (!this.items.isEmpty()) {
            Log.v("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n" +
                    "Supporting of this usage is subject to be removed in near future.");
        }

        this.items = items;
        notifyDataSetChanged();
    }

    public interface ListItem {
    }
}
