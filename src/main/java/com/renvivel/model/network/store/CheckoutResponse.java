package com.renvivel.model.network.store;

import com.renvivel.model.Model;

/**
 * Answer of the store's checkout call (Key store.checkout): the page the cart is paid on.
 */
public class CheckoutResponse extends Model {
    /** The checkout page, opened in the web viewer with the tracking parameters added. */
    public String targetUrl;
}
