/*
 * Shows the notification list filtered to the Friend type, in pages, and switches the empty page
 * on or off after each page arrives. Refreshing is driven by onPageShown rather than onResume: an
 * account change only sets forceRefresh, and the next time this page is shown it reloads unless a
 * load is running. The account listener is added in onCreateView and removed in onDestroy.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.PfNotificationListAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import java.util.Date;

/**
 * The messages of the people the user follows (FollowerMessageActivity): the notification list
 * of the "Friend" type, newest first, paged by time.
 */
public class FollowerMessageFragment extends PageableListViewFragment {
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    /**
     * Extends AdapterCallback so the usual post actions keep working, and adds the page-loaded
     * hook the notification adapter is given.
     */
    private class ListCallback extends AdapterCallback implements PfNotificationListAdapter.NotificationListCallback {
        @Override
        public void onPageLoaded(String filter, Date time) {
            // A loaded page that holds no message shows the empty page.
            updateEmptyView(adapter == null || adapter.getCount() == 0, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);

        PfNotificationListAdapter notificationAdapter = new PfNotificationListAdapter(getActivity(), listView, R.layout.bc_view_item_notification, new ListCallback());
        // The filter type is set before reload is first called.
        notificationAdapter.setFilterType("Friend");
        adapter = notificationAdapter;
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        showEmptyView(rootView, 0, true);
        AccountManager.addListener(accountListener);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);
        // forceRefresh is only cleared when a reload actually starts, so a change that arrives
        // during a running load is not lost.
        if (adapter != null && (adapter.forceRefresh || adapter.shouldRefresh()) && !adapter.isLoading()) {
            adapter.forceRefresh = false;
            adapter.reload();
        }
    }
}
