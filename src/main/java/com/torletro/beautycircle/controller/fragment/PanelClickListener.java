package com.torletro.beautycircle.controller.fragment;

import android.view.View;

/**
 * A tap on the dimmed area around an open filter panel closes the panel.
 */
class PanelClickListener implements View.OnClickListener {
    final PageProductsFragment fragment;

    PanelClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hidePanel();
    }
}
