/*
 * Base for pages that show a paged list fed by a PfPagingArrayAdapter, which this class reads but
 * does not assign. setupListView finds the list and the swipe layout, inflates and attaches the
 * header and footer, and installs the scroll listener. Pulling down calls refreshPage, and the
 * opposite pull calls loadNextPage. AdapterCallback turns adapter events into footer-spinner,
 * pull-indicator, empty-view and post-selection changes. ScrollListener shows and hides the
 * create-post and scroll-to-top buttons. The smoothScrolling flag is shared between scrollToTop
 * and the listener, and it keeps the button hidden during a programmatic scroll until the top row
 * is reached.
 */
package com.torletro.beautycircle.controller.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.torletro.beautycircle.view.widgetpool.common.CLMultiColumnListView;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

abstract public class PageableListViewFragment extends BaseFragment {
    public BiDirectionSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each loader method here checks this for null and then does nothing, so pages without an
     * adapter stay inert.
     */
    public PfPagingArrayAdapter<?, ?> adapter;
    public ViewGroup listView;
    public View footerView;
    public View headerView;
    public View emptyLayout;
    public View footerWaitingCursor;
    public View footerPanel;
    public View scrollToTopButton;
    public View createPostButton;
    /**
     * Message used by the empty layout when the empty state is not a network error. It is set
     * through showEmptyView.
     */
    public int emptyMessageId;
    /**
     * Remembered so that a footer delivered later through onViewClicked gets the panel visibility
     * last set by setFooterPanelVisible.
     */
    private boolean footerPanelVisible = true;
    /**
     * True from a scroll-to-top tap until the scroll listener sees index 0 as the first visible
     * row. While true, setViewVisibleAnimated keeps the button hidden instead of fading it in.
     */
    private boolean smoothScrolling = false;

    public PageableListViewFragment() {
        emptyLayout = null;
    }

    /**
     * One instance serves ListView and RecyclerView lists alike, since it implements both listener
     * interfaces.
     */
    protected ScrollListener scrollListener = new ScrollListener();

    private void scrollToTop(final ListView listView) {
        if (listView == null)
            return;
        // Jumping to row 4 first bounds the animated distance. From row 120 the list jumps to 4
        // and then animates only four rows. If the first visible row is 0 to 4, there is no jump.
        int scrollToPosition = 4;
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        smoothScrolling = true;
        if (firstVisibleIndex > scrollToPosition) {
            listView.setSelection(scrollToPosition);
        }
        listView.smoothScrollToPosition(0);
        // After 300 ms the list is pinned to row 0 with setSelection, so it ends at the top even
        // if the smooth scroll stopped short.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before BaseFragment dispatches the bottom-bar teardown and the
        // framework destroys the view.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroyView();
    }

    /**
     * Pull-down on the swipe layout reloads through refreshPage, which does nothing while a load
     * is running. The listener is attached in setupListView.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPage();
        }
    };

    /**
     * The opposite pull gesture of the bidirectional layout maps to loadNextPage.
     */
    private final BiDirectionSwipeRefreshLayout.OnLoadNextListener loadNextListener = new BiDirectionSwipeRefreshLayout.OnLoadNextListener() {
        @Override
        public void onLoadNext() {
            loadNextPage();
        }
    };

