package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Product;
import com.torletro.beautycircle.model.ProductBrand;
import com.torletro.beautycircle.model.ProductComment;
import com.torletro.beautycircle.model.ProductPrice;
import com.torletro.beautycircle.model.ProductType;
import com.renvivel.model.Model;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

/**
 * The product endpoints of the products page and the product screens: the filter values (types,
 * price ranges, brands), one product, and the reviews of a product. URLs come from
 * NetworkSession.initResponse.product (see SessionRequests).
 */
public class ProductFilterRepository {

    /** The product types to filter by. */
    public static PromisedTask<?, ?, ListResult<ProductType>> queryTypes() {
        return SessionRequests.get(new SessionRequests.Call<ListResult<ProductType>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.listTypes : null;
            }

            @Override
            ListResult<ProductType> parse(String json) {
                return new ListResult<>(ProductType.class, json);
            }
        });
    }

    /** The price ranges to filter by. */
    public static PromisedTask<?, ?, ListResult<ProductPrice>> queryPrices() {
        return SessionRequests.get(new SessionRequests.Call<ListResult<ProductPrice>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.listPriceRange : null;
            }

            @Override
            ListResult<ProductPrice> parse(String json) {
                return new ListResult<>(ProductPrice.class, json);
            }
        });
    }

    /** The brands to filter by. */
    public static PromisedTask<?, ?, ListResult<ProductBrand>> queryBrands() {
        return SessionRequests.get(new SessionRequests.Call<ListResult<ProductBrand>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.listBrands : null;
            }

            @Override
            ListResult<ProductBrand> parse(String json) {
                return new ListResult<>(ProductBrand.class, json);
            }
        });
    }

    /** One product, as seen by the account of token (null: signed out). */
    public static PromisedTask<?, ?, Product> queryProduct(final long productId, final String token) {
        return SessionRequests.get(new SessionRequests.Call<Product>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.queryProdInfo : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("productId", productId);
                request.addParam("token", token);
            }

            @Override
            Product parse(String json) {
                return Model.fromJson(Product.class, json);
            }
        });
    }

    /** A page of the reviews of the product, with the review of user userId (when given) apart. */
    public static PromisedTask<?, ?, ProductComment.ProductCommentResult> listReviews(final int offset, final int limit,
                                                                                     final long productId, final Long userId) {
        return SessionRequests.get(new SessionRequests.Call<ProductComment.ProductCommentResult>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.listComment : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("productId", productId);
                request.addParam("curUserId", userId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ProductComment.ProductCommentResult parse(String json) {
                return Model.fromJson(ProductComment.ProductCommentResult.class, json);
            }
        });
    }

    /** Posts the review (comment and star rating) of the product by the account of token. */
    public static PromisedTask<?, ?, Void> createComment(final String token, final long productId, final String comment,
                                                         final float rating) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return r.product != null ? r.product.createComment : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("token", token);
                request.addParam("productId", productId);
                request.addParam("comment", comment);
                request.addParam("rating", rating);
            }
        });
    }
}
