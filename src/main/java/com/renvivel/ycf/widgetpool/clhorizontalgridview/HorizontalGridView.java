/*
 * Shows one adapter item per child in a single sideways row and scrolls it by hand through
 * scrollX. rebuildChildren turns every adapter item into an attached child whenever the adapter is
 * set or reports a change. onMeasure gives each child the view's inner height, and onLayout places
 * the children edge to edge, records contentWidth and runs any scroll request that had to wait for
 * layout. Touches go through a GestureDetector: drags call scrollTo directly, while flings and
 * smooth scrolls run on the OverScroller, which computeScroll steps each frame. Each scroll
 * position is clamped to the range 0 to contentWidth minus the view width.
 */
package com.renvivel.ycf.widgetpool.clhorizontalgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A one-row list that scrolls sideways: every item of the adapter gets a child view, laid out
 * left to right at the view's height, so child i is item i and the first child is always item 0.
 * Drags and flings scroll it; a tap clicks the item under it, a long press long-clicks it.
 */
public class HorizontalGridView extends AbsListView {
    private ListAdapter adapter;
    /**
     * Drives flings and smooth item scrolls; computeScroll reads its position each frame while it
     * runs.
     */
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Pixels the finger must move sideways before onInterceptTouchEvent takes the gesture from a
     * child.
     */
    private final int touchSlop;
    /**
     * X of the latest down event, in view coordinates, which onInterceptTouchEvent measures drag
     * distance against.
     */
    private float downX;
    /**
     * Set once a gesture passes touchSlop and reset on each down; onInterceptTouchEvent returns it
     * to keep intercepting.
     */
    private boolean dragging;
    /**
     * Left padding, all child widths and right padding, set in onLayout; maxScroll and the scroll
     * range read it. Example: padding of 10 on each side and three 100 px children give 320.
     */
    private int contentWidth;
    /**
     * Stored as given by setSelection, even when no child has that index; getSelectedView checks
     * the range.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * A scrollItem request that could not run yet; onLayout performs it and clears it.
     */
    private int pendingScrollPosition = INVALID_POSITION;
    /**
     * Whether the pending request centers the item; the smooth flag is not kept, so a deferred
     * scroll jumps.
     */
    private boolean pendingScrollCenter;
    /**
     * Any data change or invalidation drops and recreates every child, since children are not
     * reused.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or smooth scroll; returning true lets the detector
                // track the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so moving the finger left gives
                // a positive value, raises scrollX and moves the content left.
                scrollTo(clampScroll(getScrollX() + Math.round(distanceX)), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling (positive velocity) must lower
                // scrollX; the bounds keep the fling between 0 and maxScroll.
                scroller.fling(getScrollX(), 0, -Math.round(velocityX), 0, 0, maxScroll(), 0, 0);
                // Schedules a frame so computeScroll starts stepping the fling.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index equals the adapter position because rebuildChildren adds one
                // child per item, in order.
                final int position = positionAt(e.getX());
                if (position != INVALID_POSITION && isEnabled()) {
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                final int position = positionAt(e.getX());
                if (position != INVALID_POSITION && isEnabled() && isLongClickable()) {
                    final View child = getChildAt(position);
                    // Haptic feedback is given only when a listener handled the long click.
                    if (performItemLongClick(child, position, adapter.getItemId(position))) {
                        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying this view, or its changes would go on rebuilding
        // children.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Choices from the old data are cleared and the row returns to its start before the
        // children are rebuilt.
        clearChoices();
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        // Null when no child has the selected index, INVALID_POSITION included.
        return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
    }

    /**
     * Selects the item and brings it into view.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        scrollToPosition(position, false);
        // The id is INVALID_ROW_ID when there is no adapter or the position lies outside it; the
        // view is null in the same cases.
        fireItemSelected(getSelectedView(), position, adapter != null && position >= 0 && position < adapter.getCount()
                ? adapter.getItemId(position) : INVALID_ROW_ID);
    }

    @Override
    public int getFirstVisiblePosition() {
        // Every item stays attached as a child, so these report the whole range, not only the
        // items on screen.
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return getChildCount() - 1;
    }

    public void scrollToPosition(int position) {
        scrollToPosition(position, false);
    }

    /**
     * Scrolls as little as needed to show the whole item.
     */
    public void scrollToPosition(int position, boolean smooth) {
        scrollItem(position, false, smooth);
    }

    /**
     * Scrolls so the item sits in the middle, as far as the ends allow.
     */
    public void centerItem(int position) {
        scrollItem(position, true, false);
    }

    /**
     * Scrolls the item to the middle, as far as the ends allow, in an animation of durationMs.
     */
    public void animateScrollToItem(int position, int durationMs) {
        scrollItem(position, true, true, durationMs);
    }

