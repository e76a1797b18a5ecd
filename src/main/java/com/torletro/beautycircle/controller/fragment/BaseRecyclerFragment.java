/*
 * Hosts a RecyclerView driven by a FlexibleAdapter inside a SwipeRefreshLayout, with
 * pull-to-refresh and endless scrolling for subclasses. onCreateView inflates the layout and wires
 * the refresh listener, then onActivityCreated builds the adapter and calls initData. Both the
 * swipe gesture and reaching the list end lead to the subclass's loadData. That loadData shares
 * pageKey, items and the loading flag with this class, and the subclass must keep them updated.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.IdRes;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.view.widgetpool.common.EndlessProgressItem;
import com.pf.common.AppContext;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseRecyclerFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener{
    protected View rootView;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected FlexibleAdapter<IFlexible> adapter;
    protected List<IFlexible> items = new ArrayList<>();

    /**
     * Subclasses advance this after each page; onLoadMore reads it to choose between a fresh first
     * page, the next page, or stopping.
     */
    protected volatile long pageKey = -1L;  // -1: first page, -2: no more items
    /**
     * This class only reads the flag, through isLoading; subclasses must call setLoading around
     * their loads, or overlapping refreshes are not blocked.
     */
    private volatile boolean loading;

    /*
     * Implemented by subclasses to load the items
     */
    protected abstract void loadData(boolean refreshData, boolean showLoadingView);

    /**
     * Check current loading status
     */
    protected boolean isLoading() {
        return loading;
    }

    protected abstract void initData();

    /**
     * Reload the data unless a load is already in progress
     */
    protected final void refreshData() {
        // While a load is running, the spinner is switched off instead of starting a second load,
        // so the gesture does not leave it spinning.
        if (!isLoading()) {
            loadData(true, false);
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Set current loading status
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Refresh listener
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    @Override
    public void onLoadMore(int currentPage, int totalPageSize) {
        // Each branch that does not load must call onLoadMoreComplete(null) to remove the
        // EndlessProgressItem shown at the list end.
        if(!adapter.isEndlessScrollEnabled()) { // check no more item, use flexible adapter helper
            adapter.onLoadMoreComplete(null);   // remove loading view
        } else if (-2L == pageKey) {   // check no more item, use page key
            adapter.onLoadMoreComplete(null);   // remove loading view
        } else {
            // With pageKey -1 this becomes loadData(true, true), a full reload; with any other
            // key, such as 20, it is loadData(false, true), appending the next page.
            loadData(-1L == pageKey, true);
        }
    }

    @Override
    public void noMoreLoad(int position) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before initData runs, and setup needs the rootView built in
        // onCreateView.
        setupRecyclerView();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.bc_fragment_flexible_recycler_view, container, false);
        // Init SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(IdRes.bc_flexible_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Set the colors to use for the different states of the SwipeRefreshLayout.
            swipeRefreshLayout.setBackgroundColor(AppContext.get().getResources().getColor(ColorRes.bc_background_black_alpha_75));
            swipeRefreshLayout.setColorSchemeResources(ColorRes.bc_color_main_style, ColorRes.bc_color_main_style, ColorRes.bc_color_main_style, ColorRes.bc_color_main_style);

            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
        return rootView;
    }

    protected void setupRecyclerView() {
        final FragmentActivity activity = getActivity();
        // Without an activity, setup stops before the adapter and recyclerView are assigned.
        if (activity == null) {
            return;
        }
        // The adapter wraps the shared items list that subclasses fill.
        adapter = new FlexibleAdapter<>(items);

        adapter.addListener(this);
        adapter.setPermanentDelete(true);

        adapter.expandItemsAtStartUp();
        adapter.setAutoCollapseOnExpand(false);
        adapter.setAutoScrollOnExpand(true);
        adapter.setAnimateToLimit(Integer.MAX_VALUE);
        adapter.setNotifyMoveOfFilteredItems(true);

        adapter.setAnimationOnForwardScrolling(true);
        adapter.setAnimationOnReverseScrolling(true);
        adapter.setAnimationDuration(200L);


        recyclerView = (RecyclerView) rootView.findViewById(IdRes.bc_flexible_recyclerview);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // With loading at startup enabled, the progress item is shown and onLoadMore fires for the
        // first page; pageKey is still -1 at that point.
        adapter.setLoadingMoreAtStartUp(true);
        adapter.setEndlessScrollListener(this, new EndlessProgressItem());
        // Endless loading happens at the bottom of the list, not the top.
        adapter.setTopEndless(false);
    }
}
