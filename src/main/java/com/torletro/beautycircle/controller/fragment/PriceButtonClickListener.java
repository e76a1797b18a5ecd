package com.torletro.beautycircle.controller.fragment;

import android.view.View;

/**
 * The price filter button opens its panel, or closes it when it is already open.
 */
class PriceButtonClickListener implements View.OnClickListener {
    final PageProductsFragment fragment;

    PriceButtonClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPanel(v, fragment.pricePanel);
    }
}
