package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.ProductPrice;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

/**
 * Fills the price filter list: row 0 is the default entry (labelled as the button, it clears the
 * filter), then the loaded prices. Reports flag 2 to onFlagLoaded, also on failure, so
 * saved filters are applied once all three lists are in.
 */
class PriceLoadCallback extends PromisedTask.TaskCallback<ListResult<ProductPrice>> {
    final PageProductsFragment fragment;

    PriceLoadCallback(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDone(ListResult<ProductPrice> result) {
        if (fragment.priceAdapter == null || fragment.getActivity() == null) {
            return;
        }
        ProductPrice all = new ProductPrice();
        all.id = -1L;
        all.priceRangeName = fragment.getString(R.string.bc_products_price);
        fragment.priceAdapter.clear();
        fragment.priceAdapter.add(all);
        if (result != null && result.results != null) {
            fragment.priceAdapter.addAll(result.results);
        }
        fragment.onFlagLoaded(2);
    }

    @Override
    protected void onError(int errorCode) {
        fragment.onFlagLoaded(2);
    }
}
