package com.torletro.beautycircle.model.network;

import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.PromisedTask;

/**
 * Counts a try of a post's look on the feed server (the post's look download count). The URL comes
 * from NetworkSession.initResponse.post (see SessionRequests).
 */
public class LookDownloadApi {

    public static PromisedTask<?, ?, Void> increaseCount(final Long postId) {
        return SessionRequests.post(new SessionRequests.Call<Void>() {
            @Override
            String url(Key.Init.Response r) {
                return r.post != null ? r.post.increaseLookDownloadCount : null;
            }

            @Override
            void fill(HttpRequest request) {
                request.addParam("postId", postId);
            }
        });
    }
}
