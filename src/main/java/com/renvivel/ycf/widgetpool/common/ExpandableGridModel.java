package com.renvivel.ycf.widgetpool.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * This model class is consisted of groups with grid children.
 * Subclasses can provide the count and size of each group.
 */
public abstract class ExpandableGridModel extends ExpandableGroupAdapter {

	/**
	 * Returns total count of child of the specified group.
     *
	 * @param groupPosition
	 *            the horize zero-based index of a group in which the desire
	 *            view resides.
	 * @return count of child in specified group.
	 */
	@Override
	public final int getChildrenCount(int groupPosition) {
        // Item positions run across child boundaries. Lengths 5 and 3 give 8 items, indexed 0-7,
        // which is the flat index the grid adapter passes to getChild and getChildView.
        int count = 0;
        int childCount = getChildCount(groupPosition);
        for (int i = 0;i < childCount;i++) {
            count += getChildLength(groupPosition, i);
        }
        return count;
	}

	@Override
	public int getGroupCount() {
		return countGroups();
	}

	/**
	 * Returns total count of group in list.
	 * 
	 * @return count of group in list.
	 */
	public abstract int countGroups();
	

    /**
     * Returns count of children of the specified group.
     * 
     * @param groupPosition
     *            the vertical zero-based index of a group in which the desire
     *            view resides.
     * @return count of children in the specified group.
     */
    public abstract int getChildCount(int groupPosition);

	/**
	 * Returns item count of the specified child.
     *
	 * @param groupPosition
	 *            the horize zero-based index of a group in which the desire
	 *            view resides.
	 * @param rowPosition
	 *            the zero-based index of the child in the group.
	 * @return item count of the specified child.
	 */
	public abstract int getChildLength(int groupPosition, int rowPosition);

	/**
	 * Child header rows come from createChildView, not from here.
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// This is final so subclasses supply group headers only through createGroupView.
		return createGroupView(groupPosition, isExpanded, convertView, parent);
	}

	/**
	 * Return a View of a group header.
     *
	 * @param groupPosition
	 *            the horize zero-based index of a group in which the desire
	 *            view resides.
	 */
	public abstract View createGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);	

	/*
	 * Return a View of the header row of a child.
	 */
	public abstract View createChildView(int groupPosition, int inGroupIx, View convertView,
			ViewGroup parent);
}
