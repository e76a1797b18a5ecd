/*
 * Post-search result page that reads the search keyword from the host activity's intent, shows it
 * as the top bar title when the host is a BaseActivity, and loads matching posts. The list is
 * built on a PfSearchPostAdapter with load-more turned off, and the empty view and create-post
 * button are set up around it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.PfSearchPostAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;

public class SearchFragment extends PagingPostListFragment {
    private RecyclerView resultList;
    private PostActionListener listAdapter = new AdapterCallback();
    private String keyword;
    private Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        resultList = (RecyclerView) view.findViewById(BeautyCircleResourceIds.bc_list_view);
        // Captured once here; without a host activity no intent is read and no search adapter is
        // built.
        hostActivity = getActivity();

        setupListView(inflater, view, null, LayoutRes.bc_view_footer);
        if (hostActivity != null) {
            applySearchIntent(hostActivity.getIntent());
        }
        setupCreatePostButton(view, true, false, false);
        showEmptyView(view, 0, true);
        dispatchBottomBarCreated();
        return view;
    }

    private void applySearchIntent(Intent intent) {
        if (intent != null) {
            // The keyword comes from the "SearchKeyword" extra; a null intent leaves the keyword
            // null.
            keyword = intent.getStringExtra("SearchKeyword");
        }

        if (null != keyword && hostActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) hostActivity;
            activity.setTopBarTitle(keyword);
        }

        // Assigns the inherited adapter field, so refreshPosts and the base list code act on this
        // search adapter.
        adapter = new PfSearchPostAdapter(hostActivity, resultList, LayoutRes.bc_view_item_discover_list, "search", keyword, listAdapter, false, "Search");
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        // With load-more off, only the results of this reload are shown.
        adapter.setLoadMoreEnabled(false);
        adapter.reload();
    }
}
