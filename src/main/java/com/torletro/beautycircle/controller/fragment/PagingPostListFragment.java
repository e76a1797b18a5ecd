/*
 * Post-list page whose refreshPosts reloads the list, but only when the adapter is a
 * PfBasePostListAdapter; a null adapter or any other kind is left unchanged.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;

public abstract class PagingPostListFragment extends PromoteRegisterFragment {

    public void refreshPosts() {
        PfPagingArrayAdapter adapter = getAdapter();
        if (adapter != null) {
            if (PfBasePostListAdapter.class.isAssignableFrom(adapter.getClass())) {
                PfBasePostListAdapter castAdapter = (PfBasePostListAdapter) adapter;
                castAdapter.reload();
            }
        }
    }
}
