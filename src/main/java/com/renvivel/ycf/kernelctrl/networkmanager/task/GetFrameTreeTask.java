/*
 * Fetches the frame tree for one category and hands the parsed tree to an optional ResultCallback.
 * run builds the request, posts it, parses a GetFrameTreeResponse bound to the category, and picks
 * deliverResult or onError from its status. Exceptions are routed to onError as well. A null
 * callback turns every notification into a no-op.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class GetFrameTreeTask extends PostTask {

    private final long categoryId;
    private final ResultCallback<Object, TaskFailure, Void> callback;

    public GetFrameTreeTask(long categoryId, ResultCallback<Object, TaskFailure, Void> callback) {
        this.categoryId = categoryId;
        this.callback = callback;
    }

    private void deliverResult(final Object item) {
        if (callback != null) {
            callback.onResult(item);
        }
    }

    @Override
    public void onError(TaskFailure taskFailure) {
        if (callback != null) {
            callback.onError(taskFailure);
        }
    }

    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancel(null);
        }
    }

    public String getUrl() {
        return NetworkManager.getFrameTreeUrl();
    }

    /**
     * After the common parameters it sends contentVer as the float string "10.0" and the category
     * id in decimal.
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("contentVer", String.valueOf(10.0F));
        request.addParam("categoryId", String.valueOf(categoryId));

        return request;
    }

    @Override
    public void run() {

        Log.i("BC_LOG", "run");

        try {
            final HttpRequest request = buildRequest();
            String response = post(request);
            // Returning on a null reply reports neither success nor failure.
            if (response == null) {
                return;
            }
            GetFrameTreeResponse result = new GetFrameTreeResponse(response, categoryId);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else {
                Log.i("BC_LOG", "call mCallback.complete()");
                // Only getTree() reaches the callback; the response's status and other data stay
                // here.
                deliverResult(result.getTree());
            }
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList(e)));
            // The failure carries no status here, only the exception.
            onError(new TaskFailure(null, e));
        } finally {
            Log.i("BC_LOG", "finally");
        }
    }
}
