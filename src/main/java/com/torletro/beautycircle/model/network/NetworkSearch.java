/*
 * Builds the search requests of the feed server. Each method gives SessionRequests.get an
 * anonymous Call whose url picks one endpoint from the search block of the init response, whose
 * fill adds the keyword, viewer and paging parameters, and whose parse turns the reply into a
 * model or a list. Every url returns null when the search block is missing, and no method keeps
 * state beyond its final arguments. Methods that page do so by offset and limit, but the position
 * of these arguments differs between methods.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Sku;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

/**
 * Search endpoints of the feed server: tags, posts, circles, products and people. URLs come from
 * NetworkSession.initResponse.search (see SessionRequests).
 */
public class NetworkSearch {

    /** A list of texts (tags) under "results". */
    public static class StringsResult extends Model {
        /**
         * Filled by Model.fromJson from the reply; both tag calls return this type.
         */
        public ArrayList<String> results;
    }

    /** Tags that complete what the user is typing. */
    public static PromisedTask<?, ?, StringsResult> listAutoCompleteTags(final String keyword) {
        return SessionRequests.get(new SessionRequests.Call<StringsResult>() {
            @Override
            String url(Key.Init.Response r) {
                // The typed keyword is the only parameter sent, so each keystroke that calls this
                // makes a separate request.
                return r.search != null ? r.search.listPostTagSuggestion : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("keyword", keyword);
            }

            @Override
            StringsResult parse(String json) {
                return Model.fromJson(StringsResult.class, json);
            }
        });
    }

    /** The tags most used now. */
    public static PromisedTask<?, ?, StringsResult> listSuggestedTags() {
        return SessionRequests.get(new SessionRequests.Call<StringsResult>() {
            @Override
            String url(Key.Init.Response r) {
                return r.search != null ? r.search.listTopPostTag : null;
            }

            // The request gets no parameters from this Call.
            @Override
            void fill(HttpRequest request) {
            }

            @Override
            StringsResult parse(String json) {
                return Model.fromJson(StringsResult.class, json);
            }
        });
    }

    /** The posts of one tag, as seen by curUserId. */
    public static PromisedTask<?, ?, ListResult<Post>> listTagPosts(final String tag, final int offset, final int limit, final Long curUserId) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.search != null ? r.search.searchPostByTag : null;
            }

            @Override
            void fill(HttpRequest request) {
                // The tag is sent as given. Here curUserId comes after offset and limit, unlike in
                // searchCircles and searchUsers.
                request.addParam("tag", tag);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
                request.addParam("curUserId", curUserId);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    /** The posts that match a keyword. */
    public static PromisedTask<?, ?, ListResult<Post>> searchPosts(final String keyword, final int offset, final int limit, final Long curUserId) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<Post>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.search != null ? r.search.searchPost : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("keyword", keyword);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
                request.addParam("curUserId", curUserId);
            }

            @Override
            ListResult<Post> parse(String json) {
                return new ListResult<>(Post.class, json);
            }
        });
    }

    /** The circles that match a keyword. */
    public static PromisedTask<?, ?, ListResult<CircleDetail>> searchCircles(final String keyword, final Long curUserId, final int offset, final int limit) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<CircleDetail>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.search != null ? r.search.searchCircle : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("keyword", keyword);
                // In this method curUserId comes before offset and limit in the argument list, so
                // callers copied from searchPosts must reorder their arguments.
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<CircleDetail> parse(String json) {
                return new ListResult<>(CircleDetail.class, json);
            }
        });
    }

    /** The products that match a keyword, within a brand and a category when given. */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<Sku>> searchSkus(final String keyword, final String brandName, final String categoryName, final int offset, final int limit) {
        // Unlike the other searches, the reply is read as a NetworkUtils.PageResult of Sku.
        // brandName and categoryName are added even when null, as every parameter in this class
        // is.
        return SessionRequests.get(new SessionRequests.Call<NetworkUtils.PageResult<Sku>>() {
            @Override
            String url(Key.Init.Response r) {
                return r.search != null ? r.search.searchSku : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("keyword", keyword);
                request.addParam("brandName", brandName);
                request.addParam("categoryName", categoryName);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            NetworkUtils.PageResult<Sku> parse(String json) {
                return new NetworkUtils.PageResult<>(Sku.class, json);
            }
        });
    }

    /**
     * The people that match a keyword, as seen by curUserId; suggestion: the quick list shown
     * while typing instead of the full search.
     */
    public static PromisedTask<?, ?, ListResult<UserInfo>> searchUsers(final String keyword, final Long curUserId, final int offset, final int limit, final boolean suggestion) {
        return SessionRequests.get(new SessionRequests.Call<ListResult<UserInfo>>() {
            @Override
            String url(Key.Init.Response r) {
                // The flag picks the endpoint, not a parameter: true reads listPeopleSuggestion
                // and false reads searchPeople. Both send the same keyword, curUserId, offset and
                // limit, and both parse as UserInfo lists.
                return r.search != null ? (suggestion ? r.search.listPeopleSuggestion : r.search.searchPeople) : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("keyword", keyword);
                request.addParam("curUserId", curUserId);
                request.addParam("offset", offset);
                request.addParam("limit", limit);
            }

            @Override
            ListResult<UserInfo> parse(String json) {
                return new ListResult<>(UserInfo.class, json);
            }
        });
    }
}
