/*
 * Shows the posts liked by one user, whose id comes from the host activity's intent extra "UserId"
 * (-1 when the extra is absent). onCreateView builds the list, then creates and loads a
 * PfUserLikeListAdapter for that one id. It also registers two listeners that only set the
 * adapter's forceRefresh flag. The reload itself waits for onResume, which reloads when that flag
 * is set or the adapter reports its data as expired, so changes made while the screen is hidden
 * show when it returns. onDestroy unregisters both listeners.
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
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.PfUserLikeListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

public class LikedPostsFragment extends PagingPostListFragment {

    private long userId;

    /**
     * Only flags the adapter when account info changes; the reload happens in onResume.
     */
    private final AccountManager.AccountListener userListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    /**
     * Fires on RefreshManager.pointEvent and, like the account listener, leaves the reload to
     * onResume.
     */
    private final RefreshManager.RefreshListener likeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle data) {
            Log.d("OnLikeChange, mUserId=", userId);
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    private PostActionListener adapterFactory = new AdapterCallback();

    /**
     * Must run after setupListView, because the adapter is built around listView. With a null
     * intent userId keeps its current value (0 on a fresh instance), and that value is still
     * passed to the adapter.
     */
    private void initAdapter(Intent intent) {
        if (intent != null) {
            userId = intent.getLongExtra("UserId", -1);
        }

        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).setTopBarTitle(StringResourceIds.bc_post_like);
        }

        // The adapter takes an array of user ids; here it always holds exactly one.
        adapter = new PfUserLikeListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, new Long[]{userId}, adapterFactory);
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.setLoadMoreEnabled(false);
        adapter.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For this request code the existing rows are only redrawn; no data is fetched again.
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
        View view = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        // getActivity() can be null while the fragment is detached, and initAdapter then skips
        // reading the user id.
        Intent intent = (getActivity() != null) ? getActivity().getIntent() : null;
        setupListView(inflater, view, null, LayoutRes.bc_view_footer);
        initAdapter(intent);
        setupCreatePostButton(view, true, false, false);
        showEmptyView(view, 0, true);
        // Each registration here is paired with a removal in onDestroy.
        RefreshManager.pointEvent.addListener(likeListener);
        AccountManager.addListener(userListener);
        dispatchBottomBarCreated();
        return view;
    }

    @Override
    public void onDestroy() {
        RefreshManager.pointEvent.removeListener(likeListener);
        AccountManager.removeListener(userListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An expired adapter is turned into a forced refresh, so the check below covers both cases
        // with a single reload.
        if (adapter != null && adapter.shouldRefresh()) {
            adapter.forceRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
        }
        if (adapter != null && adapter.forceRefresh) {
            adapter.reload();
        }
    }
}
