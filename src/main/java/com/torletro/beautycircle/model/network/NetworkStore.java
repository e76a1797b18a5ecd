/*
 * Builds a store checkout request, posts it, and hands back a future for the parsed reply. The
 * method chains promised tasks in order: session init, request building, post with retry, body
 * extraction to a string, then JSON parsing. The last task completes the shared future, with
 * either the response or the error it receives. The enum has no fields, and the checkout URL is
 * read from a static on NetworkSession, which must be set before the build step runs.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.AppContext;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.torletro.uma.UmaIdentifier;

public enum NetworkStore {
    INSTANCE;

    /**
     * Optional values are sent only when present. A null cartId, empty strings and a baId of -1
     * are left out, so a baId of 0 is still sent. The deviceId is always added.
     */
    public ListenableFuture<CheckoutResponse> checkout(Long cartId, String currency, String deviceLocale, String sourceType, String affiliateType, long baId) {
        final SettableFuture<CheckoutResponse> result = SettableFuture.create();
        PromisedTask checkoutTask = NetworkSession.initSession();

        PromisedTask<NetworkSession, Void, HttpRequest> httpRequestTask = new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession ns) {
                // With no checkout URL, the chain fails with the not-initialized code and no
                // request is built.
                if (TextUtils.isEmpty(NetworkSession.urls.store.checkout)) {
                    fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                    return null;
                }

                HttpRequest request = new HttpRequest(NetworkSession.urls.store.checkout);
                if (cartId != null) {
                    request.addParam("cartId", cartId);
                }
                request.addParam("deviceId", UmaIdentifier.getId(AppContext.get()));
                if (!TextUtils.isEmpty(currency)) {
                    request.addParam("currency", currency);
                }
                if (!TextUtils.isEmpty(deviceLocale)) {
                    request.addParam("locale", deviceLocale);
                }
                if (!TextUtils.isEmpty(sourceType)) {
                    request.addParam("sourceType", sourceType);
                }
                if (!TextUtils.isEmpty(affiliateType)) {
                    request.addParam("affiliateType", affiliateType);
                }
                if (baId != -1) {
                    request.addParam("baId", baId);
                }
                return request;
            }
        };
        // Each then call feeds one task's output into the next, so these calls fix the order of
        // the pipeline.
        checkoutTask.then(httpRequestTask);

        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> posTask = NetTask.postWithRetry();
        httpRequestTask.then(posTask);

        PromisedTask s2sTask = NetworkSession.extractBody();//parse to String
        posTask.then(s2sTask);

        PromisedTask<String, Void, Void> finalTask = new PromisedTask<String, Void, Void>() {
            @Override
            protected Void run(String respJson) {
                CheckoutResponse resp = Model.fromJson(CheckoutResponse.class, respJson);
                // This is the only place the future gets a value.
                result.set(resp);
                return null;
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                // Passing the error into the future lets callers see the failure, instead of
                // waiting on a future that never completes.
                result.setException(error);
            }
        };
        s2sTask.then(finalTask);
        // The future is returned as it is. Only finalTask's run or onError completes it.
        return result;
    }

}
