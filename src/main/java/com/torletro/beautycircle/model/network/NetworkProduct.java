/*
 * Calls the product endpoints: SKU info, product features by user, SKU lists and types, comment
 * reports, SKU tries and rating updates. Each public method follows the same chain after
 * NetworkSession.initSession(). It reads its URL from the shared static
 * NetworkSession.response.product, reports NOT_INITIALIZED and returns null when that URL can't be
 * found, and otherwise builds an HttpRequest from its arguments. The request is sent without
 * retry, by GET for the reads and by POST for the report, try and rating calls, and the extracted
 * body is parsed into the result type. SkuListCache gives a parsed SKU page an id so it can be
 * turned into a Cache record.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.ProductFeature;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

import java.util.ArrayList;
import java.util.Date;

public class NetworkProduct {
    /**
     * Response model for getSkuInfo; the SKU details sit under results.
     */
    public static class GetSkuInfoResult extends Model {
        public Sku.SkuInfo results;
    }

    /**
     * Response model for listSkuType, parsed straight from the body.
     */
    public static class ListSkuTypeResult extends Model {
        public ArrayList<Sku.Type> results;
    }

    /**
     * Counts parsed by updateRating from the server's reply after a rating is sent.
     */
    public static class UpdateRatingResult extends Model {
        public Long ratingCount;
        public Long reviewerCount;
    }

    /**
     * A page of SKUs parsed like any ListResult, plus the key it is cached under; listSku builds
     * that key from the same arguments it sends in the request.
     */
    public static class SkuListCache extends ListResult<Sku> implements Cache.Cacheable {
        /**
         * Set only by the two-argument constructor; it is also the id that toCache writes.
         */
        private String cacheKey;

        /**
         * Leaves cacheKey null, so getCacheId and the id written by toCache are null for objects
         * made this way.
         */
        public SkuListCache() {}

        public SkuListCache(String jsonObj, String key) {
            // The superclass parses jsonObj into Sku items before the key is stored.
            super(Sku.class, jsonObj);
            cacheKey = key;
        }

        @Override
        public String getCacheId() {
            return cacheKey;
        }

        /**
         * Builds a fresh Cache record on each call from the current state of this list.
         */
        @Override
        public Cache toCache() {
            Cache cache = new Cache();
            cache.id = getCacheId();
            // lastModified is the moment toCache runs, not when the list was fetched.
            cache.lastModified = new Date();
            // The fully qualified class name is stored as the record's type.
            cache.type = SkuListCache.class.getName();
            // Only the results list goes into data, serialized as a JSON array string.
            cache.data = Model.toJsonArray(results).toString();
            return cache;
        }

        /**
         * Because offset and limit are part of the key, each page of the same filters gets its own
         * key, and a different user id gives a different key for the same page.
         */
        public static String buildCacheKey(String brandName, String typeName, String categoryName, String orderType, Integer offset, Integer limit) {
            String key = "ListSkuTypeResult_" + brandName + "_" + typeName + "_" + categoryName + "_" + orderType + "_" + offset + "_" + limit;
            // The user id is read at the moment the key is built; in listSku that is while the
            // reply is parsed, so it reflects the user at that time.
            Long userId = AccountManager.getUserId();
            // The user id follows limit after a "_" separator. For example, brand "A", type "B",
            // category null, order "new", offset 0, limit 20 and user 42 give
            // "ListSkuTypeResult_A_B_null_new_0_20_42".
            return key + "_" + userId;
        }
    }

    /**
     * Fetches one SKU's details by GET, sending skuId as bcSkuId and userId as curUserId, and
     * parses the body into GetSkuInfoResult.
     */
    public static PromisedTask<?, ?, GetSkuInfoResult> getSkuInfo(final long skuId, final Long userId) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.getSkuInfo;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("bcSkuId", skuId)
                                    .addParam("curUserId", userId);
                            return request;
                        } else {
                            // NOT_INITIALIZED is reported alike whether the session response, its
                            // product part or this one URL is missing.
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.getNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, GetSkuInfoResult>() {
                    @Override
                    protected GetSkuInfoResult run(String json) {
                        return Model.fromJson(GetSkuInfoResult.class, json);
                    }
                });
    }

    /**
     * Pages through one user's product features by GET; offset and limit are sent as given, with
     * no check here, and the body becomes a ListResult of ProductFeature.
     */
    public static PromisedTask<?, ?, ListResult<ProductFeature>> listProductFeaturesByUser(final long userId, final int offset, final int limit) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.listProductFeatureByUser;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("userId", userId)
                                    .addParam("offset", offset)
                                    .addParam("limit", limit);
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.getNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, ListResult<ProductFeature>>() {
                    @Override
                    protected ListResult<ProductFeature> run(String json) {
                        return new ListResult<>(ProductFeature.class, json);
                    }
                });
    }

    /**
     * Lists SKUs filtered by brand, type and category, ordered by orderType, for one offset and
     * limit window, by GET. The page comes back as a SkuListCache keyed by those arguments and the
     * user id.
     */
    public static PromisedTask<?, ?, SkuListCache> listSku(final String brandName, final String typeName, final String categoryName, final String orderType, final Integer offset, final Integer limit) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.listSku;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("brandName", brandName)
                                    .addParam("typeName", typeName)
                                    .addParam("categoryName", categoryName)
                                    .addParam("orderType", orderType)
                                    .addParam("offset", offset)
                                    .addParam("limit", limit);
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.getNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, SkuListCache>() {
                    @Override
                    protected SkuListCache run(String json) {
                        // The key uses the same captured arguments that went into the request, so
                        // the cache id matches the query that produced this page.
                        String cacheKey = SkuListCache.buildCacheKey(brandName, typeName, categoryName, orderType, offset, limit);
                        return new SkuListCache(json, cacheKey);
                    }
                });
    }

    /**
     * Fetches page number page (from 1) of perPage SKUs of one brand, in sortType order, for the
     * locale, with GET on the same list URL as listSku. The page is parsed into a PageResult.
     */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<Sku>> listSkus(final String locale, final String brandId, final String sortType, final String token, final int page, final int perPage) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.listSku;
                        }
                        if (url != null) {
                            // offset is derived from the page number: page 3 with perPage 20 gives
                            // (3 - 1) * 20 = 40, while page 1 and page 0 both give 0 because
                            // Math.max keeps page - 1 from going below zero.
                            return new HttpRequest(url)
                                    .addParam("locale", locale)
                                    .addParam("brandId", brandId)
                                    .addParam("orderType", sortType)
                                    .addParam("token", token)
                                    .addParam("offset", Math.max(page - 1, 0) * perPage)
                                    .addParam("limit", perPage);
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.getNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, NetworkUtils.PageResult<Sku>>() {
                    @Override
                    protected NetworkUtils.PageResult<Sku> run(String json) {
                        // Parsed into a PageResult with no cache key, unlike listSku, which
                        // returns a SkuListCache.
                        return new NetworkUtils.PageResult<>(Sku.class, json);
                    }
                });
    }

    /**
     * Fetches the SKU types of one brand by GET; the body is parsed straight into
     * ListSkuTypeResult.
     */
    public static PromisedTask<?, ?, ListSkuTypeResult> listSkuType(final String brandName) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.listSkuType;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("brandName", brandName);
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.getNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, ListSkuTypeResult>() {
                    @Override
                    protected ListSkuTypeResult run(String json) {
                        return Model.fromJson(ListSkuTypeResult.class, json);
                    }
                });
    }

    /**
     * Reports a product comment by POST, sending the caller's token, the comment id and the reason
     * text.
     */
    public static PromisedTask<?, ?, Void> reportProductComment(final String token, final long commentId, final String reason) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.reportProdComment;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("token", token)
                                    .addParam("commentId", commentId)
                                    .addParam("reason", reason);
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String json) {
                        // The extracted body is not read, so on success the chain completes with
                        // null.
                        return null;
                    }
                });
    }

    /**
     * Posts the SKU id as bcSkuId; as with reportProductComment, the reply body is ignored and the
     * chain completes with null.
     */
    public static PromisedTask<?, ?, Void> trySku(final long SkuId) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.trySku;
                        }
                        if (url != null) {
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("bcSkuId", SkuId);
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String json) {
                        return null;
                    }
                });
    }

    /**
     * Posts the new rating curRating for a SKU together with a post id, and parses the counts the
     * server returns.
     */
    public static PromisedTask<?, ?, UpdateRatingResult> updateRating(final long skuId, final Long postId, final int curRating) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession param) {
                        String url = null;
                        if (NetworkSession.response != null && NetworkSession.response.product != null) {
                            url = NetworkSession.response.product.updateRating;
                        }
                        if (url != null) {
                            // The token is not an argument of this method:
                            // AccountManager.getAccountToken() is read when the request is built,
                            // after the session step has run.
                            HttpRequest request = new HttpRequest(url)
                                    .addParam("bcSkuId", skuId)
                                    .addParam("postId", postId)
                                    .addParam("curRating", curRating)
                                    .addParam("token", AccountManager.getAccountToken());
                            return request;
                        } else {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, UpdateRatingResult>() {
                    @Override
                    protected UpdateRatingResult run(String json) {
                        // Reads ratingCount and reviewerCount from the reply into an
                        // UpdateRatingResult.
                        return Model.fromJson(UpdateRatingResult.class, json);
                    }
                });
    }
}
