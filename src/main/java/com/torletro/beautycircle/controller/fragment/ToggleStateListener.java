/*
 * Adapter callback for the product feature list. Toggle events post a toggle-state update to the
 * header view, and page changes post the new count to the tab strip, so both updates run through
 * those views' queues. Each is skipped when its view is missing.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

class ToggleStateListener extends PageableListViewFragment.AdapterCallback
{
    final UserListFragment2 fragment;

    ToggleStateListener(UserListFragment2 fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean checked, boolean animated) {
        final View view = fragment.headerView;
        if (view == null) {
            return;
        }

        view.post(new ToggleStateRunnable(this, checked));
    }

    @Override
    public void onPageChanged(int count) {
        if (fragment.tabScrollView != null) {
            fragment.tabScrollView.post(new ProductFeatureCountRunnable(this, count));
        }
    }
}
