/*
 * Lists the posts of one post group and reloads them when the account changes, when
 * RefreshManager.postRefreshEvent fires, or when the adapter reports it is stale. Both listeners
 * only set forceRefresh; onResume turns shouldRefresh into that same flag and then does the one
 * reload. The listeners are registered in onCreateView and removed in onDestroy, and onCreate must
 * have read groupId before the adapter is built.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PfPostGroupListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

/**
 * The posts of a post group (PostGroupActivity): the group is the "RefId" extra of the
 * activity's intent.
 */
public class PostGroupFragment extends PageableListViewFragment {
    /**
     * Stays -1 without an intent or a RefId extra, and is passed unchanged to the adapter, again
     * on each account change.
     */
    private long groupId = -1L;

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                // The cache key names the viewer: a new viewer gets a new key.
                ((PfPostGroupListAdapter) adapter).setGroupId(groupId);
                // The reload itself waits for onResume.
                adapter.forceRefresh = true;
            }
        }
    };

    private final RefreshManager.RefreshListener postListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle data) {
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    private final PostActionListener adapterListener = new AdapterCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null) {
            groupId = intent.getLongExtra("RefId", -1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);

        // The account listener casts adapter back to PfPostGroupListAdapter, which holds only as
        // long as this is the adapter assigned.
        PfPostGroupListAdapter groupAdapter = new PfPostGroupListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, adapterListener);
        groupAdapter.setGroupId(groupId);
        adapter = groupAdapter;
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        AccountManager.addListener(accountListener);
        // This page listens on postRefreshEvent, not createEvent.
        RefreshManager.postRefreshEvent.addListener(postListener);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        RefreshManager.postRefreshEvent.removeListener(postListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // shouldRefresh is folded into forceRefresh so both causes share the one reload below;
        // there is no isLoading check, so a reload starts even while another runs.
        if (adapter != null && adapter.shouldRefresh()) {
            adapter.forceRefresh = true;
        }
        if (adapter != null && adapter.forceRefresh) {
            adapter.forceRefresh = false;
            adapter.reload();
        }
    }
}
