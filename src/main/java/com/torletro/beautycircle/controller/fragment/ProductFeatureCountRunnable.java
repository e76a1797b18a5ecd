/*
 * Applies a product feature count: it stores the count in the cached user info, updates the
 * display and passes the count as the toggle state. It does nothing while no user info is loaded.
 */
package com.torletro.beautycircle.controller.fragment;

class ProductFeatureCountRunnable implements Runnable
{
    final ToggleStateListener listener;
    final int count;

    ProductFeatureCountRunnable(ToggleStateListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        if (listener.fragment.userInfo != null) {
            listener.fragment.userInfo.productFeatureCount = count;
            listener.fragment.setProductFeatureCount(count);
            listener.fragment.setToggleState(count);
        }
    }
}
