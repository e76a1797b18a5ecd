/*
 * Posts a request for a list of ad unit IDs and reports the parsed AdUnitsResponse, a TaskFailure
 * or a cancel to one Callback. run builds the request through getRequestParams and retries through
 * NetworkManager's backup ad domain when the status is not OK. When it finishes, it drops the
 * listener and empties the ID list.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.List;

public class GetAdUnitsTask extends PostTask {

    /**
     * Must be a mutable list: it is stored as given and cleared when run finishes, so the caller's
     * list is emptied too.
     */
    private final List<String> adUnitIds;
    private Callback listener;

    public GetAdUnitsTask(Callback aListener, List<String> adUnitIds) {
        listener = aListener;
        this.adUnitIds = adUnitIds;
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

    public void notifySuccess(AdUnitsResponse outResponse) {
        if (listener != null)
            listener.onResult(outResponse);
    }

    public String getUrl() {
        return NetworkManager.getAdUnitContentUrl();
    }

    public HttpRequest getRequestParams() {
        HttpRequest httpRequest = new HttpRequest(getUrl());
        NetworkManager.addAllParams(httpRequest);
        // Each ID becomes its own repeated adUnitIDs parameter, in list order.
        for (String param : adUnitIds) {
            httpRequest.addParam("adUnitIDs", param);
        }
        return httpRequest;
    }

    @Override
    public void run() {
        Log.d("BC_LOG", "run");
        try {
            final String jsonStr = post(getRequestParams());
            // A null body ends the run without calling any listener method.
            if (jsonStr == null) {
                return;
            }
            AdUnitsResponse result = new AdUnitsResponse(jsonStr);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                // If the URL is already on the backup domain, the failure is reported; otherwise
                // the domain is switched and run recurses, which ends only once getUrl counts as a
                // backup domain.
                if (NetworkManager.isBackupDomain(getUrl())) {
                    Log.i("BC_LOG", "call mCallback.error");
                    onError(new TaskFailure(status, null));
                } else {
                    NetworkManager.useBackupAdDomain();
                    run();
                }
            } else {
                notifySuccess(result);
            }
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.d("BC_LOG", "finally");

            // Release the listener and the ids.
            listener = null;
            adUnitIds.clear();
        }
    }

    public interface Callback extends ResultCallback<AdUnitsResponse, TaskFailure, Void> {
    }
}
