/*
 * Builds two feed requests as chains of promised tasks: session setup, then a request built from
 * the endpoint URLs in NetworkSession.initResponse, then one network call, body extraction and
 * parsing of the JSON body into a result list. Each method links its tasks with then() and returns
 * only the last one, so callers attach to that task to receive the parsed result.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

public class FeedTasks {

    //get creator feed
    public static PromisedTask<?, ?, ListResult<Creator>> fetchCreatorFeed(final String actKey, final String seq, final Integer limit) {
        // Starts the chain; the next task reads its endpoint URL from the static
        // NetworkSession.initResponse rather than from the session it is passed.
        PromisedTask sessionTask = NetworkSession.initSession();
        PromisedTask<NetworkSession, Void, HttpRequest> requestTask = new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession session) {
                // If the init response or its feed section is missing, feeds is null and the code
                // falls through to the NOT_INITIALIZED error.
                Key.Init.Response.Feed feeds = NetworkSession.initResponse == null ? null : NetworkSession.initResponse.feed;
                if (feeds != null && feeds.listFeedReact != null) {
                    HttpRequest feedRequest = new HttpRequest(feeds.listFeedReact);
                    feedRequest.addParam("actKey", actKey);
                    feedRequest.addParam("seq", seq);
                    feedRequest.addParam("limit", limit);
                    return feedRequest;
                }
                // Without a listFeedReact URL there is nothing to request, so the error code is
                // reported and null is returned in place of a request.
                reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                return null;
            }
        };
        sessionTask.then(requestTask);
        // The task from getNoRetry takes the built HttpRequest and yields the response, which
        // extractBody then turns into the body string passed to the parsing task.
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> netTask = NetTask.getNoRetry();
        requestTask.then(netTask);
        PromisedTask readTask = NetworkSession.extractBody();
        netTask.then(readTask);
        PromisedTask resultTask = new PromisedTask<String, Void, ListResult<Creator>>() {
            @Override
            protected ListResult<Creator> run(String json) {
                // ListResult catches its own parse errors, logging them and leaving totalSize 0
                // with an empty list, so bad JSON does not fail this task.
                return new ListResult<>(Creator.class, json);
            }
        };
        readTask.then(resultTask);
        // Only the final task is returned; the earlier tasks are reachable only through the then()
        // links built above.
        return resultTask;
    }

    //get User feed
    public static PromisedTask<?, ?, GroupResult<Post>> fetchPostFeed(final Long userId, final String seq, final Integer limit) {
        PromisedTask sessionTask = NetworkSession.initSession();
        PromisedTask<NetworkSession, Void, HttpRequest> requestTask = new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession session) {
                Key.Init.Response.Feed feeds = NetworkSession.initResponse == null ? null : NetworkSession.initResponse.feed;
                // Same chain as the creator feed, but keyed on the listMyFeed URL with a userId
                // parameter, and parsed as a GroupResult of posts.
                if (feeds != null && feeds.listMyFeed != null) {
                    HttpRequest feedRequest = new HttpRequest(feeds.listMyFeed);
                    feedRequest.addParam("userId", userId);
                    feedRequest.addParam("seq", seq);
                    feedRequest.addParam("limit", limit);
                    return feedRequest;
                }
                reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                return null;
            }
        };
        sessionTask.then(requestTask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> netTask = NetTask.getNoRetry();
        requestTask.then(netTask);
        PromisedTask readTask = NetworkSession.extractBody();
        netTask.then(readTask);
        PromisedTask resultTask = new PromisedTask<String, Void, GroupResult<Post>>() {
            @Override
            protected GroupResult<Post> run(String json) {
                // GroupResult also reads the group and event fields and copies the dynamic text
                // values onto each post's tags.
                return new GroupResult<>(Post.class, json);
            }
        };
        readTask.then(resultTask);
        return resultTask;
    }
}
