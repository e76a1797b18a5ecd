package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.ProductBrand;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

/**
 * Fills the brand filter list: row 0 is the default entry (labelled as the button, it clears the
 * filter), then the loaded brands. Reports flag 4 to onFlagLoaded, also on failure, so
 * saved filters are applied once all three lists are in.
 */
class BrandLoadCallback extends PromisedTask.TaskCallback<ListResult<ProductBrand>> {
    final PageProductsFragment fragment;

    BrandLoadCallback(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDone(ListResult<ProductBrand> result) {
        if (fragment.brandAdapter == null || fragment.getActivity() == null) {
            return;
        }
        ProductBrand all = new ProductBrand();
        all.id = -1L;
        all.brandName = fragment.getString(R.string.bc_products_brand);
        fragment.brandAdapter.clear();
        fragment.brandAdapter.add(all);
        if (result != null && result.results != null) {
            fragment.brandAdapter.addAll(result.results);
        }
        fragment.onFlagLoaded(4);
    }

    @Override
    protected void onError(int errorCode) {
        fragment.onFlagLoaded(4);
    }
}
