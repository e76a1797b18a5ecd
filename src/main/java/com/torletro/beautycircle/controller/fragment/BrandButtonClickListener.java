package com.torletro.beautycircle.controller.fragment;

import android.view.View;

/**
 * The brand filter button opens its panel, or closes it when it is already open.
 */
class BrandButtonClickListener implements View.OnClickListener {
    final PageProductsFragment fragment;

    BrandButtonClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPanel(v, fragment.brandPanel);
    }
}
