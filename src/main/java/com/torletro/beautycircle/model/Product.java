package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A product of the product info page (queryProdInfo): its title, description, original image and
 * the link of the store that sells it.
 */
public class Product extends Model {
    public Long productId;
    public String displayTitle;
    public String description;
    public String imgOriginal;
    public String productStoreLink;
}
