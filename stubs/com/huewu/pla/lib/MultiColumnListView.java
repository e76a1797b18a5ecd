/*
 * Unlike the library, which places each item in a column of its own, this stub gives the base list
 * a private row adapter that packs each run of columnCount items into one horizontal row of equal
 * cells. The base list therefore counts rows, while getAdapter, the item click positions and
 * toPlaPosition speak in items. For example, five items in two columns make three rows, and the
 * last row has one hidden cell.
 */
package com.huewu.pla.lib;

// Stand-in for the PLA MultiColumnListView library (com.huewu.pla, not served by any registry): the members the app
// calls. Items of the adapter are laid out in columns, left to right and row by row (rows of equal cells, not the
// library's staggered columns); header and footer views span the full width. Positions handed to the item listeners
// count the header views and then the items, as the library does.

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {
    private int columnCount = 2;
    private int columnPaddingLeft;
    private int columnPaddingRight;
    private ListAdapter itemAdapter;
    private final RowAdapter rowAdapter = new RowAdapter();

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColumnPaddingLeft(int padding) {
        columnPaddingLeft = padding;
        rowAdapter.notifyDataSetChanged();
    }

    public void setColumnPaddingRight(int padding) {
        columnPaddingRight = padding;
        rowAdapter.notifyDataSetChanged();
    }

    /** Lays the items out again in the given number of columns (at least one). */
    public void changeColumn(int count) {
        columnCount = Math.max(1, count);
        rowAdapter.notifyDataSetChanged();
    }

    /** Jumps to the top (View.FOCUS_UP) or the bottom (View.FOCUS_DOWN); true if the list moved. */
    public boolean fullScroll(int direction) {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        int target = direction == View.FOCUS_UP ? 0 : direction == View.FOCUS_DOWN ? count - 1 : -1;
        if (target < 0) {
            return false;
        }
        boolean moved = target == 0 ? getFirstVisiblePosition() != 0 || canScrollVertically(-1)
                : getLastVisiblePosition() != target || canScrollVertically(1);
        setSelection(target);
        return moved;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter.setItems(adapter);
        itemAdapter = adapter;
        super.setAdapter(adapter == null ? null : rowAdapter);
    }

    /** The adapter of the items, as given to setAdapter. */
    @Override
    public ListAdapter getAdapter() {
        return itemAdapter;
    }

    @Override
    protected int toPlaPosition(int listPosition) {
        // Rows are taken by their cells; what reaches the list is a header or a footer.
        int headers = getHeaderViewsCount();
        int rows = rowAdapter.getCount();
        if (listPosition < headers + rows) {
            return listPosition;
        }
        int items = itemAdapter == null ? 0 : itemAdapter.getCount();
        return headers + items + (listPosition - headers - rows);
    }

    private final class RowAdapter extends BaseAdapter {
        private ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        void setItems(ListAdapter adapter) {
            if (items != null) {
                items.unregisterDataSetObserver(observer);
            }
            items = adapter;
            if (items != null) {
                items.registerDataSetObserver(observer);
            }
        }

        @Override
        public int getCount() {
            int n = items == null ? 0 : items.getCount();
            return (n + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * columnCount);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
                rowView = (LinearLayout) convertView;
            } else {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int c = 0; c < columnCount; c++) {
                    rowView.addView(new FrameLayout(parent.getContext()),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            rowView.setPadding(columnPaddingLeft, 0, columnPaddingRight, 0);
            int count = items.getCount();
            for (int c = 0; c < columnCount; c++) {
                FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
                final int index = row * columnCount + c;
                if (index >= count) {
                    cell.removeAllViews();
                    cell.setTag(null);
                    cell.setOnClickListener(null);
                    cell.setOnLongClickListener(null);
                    cell.setClickable(false);
                    cell.setVisibility(View.INVISIBLE);
                    continue;
                }
                cell.setVisibility(View.VISIBLE);
                Integer type = items.getItemViewType(index);
                View old = (cell.getChildCount() > 0 && type.equals(cell.getTag())) ? cell.getChildAt(0) : null;
                final View child = items.getView(index, old, cell);
                if (child != old) {
                    cell.removeAllViews();
                    cell.addView(child);
                }
                cell.setTag(type);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performPlaItemClick(child, getHeaderViewsCount() + index, items.getItemId(index));
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return performPlaItemLongClick(child, getHeaderViewsCount() + index, items.getItemId(index));
                    }
                });
            }
            return rowView;
        }
    }
}
