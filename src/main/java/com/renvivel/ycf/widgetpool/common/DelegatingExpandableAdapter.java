/*
 * Connects an expandable group adapter to the animated expandable list. Group lookups, group views
 * and child lookups are forwarded to a wrapped ExpandableGroupAdapter, and child ids, stable ids
 * and child selectability are fixed here. Each notifyDataSetChanged on this adapter reaches the
 * wrapped adapter through an observer registered at construction. That includes the calls made by
 * setExpandEnabled and setSelection.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.idunnololz.widgets.AnimatedExpandableListView;

public abstract class DelegatingExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Receives every forwarded call and holds the selection. The observer reads this field when it
     * is notified, so reassigning it also redirects later notifications.
     */
    protected ExpandableGroupAdapter adapter;
    protected int groupCount = 0;

    public DelegatingExpandableAdapter(final Context context, final ExpandableGroupAdapter adapter) {
        this.adapter = adapter;
        // Observes this adapter itself, so a change here makes the wrapped adapter notify its own
        // observers too.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DelegatingExpandableAdapter.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return adapter.getGroup(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return adapter.getGroupId(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return adapter.getChild(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        return adapter.getGroupView(groupPosition, isExpanded, view, viewGroup);
    }

    public void setExpandEnabled(boolean enabled) {
        adapter.setExpandEnabled(enabled);
        // Notifies after forwarding so the views rebuild with the new state.
        notifyDataSetChanged();
    }

    /**
     * Mutable pair of group and child indices; ExpandableGroupAdapter starts it at (-1, -1).
     */
    public static class GroupSelection {
        public int groupIndex;
        public int childIndex;

        public GroupSelection(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }

    public GroupSelection getSelection() {
        return adapter.getSelection();
    }

    public boolean isSelectionEnabled() {
        // Returns the wrapped adapter's isCollapsible value, which is false unless a subclass
        // overrides it.
        return adapter.isCollapsible();
    }

    public void setSelection(GroupSelection selection) {
        adapter.setSelection(selection);
        notifyDataSetChanged();
    }

    public interface OnGroupClickListener {
        void onGroupClick(View child, int groupPos, int childPos);
    }

    public interface OnGroupLongClickListener {
        void onGroupLongClick(View child, int groupPos, int childPos);
    }

    public interface OnChildClickListener {
        void onChildClick(View child, int groupPos, int childPos);
    }
}
