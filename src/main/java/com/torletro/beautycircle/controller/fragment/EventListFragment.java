/*
 * Chooses one of two list adapters from the activity's intent and shows its pages, with a
 * create-post button and an empty view. onCreate has to run before onCreateView, since listType
 * picks the adapter there. No listeners are registered, so the list only reloads on resume, when
 * the adapter says it should and is not already loading.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.PfBeautyBuzzListAdapter;
import com.torletro.beautycircle.controller.adapter.PfWeeklyPicksListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;

/**
 * The event list of FreeSampleListActivity (its "eventListType" extra): the weekly picks, or the
 * events (free samples, contests) of the beauty buzz list.
 */
public class EventListFragment extends PageableListViewFragment {
    /**
     * The default, used when the intent is missing or its eventListType extra is not an
     * EventListType.
     */
    private Intents.EventListType listType = Intents.EventListType.FREE_SAMPLE;

    private final PostActionListener adapterListener = new AdapterCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        // The instanceof check also rejects null, so a missing extra keeps the default.
        if (intent != null && intent.getSerializableExtra("eventListType") instanceof Intents.EventListType) {
            listType = (Intents.EventListType) intent.getSerializableExtra("eventListType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, null, LayoutRes.bc_view_footer);

        // Any type other than WEEKLY_PICKS, the default FREE_SAMPLE included, gets the beauty buzz
        // adapter.
        if (listType == Intents.EventListType.WEEKLY_PICKS) {
            adapter = new PfWeeklyPicksListAdapter(getActivity(), listView, R.layout.bc_view_item_weekly_pick, adapterListener);
        } else {
            adapter = new PfBeautyBuzzListAdapter(getActivity(), listView, R.layout.bc_view_item_beauty_buzz, adapterListener);
        }
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        adapter.reload();

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload skipped because a load is in progress is not retried until the next resume.
        if (adapter != null && adapter.shouldRefresh() && !adapter.isLoading()) {
            adapter.reload();
        }
    }
}
