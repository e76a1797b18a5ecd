/*
 * Shows product categories as a row of tabs in a horizontal scroll strip, then centres the chosen
 * tab and slides a selector view beneath it. setItems builds one TabItemView per category, and
 * each tab is at least as wide as an even share of the strip or a minimum width. A layout listener
 * resizes the tabs whenever the width changes, makes the strip visible and re-centres the selected
 * tab. Callers mark a tab with setTabSelected and then call initScroller to run the scroll. A
 * click is passed on only when the tab is not already selected.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.Globals;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTabScrollView extends ObservableHorizontalScrollView {
    private View tabSelector;

    public enum ProductTabItem {

        /**
         * Unknown is the fallback from ofType, and setTabSelected ignores it.
         */
        Unknown("", 0),
        HOME("Home", AppResources.StringRes.bc_products_tab_home),
        LIPS("Lips", AppResources.StringRes.bc_products_tab_lips),
        EYES("Eye", AppResources.StringRes.bc_products_tab_eyes),
        FACE("Face", AppResources.StringRes.bc_products_tab_face),
        HAIR("Hair", AppResources.StringRes.bc_products_tab_hair),
        BRANDS("Brands", AppResources.StringRes.bc_products_tab_brands)
        ;

        public final String type;
        public final int stringId;

        private ProductTabItem(String type, int stringId) {
            this.type = type;
            this.stringId = stringId;
        }

        /**
         * The comparison ignores case, so "lips" gives LIPS, and EYES matches "Eye" rather than
         * "Eyes". A null or unmatched string gives Unknown, because equalsIgnoreCase(null) is
         * false.
         */
        public static ProductTabItem ofType(String type) {
            ProductTabItem item = ProductTabItem.Unknown;

            if (ProductTabItem.HOME.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.HOME;
            } else if (ProductTabItem.LIPS.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.LIPS;
            } else if (ProductTabItem.EYES.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.EYES;
            } else if (ProductTabItem.FACE.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.FACE;
            } else if (ProductTabItem.HAIR.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.HAIR;
            } else if (ProductTabItem.BRANDS.type.equalsIgnoreCase(type)) {
                item = ProductTabItem.BRANDS;
            }

            return item;
        }
    }

    private LinearLayout tabContainer;
    /**
     * Keeps the first tab view made for each item; a duplicate item later in the list does not
     * replace it.
     */
    private HashMap<ProductTabItem, TabItemView> itemViews = new HashMap<>();
    private ArrayList<ProductTabItem> items = new ArrayList<>();
    private boolean itemsLoaded = false;
    private View selectedView;
    /**
     * Width last used to size the tabs; setItems resets it to 0 so the next layout change sizes
     * them again.
     */
    private int lastWidth = 0;
    private int minTabWidth = 0;

    /**
     * Set by setTabSelected when the selection really changes; initScroller reads it and clears
     * it.
     */
    private boolean pendingScroll = false;

    private OnClickListener tabClickListener;

    public ProductTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.bc_widget_product_tab_srcoll_view, this);

        this.addOnLayoutChangeListener(layoutChangeListener);
        // Stays invisible until the layout listener has sized at least one tab.
        this.setVisibility(INVISIBLE);

        tabContainer = (LinearLayout) findViewById(AppResources.IdRes.tab_container);
        tabSelector = findViewById(AppResources.IdRes.tab_selector);

        // Default minimum tab width; setItems raises it to the 80dp dimension when there are more
        // than five tabs.
        minTabWidth = (int) getResources().getDimension(AppResources.DimenRes.f72dp);
    }

    public void setTabClickListener(OnClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Clears any pending scroll, then selects only the matching child and deselects the rest;
     * every child must be a TabItemView. Picking the tab that is already selected, or one that has
     * no view, leaves pendingScroll false.
     */
    public void setTabSelected(ProductTabItem item) {
        pendingScroll = false;
        if (item.equals(ProductTabItem.Unknown)) {
            return;
        }

        TabItemView lastSelected = null;
        View v;
        for (int i = 0, count = tabContainer.getChildCount(); i < count; ++i) {
            v = tabContainer.getChildAt(i);
            TabItemView view = (TabItemView) v;
            if (view.getItem().equals(item)) {
                view.setSelected(true);
                lastSelected = view;
            } else {
                view.setSelected(false);
            }
        }

        if (lastSelected == null || lastSelected.equals(selectedView)) {
            return;
        }

        selectedView = lastSelected;
        this.pendingScroll = true;
    }

    /**
     * Takes effect only after setTabSelected has changed the selection. Removing the queued
     * runnable first keeps at most one scroll waiting on that view.
     */
    public void initScroller() {
        if (pendingScroll) {
            pendingScroll = false;
            if (selectedView != null) {
                selectedView.removeCallbacks(scrollToSelected);
                selectedView.postDelayed(scrollToSelected, 10);
            }
        }
    }

    /**
     * Adds HOME at the front and BRANDS at the end of the caller's own list, so the list passed in
     * changes. For example, [LIPS, EYES, FACE, HAIR] becomes six tabs, and the minimum width
     * becomes 80dp.
     */
    public void setItems(ArrayList<ProductTabItem> items) {
        if (items == null) return;
        itemsLoaded = true;
        tabContainer.removeAllViews();
        tabContainer.invalidate();

        // Insert home and brands tab
        items.add(0, ProductTabItem.HOME);
        items.add(ProductTabItem.BRANDS);

        itemViews.clear();
        this.items = items;
        // With five tabs or fewer the current minimum stays, so a raise from an earlier call is
        // kept.
        minTabWidth = (items.size() > 5) ? (int) getResources().getDimension(AppResources.DimenRes.f80dp) : minTabWidth;
        lastWidth = 0; // reset last width to recalculate tab width
        int width = getWidth();
        // Example: width 1080 with six tabs gives 180 each unless the minimum is larger. Before
        // layout the width is 0, so the minimum is used until the layout listener sizes the tabs
        // again.
        int tabWidth = Math.max(this.items.size() > 0 ? (width / this.items.size()) : width, minTabWidth);
        for (int i = 0; i < this.items.size(); ++i) {
            TabItemView tabView = new TabItemView(getContext(), AppResources.DrawableRes.bc_me_tab);
            // Wraps to its content but has a minimum width, so a long label can make a tab wider
            // than tabWidth.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)));
            tabView.setMinimumWidth(tabWidth);
            tabView.setOrientation(LinearLayout.VERTICAL);
            tabView.setOnClickListener(tabClickHandler);
            ProductTabItem item = this.items.get(i);
            tabView.setItem(item);
            // Only the first view is kept when an item repeats.
            if (!itemViews.containsKey(item)) {
                itemViews.put(item, tabView);
            }

            tabView.updateLabel();
            tabContainer.addView(tabView);
        }
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Acts only when the width has changed, so ordinary relayouts at the same width do
            // nothing.
            if (lastWidth != getWidth()) {
                lastWidth = getWidth();
                // Posted so the tabs are resized after the current layout pass has finished.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = tabContainer.getChildCount();
                        if (count > 0) {
                            int width = getWidth();
                            // Divides by the number of child views rather than by the size of the
                            // item list.
                            int tabWidth = Math.max(items.size() > 0 ? (width / count) : width, minTabWidth);
                            for (int i = 0; i < items.size(); ++i) {
                                TabItemView tabView = (TabItemView) tabContainer.getChildAt(i);
                                tabView.setMinimumWidth(tabWidth);
                            }

                            // Shown only after the tabs have been sized, so they never appear at
                            // their old widths.
                            setVisibility(VISIBLE);

                            if (selectedView != null) {
                                selectedView.removeCallbacks(scrollToSelected);
                                selectedView.postDelayed(scrollToSelected, 10);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Reads selectedView when it runs, so it always acts on the latest selection.
     */
    private Runnable scrollToSelected = new Runnable() {
        @Override
        public void run() {
            setCenter(selectedView);
            moveSelector(selectedView);
        }
    };

    /**
     * Finds the scroll position that puts the tab's centre at the centre of the display. Example:
     * display 1080, tab left 900 and width 180 give 900 - 540 + 90 = 450. The context must be an
     * Activity for the cast to work.
     */
    private void setCenter(View v) {
        Point point = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(point);
        int displayWidth = point.x;

        int scrollTo = v.getLeft() - displayWidth/2 + v.getWidth()/2;

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Clamped to the padded viewport width and the width of the tab container.
            scrollTo = clampScroll(scrollTo, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());

            if (scrollTo != getScrollX()) {
                super.smoothScrollTo(scrollTo, 0);
            }
        }
    }

    /**
     * Returns 0 when the content fits or the target is negative, and otherwise keeps the viewport
     * inside the content. Example: window 1080, content 1400 and target 450 give 1530 > 1400, so
     * the result is 320.
     */
    private int clampScroll(int scrollTo, int windowWidth, int tabContentWidth) {
        if (windowWidth >= tabContentWidth || scrollTo < 0) {
            return 0;
        }
        if (windowWidth + scrollTo > tabContentWidth) {
            return tabContentWidth - windowWidth;
        }
        return scrollTo;
    }

    private void moveSelector(View selectedTab) {
        // Does nothing until a tab is selected.
        if (selectedTab == null || tabSelector == null) return;

        final int mx = Globals.getDimension(AppResources.DimenRes.t10dp);

        // Cancels any running animation so quick changes in selection don't fight each other.
        tabSelector.animate().cancel();
        // A pivot at the left edge makes the scale stretch to the right from translationX.
        tabSelector.setPivotX(0);
        // Scales the selector from its laid-out width to the tab width less an inset of mx on each
        // side. Example: a 180 px tab with mx 20 gives 140 divided by the selector width.
        float scaleX = (float)(selectedTab.getWidth() - mx * 2) / tabSelector.getWidth();
        float translationX = mx + selectedTab.getLeft();
        tabSelector.animate()
                .scaleX(scaleX)
                .translationX(translationX)
                .setDuration(300).start();
    }

    /**
     * Clicks on the selected tab are dropped. This handler does not change the selection; the
     * listener has to call setTabSelected.
     */
    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((selectedView == null || !selectedView.equals(v))
                    && tabClickListener != null) {
                tabClickListener.onClick(v);
            }
        }
    };

    public class TabItemView extends LinearLayout
    {
        private ProductTabItem item;

        private TextView label;

        public TabItemView(Context context, int background) {
            super(context);

            initView(context, background);
        }

        private void initView(Context context, int background)
        {
            setBackgroundResource(background);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(AppResources.LayoutRes.bc_widget_product_tab_name, this);

            label = (TextView) findViewById(AppResources.IdRes.tab_status_fieldname);
        }

        /**
         * Taking every touch here sends clicks to the tab's own click listener instead of its
         * inflated children.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        public void setItem(ProductTabItem item) {
            this.item = item;
            updateLabel();
        }

        public ProductTabItem getItem() {
            return item;
        }

        /**
         * Needs both an item and an inflated label; otherwise it does nothing.
         */
        private void updateLabel() {
            if (item == null) {
                return;
            }

            if (label != null) {
                label.setText(item.stringId);
            }
        }
    }

    /**
     * Compares each tab's item by identity and returns the first match. It returns null when there
     * are no tabs or none matches.
     */
    public View findTabView(ProductTabItem tab) {
        if (tabContainer != null && tabContainer.getChildCount() > 0) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View tabView = tabContainer.getChildAt(i);
                if (tabView instanceof TabItemView) {
                    ProductTabItem item = ((TabItemView) tabView).getItem();
                    if (item != null && item == tab) {
                        return tabView;
                    }
                }
            }
        }
        return null;
    }
}
