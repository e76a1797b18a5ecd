package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Collection;

/**
 * The request plumbing of the feed endpoints (NetworkPost, NetworkEvent, NetworkSearch,
 * NetworkCircle, NetworkFile): each call waits for the session, takes its URL from the init
 * answer, fills its parameters, sends the request and turns the body of the answer into the result.
 * A URL the session does not name fails the call with NOT_INITIALIZED, and no request is sent.
 */
final class SessionRequests {

    private SessionRequests() {
    }

    /** One call: where its URL is, what it sends and how its answer is read. */
    abstract static class Call<T> {
        /** The URL of the endpoint in the init answer, or null when the answer names none. */
        abstract String url(Key.Init.Response urls);

        void fill(HttpRequest request) {
        }

        /** The result read from the body; calls without a result keep null. */
        T parse(String json) throws Exception {
            return null;
        }
    }

    static <T> PromisedTask<?, ?, T> get(Call<T> call) {
        return send(call, NetTask.getNoRetry());
    }

    static <T> PromisedTask<?, ?, T> post(Call<T> call) {
        return send(call, NetTask.postNoRetry());
    }

    private static <T> PromisedTask<?, ?, T> send(final Call<T> call, PromisedTask<HttpRequest, Float, NetTask.HttpResponse> transport) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        Key.Init.Response urls = NetworkSession.initResponse;
                        String url = urls != null ? call.url(urls) : null;
                        if (TextUtils.isEmpty(url)) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        HttpRequest request = new HttpRequest(url);
                        call.fill(request);
                        return request;
                    }
                })
                .then(transport)
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, T>() {
                    @Override
                    protected T run(String json) throws Throwable {
                        return call.parse(json);
                    }
                });
    }

    /** Adds one parameter per value under the same key. */
    static void addEach(HttpRequest request, String key, Collection<?> values) {
        if (values != null) {
            for (Object value : values) {
                request.addParam(key, value);
            }
        }
    }

    static <T> void addEach(HttpRequest request, String key, T[] values) {
        if (values != null) {
            for (T value : values) {
                request.addParam(key, value);
            }
        }
    }
}
