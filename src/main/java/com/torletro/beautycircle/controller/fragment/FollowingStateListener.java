/*
 * Records the fortune tab's loading and empty state on the fragment, so selectTab can replay it
 * later, and then shows the loading view.
 */
package com.torletro.beautycircle.controller.fragment;

class FollowingStateListener extends PageableListViewFragment.AdapterCallback {
    final HoroscopeFragment fragment;

    FollowingStateListener(HoroscopeFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean show, boolean isEmpty) {
        // Loading counts only while no ready daily horoscope exists, so the spinner goes away once
        // the daily fragment's adapter is ready.
        fragment.followingLoading = show && !(fragment.dailyFragment != null && fragment.dailyFragment.isAdapterReady());
        fragment.followingEmpty = isEmpty;
        super.onToggle(fragment.followingLoading, isEmpty);
    }
}
