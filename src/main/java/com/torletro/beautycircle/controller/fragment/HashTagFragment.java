/*
 * Shows a list of posts for one hashtag, read from the host activity's intent extra "hashTag", and
 * titles the top bar "#tag" when a tag is present. onCreateView builds the list view first, then
 * the PfTagPostListAdapter, then the empty view. It also registers an account listener, which
 * onDestroy removes. The account listener and refresh expiry only set the adapter's forceRefresh
 * flag, and onResume is where that flag becomes a reload, so an account change made while the
 * screen is paused takes effect when it returns.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PfTagPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.clflurry.HashtagEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

public class HashTagFragment extends PagingPostListFragment {
    /**
     * Runs on account change; it only marks the adapter and leaves the reload itself to onResume.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };
    private final PostActionListener adapterCallback = new PageableListViewFragment.AdapterCallback();
    private String hashTag;

    /**
     * When intent is null the previous hashTag is kept. With no extra, the adapter is still built
     * with a null tag, and neither the title nor the HashtagEvent is produced. Load-more is
     * switched off before the first reload fetches the posts.
     */
    private void setupHashTagList(Intent intent) {
        // Parse intent data
        if (intent != null) {
            hashTag = intent.getStringExtra("hashTag");
        }
        if (hashTag != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.setTopBarTitle("#" + hashTag);
            }
            new HashtagEvent("pageview", hashTag);
        }
        (adapter = new PfTagPostListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, hashTag, adapterCallback))
                .setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.setLoadMoreEnabled(false);
        adapter.reload();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 48148 redraws the current items, and it does so without fetching them
        // again.
        switch (requestCode) {
            case 48148:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        Intent intent = (getActivity() != null ? getActivity().getIntent() : null);
        // The list view must exist before setupHashTagList runs, because the adapter is
        // constructed with listView.
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);
        setupHashTagList(intent);
        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true); // Add default empty view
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

        // Expiry is folded into forceRefresh first, so the single check below covers both an
        // expired list and an account change.
        if (adapter != null && adapter.shouldRefresh()) {
            adapter.forceRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
        }
        if (adapter != null && adapter.forceRefresh) {
            adapter.reload();
        }
    }
}
