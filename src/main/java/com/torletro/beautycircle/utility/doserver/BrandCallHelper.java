/*
 * Builds an HttpRequest for the ymk action URI and completes a future with it once the BA and
 * brand lookups finish. startBrandCall adds the caller's fields, then chains the fetchIsBA task
 * into a task that adds BrandId and BAIsActive and waits for fetchBrand. A done callback then adds
 * FeePerMin or marks the BA inactive. startBrandCallForUser unpacks a UserInfo into the same call.
 */
package com.torletro.beautycircle.utility.doserver;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.IOException;

public final class BrandCallHelper {
    public static ListenableFuture<HttpRequest> startBrandCall(final long userId, final String BAName, final Uri baAvatar, final String previousPage) {
        // Returned at once and completed later by one of the callbacks below. SettableFuture
        // ignores every completion after the first, so whichever callback finishes first decides
        // the outcome.
        final SettableFuture<HttpRequest> result = SettableFuture.create();
        final HttpRequest request = new HttpRequest("ymk://action_consult/brand_call_from_bc_ba?");
        request.addParam("BAId", userId);
        // Optional fields are added only when present. With an empty BAName, a null baAvatar and
        // previousPage "home", the request gets only BAId and PreviousPage here.
        if(!TextUtils.isEmpty(BAName)) request.addParam("BAName", BAName);
        if(baAvatar != null) request.addParam("BAAvatar", baAvatar);
        if(!TextUtils.isEmpty(previousPage)) request.addParam("PreviousPage", previousPage);

        PromisedTask<?, ?, DoNetworkBA.Result<DoNetworkBA.IsBAResult>> isBATask = DoNetworkBA.fetchIsBA(userId);
        PromisedTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>, Object, DoNetworkBrand.Result<DoNetworkBrand.BrandResult>> brandTask =
                new PromisedTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>, Object, DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
            @Override
            protected DoNetworkBrand.Result<DoNetworkBrand.BrandResult> run(DoNetworkBA.Result<DoNetworkBA.IsBAResult> param) {
                // A missing BA result fails the whole call: onError sets the exception on the
                // returned future before run returns null.
                if(param == null || param.getResult() == null) {
                    TaskError error = new TaskError();
                    error.setErrorMessage("User is not a BA!");
                    onError(error);
                    return null;
                } else {
                    request.addParam("BrandId", param.getResult().getBrandId());
                    request.addParam("BAIsActive", param.getResult().isActive());
                    try {
                        // get() blocks this task's thread until the brand fetch finishes, so the
                        // fee is known before run returns.
                        return DoNetworkBrand.fetchBrand(param.getResult().getBrandId()).get();
                    } catch (Throwable throwable) {
                        request.removeParam("BAIsActive");
                        request.addParam("BAIsActive", false);
                        result.set(request);
                        return null;
                    }
                }
            }

            @Override
            protected void onError(TaskError error) {
                super.onError(error);
                result.setException(error);
            }
        };
        isBATask.then(brandTask);
        brandTask.done(new PromisedTask.TaskCallback<DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
            @Override
            protected void onDone(DoNetworkBrand.Result<DoNetworkBrand.BrandResult> brandResult) {
                // A null brand, whether from the failure path above or from the server, yields the
                // request with BAIsActive false and no fee.
                if (brandResult == null || brandResult.getResult() == null) {
                    request.removeParam("BAIsActive");
                    request.addParam("BAIsActive", false);
                    result.set(request);
                } else {
                    request.addParam("FeePerMin", brandResult.getResult().getFee());
                    result.set(request);
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                // Brand task errors are logged and turned into an inactive request. If the task's
                // own onError already set an exception, this set is ignored.
                Log.e("DoNetworkUtility", "", error);
                request.removeParam("BAIsActive");
                request.addParam("BAIsActive", false);
                result.set(request);
            }
        });
        return result;
    }

    /**
     * A null userInfo gives an already failed future holding an IOException, with no lookup.
     * Otherwise id, displayName and avatarUrl fill the BA fields.
     */
    public static ListenableFuture<HttpRequest> startBrandCallForUser(UserInfo userInfo, final String previousPage) {
        if(userInfo != null) {
            return startBrandCall(userInfo.id, userInfo.displayName, userInfo.avatarUrl, previousPage);
        } else {
            return Futures.immediateFailedFuture(new IOException("user info is null"));
        }
    }
}