    public void smoothScrollToPosition(int position) {
        scrollToPosition(position, true);
    }

    private void scrollItem(int position, boolean center, boolean smooth) {
        scrollItem(position, center, smooth, -1);
    }

    /**
     * durationMs below 0 takes the scroller's default duration.
     */
    private void scrollItem(int position, boolean center, boolean smooth, int durationMs) {
        // Children have no positions until layout has run, so a request made before that, or with
        // an index that has no child, is stored for onLayout. Only the latest stored request
        // survives.
        if (position < 0 || position >= getChildCount() || getWidth() == 0 || isLayoutRequested()) {
            // Done after the next layout, when the item has its place.
            pendingScrollPosition = position;
            pendingScrollCenter = center;
            return;
        }
        final View child = getChildAt(position);
        final int current = getScrollX();
        int target;
        if (center) {
            // Example: a child from 300 to 500 in a 400 px wide view gives (300 + 500) / 2 - 200 =
            // 200.
            target = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        } else if (child.getLeft() < current) {
            // The item starts left of the visible area, so its left edge is aligned with the
            // view's left.
            target = child.getLeft();
        } else if (child.getRight() > current + getWidth()) {
            // The item ends past the right side, so its right edge is aligned. Example: a child
            // from 300 to 500, scrollX 0 and width 400 give 500 - 400 = 100.
            target = child.getRight() - getWidth();
        } else {
            // The item is already fully visible, so nothing moves.
            target = current;
        }
        // Clamping stops items near the ends from scrolling past the content; a centered first
        // item stays at 0.
        target = clampScroll(target);
        if (smooth) {
            // Ends any running fling so the new scroll starts from the current position.
            scroller.forceFinished(true);
            if (durationMs < 0) {
                // Without a duration the scroller uses its default time.
                scroller.startScroll(current, 0, target - current, 0);
            } else {
                scroller.startScroll(current, 0, target - current, 0, durationMs);
            }
            // Schedules the first frame; computeScroll posts the rest.
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
    }

    private void rebuildChildren() {
        // Children are recreated from scratch; getView receives no view to reuse.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params fill the height and take their own width.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // With true, addViewInLayout skips a layout request for each child; a single
                // request follows the loop.
                addViewInLayout(child, i, params, true);
                // Each new child gets the checked state of its position, since the old views that
                // showed it are gone.
                applyChecked(child, isItemChecked(i));
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children share the inner height, which is the measured height minus top and bottom
        // padding, floored at 0.
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only a positive pixel width is used exactly. WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so both measure unbounded and the child picks its own width.
            final int childWidthSpec = params != null && params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit edge to edge from the left padding, each at its measured width, all at the
        // top padding.
        int x = getPaddingLeft();
        final int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // The content may have shrunk since the last layout, so the old scroll is clamped back
        // into range.
        scrollTo(clampScroll(getScrollX()), 0);
        // Runs a deferred scroll now that children have positions, if its index exists.
        if (pendingScrollPosition != INVALID_POSITION && pendingScrollPosition < getChildCount()) {
            final int position = pendingScrollPosition;
            // Cleared before the call, because scrollItem stores a new pending request if it still
            // cannot run.
            pendingScrollPosition = INVALID_POSITION;
            scrollItem(position, pendingScrollCenter, false);
        }
    }

    private int maxScroll() {
        // Zero when the content fits. Example: content of 1000 in a 400 px view allows 600.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(maxScroll(), x));
    }

    private int positionAt(float x) {
        // Touch x is in view coordinates; adding scrollX gives content coordinates, which child
        // bounds use.
        final int contentX = Math.round(x) + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Half-open range, so a point on a shared edge belongs to the right child. Padding and
            // space past the last child give INVALID_POSITION.
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public void computeScroll() {
        // True while a fling or smooth scroll runs; each step is clamped and another frame is
        // requested until it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Includes both paddings.
        return contentWidth;
    }

    /**
     * A sideways drag is taken from the children, so items that handle touches still scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh. The down also goes to the detector, so taps, long
                // presses and onDown's stopping of a fling still work when a child takes the
                // touch.
                downX = event.getX();
                dragging = false;
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts; vertical moves never start a drag here.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ended in a child: drop the long press the down event started.
                final MotionEvent cancel = MotionEvent.obtain(event);
                // Passing a copy leaves the incoming event untouched; obtain needs the matching
                // recycle.
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(cancel);
                cancel.recycle();
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the child receives a
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view still consumes touches when it is clickable, so they do not reach
            // views behind it.
            return isClickable() || isLongClickable();
        }
        // Events the detector does not consume fall back to the default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
