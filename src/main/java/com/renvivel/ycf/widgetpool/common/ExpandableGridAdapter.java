/*
 * Lays out each group's children as rows of equally weighted grid cells for a delegating
 * expandable list, taking all counts and views from an ExpandableGridModel. Inside a group, each
 * child takes one header row and then ceil(length / getChildOffset) grid rows. A row position is
 * mapped back to its child by walking the children in order and summing these counts. getRowCount,
 * getItemViewType and getRowView all depend on this same walk, so they must use the same per-child
 * row formula.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.renvivel.ycf.R;

/**
 * This adapter class builds a grid view in group.
 *
 * @see {@link com.renvivel.ycf.widgetpool.common.ExpandableGridModel}
 * @see {@link com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter}
 */
public class ExpandableGridAdapter extends DelegatingExpandableAdapter
{
    protected ExpandableGridModel       model;

    public ExpandableGridAdapter(Context context, ExpandableGroupAdapter adapter)
    {
        super(context, adapter);

        // Model and delegate are the same object, so an adapter that is not an ExpandableGridModel
        // fails here with ClassCastException.
        model = (ExpandableGridModel) adapter;
    }

    public class GridPosition
    {
        public GridPosition(int groupPosition, int roChilPosition)
        {
        }
    }

    /*
     * Find the row index in group, not counting the header rows.
     *
     * @param groupPos  the zero-based index of group
     * @param rowPos    the zero-based index of row
     *
     * @return the zero-based index of row among the non-header rows
     */
    private int findChildIndex(int groupPos, int rowPos)
    {
        // Each child whose block starts before rowPos takes one more header off rowPos, giving the
        // index among all non-header rows of the group, not within the child. Example with 3 cells
        // per row and lengths 5 and 4 (two grid rows each): rowPos 4 becomes 3, then 2; rowPos 1
        // becomes 0 and stays there.
        int i = 0;
        int childCnt = model.getChildCount(groupPos);
        int rowNumber = rowPos;
        int rowSum = 0;

        for (i = 0; i < childCnt; i++)
        {
            int length = model.getChildLength(groupPos, i);
            int childRowCnt = length > 0 ? (length + model.getChildOffset(groupPos) - 1) / model.getChildOffset(groupPos) : 0;

            if (rowNumber > rowSum)
            {
                rowNumber = rowPos - (i + 1);
            }
            rowSum = rowSum + childRowCnt;
        }

        return rowNumber;
    }

