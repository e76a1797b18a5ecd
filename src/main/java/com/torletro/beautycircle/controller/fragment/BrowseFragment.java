/*
 * Shows a pageable list of one user's posts and reloads it when it may be stale. onCreate fixes
 * the user id, and onCreateView builds a UserPostListAdapter for it and registers two listeners
 * that only set forceRefresh. onResume then does the actual reload, unless a load is already
 * running, and onDestroy removes both listeners.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.UserPostListAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

/**
 * Browses the posts of a user (BeautyCircle.getProfileFragmentClass): the "UserId" extra of the
 * activity's intent, else the signed-in user.
 */
public class BrowseFragment extends PageableListViewFragment {
    /**
     * Whatever AccountManager.getUserId returns when the intent has no UserId extra; the adapter
     * receives it inside a one-element array.
     */
    private Long userId;

    /**
     * A changed account only marks the list; the reload waits for onResume.
     */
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
     * Listens on RefreshManager.createEvent and, like the account listener, leaves the reload to
     * onResume.
     */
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
        // -1 means the extra is missing, so the signed-in user is browsed instead; an id of -1
        // passed on purpose is treated the same way.
        long id = intent != null ? intent.getLongExtra("UserId", -1L) : -1L;
        userId = id != -1L ? Long.valueOf(id) : AccountManager.getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);

        adapter = new UserPostListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, new Long[]{userId}, adapterListener);
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        AccountManager.addListener(accountListener);
        RefreshManager.createEvent.addListener(postListener);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        RefreshManager.createEvent.removeListener(postListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with forceRefresh true and no load running, the flag is cleared and the list
        // reloads; while a load runs the flag is kept, so the next onResume tries again.
        if (adapter != null && (adapter.forceRefresh || adapter.shouldRefresh()) && !adapter.isLoading()) {
            adapter.forceRefresh = false;
            adapter.reload();
        }
    }
}
