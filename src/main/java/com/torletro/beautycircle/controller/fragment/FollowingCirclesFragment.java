/*
 * Shows a paged list of the circles followed by one user. onCreate takes the user id from a JSON
 * "Params" argument. onCreateView builds a PfCircleDetailListAdapter for that id and starts the
 * first load. The account listener is registered in onCreateView and removed in onDestroy, and it
 * only flags the adapter. onResume always flags and reloads, so every return to the fragment
 * fetches the list again.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.activity.GeneralWaterFallActivity;
import com.torletro.beautycircle.controller.adapter.PfCircleDetailListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

public class FollowingCirclesFragment extends PageableListViewFragment {
    /**
     * Stays null when there are no arguments or the params cannot be parsed, and is passed to the
     * adapter as is.
     */
    private Long followingUserId;

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(final UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                // Mark the list for refresh when the account changes
                adapter.needsRefresh = true;
            }
        }
    };

    private final PostActionListener adapterListener = new AdapterCallback();

    // <editor-fold defaultstate="collapsed" desc="Override Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "Params" string is decoded by Model.fromJson into the activity's
            // ParamsFollowingCircles type.
            GeneralWaterFallActivity.ParamsFollowingCircles params = Model.fromJson(GeneralWaterFallActivity.ParamsFollowingCircles.class, bundle.getString("Params"));
            if (params != null) {
                followingUserId = params.userId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);

        // This relies on followingUserId having been set in onCreate, which runs before
        // onCreateView.
        adapter = new PfCircleDetailListAdapter(getActivity(), listView, followingUserId, 2, adapterListener);
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        // Paired with removeListener in onDestroy.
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
        if (adapter != null) {
            // Always refresh from server
            adapter.needsRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
        }

        // Because the flag was just set whenever an adapter exists, this reloads on every resume,
        // including the first one after the reload in onCreateView.
        if (adapter != null && adapter.needsRefresh) {
            adapter.reload();
        }
    }
    // </editor-fold>
}
