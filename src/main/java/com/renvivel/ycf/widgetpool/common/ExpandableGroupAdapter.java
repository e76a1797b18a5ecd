/*
 * Base for the adapter that a DelegatingExpandableAdapter wraps. It keeps the current
 * GroupSelection and declares group geometry queries (offsets, height, bounds) for subclasses to
 * compute.
 */
package com.renvivel.ycf.widgetpool.common;

import android.graphics.Rect;
import android.widget.BaseExpandableListAdapter;

public abstract class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Starts at (-1, -1). setSelection stores the given object itself, so later edits to that
     * object change the selection.
     */
    protected DelegatingExpandableAdapter.GroupSelection selection = new DelegatingExpandableAdapter.GroupSelection(-1, -1);

    ExpandableGroupAdapter() {}

    public DelegatingExpandableAdapter.GroupSelection getSelection() {
        return selection;
    }

    public void setSelection(DelegatingExpandableAdapter.GroupSelection selection) {
        this.selection = selection;
    }

    @Override
    public abstract Object getGroup(int groupPosition);

    public abstract int getGroupOffset(int groupPosition);

    public abstract int getChildOffset(int groupPosition);

    public abstract int getGroupHeight(int groupPosition);

    public abstract Rect getGroupBounds(int pos);

    public boolean isCollapsible() {
        return false;
    }

    public void setExpandEnabled(boolean enabled) {
        // Do nothing by default.
    }
}
