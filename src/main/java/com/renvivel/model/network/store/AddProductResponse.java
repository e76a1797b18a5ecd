package com.renvivel.model.network.store;

import com.renvivel.model.Model;

/**
 * Answer of the store's add-product call (Key store.addProduct): the shopping cart the product went
 * into, which the cart widget then checks out.
 */
public class AddProductResponse extends Model {
    public Long cartId;
}
