/*
 * Lists the circles of one circle group for the signed-in user and reloads them when stale.
 * onCreate reads the group id, and onCreateView gives it to a CircleGroupListAdapter and starts
 * the first load. An account change only sets needsRefresh, and onResume reloads when that flag or
 * the adapter's shouldRefresh asks for it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.CircleGroupListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

/**
 * The circles of a circle group (CircleGroupActivity): the group is the "RefId" extra of the
 * activity's intent.
 */
public class CircleGroupFragment extends PageableListViewFragment {
    /**
     * Stays -1 when there is no intent or no RefId extra, and the adapter is then given -1 as its
     * circle id.
     */
    private long groupId = -1L;

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                adapter.needsRefresh = true;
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

        // When no user id is available, the adapter gets -1 instead.
        Long userId = AccountManager.getUserId();
        // List type 3 keeps no page cache: a group's circles are always asked for.
        CircleGroupListAdapter groupAdapter = new CircleGroupListAdapter(getActivity(), listView, userId != null ? userId : -1L, 3, adapterListener);
        groupAdapter.setCircleId(groupId);
        adapter = groupAdapter;
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        // Removed in onDestroy, so the listener lives as long as the fragment, not just its view.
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
    public void onResume() {
        super.onResume();
        // There is no isLoading check here: a reload is started even while a load runs, and
        // needsRefresh is cleared first.
        if (adapter != null && (adapter.needsRefresh || adapter.shouldRefresh())) {
            adapter.needsRefresh = false;
            adapter.reload();
        }
    }
}
