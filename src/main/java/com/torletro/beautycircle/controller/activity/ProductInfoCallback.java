package com.torletro.beautycircle.controller.activity;

import com.torletro.beautycircle.model.Product;
import com.torletro.beautycircle.utility.DialogUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

/**
 * The answer to the product query of ProductInfoActivity: the product is shown; a failed query
 * shows the error dialog (network error for negative codes).
 */
class ProductInfoCallback extends PromisedTask.TaskCallback<Product> {
    private final ProductInfoActivity activity;
    private final long productId;

    ProductInfoCallback(ProductInfoActivity activity, long productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    protected void onDone(Product product) {
        if (activity.isFinishing()) {
            return;
        }
        activity.product = product;
        activity.populateViews();
    }

    @Override
    protected void onError(int errorCode) {
        Log.w("ProductInfoCallback", "product " + productId + " not loaded: " + errorCode);
        if (!activity.isFinishing()) {
            DialogUtils.showErrorDialog(activity, errorCode < 0);
        }
    }
}