    private View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a ListView can be scrolled to top here. For a RecyclerView or any other list, a
            // tap does nothing.
            if (listView != null && ListView.class.isAssignableFrom(listView.getClass())) {
                scrollToTop((ListView)listView);
            }
        }
    };

    public View.OnClickListener createPostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The default listener tags a new post as started from trending. The five-argument
            // setupCreatePostButton replaces it with one that uses its own fromItem.
            openCreatePost(activity, "trending");
        }
    };

    public void openMainPage(){
        Intents.showHomePage(getActivity(),null,false);
    }

    public void openCreatePost(Activity activity, String fromItem){
        Intents.startCreatePost(activity, true);
        BC_CreatePost_From_UsageEvent.setFromItem(fromItem);
    }

    public View.OnClickListener emptyRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshAdapter();
        }
    };

    /**
     * Maps the adapter's events onto this fragment's views. Its loading flag keeps the last
     * reported state, so a footer handed over later starts with the matching spinner visibility.
     */
    public class AdapterCallback implements PostActionListener {
        private boolean loading = false;

        @Override
        public void onToggle(final boolean visible, final boolean isNetworkError) {
            Log.d(PageableListViewFragment.this.getClass().getSimpleName(), ": ", visible);
            updateEmptyView(visible, isNetworkError);
        }

        @Override
        public void onRefresh() {
            // The footer spinner is shown only when there is no swipe layout or it is not already
            // spinning, so a pull-to-refresh never shows two indicators.
            if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing())
                setFooterLoading(true);
        }

        @Override
        public void onLoadComplete() {
            Log.d(PageableListViewFragment.this.getClass().getSimpleName());
            // A finished load clears the pull indicator, then re-checks the scroll-to-top button
            // for the new content.
            setRefreshing(false);
            updateFooterVisibility(listView, scrollToTopButton);
        }

        @Override
        public void onPostSelected(Post post) {
            if (post == null)
                return;
            Log.d(PageableListViewFragment.this.getClass().getSimpleName(), ": ", post.postId);
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseArcMenuActivity) {
                ((BaseArcMenuActivity)activity).selectPost(post);
            }
        }

        @Override
        public void onViewClicked(View footer) {
            // The adapter hands over its footer here, replacing any footer from setupListView. The
            // cursor and panel are therefore looked up again in the new view.
            footerView = footer;
            if (null != footerView) {
                footerWaitingCursor = footerView.findViewById(BeautyCircleResourceIds.bc_footer_waiting_cursor);
                footerPanel = footerView.findViewById(BeautyCircleResourceIds.bc_footer_panel);
                if (footerPanel != null)
                    footerPanel.setVisibility(footerPanelVisible ? View.VISIBLE : View.GONE);
            }
            // Applies the last loading state reported through onStateChanged to the new footer.
            setFooterLoading(loading);
        }

        @Override
        public void onPageChanged(int pageIndex) {
            Log.d(PageableListViewFragment.this.getClass().getSimpleName(), ": ", pageIndex);
        }

        @Override
        public void onStateChanged(boolean isLoading) {
            loading = isLoading;
            Log.d(PageableListViewFragment.this.getClass().getSimpleName(), ": ", isLoading);
            setFooterLoading(isLoading);
        }
    }

    protected class ScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
        private boolean scrolling = false;

        public void updateCreatePostVisibility(int scrollState) {
            // Both AbsListView and RecyclerView use 0 for the idle state, so any other state
            // counts as scrolling.
            scrolling = scrollState != 0;
            if (createPostButton != null) {
                if(!createPostEnabled) {
                    createPostButton.setVisibility(View.GONE);
                } else if (PackageUtils.isYmk() || PackageUtils.isYcp()) {
                    createPostButton.setVisibility(scrolling ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }

        private void updateScrollButtonVisibility(int firstVisibleIndex, int visibleItemCount) {
            // The button changes only while scrolling and with rows on screen. Reaching index 0
            // hides it and ends any scroll-to-top run.
            if (scrolling && visibleItemCount > 0 && scrollToTopButton != null) {
                boolean visible = true;
                if (firstVisibleIndex == 0) {
                    visible = false;
                    smoothScrolling = false;
                }
                setViewVisibleAnimated(scrollToTopButton, visible);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            updateCreatePostVisibility(scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {
            updateScrollButtonVisibility(firstVisibleIndex, visibleItemCount);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            updateCreatePostVisibility(scrollState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            // With no layout manager, positions cannot be read, so the event is ignored.
            if (layoutManager == null) {
                Log.v("PageableListViewFragment", "[onScrolled] LayoutManager is null.");
                return;
            }

            int visibleItemCount = layoutManager.getChildCount();
            int firstVisibleIndex = 0;
            // A staggered grid reports one first position per span, and the smallest is used:
            // spans at 7 and 5 give 5. Layout managers that are neither staggered nor grid, such
            // as a plain LinearLayoutManager, leave the index at 0, which hides the button.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager)layoutManager;
                firstVisibleIndex = Integer.MAX_VALUE;
                for (int position: lm.findFirstVisibleItemPositions(null)) {
                    firstVisibleIndex = Math.min(firstVisibleIndex, position);
                }
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager lm = (GridLayoutManager)layoutManager;
                firstVisibleIndex = lm.findFirstVisibleItemPosition();
            }
            updateScrollButtonVisibility(firstVisibleIndex, visibleItemCount);
        }
    }

    public PfPagingArrayAdapter<?, ?> getAdapter() {
        return adapter;
    }

    protected void onListReady() {
    }

    public void showEmptyView(View v, int emptyMessageId, boolean showRetryButton) {
        // The empty layout is looked up inside v, so v must contain empty_layout. The message id
        // is kept for later updateEmptyView calls.
        this.emptyLayout = v.findViewById(BeautyCircleResourceIds.empty_layout);
        this.emptyMessageId = emptyMessageId;
        DialogUtils.initEmptyLayout(emptyLayout, emptyMessageId, showRetryButton, emptyRetryListener);
    }

    public void setupCreatePostButton(View v, boolean hasUserPosts, boolean createPostEnabled, boolean showImmediately) {
        this.createPostEnabled = createPostEnabled;
        // scrollToTopButton must already be set to get its listener here. It starts invisible and
        // is shown only by the scroll listener.
        if (null != scrollToTopButton) {
            scrollToTopButton.setVisibility(View.INVISIBLE);
            scrollToTopButton.setOnClickListener(scrollToTopListener);
        }

        createPostButton = v.findViewById(BeautyCircleResourceIds.create_post_btn);
        if (null != createPostButton) {
            // There are three outcomes. Disabled hides the button. Enabled with isYmk or isYcp
            // shows it with the trending listener. Enabled otherwise also hides it.
            if(!this.createPostEnabled) {
                createPostButton.setVisibility(View.GONE);
            } else if (PackageUtils.isYmk() || PackageUtils.isYcp()) {
                createPostButton.setVisibility(View.VISIBLE);
                createPostButton.setOnClickListener(createPostListener);
            } else {
                createPostButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * As above; a post started from the create-post button is logged as started from fromItem
     * (e.g. "home", "product").
     */
    public void setupCreatePostButton(View v, boolean hasUserPosts, boolean createPostEnabled, boolean showImmediately, final String fromItem) {
        setupCreatePostButton(v, hasUserPosts, createPostEnabled, showImmediately);
        // A null fromItem keeps the trending listener set by the four-argument call.
        if (createPostButton != null && fromItem != null) {
            createPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        openCreatePost(activity, fromItem);
                    }
                }
            });
        }
    }

    /**
     * Page hooks: a shown page hears onPageVisible (refresh what it shows) and then
     * onTabSelected (log the tab view).
     */
    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);
        onPageVisible();
        onTabSelected();
    }

    public void onPageVisible() {
    }

    public void onTabSelected() {
    }

    /** Called by a host that switches the page between its display modes. */
    public void onModeChanged(int newMode) {
    }

    /** Starts the first page when the adapter has none and is not loading one. */
    public void loadContent() {
        if (adapter != null && !adapter.isPageLoaded() && !adapter.isLoading()) {
            adapter.startLoading();
        }
    }

    /** Stops a load in progress: its answer is dropped and the spinners are cleared. */
    public void cancelLoading() {
        if (adapter != null && adapter.isLoading()) {
            adapter.reset();
        }
        setRefreshing(false);
        setFooterLoading(false);
    }

    public void setupListView(LayoutInflater inflater, View rootView, Integer headerResId, Integer footerResId) {
        if (null == inflater || null == rootView) {
            Log.e("PageableListViewFragment", "The inflater or rootView is null");
            return;
        }
        // The layout must use bc_list_view for its list. Without it, nothing else is wired, so the
        // swipe layout and footer stay unset.
        listView = (ViewGroup)rootView.findViewById(BeautyCircleResourceIds.bc_list_view);
        if (listView == null) {
            Log.e("PageableListViewFragment", "The mListView is null, the rootView: " + rootView);
            return;
        }

        swipeRefreshLayout = (BiDirectionSwipeRefreshLayout) rootView.findViewById(BeautyCircleResourceIds.bc_pull_to_refresh_layout);
        if (null != swipeRefreshLayout) {
            // The same colour is passed four times, so the refresh spinner keeps one constant
            // colour.
            swipeRefreshLayout.setColorSchemeResources(
                    ColorRes.bc_color_main_style,
                    ColorRes.bc_color_main_style,
                    ColorRes.bc_color_main_style,
                    ColorRes.bc_color_main_style
            );
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            swipeRefreshLayout.setOnLoadNextListener(loadNextListener);
        }

        // A RecyclerView gets its header in the separate bc_pf_header_layout container, which the
        // root view must contain. The container is cleared first so that repeated setup does not
        // stack headers. No footer is inflated on this path, and the swipe layout's target is left
        // unset.
        if (RecyclerView.class.isAssignableFrom(listView.getClass())) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(BeautyCircleResourceIds.bc_pf_header_layout);
            layout.removeAllViews();
            if (null != headerResId) {
                headerView = inflater.inflate(headerResId, layout, false);
            }
            if (null != headerResId && null != headerView) {
                layout.addView(headerView, 0);
            }
            ((RecyclerView)listView).addOnScrollListener(scrollListener);
        } else {
            if (null != headerResId) {
                // Header and footer are inflated against the list for layout parameters but not
                // attached (false). They are added below as non-selectable views with null data.
                headerView = inflater.inflate(headerResId, listView, false);
            }
            if (null != footerResId) {
                footerView = inflater.inflate(footerResId, listView, false);
            }
            if (ListView.class.isAssignableFrom(listView.getClass())) {
                if (null != headerResId && null != headerView) {
                    ((ListView)listView).addHeaderView(headerView, null, false);
                }
                if (null != footerResId && null != footerView) {
                    ((ListView)listView).addFooterView(footerView, null, false);
                }
                ((ListView) listView).setOnScrollListener(scrollListener);
            } else if (listView instanceof CLMultiColumnListView) {
                if (null != headerView) {
                    ((CLMultiColumnListView) listView).addHeaderView(headerView, null, false);
                }
                if (null != footerView) {
                    ((CLMultiColumnListView) listView).addFooterView(footerView, null, false);
                }
            }

            // Lists that are not RecyclerViews are given to the swipe layout as its explicit
            // scroll target.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setTarget(listView);
            }
        }

        // Without a footer the cursor stays unset, and setFooterLoading then changes nothing.
        if (footerView != null) {
            footerWaitingCursor = footerView.findViewById(BeautyCircleResourceIds.bc_footer_waiting_cursor);
        }
    }

    public void refreshAdapter() {
        if (null != adapter) {
            adapter.reload();
        }
    }

    protected boolean isLoadOnScrollEnabled() {
        return false;
    }

    public void loadNextPage() {
        PfPagingArrayAdapter<?, ?> adapter = getAdapter();
        if (null == adapter) {
            return;
        }

        // With a page already loaded, the next page is requested through loadNext(true). Otherwise
        // the list is reloaded from the start.
        if (adapter.isPageLoaded()) {
            adapter.loadNext(true);
        } else {
            adapter.reload();
        }
    }

    public void refreshPage() {
        PfPagingArrayAdapter<?, ?> adapter = getAdapter();
        // A refresh is dropped while a load is running, rather than restarting it.
        if (null == adapter || adapter.isLoading()) {
            return;
        }
        adapter.reload();
    }

    public void setFooterLoading(final boolean visible) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The change is posted with runOnUiThread, so callers may be on any thread. onFooterShown
        // runs there before each change, for hiding as well as showing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (footerWaitingCursor != null){
                    onFooterShown();
                    footerWaitingCursor.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void onFooterShown() {
    }

    public void updateFooterVisibility(final View listView, final View scrollToTopButton) {
        if (listView == null || scrollToTopButton == null)
            return;
        // Posting to the button defers the check until the list has processed the new rows. With
        // one header, first visible positions 0 and 1 hide the button and 2 or more show it. Only
        // ListView lists are checked.
        scrollToTopButton.post(new Runnable() {
            @Override
            public void run() {
                if (ListView.class.isAssignableFrom(PageableListViewFragment.this.listView.getClass())) {
                    int firstVisibleItem = ((ListView) listView).getFirstVisiblePosition();
                    int headerCount = ((ListView) listView).getHeaderViewsCount();
                    if (firstVisibleItem < headerCount + 1)
                        scrollToTopButton.setVisibility(View.GONE);
                    else
                        scrollToTopButton.setVisibility(View.VISIBLE);
                }
            };
        });
    }

    public void updateEmptyView(final boolean visible, boolean isNetworkState) {
        if (null == emptyLayout) {
            return;
        }
        // The message is set on the calling thread, but the visibility change is posted through
        // AppContext.runOnUiThread.
        if (isNetworkState) {
            DialogUtils.setEmptyLayoutMessage(emptyLayout, StringResourceIds.bc_error_network_off);
        } else {
            DialogUtils.setEmptyLayoutMessage(emptyLayout, emptyMessageId);
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setFooterPanelVisible(boolean visible) {
        // Stored even when there is no panel yet, so onViewClicked applies it to the next footer.
        footerPanelVisible = visible;
        if (footerPanel != null) {
            footerPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setViewVisibleAnimated(final View targetView, final boolean visible) {
        // Shows only when visible is true and no scroll-to-top run is active. The view then fades
        // from alpha 0 to 1 over 300 ms, started only if it is not already visible, so repeated
        // scroll events do not restart the fade. Any other case makes it INVISIBLE, which keeps
        // its space in the layout.
        if (smoothScrolling ? false : visible) {
            if (targetView != null && targetView.getVisibility() != View.VISIBLE) {
                targetView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(targetView, "alpha", 0, 1)
                        .setDuration(300)
                        .start();
            }
        } else {
            if (targetView != null && targetView.getVisibility() != View.INVISIBLE) {
                targetView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setRefreshing(final boolean refreshing) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // As with setFooterLoading, callers may be on any thread. With no activity the call is
        // dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        });
    }
}
