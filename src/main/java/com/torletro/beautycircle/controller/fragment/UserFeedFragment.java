/*
 * Shows a list of posts in a fragment. onCreateView inflates the layout, sets up the list view,
 * reads the hosting activity's intent and registers two listeners, which onDestroy removes again.
 * The adapter is created only when the task from FeatureStubs.createEmptyTask succeeds, using the
 * id list it yields, so the shared adapter field can be null until then. Account changes and point
 * events only set the adapter's forceRefresh flag, and onResume does the actual reload.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.CircleDetailPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureStubs;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.List;

public class UserFeedFragment extends PagingPostListFragment {
    /**
     * Set from the "UserId" intent extra, -1 when the extra is absent; here it is only written to
     * the log.
     */
    private long userId;

    /**
     * Marks the adapter for a forced refresh instead of reloading at once, so the reload waits for
     * onResume.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo account) {
            Log.d();
            // Copied to a local and null-checked because the adapter does not exist until the task
            // callback has run.
            PfPagingArrayAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.forceRefresh = true;
            }
        }
    };

    private final RefreshManager.RefreshListener likeChangeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle params) {
            Log.d("OnLikeChange, mUserId=" ,userId);
            PfPagingArrayAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.forceRefresh = true;
            }
        }
    };

    private final PostActionListener adapterListener = new PageableListViewFragment.AdapterCallback();

    private void initFromIntent(Intent intent) {
		if (intent != null) {
            // A null intent leaves userId unchanged, which is 0 on a new instance.
            userId = intent.getLongExtra("UserId", -1L);
		}
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTopBarTitle(StringResourceIds.bc_circle_name_training);
        }

        // Builds the adapter from the task's result list, turns off load-more and starts the first
        // load with reload().
        FeatureStubs.createEmptyTask().done(new PromisedTask.TaskCallback<List<Long>>() {
            @Override
            protected void onSuccess(List<Long> result) {
                adapter = new CircleDetailPostListAdapter(UserFeedFragment.this.getActivity(), listView, LayoutRes.bc_view_item_discover_list, result, adapterListener);
                adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
                adapter.setLoadMoreEnabled(false);
                adapter.reload();
            }
        });
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code redraws the current items; notifyDataSetChanged does not fetch
		// new data.
		if (requestCode == 48148) {
			PfPagingArrayAdapter currentAdapter = adapter;
			if (currentAdapter != null) {
				currentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);

		Intent intent = null;
		if (getActivity() != null) {
			intent = getActivity().getIntent();
		}

        setupListView(inflater, view, null, LayoutRes.bc_view_footer);
        // Runs after setupListView because the adapter constructor takes listView.
        initFromIntent(intent);
        setupCreatePostButton(view, true, false, false);
        showEmptyView(view, 0, true);

		// Paired with the removals in onDestroy, so the static managers stop calling this fragment
		// once it is destroyed.
		RefreshManager.pointEvent.addListener(likeChangeListener);
		AccountManager.addListener(accountListener);

        dispatchBottomBarCreated();
		return view;
	}

	@Override
	public void onDestroy() {
		RefreshManager.pointEvent.removeListener(likeChangeListener);
		AccountManager.removeListener(accountListener);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		PfPagingArrayAdapter currentAdapter = adapter;
		// First an expired adapter is flagged, then any flag set here or by the listeners triggers
		// a reload.
		if (currentAdapter != null && currentAdapter.shouldRefresh()) {
			adapter.forceRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
		}

		PfPagingArrayAdapter refreshAdapter = adapter;
		if (refreshAdapter != null && refreshAdapter.forceRefresh) {
			refreshAdapter.reload();
		}
	}
}
