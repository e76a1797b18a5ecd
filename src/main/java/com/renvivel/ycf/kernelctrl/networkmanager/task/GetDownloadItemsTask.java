/*
 * Asks the server about download items listed by name and passes the full parsed
 * GetDownloadItemsResponse to a DownloadItemsCallback. run builds the request, posts it, parses
 * the reply and uses the reply's status to choose between deliverResult and onError. An exception
 * anywhere in that chain is reported through onError with the exception as its cause. All callback
 * calls are skipped when no callback was given.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class GetDownloadItemsTask extends PostTask {

    private final String names[];
    private DownloadItemsCallback callback;

    /**
     * Fixes the result type to GetDownloadItemsResponse, so callers receive the whole parsed
     * response.
     */
    public interface DownloadItemsCallback extends ResultCallback<GetDownloadItemsResponse, TaskFailure, Void> {
    }

    public GetDownloadItemsTask(String names[], DownloadItemsCallback callback) {
        this.names = names;
        this.callback = callback;
    }

    private void deliverResult(final GetDownloadItemsResponse downloadItemsResponse) {
        if (callback != null) {
            callback.onResult(downloadItemsResponse);
        }
    }

    @Override
    public void onError(final TaskFailure taskFailure) {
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
        return NetworkManager.getDownloadItemsUrl();
    }

    /**
     * Each name becomes its own "names" parameter, so {"a","b"} adds the key twice. A null array
     * adds none, and the request then carries only the common parameters.
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        if (names != null) {
            for (String name : names) {
                request.addParam("names", name);
            }
        }

        return request;
    }

    @Override
    public void run() {

        try {
            final HttpRequest request = buildRequest();
            String response = post(request);
            // A null reply returns quietly, so the callback hears nothing for this run.
            if (response == null) {
                return;
            }
            GetDownloadItemsResponse result = new GetDownloadItemsResponse(response);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                // A non-OK status is passed on with no exception attached.
                onError(new TaskFailure(status, null));
            } else {
                Log.i("BC_LOG", "call mCallback.complete()");
                deliverResult(result);
            }
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.i("BC_LOG", "finally");
        }

    }
}
