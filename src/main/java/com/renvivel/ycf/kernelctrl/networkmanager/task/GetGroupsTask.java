/*
 * Posts the given group IDs to the ad unit list URL and reports the parsed GroupsResponse, a
 * TaskFailure or a cancel to its Callback. A non-OK status first moves NetworkManager to the
 * backup ad domain and reruns the request; only a failure on the backup domain reaches onError.
 * The listener and IDs are kept after run.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class GetGroupsTask extends PostTask {

    private final Callback listener;
    /**
     * Read on every run, including the rerun; a null array makes getRequestParams throw, and run
     * reports that as a TaskFailure.
     */
    private final String[] groupIds;

    public GetGroupsTask(Callback aListener, String[] groupIds) {
        listener = aListener;
        this.groupIds = groupIds;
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

    public void notifySuccess(GroupsResponse outResponse) {
        if (listener != null)
            listener.onResult(outResponse);
    }

    public String getUrl() {
        return NetworkManager.getAdUnitListUrl();
    }

    public HttpRequest getRequestParams() {
        HttpRequest httpRequest = new HttpRequest(getUrl());
        NetworkManager.addAllParams(httpRequest);
        for (String param : groupIds) {
            httpRequest.addParam("groups", param);
        }
        return httpRequest;
    }

    @Override
    public void run() {
        Log.d("BC_LOG", "run");
        try {
            final String jsonStr = post(getRequestParams());
            if (jsonStr == null) {
                return;
            }
            GroupsResponse result = new GroupsResponse(jsonStr);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                if (NetworkManager.isBackupDomain(getUrl())) {
                    Log.i("BC_LOG", "call mCallback.error");
                    onError(new TaskFailure(status, null));
                } else {
                    // useBackupAdDomain is a static call, so its switch is not tied to this task;
                    // the rerun stops recursing only when getUrl then counts as a backup domain.
                    NetworkManager.useBackupAdDomain();
                    run();
                }
            } else {
                notifySuccess(result);
            }
        } catch (Exception e) {
            // Errors in the rerun are caught and reported inside it, so they never reach this
            // outer handler.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.d("BC_LOG", "finally");
        }
    }

    public interface Callback extends ResultCallback<GroupsResponse, TaskFailure, Void> {
    }
}
