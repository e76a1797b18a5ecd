/*
 * Sends a try-look request for one post through the same promised-task chain as the feed calls.
 * The chain runs session setup, builds a request from the look URL in the init response, sends a
 * POST with no retry and extracts the body. A final task then ends the chain with null as its only
 * output.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

public class TryLookTasks {
    //post try look
    public static PromisedTask<?, ?, Void> fetchTryLook(final long postId) {
        PromisedTask sessionTask = NetworkSession.initSession();
        PromisedTask<NetworkSession, Void, HttpRequest> requestTask = new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession session) {
                Key.Init.Response.Look tryLook = NetworkSession.initResponse == null ? null : NetworkSession.initResponse.look;
                // The request pairs the given postId with the id from AccountManager.getUserId(),
                // read when this task runs rather than when fetchTryLook is called.
                if (tryLook != null && tryLook.tryLook != null) {
                    HttpRequest sentTryLookRequest = new HttpRequest(tryLook.tryLook);
                    sentTryLookRequest.addParam("postId", postId);
                    sentTryLookRequest.addParam("userId", AccountManager.getUserId());
                    return sentTryLookRequest;
                }
                reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                return null;
            }
        };
        sessionTask.then(requestTask);
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> netTask = NetTask.postNoRetry();
        requestTask.then(netTask);
        PromisedTask readTask = NetworkSession.extractBody();
        netTask.then(readTask);
        PromisedTask resultTask = new PromisedTask<String, Void, Void>() {
            @Override
            protected Void run(String json) {
                // The response body is discarded; completing this task only signals that the call
                // went through.
                return null;
            }
        };
        readTask.then(resultTask);
        return resultTask;
    }
}
