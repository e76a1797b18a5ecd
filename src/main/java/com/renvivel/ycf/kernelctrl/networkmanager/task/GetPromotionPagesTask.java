/*
 * Requests promotion pages for a list of ids in the device's locale and hands the parsed
 * GetPromotionPagesResponse to an optional PromotionPagesCallback. run builds the request, posts
 * it through the inherited post, parses the reply, and chooses between deliverResult and onError
 * by status. Any exception along the way is also sent to onError. Callback calls are skipped when
 * the callback is null.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class GetPromotionPagesTask extends PostTask {

    /**
     * Holds the caller's list reference itself, so changes the caller makes before run show up in
     * the request.
     */
    private ArrayList<String> ids;
    private final PromotionPagesCallback callback;

    public interface PromotionPagesCallback extends ResultCallback<GetPromotionPagesResponse, TaskFailure, Void> {
    }


    public GetPromotionPagesTask(final ArrayList<String> ids, final PromotionPagesCallback callback) {
        this.ids = ids;
        this.callback = callback;
    }

    private void deliverResult(final GetPromotionPagesResponse promotionPagesResponse) {
        if (callback != null) {
            callback.onResult(promotionPagesResponse);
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
        return NetworkManager.getPromotionPagesUrl();
    }

    /**
     * lang comes from DeviceInfo.getLocaleCode(). Each id then becomes a separate "ids" parameter,
     * so ["7","9"] adds two, and a null list adds none.
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("lang", DeviceInfo.getLocaleCode());

        if (ids != null) {
            for (String id : ids) {
                request.addParam("ids", id);
            }
        }

        return request;
    }

    @Override
    public void run() {

        HttpRequest request;
        try {
            request = buildRequest();
            String res = post(request);
            // A null reply returns without any callback.
            if (res == null) {
                return;
            }
            GetPromotionPagesResponse promotionPagesResponse = new GetPromotionPagesResponse(res);
            NetworkManager.ResponseStatus status = promotionPagesResponse.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else {
                Log.i("BC_LOG", "call mCallback.complete()");
                deliverResult(promotionPagesResponse);
            }
        } catch (Exception e) {
            // Joining "" with the exception yields just the exception's toString in the log.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList("", e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.i("BC_LOG", "finally");
        }
    }
}
