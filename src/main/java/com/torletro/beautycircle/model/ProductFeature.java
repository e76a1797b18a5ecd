/*
 * Holds one featured product's fields, with nested metadata links and a promotion, and turns
 * itself into a Cache record. The cache id joins the simple class name and the id, the type is the
 * full class name, and the data is this object's toString() output, stored together with
 * lastModified.
 */
package com.torletro.beautycircle.model;

import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;

import java.util.Date;

public class ProductFeature extends Model implements Cache.Cacheable {
    public Long id;
    public String locale;
    public String productTitle;
    public String imgUrl;
    public String imgOriginal;
    public String productType;
    public String productDescription;
    public Date lastModified;
    public Metadata metadata;

    public static class Metadata extends Model {
        public String infoLink;
        public String tryLink;
        public String buyLink;
        public Promotion promotion;
    }

    public static class Promotion extends Model {
        public String promotionBanner;
        public String promotionPage;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String buildCacheId() {
        // For id 42 this gives ProductFeature_42; a null id gives ProductFeature_null.
        return ProductFeature.class.getSimpleName() + "_" + id;
    }

    @Override
    public Cache toCache() {
        Cache cache = new Cache();
        cache.id = buildCacheId();
        cache.type = ProductFeature.class.getName();
        cache.lastModified = lastModified;
        cache.data = this.toString();
        return cache;
    }
}
