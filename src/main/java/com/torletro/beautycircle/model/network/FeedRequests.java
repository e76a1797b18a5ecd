/*
 * Two feed queries share one pattern. Each waits for the NetworkManager instance, builds an
 * ApiRequest from a shared feed URI plus a seq value and a limit, runs it through the shared
 * request task, and parses the text reply. The user's own feed comes back as a GroupedPageResult
 * of Post, which also carries group and cursor fields; reactions come back as a plain PageResult
 * of Creator.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.PromisedTask;

public class FeedRequests {
    /**
     * uid, seq and limit go to addParam unchanged, including when they are null. GroupedPageResult
     * reads a seq field back from the reply.
     */
    public static PromisedTask<?, ?, NetworkUtils.GroupedPageResult<Post>> listMyFeed(final Long uid, final String seq, final Integer limit) {
        return NetworkManager.getInstanceTask().then(new PromisedTask<NetworkManager, Void, ApiRequest>() {
            @Override
            protected ApiRequest process(NetworkManager networkManager) {
                ApiRequest apiRequest;
                // Without the listMyFeed URI, this step fails with the not-initialized code and
                // returns null.
                if (NetworkManager.apiUris.feed.listMyFeed == null) {
                    fail(NetworkManager.NetworkErrorCode.E_NOT_INITIALIZED.getCode());
                    apiRequest = null;
                } else {
                    apiRequest = new ApiRequest(NetworkManager.apiUris.feed.listMyFeed);
                    apiRequest.addParam("userId", uid);
                    apiRequest.addParam("seq", seq);
                    apiRequest.addParam("limit", limit);
                }
                return apiRequest;
            }
        }).then(NetworkManager.getRequestTask()).then(new PromisedTask<String, Void, NetworkUtils.GroupedPageResult<Post>>() {
            @Override
            protected NetworkUtils.GroupedPageResult<Post> process(String s) {
                return new NetworkUtils.GroupedPageResult<>(Post.class, s);
            }
        });
    }

    /**
     * actionKey is sent under the parameter name actKey. The reply is parsed as a plain
     * PageResult, so its seq value lands in the inherited sequence field.
     */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<Creator>> listFeedReactions(final String actionKey, final String seq, final Integer limit) {
        return NetworkManager.getInstanceTask().then(new PromisedTask<NetworkManager, Void, ApiRequest>() {
            @Override
            protected ApiRequest process(NetworkManager networkManager) {
                ApiRequest apiRequest;
                if (NetworkManager.apiUris.feed.listFeedReact == null) {
                    fail(NetworkManager.NetworkErrorCode.E_NOT_INITIALIZED.getCode());
                    apiRequest = null;
                } else {
                    apiRequest = new ApiRequest(NetworkManager.apiUris.feed.listFeedReact);
                    apiRequest.addParam("actKey", actionKey);
                    apiRequest.addParam("seq", seq);
                    apiRequest.addParam("limit", limit);
                }
                return apiRequest;
            }
        }).then(NetworkManager.getRequestTask()).then(new PromisedTask<String, Void, NetworkUtils.PageResult<Creator>>() {
            @Override
            protected NetworkUtils.PageResult<Creator> process(String s) {
                return new NetworkUtils.PageResult<>(Creator.class, s);
            }
        });
    }
}
