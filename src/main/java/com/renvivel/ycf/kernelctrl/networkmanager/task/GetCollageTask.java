/*
 * Fetches the collage tree for one category with a POST request and reports the outcome to an
 * optional ResultCallback. run drives the flow: buildRequest adds the common parameters and the
 * category, the inherited post sends the request, CollageListResponse parses the reply, and the
 * reply's status decides between deliverResult and onError. Each callback path checks for a null
 * callback, so a task built without one runs silently.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class GetCollageTask extends PostTask {
    private final long categoryId;
    private final ResultCallback<Object, TaskFailure, Void> callback;

    public GetCollageTask(long categoryId, ResultCallback<Object, TaskFailure, Void> callback) {
        this.categoryId = categoryId;
        this.callback = callback;
    }

    /**
     * Only the parsed tree goes to the callback, not the whole response wrapper.
     */
    private void deliverResult(final CollageListResponse.CollageTree collageTree) {
        if (callback != null) {
            callback.onResult(collageTree);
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
        return NetworkManager.getCollageTreeUrl();
    }

    /**
     * The common parameters go in first. contentVer is then sent as the float string "6.0", and
     * categoryId in decimal, so category 42 is sent as "42".
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("contentVer", String.valueOf(6.0F));
        request.addParam("categoryId", String.valueOf(categoryId));

        return request;
    }

    @Override
    public void run() {

        Log.i("BC_LOG", "run");

        try {
            final HttpRequest request = buildRequest();
            String response = post(request);
            // A null reply ends the task without any callback, neither a result nor an error.
            if (response == null) {
                return;
            }
            CollageListResponse result = new CollageListResponse(response, categoryId);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else {
                Log.i("BC_LOG", "call mCallback.complete()");
                deliverResult(result.getCollageTree());
            }
        } catch (Exception e) {
            // Any exception from building, posting or parsing becomes a failure with a null status
            // and the exception as its cause. The joined log text is just the exception's
            // toString.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.i("BC_LOG", "finally");
        }
    }
}
