package com.torletro.beautycircle.controller.activity;

/**
 * The checkout of the shopping cart: the store's checkout page ("RedirectUrl", titled "Title") in
 * the web viewer. The store runs the checkout itself; this screen only shows its page.
 */
public class ShopCheckoutActivity extends WebViewerActivity {
}
