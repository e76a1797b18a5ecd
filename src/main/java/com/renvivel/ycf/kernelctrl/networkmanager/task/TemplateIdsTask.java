/*
 * Reports a collection of template ids to the template download count endpoint and checks only the
 * reply status. Success goes to an onResult that does nothing, so callers get no result; a non-OK
 * status or an exception goes to onError as a TaskFailure.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.Collection;

public class TemplateIdsTask extends PostTask {
    private final Collection<Long> ids;

    public TemplateIdsTask(Collection<Long> ids) {
        this.ids = ids;
    }

    public String getUrl() {
        return NetworkManager.getTemplateDownloadCountUrl();
    }

    public HttpRequest buildRequest() {
        final HttpRequest ret = new HttpRequest(getUrl());
        NetworkManager.addAllParams(ret);
        // All ids are formatted into a single tIds parameter by ParamFormatter.
        ret.addParam("tIds", com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamFormatter.formatList(ids));
        return ret;
    }

    @Override
    public void run() {

        Log.i("BC_LOG","run");
        try {
            final String reqResultStr = post(buildRequest());

            BaseResponse bResponse = new BaseResponse(reqResultStr);

            NetworkManager.ResponseStatus status = bResponse.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "error");
                onError(new TaskFailure(status, null));

            } else {
                Log.i("BC_LOG", "complete");
                onResult(bResponse);
            }
        } catch (Exception e) {
            // Logs the exception's string form, or "null" in its place if it is null, then reports
            // it as a failure with no status.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
					Arrays.asList(
							e)));
            this.onError(new TaskFailure(null, e));
        }
    }

    private void onResult(Object o) {
        // No callback to notify.
    }

    @Override
    public void onCancelled() {
    }
}
