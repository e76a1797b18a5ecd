package com.torletro.beautycircle.controller.activity;

import android.view.View;

import com.torletro.beautycircle.Intents;

/** The Buy button of ProductInfoActivity: opens the store link of the shown product. */
class BuyClickListener implements View.OnClickListener {
    private final ProductInfoActivity activity;

    BuyClickListener(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.product != null && activity.product.productStoreLink != null) {
            Intents.openUri(activity, activity.product.productStoreLink);
        }
    }
}
