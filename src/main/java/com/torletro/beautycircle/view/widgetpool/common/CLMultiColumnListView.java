/*
 * Wraps a multi-column list in a RelativeLayout and layers "quick return" header views over it.
 * These headers slide out of sight as the list content moves up and slide back as it moves down.
 * The list is child 0, and each header is inflated above it. Each header also gets an empty
 * placeholder row at the top of the list, and that row's height tracks the header's laid-out
 * height. The view acts as the list's own scroll listener. onScroll turns the first visible
 * child's movement into a diffY and hands it to scrollOutHeaders or scrollInHeaders through a
 * four-state machine and currentHeaderIndex, then clamps every header against its neighbour and
 * its placeholder. Adapter, selection, state saving and scrollbar metrics are forwarded to the
 * inner list.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A combo ListView for supporting multiple columns and quick return header(s).
 *
 * For quick return header(s), please check {@link #addQuickReturnView}.
 */
public class CLMultiColumnListView extends RelativeLayout implements PLA_AbsListView.OnScrollListener {
    /**
     * Bundle key under which the RelativeLayout's own saved state is nested inside the inner
     * list's saved Bundle.
     */
    private static final String STATE_KEY = "State_" + CLMultiColumnListView.class.getSimpleName();
    private static final int[] DEBUG_COLORS = new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };
    /**
     * Created in each constructor from the same arguments, so XML list attributes apply to the
     * inner list.
     */
    private final MultiColumnListView listView;
    private ScrollListener scrollListener;
    /**
     * The three reflected scroll-metric methods may stay null if the lookup fails; the
     * computeVertical* overrides then fall back to this layout's own values.
     */
    private Method scrollOffsetMethod;
    private Method scrollRangeMethod;
    private Method scrollExtentMethod;
    /**
     * Hash of the current adapter, or 0 for null; used as the key into firstVisiblePositions.
     */
    private int adapterHash;
    /**
     * Last first-visible position seen in onScroll for each adapter hash, so a caller can return
     * to the old position after switching adapters.
     */
    private final Map<Integer, Integer> firstVisiblePositions = new HashMap<>();
    /**
     * In and Out mean headers are partway through sliding back or away. FullIn means every header
     * is in place. FullOut means every header is hidden.
     */
    private enum QuickReturnState {
        In,
        Out,
        FullIn,
        FullOut
    }
    /**
     * Starts FullIn because freshly inflated headers sit at translation 0.
     */
    private QuickReturnState quickReturnState = QuickReturnState.FullIn;
    /**
     * Index of the header that absorbs the next diffY. It points into scrollHeaders while sliding
     * out and into translationHeaders while sliding in, and it resets to 0 on every In/Out
     * transition.
     */
    private int currentHeaderIndex = 0;

    /**
     * These three fields track one first child so that its Y change between two callbacks gives
     * diffY; they are reset whenever the first visible position changes.
     */
    private int lastFirstVisibleItem = AdapterView.INVALID_POSITION;
    private float lastChildY;
    private View firstChildView = null;

    /**
     * Headers for actually translation.
     */
    private List<View> translationHeaders;
    /**
     * The Headers manage the QuickReturnState and currentHeaderIndex
     */
    private List<View> scrollHeaders;
    /**
     * Maps each header to its placeholder row, sorted by the header's index in allHeaders so
     * iteration follows add order. Headers not yet in allHeaders would compare as -1.
     */
    private Map<View, View> headerPlaceholders = new TreeMap<>(new Comparator<View>() {
        @Override
        public int compare(View v1, View v2) {
            return allHeaders.indexOf(v1) - allHeaders.indexOf(v2);
        }
    });
    /**
     * Headers in the order they were added; this order decides which header counts as "above"
     * another and the drawing order.
     */
    private List<View> allHeaders = new ArrayList<>();
    /**
     * TreeMaps keyed by the caller's orderToGo / orderToScroll, so their values come out in
     * ascending key order.
     */
    private Map<Integer, View> translationOrderHeaders = new TreeMap<>();
    private Map<Integer, View> scrollOrderHeaders = new TreeMap<>();

    public CLMultiColumnListView(Context context) {
        super(context);
        listView = new MultiColumnListView(context);
        initListView();
    }

    public CLMultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new MultiColumnListView(context, attrs);
        initListView();
    }

    public CLMultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listView = new MultiColumnListView(context, attrs, defStyle);
        initListView();
    }

    public void setColumnPaddingLeft(int padding){
        if (listView != null)
            listView.setColumnPaddingLeft(padding);
    }

    public void setColumnPaddingRight(int padding){
        if (listView != null)
            listView.setColumnPaddingRight(padding);
    }

    /**
     * Must run before any quick-return header is inflated so the list stays child 0, which
     * getChildDrawingOrder relies on.
     */
    private void initListView() {
        final PLA_AbsListView.LayoutParams lp = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT, PLA_AbsListView.LayoutParams.MATCH_PARENT);
        addView(listView, lp);
        listView.setOnScrollListener(this);
        Class<?> listViewClass = listView.getClass();
        scrollOffsetMethod = findMethod("computeVerticalScrollOffset", listViewClass);
        scrollRangeMethod  = findMethod("computeVerticalScrollRange",  listViewClass);
        scrollExtentMethod = findMethod("computeVerticalScrollExtent", listViewClass);
        // Without this, getChildDrawingOrder would not be consulted and headers would draw in
        // plain child order.
        setChildrenDrawingOrderEnabled(true);   //@see #getChildDrawingOrder
    }

    /**
     * getDeclaredMethod only sees methods declared on that exact class, so the search climbs
     * superclasses until one declares the no-argument method. It returns the match nearest the
     * subclass, made accessible, or null if the search reaches the top without a match.
     */
    private Method findMethod(String methodName, Class<?> searchFrom) {
        Method result=null;
        while (searchFrom != null) {
            try {
                    result = searchFrom.getDeclaredMethod(methodName);
                    result.setAccessible(true);
                    break;
            } catch (NoSuchMethodException ignore) {
            }
            searchFrom = searchFrom.getSuperclass();
        }
        return result;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Casts the list's saved state to Bundle and adds this layout's own state to it under
        // STATE_KEY, so one Parcelable carries both.
        final Bundle result = (Bundle) listView.onSaveInstanceState();
        result.putParcelable(STATE_KEY, super.onSaveInstanceState());
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState. Our entry is taken out and removed
        // before the Bundle goes back to the inner list, so the list sees only its own keys.
        final Bundle attr = (Bundle) state;
        final Parcelable myState = attr.getParcelable(STATE_KEY);
        super.onRestoreInstanceState(myState);
        attr.remove(STATE_KEY);
        listView.onRestoreInstanceState(state);
    }

    /**
     * The listener is kept here rather than set on the inner list, because this view already
     * occupies that slot; callbacks are forwarded after header processing.
     */
    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** Implement the methods in {@link PLA_AbsListView.OnScrollListener} to monitor the scrolling operation. */
    @Override
    public void onScrollStateChanged(final PLA_AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded on every scroll callback under the current adapter's hash.
        firstVisiblePositions.put(adapterHash, getFirstVisiblePosition());
        float diffY = 0f;
        // No visible children yet: drop the baseline so the next callback starts fresh with diffY
        // 0.
        if (visibleItemCount <= 0) {//listview is not init yet
            lastFirstVisibleItem = AdapterView.INVALID_POSITION;
            firstChildView = null;
            lastChildY = 0;
        } else {
            // A new first child gives no comparable Y, so this callback only sets the baseline and
            // its movement is not applied to headers.
            if (firstVisibleItem != lastFirstVisibleItem) {
                lastFirstVisibleItem = firstVisibleItem;
                firstChildView = listView.getChildAt(0);
                lastChildY = firstChildView.getY();
            } else {
                // Negative diffY means content moved up. Example: the first child goes from y -10
                // to y -25, so diffY is -15.
                final float oldY = lastChildY;
                lastChildY = firstChildView.getY();
                diffY = lastChildY - oldY;

                // Only the fully-in or fully-out states start a transition; the index restarts at
                // 0 so the first header in the relevant order takes the motion.
                if (quickReturnState == QuickReturnState.FullIn && diffY < 0) {
                    quickReturnState = QuickReturnState.Out;
                    currentHeaderIndex = 0;
                } else if (quickReturnState == QuickReturnState.FullOut && diffY > 0){
                    quickReturnState = QuickReturnState.In;
                    currentHeaderIndex = 0;
                }
            }
        }

        // Business logic: scroll out/in header views by diffY
        // Recursively distribute the scroll value by scrollInHeaders()/scrollOutHeaders()
        if (quickReturnState == QuickReturnState.In && diffY != 0) {
            scrollInHeaders(diffY);
        } else if (quickReturnState == QuickReturnState.Out && diffY != 0) {
            scrollOutHeaders(diffY);
        }

        // UI manipulation logic: Make space for headers and Show headers
        if (quickReturnState == QuickReturnState.FullOut) {
            // Translate all headers
            for (final View header : translationHeaders) {
                // Each hidden header is parked at minus its height, just above the top. If its
                // placeholder row is currently a child of the list, it cannot rise above that row.
                // Example: height 120 gives -120, but a placeholder at y 40 gives 40.
                float translationY = -header.getHeight();
                View space = headerPlaceholders.get(header);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i) == space) {
                        final float spaceY = space.getY();
                        translationY = Math.max(spaceY, translationY);
                        break;
                    }
                }
                header.setTranslationY(translationY);
            }
        } else {
            // Translate all headers, rearrange by order
            float aboveBottom = 0;
            for (final View header : allHeaders) {
                float translationY = header.getTranslationY();
                translationY = Math.min(aboveBottom, translationY);
                View space = headerPlaceholders.get(header);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i) == space) {
                        final float spaceY = space.getY();
                        translationY = Math.max(spaceY, translationY);
                        break;
                    }
                }
                header.setTranslationY(translationY);
                aboveBottom = header.getTranslationY() + header.getHeight();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Moves the scrollHeaders entry at currentHeaderIndex by diffY and passes any overflow on
     * recursively, changing the index and state. The header "above" is the previous entry in
     * allHeaders, or the top edge at 0.
     */
    private void scrollOutHeaders(float diffY) {
        if (scrollHeaders == null)
            return;

        final View scrollHeader = scrollHeaders.get(currentHeaderIndex);
        final int currentOrder = allHeaders.indexOf(scrollHeader);
        float aboveBottom;
        final View aboveHeader = (currentOrder <= 0 ? null : allHeaders.get(currentOrder - 1));
        aboveBottom = (aboveHeader == null) ? 0 : aboveHeader.getHeight() + aboveHeader.getTranslationY();
        float translationY = scrollHeader.getTranslationY();
        float newBottom = translationY + scrollHeader.getHeight() + diffY;
        float newTranslationY = translationY + diffY;
        final String orderDesc = "[" + scrollHeader.getTag() + "] aboveBottom{" + aboveBottom + "}; newBottom{" + newBottom + "}; translationY{" + newTranslationY + "}; diffY{" + diffY + "}";

        // Downward: once the header reaches the bottom of the one above, it stops there and the
        // excess goes to the previous scroll header. Example: aboveBottom 0, translation -10,
        // diffY 25 gives newTranslationY 15, so 15 goes back and the header stays at 0. Going past
        // index 0 means all headers are back: FullIn.
        if (diffY > 0) {
            //scroll down
            if (newTranslationY >= aboveBottom) {
                // header is back in place: hand the rest to the previous header
                float bottom_diffY = newTranslationY - aboveBottom;
                newTranslationY -= bottom_diffY;
                currentHeaderIndex--;
                if (currentHeaderIndex >= 0)
                    scrollOutHeaders(bottom_diffY);
                else
                    quickReturnState = QuickReturnState.FullIn;
            }
        } else if (diffY < 0) {
            //scroll up
            final float topLimit = Math.max(0, aboveBottom);
            // Upward: once the header's bottom reaches topLimit, the next header gets the
            // leftover. Example: aboveBottom 0, translation -80, height 100, diffY -30 gives
            // newBottom -10, so -10 goes on. After the last header the state is FullOut and the
            // header is parked at minus its height.
            if (newBottom <= topLimit) {
                // header is fully hidden: hand the rest to the next header
                currentHeaderIndex++;
                if (currentHeaderIndex < scrollHeaders.size()) {
                    diffY = newBottom - topLimit;
                    scrollOutHeaders(diffY);
                } else {
                    quickReturnState = QuickReturnState.FullOut;
                    newTranslationY = -scrollHeader.getHeight();
                }
            }

            //update rest after scrollHeader
            for (int i=currentOrder + 1; i<allHeaders.size(); i++) {
                allHeaders.get(i).setTranslationY(allHeaders.get(i).getTranslationY() + diffY);
            }
        }
        // Written after the recursion, so the recursive calls only position the other headers.
        scrollHeader.setTranslationY(newTranslationY);
    }

    /**
     * Mirror of scrollOutHeaders for the slide-in phase; it picks the header from
     * translationHeaders, while the bound check uses scrollHeaders.size(). Both lists grow
     * together in addQuickReturnView.
     */
    private void scrollInHeaders(float diffY) {
        final View scrollHeader = translationHeaders.get(currentHeaderIndex);
        final int currentOrder = allHeaders.indexOf(scrollHeader);
        float aboveBottom;
        final View aboveHeader = (currentOrder <= 0 ? null : allHeaders.get(currentOrder - 1));
        aboveBottom = (aboveHeader == null) ? 0 : aboveHeader.getHeight() + aboveHeader.getTranslationY();
        float translationY = scrollHeader.getTranslationY();
        float newBottom = translationY + scrollHeader.getHeight() + diffY;
        float newTranslationY = translationY + diffY;
        final String orderDesc = "[" + scrollHeader.getTag() + "] aboveBottom{" + aboveBottom + "}; newBottom{" + newBottom + "}; translationY{" + newTranslationY + "}; diffY{" + diffY + "}";

        if (diffY > 0) {
            //scroll down
            if (newTranslationY >= aboveBottom) {
                // header is back in place: hand the rest to the next header
                currentHeaderIndex++;
                if (currentHeaderIndex < scrollHeaders.size()) {
                    // Example: aboveBottom 0, translation -30, diffY 50 gives newTranslationY 20,
                    // so diffY becomes 50 - 20 = 30 for the next header.
                    diffY -= newTranslationY - aboveBottom;
                    scrollInHeaders(diffY);
                } else {
                    quickReturnState = QuickReturnState.FullIn;
                    newTranslationY = aboveBottom;
                }
            }
            //update rest after scrollHeader
            for (int i=currentOrder + 1; i<allHeaders.size(); i++) {
                allHeaders.get(i).setTranslationY(allHeaders.get(i).getTranslationY() + diffY);
            }
        } else if (diffY < 0) {
            //scroll up
            if (newBottom <= aboveBottom) {
                // header is hidden again: hand the rest to scrollOutHeaders()
                float top_diffY = newBottom - aboveBottom;
                diffY -= top_diffY;
                newTranslationY -= diffY;
                currentHeaderIndex--;
                if (currentHeaderIndex >= 0)
                    scrollOutHeaders(diffY);
                else
                    quickReturnState = QuickReturnState.FullOut;
            }

            //update rest after scrollHeader
            for (int i=currentOrder + 1; i<allHeaders.size(); i++) {
                allHeaders.get(i).setTranslationY(allHeaders.get(i).getTranslationY() + diffY);
            }
        }
        scrollHeader.setTranslationY(newTranslationY);
    }

    /** @return Wrapped ListView. */
    public MultiColumnListView getListView() {
        return listView;
    }

    /** Sync the methods with {@link MultiColumnListView} */

    public void setAdapter(ListAdapter adapter) {
        // Updated before the adapter reaches the list, so any later scroll callback records under
        // the new adapter's key.
        adapterHash = adapter != null ? adapter.hashCode() : 0;
        listView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public void setColumnCount(int columnCount) {
        listView.changeColumn(columnCount);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    /**
     * Add a header view. The width of this view must be MATCH_PARENT.
     *
     * @see MultiColumnListView#addHeaderView(View)
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Re-wraps the view's current layout params as PLA_AbsListView.LayoutParams before handing
        // the view to the inner list.
        v.setLayoutParams(new PLA_AbsListView.LayoutParams(v.getLayoutParams()));
        listView.addHeaderView(v, data, isSelectable);
    }

    public void addHeaderView(View v) {
        v.setLayoutParams(new PLA_AbsListView.LayoutParams(v.getLayoutParams()));
        listView.addHeaderView(v);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        v.setLayoutParams(new PLA_AbsListView.LayoutParams(v.getLayoutParams()));
        listView.addFooterView(v, data, isSelectable);
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Falls back to the live first-visible position when the adapter is null or has no record yet.
     * Adapters with equal hash codes share one entry.
     */
    public int getFirstVisiblePositionForAdapter(ListAdapter adapter) {
        if (adapter == null) {
            return getFirstVisiblePosition();
        } else {
            final int adapterHash = adapter.hashCode();
            Integer rst = firstVisiblePositions.get(adapterHash);
            return rst != null
                    ? rst
                    : getFirstVisiblePosition();
        }
    }

    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public void smoothScrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    public void smoothScrollToPositionFromTop (int position, int offset) {
        listView.smoothScrollToPositionFromTop(position, offset);
    }

    public boolean fullScroll(int direction) {
        return listView.fullScroll(direction);
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    /**
     * Reports the inner list's scroll metrics as this layout's own. Any failure, including a null
     * method left by findMethod, falls back to the RelativeLayout value.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        try {
            Object offset = scrollOffsetMethod.invoke(listView);
            return (Integer) offset;
        } catch (Exception ignore) {
            return super.computeVerticalScrollOffset();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        try {
            Object range = scrollRangeMethod.invoke(listView);
            return (Integer) range;
        } catch (Exception ignore) {
            return super.computeVerticalScrollRange();
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        try {
            Object extent = scrollExtentMethod.invoke(listView);
            return (Integer) extent;
        } catch (Exception ignore) {
            return super.computeVerticalScrollExtent();
        }
    }

    /**
     * Add an item view as a quick-return header. Don't call {@link View#setLayoutParams(ViewGroup.LayoutParams)} directly.
     * @param layoutId to inflate an item view.
     * @param orderTag to indicate the layer order.
     * @param orderToGo for layer priority when translating.
     * @param orderToScroll for scroll priority when scrolling, e.g. recursively called.
     * @return view instance of header
     */
    public View addQuickReturnView(int layoutId, Object orderTag, int orderToGo, int orderToScroll) {
        // Duplicate keys are rejected before anything is inflated, so a failed call leaves the
        // view tree and maps unchanged.
        if (translationOrderHeaders.containsKey(orderToGo) ||
                scrollOrderHeaders.containsKey(orderToScroll)) {
            throw new IllegalArgumentException("The given order (" + orderToGo + ", " +
                    orderToScroll + ") is duplicated with other Quick Return header.");
        }
        // Record the adding orders in the internal structures.
        inflate(getContext(), layoutId, this);
        // Inflating with this as root attaches the layout as the last child, so the header is read
        // back from there.
        final View addedView = getChildAt(getChildCount() - 1);
        addedView.setTag(orderTag);
        allHeaders.add(addedView);
        translationOrderHeaders.put(orderToGo, addedView);
        // The list snapshots are rebuilt on every add so they stay in ascending key order.
        translationHeaders = new ArrayList<>(translationOrderHeaders.values());
        scrollOrderHeaders.put(orderToScroll, addedView);
        scrollHeaders = new ArrayList<>(scrollOrderHeaders.values());
        // Empty placeholder row, added as a list header, that reserves vertical space for this
        // header inside the list content.
        View orderView = new View(getContext());
        orderView.setLayoutParams(new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT,
                PLA_AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(orderView);
        // Must come after allHeaders.add, because the TreeMap comparator orders by allHeaders
        // index.
        headerPlaceholders.put(addedView, orderView);

        // Keeps the placeholder's height equal to the header's laid-out height, and requests
        // layout only when it differs. Example: the header lays out from 0 to 144, so the
        // placeholder becomes 144 tall.
        addedView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //Update the listview's header to reserve space for this layer.
                if (orderView.getLayoutParams().height != (bottom - top)) {
                    orderView.getLayoutParams().height = (bottom - top);
                    orderView.requestLayout();
                }
            }
        });

        return addedView;
    }

    /**
     * Over write the method to bring header views to top.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Position 0 keeps the list drawn first, underneath everything; the rest run in reverse
        // child order. Example: 3 headers and childCount 4 map positions 1, 2, 3 to children 3, 2,
        // 1, so the first-added header draws on top.
        return (drawingPosition == 0) ? 0 : allHeaders.size() + 1 - drawingPosition;
    }

    /**
     * Wrapper-level names for the list's listener types, so callers need not import the library's
     * interfaces.
     */
    public interface ScrollListener extends PLA_AbsListView.OnScrollListener {
    }

    public interface ItemClickListener extends PLA_AdapterView.OnItemClickListener {
    }

    public interface ItemLongClickListener extends PLA_AdapterView.OnItemLongClickListener {
    }
}
