/*
 * Adapter callback that posts each page-change count to the tab strip's queue for setPostCount. It
 * ignores toggle events and does nothing when there is no tab strip.
 */
package com.torletro.beautycircle.controller.fragment;

class PostCountListener extends PageableListViewFragment.AdapterCallback
{
    final UserListFragment2 fragment;

    PostCountListener(UserListFragment2 fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onPageChanged(int count) {
        if (fragment.tabScrollView != null) {
            fragment.tabScrollView.post(new PostCountRunnable(this, count));
        }
    }

    @Override
    public void onToggle(boolean checked, boolean animated) {}
}
