/*
 * Builds a horizontally scrolling row of tabs from a list of MeTabItem objects. Each tab shows a
 * grouped count, a label in the plural form for that count, and a new badge. A scaled selector bar
 * animates under the selected tab, and the view scrolls so that tab is centered. setTabSelected
 * only marks the tab and flags a pending center. centerIfPending, or the next width change, turns
 * that flag into a delayed scroll and selector animation. The view stays invisible until a layout
 * pass with tabs present recalculates the tab widths.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DimenIds;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.MeTabItem;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MeTabScrollView extends ObservableHorizontalScrollView {
    private LinearLayout tabContainer;
    private View selectorView;

    private View.OnClickListener tabClickListener;
    /**
     * Maps each mode to the first tab that uses it. getDisplayedCount, isTabSelected and
     * setTabCount look tabs up here, so a later tab with the same mode is never reached by them.
     * setTabSelected walks every child instead.
     */
    private HashMap<MeTabItem.MeListMode, TabView> tabsByMode = new HashMap<>();
    private View selectedTab;
    private ArrayList<MeTabItem> items = new ArrayList<>();
    /**
     * Reset to 0 by setItems, so the next layout pass at a nonzero width re-runs the width pass
     * even when the width itself is unchanged.
     */
    private int lastWidth = 0;
    /**
     * Lower bound for each tab's width. It starts at f72dp, and setItems raises it to f80dp once
     * more than five items arrive. Nothing here lowers it back.
     */
    private int minTabWidth = 0;
    /**
     * Set by setTabSelected when the selection moves to another tab, and consumed by
     * centerIfPending.
     */
    private boolean pendingCenter = false;
    /**
     * A single shared runnable, so calling removeCallbacks before each postDelayed collapses
     * repeated requests into one centering and selector animation.
     */
    private Runnable centerRunnable = new Runnable() {
        @Override
        public void run() {
            setCenter(selectedTab);
            animateSelectorTo(selectedTab);
        }
    };

    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only width changes start the pass; height-only changes are ignored. The work is
            // posted so it runs after the current layout finishes.
            if (lastWidth != getWidth()) {
                lastWidth = getWidth();
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        int tabCount = tabContainer.getChildCount();
                        if (tabCount > 0) {
                            int myWidth = getWidth();
                            // Example: a width of 1080 with 4 tabs gives 270 each. With 20 tabs
                            // the 54 that results is raised to minTabWidth.
                            int perTabWidth = items.isEmpty() ? myWidth : myWidth / tabCount;
                            perTabWidth = Math.max(perTabWidth, minTabWidth);
                            for (int i = 0; i < items.size(); i++) {
                                TabView tabView = (TabView) tabContainer.getChildAt(i);
                                tabView.setMinimumWidth(perTabWidth);
                            }
                            // The first completed pass reveals the view that init hid.
                            setVisibility(View.VISIBLE);
                            if (selectedTab != null) {
                                selectedTab.removeCallbacks(centerRunnable);
                                // Centering is posted with a delay instead of run here, so it
                                // reads the tab's left and width after the new minimum widths are
                                // applied.
                                selectedTab.postDelayed(centerRunnable, 10);
                            }
                        }
                    }
                });
            }
        }
    };

    public MeTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Scales the selector from its left edge to the tab width minus padding on each side, and
     * slides it to the tab's left plus that padding. Example: a tab at left 200 and width 270, 10
     * px padding and a selector 100 wide give scale 2.5 and translationX 210. A running animation
     * is cancelled first, so the new target replaces it.
     */
    private void animateSelectorTo(View selectedTab) {
        if (selectedTab != null && selectorView != null) {
            final int SELECTOR_PADDING = ResUtils.dimenPx(DimenIds.t10dp);
            selectorView.animate().cancel();
            selectorView.setPivotX(0);
            float toScale = (float)(selectedTab.getWidth() - SELECTOR_PADDING * 2) / selectorView.getWidth();
            float toX = selectedTab.getLeft() + SELECTOR_PADDING;
            selectorView.animate().scaleX(toScale).translationX(toX).setDuration(300).start();
        }
    }

    /**
     * Inflates the tab layout into this view, hides it until the first width pass, and looks up
     * the container and selector.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.bc_widget_tab_srcoll_view, this);
        addOnLayoutChangeListener(layoutChangeListener);
        setVisibility(View.INVISIBLE);
        tabContainer = (LinearLayout) this.findViewById(BeautyCircleResourceIds.tab_container);
        selectorView = this.findViewById(BeautyCircleResourceIds.tab_selector);
        minTabWidth = (int) getResources().getDimension(DimenIds.f72dp);
    }

    /**
     * Finds the scroll X that puts the tab's center at the middle of the display width, not this
     * view's width, then clamps it to the scrollable range. Example: display 1080, tab left 800
     * and width 200 give 800 - 540 + 100 = 360. The context must be an Activity, or the cast
     * throws.
     */
    private void setCenter(View target) {
        Point size = new Point();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        int len = size.x;
        int margin = len / 2;
        int semiW = target.getWidth() / 2;
        int newX = target.getLeft() - margin + semiW;
        if (getChildCount() > 0) {
            int targetWidth = getChildAt(0).getWidth();
            newX = clampScroll(newX, getWidth() - getPaddingRight() - getPaddingLeft(), targetWidth);
            // Skips the scroll when the view is already at the target.
            if (newX != getScrollX()) {
                super.smoothScrollTo(newX, 0);
            }
        }
    }

    /**
     * Runs the centering that setTabSelected deferred, at most once per selection change. It uses
     * the same 10 ms delay and de-duplication as the layout pass.
     */
    public void centerIfPending() {
        if (pendingCenter) {
            pendingCenter = false;
            if (selectedTab != null) {
                selectedTab.removeCallbacks(centerRunnable);
                selectedTab.postDelayed(centerRunnable, 10);
            }
        }
    }

    // return default if cannot find.
    public int getDisplayedCount(MeTabItem.MeListMode mode, int defaultCount) {
        // Also falls back to defaultCount when the tab's item is null or its count is null, not
        // only when no tab has the mode.
        int count = defaultCount;
        if (tabsByMode.containsKey(mode)) {
            TabView tab = tabsByMode.get(mode);
            if (tab != null) {
                MeTabItem item = tab.getItem();
                if (item != null) {
                    count = (item.count != null) ? item.count : count;
                }
            }
        }
        return count;
    }

    /**
     * Rebuilds every tab and stores the list as given. A null list is ignored and the current tabs
     * stay.
     */
    public void setItems(ArrayList<MeTabItem> items) {
        if (items == null) {
            return;
        }

        tabContainer.removeAllViews();
        tabContainer.invalidate();

        tabsByMode.clear();
        this.items = items;
        minTabWidth = (items.size() > 5)
                ? (int) getResources().getDimension(DimenIds.f80dp)
                : minTabWidth;

        lastWidth = 0;
        int myW = getWidth();
        // Before the first layout the width is 0, so every tab starts at minTabWidth until the
        // layout listener recalculates.
        int oneW = items.isEmpty() ? myW : myW / items.size();
        oneW = Math.max(oneW, minTabWidth);
        for (int i = 0; i < items.size(); i++) {
            int bg = DrawableResources.bc_me_tab_with_sep;
            // Only the first tab gets the background without a separator.
            if (i == 0 && tabContainer.getChildCount() == 0) {
                bg = DrawableResources.bc_me_tab;
            }
            TabView tabView = new TabView(getContext(), bg);
            tabView.setLayoutParams(new ViewGroup.LayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)));
            tabView.setMinimumWidth(oneW);
            // Clicks pass through tabClickHandler, which drops clicks on the tab that is already
            // selected.
            tabView.setOnClickListener(tabClickHandler);
            MeTabItem item = this.items.get(i);
            tabView.setItem(item);

            // The first tab for a mode wins; later duplicates are not indexed.
            if (!tabsByMode.containsKey(item.listMode)) {
                tabsByMode.put(item.listMode, tabView);
            }

            tabView.refresh();
            tabContainer.addView(tabView);
        }
    }

    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the current tab does nothing. This handler never changes the selection
            // itself; only setTabSelected does.
            if (selectedTab != null && selectedTab.equals(v)) {
                return;
            }
            if (tabClickListener != null) {
                tabClickListener.onClick(v);
            }
        }
    };

    public void setTabClickListener(View.OnClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Clears any pending center first, so a call with Unknown or with the mode already selected
     * cancels an earlier request. Unknown leaves every selection flag as it was. Each tab whose
     * mode matches is marked selected, and the last match becomes selectedTab.
     */
    public void setTabSelected(MeTabItem.MeListMode mode) {
        pendingCenter = false;
        if (mode == MeTabItem.MeListMode.Unknown) {
            return;
        }
        View newSelected = null;
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TabView tabView = (TabView) tabContainer.getChildAt(i);
            MeTabItem.MeListMode listMode = tabView.getItem().listMode;
            if (listMode != null && listMode.equals(mode)) {
                tabView.setSelected(true);
                newSelected = tabView;
            } else {
                tabView.setSelected(false);
            }
        }
        // Centering is flagged only when the selection really changes. Nothing scrolls until
        // centerIfPending or a width change.
        if (newSelected != null && !newSelected.equals(selectedTab)) {
            pendingCenter = true;
            selectedTab = newSelected;
        }
    }

    /**
     * Checks only the first tab registered for the mode. Modes without a tab report false.
     */
    public boolean isTabSelected(MeTabItem.MeListMode mode) {
        if (tabsByMode.containsKey(mode)) {
            TabView tab = tabsByMode.get(mode);
            return (tab != null) ? tab.isSelected() : false;
        }
        return false;
    }

    /**
     * Writes the count into the tab's MeTabItem, the same object taken from the list given to
     * setItems, and redraws the tab. Modes without a tab are ignored.
     */
    public void setTabCount(MeTabItem.MeListMode mode, int count) {
        if (tabsByMode.containsKey(mode)) {
            TabView tab = tabsByMode.get(mode);
            if (tab != null) {
                tab.getItem().count = count;
                tab.refresh();
            }
        }
    }

    /**
     * contentWidth is the visible width without padding, and targetWidth is the width of the
     * scrolled child. The result is 0 when everything fits or newX is negative; otherwise it is
     * capped so the view stops at the child's end. Example: visible 1000, child 1500 and newX 700
     * give 500.
     */
    private int clampScroll(int newX, int contentWidth, int targetWidth) {
        if (contentWidth >= targetWidth || newX < 0) {
            return 0;
        }
        if (contentWidth + newX > targetWidth) {
            newX = targetWidth - contentWidth;
        }
        return newX;
    }

    public class TabView extends FrameLayout {
        private TextView numberText;
        private TextView nameText;
        private View newBadge;
        private MeTabItem item;

        public TabView(Context context, int backgroundResId) {
            super(context);
            init(context, backgroundResId);
        }

        private void init(Context context, int backgroundResId) {
            this.setBackgroundResource(backgroundResId);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(LayoutRes.bc_widget_me_tab, this);
            numberText = (TextView) this.findViewById(BeautyCircleResourceIds.tab_status_number);
            nameText = (TextView) this.findViewById(BeautyCircleResourceIds.tab_status_fieldname);
            newBadge = this.findViewById(BeautyCircleResourceIds.tab_status_new);
        }

        /**
         * The number text is written only when the count is non-null; otherwise it keeps its
         * previous text. The label picks its plural form from the count, using 0 when the count is
         * null. Example: 12345 shows as "12,345" with US grouping.
         */
        private void refresh() {
            if (item == null) {
                return;
            }

            Integer itemCount = 0;

            if (item.count != null) {
                itemCount = item.count;
                if (numberText != null) {
                    numberText.setText(String.format(Locale.US, "%,d", item.count));
                }
            }

            if (nameText != null) {
                nameText.setText(getResources().getQuantityString(item.fieldNameRes, itemCount));
            }

            updateBadge();
        }

        public void updateBadge() {
            if (newBadge != null && item != null) {
                // INVISIBLE keeps the badge's space in the layout.
                newBadge.setVisibility(item.isAlertNew ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public MeTabItem getItem() {
            return item;
        }

        public void setItem(MeTabItem item) {
            this.item = item;
            // Redraws right away, so the tab shows the new item's text and badge.
            refresh();
        }

        @Override
        // Intercept all touch events so child views never receive them.
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Children never get touches, so the TabView's own click listener handles every tap.
            return true;
        }
    }
}
