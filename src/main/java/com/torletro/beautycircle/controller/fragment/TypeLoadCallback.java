package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.ProductType;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

/**
 * Fills the type filter list: row 0 is the default entry (labelled as the button, it clears the
 * filter), then the loaded types. Reports flag 1 to onFlagLoaded, also on failure, so
 * saved filters are applied once all three lists are in.
 */
class TypeLoadCallback extends PromisedTask.TaskCallback<ListResult<ProductType>> {
    final PageProductsFragment fragment;

    TypeLoadCallback(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDone(ListResult<ProductType> result) {
        if (fragment.typeAdapter == null || fragment.getActivity() == null) {
            return;
        }
        ProductType all = new ProductType();
        all.typeId = -1L;
        all.typeName = fragment.getString(R.string.bc_products_type);
        fragment.typeAdapter.clear();
        fragment.typeAdapter.add(all);
        if (result != null && result.results != null) {
            fragment.typeAdapter.addAll(result.results);
        }
        fragment.onFlagLoaded(1);
    }

    @Override
    protected void onError(int errorCode) {
        fragment.onFlagLoaded(1);
    }
}