    /*
     * Find the index of the child that the specified row belongs to.
     *
     * @param groupPos  the zero-based index of group
     * @param rowPos    the zero-based index of row
     *
     * @return the zero-based index of child
     */
    private int findGroupIndex(int groupPos, int rowPos)
    {
        int i = 0;
        int ret = 0;
        int childCnt = model.getChildCount(groupPos);
        int rowSum = 0;

        // The first child whose cumulative end (header plus grid rows) exceeds rowPos owns the
        // row. In the example the ends are 3 and 6, so rowPos 4 maps to child 1; a position past
        // the end yields 0.
        for (i = 0; i < childCnt; i++)
        {
            int length = model.getChildLength(groupPos, i);
            int childRowCnt = length > 0 ? (length + model.getChildOffset(groupPos) - 1) / model.getChildOffset(groupPos) : 0;

            rowSum = rowSum + 1 + childRowCnt;
            if (rowPos < rowSum)
            {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /*
     * Check whether the specified row is a header row
     *
     * @param groupPos  the zero-based index of group
     * @param rowPos    the zero-based index of row
     *
     * @return true if the specified row is a header row
     */
    private boolean isGroupHeader(int groupPos, int rowPos)
    {
        int i = 0;
        int rowSum = 0;
        int childCnt = model.getChildCount(groupPos);

        // A header sits where each child's block starts, so it is found when the running sum
        // equals rowPos before that child is added. In the example these are rows 0 and 3.
        for (i = 0; i < childCnt; i++)
        {
            if ((rowSum - rowPos) == 0)
            {
                return true;
            }
            int length = model.getChildLength(groupPos, i);
            int childRowCnt = length > 0 ? (length + model.getChildOffset(groupPos) - 1) / model.getChildOffset(groupPos) : 0;

            rowSum = rowSum + 1 + childRowCnt;
        }

        return false;
    }


    /**
     * support: groupHeaderView / itemView
     */
    @Override
    public final int getItemViewType(int groupPosition, int childPosition)
    {
        // 0 marks a child header row and 1 a grid row, so both stay below getViewTypeCount.
        if (isGroupHeader(groupPosition, childPosition))
        {
            return 0;
        } else
        {
            return 1;
        }
    }

    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public final int getGroupCount()
    {
        return model.getGroupCount();
    }

    @Override
    public final int getRowCount(int groupPos)
    {
        int i = 0;
        int rowCnt = 0;
        int childCnt = model.getChildCount(groupPos);
        int cellCnt = model.getChildOffset(groupPos);

        for (i = 0; i < childCnt; i++)
        {
            int length = model.getChildLength(groupPos, i);
            // Ceiling division: 5 items in rows of 3 take 2 rows, and an empty child takes none
            // but keeps its header.
            int childRowCnt = length > 0 ? (length + cellCnt - 1) / cellCnt : 0;
            rowCnt = rowCnt + childRowCnt;
        }

        // header row is included
        rowCnt = rowCnt + childCnt;

        return rowCnt;
    }

    @Override
    public View getRowView(int groupPosition, int rowPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final int group = groupPosition;
        final int row = rowPosition;
        final int childInGroup = findGroupIndex(group, row);

        // Header rows come straight from createChildView and get no grid container.
        if (isGroupHeader(group, row))
            return model.createChildView(group, childInGroup, convertView, parent);

        // create GridPosition
        GridPosition childPosition = new GridPosition(group, row);

        // get the row index in the group, header rows excluded
        final int childInGroupIx = findChildIndex(group, row);

        // create/retrieve containerView
        final LinearLayout containerView = (convertView == null) ? new LinearLayout(parent.getContext()) : (LinearLayout) convertView;

        // tag the container with its grid position
        containerView.setTag(childPosition);

        /* check dimension */
        final int itemCellOffset = model.getGroupOffset(group);
        final int itemHeight = model.getGroupHeight(group);
        final int cellCount = model.getChildOffset(group);

        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingTop = 0;
        int paddingBottom = 0;
        final Rect groupBounds = model.getGroupBounds(group);
        if(groupBounds != null)
        {
            paddingLeft = groupBounds.left;
            paddingRight = groupBounds.right;
            paddingTop = groupBounds.top;
            paddingBottom = groupBounds.bottom;
        }

        final int childCount = model.getChildLength(group, childInGroup);
        final int rowCount = (childCount > 0) ? ((childCount + cellCount - 1) / cellCount) : 0;

        // calculate start index of the row
        int rowIndex = 0;
        int sumCount = 0;
        int startIndex = 0;
        int rowInChild = childInGroupIx;

        // Subtracting the row counts of earlier children turns the group-wide row index into the
        // row inside this child, and sumCount collects their items. Example with rowPos 5:
        // childInGroupIx 3, rowInChild 3 - 2 = 1, startIndex 5 + 1 * 3 = 8.
        for (rowIndex = 0; rowIndex < childInGroup; rowIndex++)
        {
            int length = model.getChildLength(group, rowIndex);
            int count = length > 0 ? (length + cellCount - 1) / cellCount : 0;
            sumCount = sumCount + length;
            rowInChild = rowInChild - count;
        }
        startIndex = sumCount + rowInChild * cellCount;

        /* initialize group containerView if necessary */
        if (containerView.getLayoutParams() == null)
        {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containerView.setLayoutParams(params);
            containerView.setGravity(Gravity.CENTER);
        }

        // The group's first grid row gets the top bound plus a full item height above it, and
        // other rows get half. The last row of each child gets the same treatment below.
        int childOffsetUpRect = (childInGroupIx == 0) ? (paddingTop + itemHeight) : itemHeight / 2;
        int childOffsetDownRect = ((rowInChild + 1) * cellCount >= childCount) ? (paddingBottom + itemHeight) : itemHeight / 2;

        int retainInRowIx = 0;

        int retainChildIx = startIndex;

        // Half the cell offset as padding, plus half-offset margins on each cell, gives one full
        // offset between neighbouring cells.
        containerView.setPadding(paddingLeft + itemCellOffset / 2, childOffsetUpRect, paddingRight + itemCellOffset / 2, childOffsetDownRect);
        containerView.setBackgroundColor(groupCount);

        // remove redundant element
        for (int c = containerView.getChildCount(); c > model.getChildOffset(group); c--)
            containerView.removeViewAt(c - 1);

        for (int i = startIndex; i < (startIndex + cellCount); i++)
        {
            retainInRowIx = retainChildIx - startIndex;

            View childView = null;
            if (retainInRowIx < containerView.getChildCount())
                childView = containerView.getChildAt(retainInRowIx);

            // Real items in this row: a full row, except the child's last row, which holds the
            // remainder, or a full row when the length divides evenly. Length 4 gives 3, then 1.
            final int limit = (rowInChild < rowCount - 1) ? cellCount : (childCount % cellCount == 0) ? cellCount : childCount % cellCount;

            // Slots past the limit become blank views, so every row keeps cellCount cells of equal
            // weight.
            if ((startIndex + limit) > i)
            {
                if (childView != null)
                {
                    // The tag holds the model item for real cells and null for blanks. A blank
                    // found in a real slot is dropped rather than passed to the model as
                    // convertView.
                    if (childView.getTag(R.id.ExpandableEmptyChildViewTag) == null)
                    {
                        ViewGroup vg = (ViewGroup) childView.getParent(); 
                        vg.removeView(childView);
                        childView = null;
                    }
                }

                childView = model.getChildView(group, i, i == (childCount - 1), childView, parent);
                childView.setTag(R.id.ExpandableEmptyChildViewTag, model.getChild(group, i));
            } else
            {
                if (childView != null)
                {
                    if (childView.getTag(R.id.ExpandableEmptyChildViewTag) != null)
                    {
                        ViewGroup vg = (ViewGroup) childView.getParent(); 
                        vg.removeView(childView);
                    }
                }

                childView = new View(parent.getContext());
                childView.setTag(R.id.ExpandableEmptyChildViewTag, null);
            }

            if (!(childView.getLayoutParams() instanceof LinearLayout.LayoutParams))
            {
                LinearLayout.LayoutParams params = (childView.getLayoutParams() == null) ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childView.getLayoutParams().height, 1);
                params.setMargins(itemCellOffset / 2, 0, itemCellOffset / 2, 0);
                childView.setLayoutParams(params);
            }
            
            // A view is inserted only while the container holds fewer than cellCount children. If
            // the container is full, the view is just invalidated.
            if (containerView.getChildCount() < cellCount)
            {
                ViewGroup vg = (ViewGroup)childView.getParent(); 
                if (vg !=null) 
                	vg.removeView(childView);
                containerView.addView(childView, retainInRowIx);

            } else
            {
                childView.invalidate();
            }
            retainChildIx++;
        }

        return containerView;
    }
}
