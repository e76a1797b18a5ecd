/*
 * Shows every adapter item as a square cell in a sideways-scrolling grid. Any data change rebuilds
 * all children from the adapter at once: child index equals adapter position, and there is no
 * recycling. onMeasure and onLayout derive the cell size from the view's height and numRows and
 * place the cells column by column. onLayout also records contentWidth, which bounds drags, flings
 * and setSelection through clampScroll. Touch handling goes through the GestureDetector and
 * OverScroller built in initView; before initView runs, touches fall through to the superclass and
 * computeScroll does nothing.
 */
package com.renvivel.ycf.pages.libraryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AbsListView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.pf.common.utility.Log;

/**
 * Base of the library's grids (albums, photos): square cells in numRows rows, filled column by
 * column and scrolled sideways. A long press starts selection mode, in which taps check cells;
 * outside it a tap opens the item (onItemClick of the subclass).
 */
public abstract class ContentGridView extends AbsListView
{
    public enum DerivedType
    {
        AlbumView, PhotoView
    }

    protected DerivedType derivedType;
    /**
     * Never assigned here; init() takes null as "not set up yet", and cancelAll/release skip
     * thumbnail cancelling while it is null.
     */
    protected ContentAdapter contentAdapter;
    protected boolean inSelectionMode;

    private LibraryViewActivity libraryViewActivity;
    private ListAdapter adapter;
    /**
     * Divisor in cellSize and onLayout; setNumRows keeps it at least 1.
     */
    private int numRows = 1;
    private int verticalSpacing;
    private int horizontalSpacing;
    /**
     * Written only by onLayout; it is 0 before the first layout, so clampScroll pins scrolling to
     * 0 until then.
     */
    private int contentWidth;
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Both callbacks discard and recreate every child, so a change of one item costs a full
     * rebuild.
     */
    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            rebuildChildren();
        }

        @Override
        public void onInvalidated()
        {
            rebuildChildren();
        }
    };

    public ContentGridView(Context context)
    {
        super(context);
    }

    public ContentGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContentGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the grid up once (subclasses that did it in their constructor are left as they are).
     */
    public void init()
    {
        // initView allocates a new scroller and gesture detector, so calling it twice would
        // replace them; the null check lets init() be called freely.
        if (contentAdapter == null)
        {
            initView(getContext());
        }
    }

    public void initView(Context context)
    {
        final float density = context.getResources().getDisplayMetrics().density;
        // 4dp in pixels, e.g. density 2.625 gives round(10.5) = 11 px; the same gap is used
        // horizontally.
        verticalSpacing = Math.round(4 * density);
        horizontalSpacing = verticalSpacing;
        scroller = new OverScroller(context);
        setHorizontalScrollBarEnabled(false);
        setChoiceMode(CHOICE_MODE_NONE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Stops a running fling so a touch holds the grid; returning true is what lets the
                // detector report the scroll, fling and tap that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // distanceX is the previous minus the current finger x, so dragging left gives a
                // positive value and increases scrollX; the clamp keeps it inside [0, contentWidth
                // - width].
                scrollTo(clampScroll(getScrollX() + Math.round(distanceX)), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // velocityX is negated because a leftward swipe (negative velocity) must move
                // scrollX forward; the fling is bounded like clampScroll, and computeScroll
                // advances it on each frame.
                scroller.fling(getScrollX(), 0, -Math.round(velocityX), 0, 0, Math.max(0, contentWidth - getWidth()), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Hit-tests in content coordinates; a tap in a gap or in padding gives
                // INVALID_POSITION and no click.
                final int position = positionAt(e.getX(), e.getY());
                if (position != INVALID_POSITION)
                {
                    // The position is also the child index, because rebuildChildren adds one child
                    // per adapter item at its own index.
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                final int position = positionAt(e.getX(), e.getY());
                // A long press starts selection mode and checks the pressed cell only when the
                // mode is off; inside the mode it does nothing.
                if (position != INVALID_POSITION && !inSelectionMode)
                {
                    setSelectionMode(true);
                    setItemChecked(position, true);
                }
            }
        });
        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Sends clicks to the overridable method, so subclasses handle them by overriding
                // onItemClick rather than setting a listener.
                ContentGridView.this.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * In selection mode the click has already toggled the cell; once nothing is checked the
     * mode ends.
     */
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getCheckedIds comes from the subclass; an empty array after the click means the last
        // checked cell was just unchecked.
        if (inSelectionMode && getCheckedIds().length == 0)
        {
            setSelectionMode(false);
        }
    }

    public void setSelectionMode(boolean enabled)
    {
        inSelectionMode = enabled;
        // The flag and the choice mode change together; leaving the mode drops back to
        // CHOICE_MODE_NONE.
        setChoiceMode(enabled ? CHOICE_MODE_MULTIPLE : CHOICE_MODE_NONE);
    }

    public boolean isInSelectionMode()
    {
        return inSelectionMode;
    }

    public abstract long[] getCheckedIds();

    public abstract long[] getCheckedImageIds();

    protected void logMessage(String message)
    {
        Log.d("BC_LOG", "[" + getClass().getSimpleName() + "] " + message);
    }

    public void setLibraryViewActivity(LibraryViewActivity activity)
    {
        libraryViewActivity = activity;
    }

    public LibraryViewActivity getLibraryViewActivity()
    {
        return libraryViewActivity;
    }

    public void setNumRows(int rows)
    {
        // The comparison uses the raw value, so setNumRows(0) while numRows is 1 still stores
        // max(1, 0) = 1 and requests a layout.
        if (rows != numRows)
        {
            numRows = Math.max(1, rows);
            requestLayout();
        }
    }

    public int getNumRows()
    {
        return numRows;
    }

    public int getVerticalSpacing()
    {
        return verticalSpacing;
    }

    /**
     * Stops every thumbnail load of the grid.
     */
    public void cancelAll()
    {
        if (contentAdapter != null)
        {
            contentAdapter.cancelAll();
        }
    }

    /**
     * The grid goes out of sight: its loads stop and selection mode ends.
     */
    public void hide()
    {
        cancelAll();
        onHide();
    }

    public void onHide()
    {
        if (inSelectionMode)
        {
            setSelectionMode(false);
        }
    }

    public void release()
    {
        if (contentAdapter != null)
        {
            contentAdapter.cancelAll();
        }
        // Going through setAdapter(null) also unregisters the observer, clears choices and removes
        // every child.
        setAdapter(null);
    }

    @Override
    public ListAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // The old adapter is unregistered first so its later changes no longer rebuild this grid.
        if (this.adapter != null)
        {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.registerDataSetObserver(observer);
        }
        // Checked positions refer to the old data, so they are cleared before the children are
        // rebuilt; the scroll is reset to the start.
        clearChoices();
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public View getSelectedView()
    {
        // No single selected view is tracked; checking goes through the choice mode instead.
        return null;
    }

    @Override
    public void setSelection(int position)
    {
        // Out-of-range positions are ignored; otherwise the cell's left edge is scrolled to,
        // clamped so the grid never scrolls past its content.
        if (position >= 0 && position < getChildCount())
        {
            scrollTo(clampScroll(getChildAt(position).getLeft()), 0);
        }
    }

    @Override
    public int getFirstVisiblePosition()
    {
        // Always 0 because every item has a child, none of them recycled, so child index and
        // adapter position coincide.
        return 0;
    }

    private void rebuildChildren()
    {
        removeAllViewsInLayout();
        if (adapter != null)
        {
            for (int i = 0; i < adapter.getCount(); ++i)
            {
                // A null convert view asks the adapter for a fresh view for every item.
                final View child = adapter.getView(i, null, this);
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
                // Reapplies each position's checked state to its new view, since the old views are
                // discarded.
                applyChecked(child, isItemChecked(i));
            }
        }
        requestLayout();
        invalidate();
    }

    private int cellSize()
    {
        // Falls back to the measured height while onMeasure runs before the first layout, when
        // getHeight() is still 0.
        final int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        // Example: height 330, no padding, 3 rows, spacing 11 gives (330 - 22) / 3 = 102 px; the
        // max keeps a tiny view from giving a negative size.
        return Math.max(0, (height - getPaddingTop() - getPaddingBottom() - (numRows - 1) * verticalSpacing) / numRows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each cell is forced to exactly cellSize on both axes, which makes the cells square.
        final int spec = MeasureSpec.makeMeasureSpec(cellSize(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i)
        {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        final int size = cellSize();
        for (int i = 0; i < getChildCount(); ++i)
        {
            // Column-major order: with 3 rows, index 4 is column 1, row 1, so x = paddingLeft + 1
            // * (102 + 11) = paddingLeft + 113 with the sizes above.
            final int column = i / numRows;
            final int row = i % numRows;
            final int x = getPaddingLeft() + column * (size + horizontalSpacing);
            final int y = getPaddingTop() + row * (size + verticalSpacing);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
        // Rounds the column count up, e.g. 7 items in 3 rows give (7 + 2) / 3 = 3 columns and a
        // width of 3 * 113 plus padding; the last column's trailing gap is included.
        final int columns = (getChildCount() + numRows - 1) / numRows;
        contentWidth = getPaddingLeft() + columns * (size + horizontalSpacing) + getPaddingRight();
        // Re-clamps the current scroll because the new content width or view width may have shrunk
        // the scroll range.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int x)
    {
        // The inner max(0) keeps the range non-negative when the content is narrower than the
        // view, which pins the scroll to 0.
        return Math.max(0, Math.min(Math.max(0, contentWidth - getWidth()), x));
    }

    private int positionAt(float x, float y)
    {
        // Turns view coordinates into content coordinates by adding the scroll, to match the
        // children's layout positions.
        final int contentX = Math.round(x) + getScrollX();
        final int contentY = Math.round(y) + getScrollY();
        for (int i = 0; i < getChildCount(); ++i)
        {
            final View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight() && contentY >= child.getTop() && contentY < child.getBottom())
            {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public void computeScroll()
    {
        // scroller is null until initView, so the check covers grids that were never set up.
        if (scroller != null && scroller.computeScrollOffset())
        {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        return contentWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without the detector, or while disabled, the superclass alone handles the event.
        if (gestureDetector == null || !isEnabled())
        {
            return super.onTouchEvent(event);
        }
        // The superclass sees the event only when the detector does not consume it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
