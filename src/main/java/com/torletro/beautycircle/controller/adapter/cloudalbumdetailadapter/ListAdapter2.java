/*
 * Adds an item list to BaseRecyclerAdapter, so the item count and getItem come straight from that
 * list. Both the constructor and setItems replace a null list with an empty one.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.app.Activity;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public class ListAdapter2<I extends ListAdapter2.Item, V extends BaseRecyclerAdapter.ViewHolder> extends BaseRecyclerAdapter<V> {

    public interface Item {

    }

    protected List<? extends I> items;

    public ListAdapter2(Activity activity, List<? extends ViewHolderFactory<V>> factories) {
        // Starts with an empty list, so getItemCount returns 0 until setItems is called.
        this(activity, factories, Collections.<I>emptyList());
    }

    public final I getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the current list.
        return items.get(position);
    }

    public final void setItems(List<? extends I> items) {
        // Logs only when a non-empty list is being replaced; the new list is used either way.
        if (!this.items.isEmpty()) {
            Log.v("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\nSupporting of this usage is subject to be removed in near future.");
        }
        this.items = (items == null) ? Collections.<I>emptyList() : items;
        // Refreshes every row, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public ListAdapter2(Activity activity, List<? extends ViewHolderFactory<V>> factories, List<? extends I> items) {
        super(activity, factories);
        this.items = (items == null) ? Collections.<I>emptyList() : items;
    }

}
