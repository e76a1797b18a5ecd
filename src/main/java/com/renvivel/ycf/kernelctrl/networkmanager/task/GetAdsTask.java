/*
 * Posts a fixed request for two named ad units with content version 2.0 and reports the
 * GetAdsResponse, a TaskFailure or a cancel to its Callback. Unlike GetAdUnitsTask, it never
 * switches to a backup domain and keeps its listener after run, so a non-OK status is reported
 * straight away.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

public class GetAdsTask extends PostTask {

    private Callback listener;

    public GetAdsTask(Callback aListener) {
        listener = aListener;
    }

    @Override
    public void onError(TaskFailure exception) {
        if (listener != null)
            listener.onError(exception);
    }

    @Override
    public void onCancelled() {
        if (listener != null)
            listener.onCancel(null);
    }

    public void notifySuccess(GetAdsResponse outResponse) {
        if (listener != null)
            listener.onResult(outResponse);
    }

    public String getUrl() {
        return NetworkManager.getAdUnitContentUrl();
    }

    /**
     * Both ad unit IDs are sent as repeated adUnitIDs parameters after NetworkManager's shared
     * parameters; the list is fixed, so another ad unit needs another addParam here.
     */
    public HttpRequest getRequestParams() {

        HttpRequest httpRequest = new HttpRequest(getUrl());

        NetworkManager.addAllParams(httpRequest);

        // Add Content-Version.
        httpRequest.addParam("ContentVer", "2.0");

        // Add ad unit id
        httpRequest.addParam("adUnitIDs", "ycf_android_back_key_ad");
        httpRequest.addParam("adUnitIDs", "ycf_android_filter_room_ad");
        return httpRequest;
    }

    @Override
    public void run() {
        Log.d(TAG, "run");
        try {
            final String jsonStr = post(getRequestParams());
            // A null body returns without notifying anyone; the finally log still runs.
            if (jsonStr == null) {
                return;
            }
            GetAdsResponse result = new GetAdsResponse(jsonStr);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i(TAG, "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else {
                notifySuccess(result);
            }
        } catch (Exception e) {

            // Any exception, from posting or from parsing GetAdsResponse, becomes a TaskFailure
            // with no status.
            Log.e(TAG, "exception", e);
            onError(new TaskFailure(null, e));
        } finally {
            Log.d(TAG, "finally");
        }
    }

    private static final String TAG = "GetAdsTask";

    public interface Callback extends ResultCallback<GetAdsResponse, TaskFailure, Void> {
    }
}
