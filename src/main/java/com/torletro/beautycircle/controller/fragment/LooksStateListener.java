/*
 * Records the looks tab's loading and empty state on the fragment so selectTab can restore it,
 * then forwards the state unchanged to the shared empty view.
 */
package com.torletro.beautycircle.controller.fragment;

class LooksStateListener extends PageableListViewFragment.AdapterCallback {
    final HoroscopeFragment fragment;

    LooksStateListener(HoroscopeFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean show, boolean isEmpty) {
        fragment.looksLoading = show;
        fragment.looksEmpty = isEmpty;
        super.onToggle(fragment.looksLoading, isEmpty);
    }
}
