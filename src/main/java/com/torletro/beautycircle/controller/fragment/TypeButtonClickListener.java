package com.torletro.beautycircle.controller.fragment;

import android.view.View;

/**
 * The type filter button opens its panel, or closes it when it is already open.
 */
class TypeButtonClickListener implements View.OnClickListener {
    final PageProductsFragment fragment;

    TypeButtonClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPanel(v, fragment.typePanel);
    }
}
