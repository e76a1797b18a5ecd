package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.controller.adapter.ProductListAdapter;
import com.torletro.beautycircle.utility.AccountManager;

/**
 * Another account means other saved filters: the list is marked for a reload with reset filters,
 * done now when the page is shown, else when it is shown next.
 */
class ProductAccountListener implements AccountManager.AccountChangeListener {
    final PageProductsFragment fragment;

    ProductAccountListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLogined() {
        onAccountChanged();
    }

    @Override
    public void onLogouted() {
        onAccountChanged();
    }

    private void onAccountChanged() {
        if (fragment.adapter instanceof ProductListAdapter) {
            ((ProductListAdapter) fragment.adapter).needsReload = true;
        }
        if (fragment.visible && fragment.isResumed()) {
            fragment.reloadData();
        }
    }
}
