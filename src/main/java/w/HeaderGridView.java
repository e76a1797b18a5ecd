/*
 * Puts header rows above a list adapter's items by wrapping that adapter in HeaderViewGridAdapter,
 * which reports the header cells first and shifts every item position past them. addHeaderView
 * puts each header in a container measured to the grid's width. setAdapter swaps the wrapper and
 * moves the data-set observer to the new adapter. The wrapper maps positions with lastNumColumns,
 * which onMeasure keeps equal to the grid's column count.
 */
package w;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items. Each header takes a whole row: its first cell
 * holds the header, drawn across the grid's full width, and the other cells of the row stay empty.
 * Positions count the header rows' cells first (numColumns per header), then the items.
 */
public class HeaderGridView extends GridView {

    /**
     * One record per header: the header view, the full-width container actually handed to the
     * grid, the value getItem returns for it, and whether it can be tapped.
     */
    private static final class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    private final List<FixedViewInfo> headerViewInfos = new ArrayList<>();
    private HeaderViewGridAdapter headerAdapter;
    /**
     * Starts at 1, so before the first measure each header counts as one cell. With 2 headers and
     * 3 columns there are 6 header cells.
     */
    private int lastNumColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /** data is what getItem returns for the header; a header that is not selectable ignores taps. */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);
        // A new header shifts every item position, so an attached wrapper refreshes the grid.
        // Without a wrapper, the header is counted when setAdapter creates one.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper's observer so changes in the old adapter no longer refresh this
        // grid.
        if (headerAdapter != null) {
            headerAdapter.setWrapped(null);
        }
        // Headers stay in headerViewInfos and show again with the next non-null adapter.
        if (adapter == null) {
            headerAdapter = null;
            super.setAdapter(null);
            return;
        }
        headerAdapter = new HeaderViewGridAdapter();
        headerAdapter.setWrapped(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clamped to at least 1 so the divisions and modulo in the wrapper never get zero or a
        // negative count.
        int numColumns = Math.max(1, getNumColumns());
        // Going from 2 to 3 columns with one header moves item 0 from position 2 to 3, so the grid
        // must rebind.
        if (numColumns != lastNumColumns) {
            lastNumColumns = numColumns;
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Lays its header out across the grid's full width, whatever the cell's width. */
    private final class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For a grid 1080 wide with 16 padding on each side, the header is forced to exactly
            // 1048.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private final class HeaderViewGridAdapter extends BaseAdapter {
        private ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Changes in the wrapped adapter are passed on as changes of the wrapper, which is
                // what the grid observes.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * Keeps the observer registered on at most one adapter; null only detaches it.
         */
        void setWrapped(ListAdapter adapter) {
            if (wrapped != null) {
                wrapped.unregisterDataSetObserver(observer);
            }
            wrapped = adapter;
            if (wrapped != null) {
                wrapped.registerDataSetObserver(observer);
            }
        }

        private int headerCells() {
            return headerViewInfos.size() * lastNumColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + (wrapped == null ? 0 : wrapped.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header filler cells are always disabled, so the grid must ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // With 3 columns, position 3 is the first cell of header 1 and follows its
                // isSelectable flag; position 4 is a filler and is disabled.
                return position % lastNumColumns == 0 && headerViewInfos.get(position / lastNumColumns).isSelectable;
            }
            return wrapped.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // Filler cells have no item.
                return position % lastNumColumns == 0 ? headerViewInfos.get(position / lastNumColumns).data : null;
            }
            return wrapped.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = headerCells();
            if (position >= headerCells) {
                return wrapped.getItemId(position - headerCells);
            }
            // Every header cell gets id -1. With 2 headers and 2 columns, positions 0 to 3 give -1
            // and position 4 gives the wrapped id of item 0.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped != null && wrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Header cells and their empty neighbours are not recycled (type IGNORE).
            return wrapped == null ? 1 : wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // This keeps containers and spacers from being handed back to the wrapped adapter
                // as convertView.
                return android.widget.AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return wrapped.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCells();
            if (position < headerCells) {
                FixedViewInfo info = headerViewInfos.get(position / lastNumColumns);
                if (position % lastNumColumns == 0) {
                    ViewGroup container = info.viewContainer;
                    // A view can have only one parent, so a container still attached elsewhere is
                    // detached before the grid adds it.
                    if (container.getParent() != null && container.getParent() != parent) {
                        ((ViewGroup) container.getParent()).removeView(container);
                    }
                    return container;
                }
                // An empty cell as high as the header, so the row keeps the header's height.
                View spacer = new View(parent.getContext());
                spacer.setVisibility(View.INVISIBLE);
                // Uses the header's current height; before the header has been laid out this is 0.
                spacer.setMinimumHeight(info.view.getHeight());
                return spacer;
            }
            return wrapped.getView(position - headerCells, convertView, parent);
        }
    }
}
