/*
 * Posts a template-list request for one category page and parses the reply as TemplatesResponseV2.
 * On an OK status it stores each template that has an id through the archive template store, then
 * passes the whole response to the callback. A non-OK status or any exception goes to onError, and
 * a cancel goes to onCancel with null. The callback may be null, in which case results are
 * dropped.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;

/**
 * Fetches one page of the online templates of a category (in the filter's order): at most limit
 * templates from position offset. Each usable template of the answer is stored in the template
 * store, then the whole page (with its revision counters) goes to the callback.
 */
public class RequestListTask extends PostTask {
    public interface Callback extends ResultCallback<TemplatesResponseV2, TaskFailure, Void> {
    }

    private final NetworkManager networkManager;
    private final TemplateFilter filter;
    private final int offset;
    private final int limit;
    private final Callback callback;

    public RequestListTask(NetworkManager networkManager, TemplateFilter filter, int offset, int limit, Callback callback) {
        this.networkManager = networkManager;
        this.filter = filter;
        this.offset = offset;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public void onError(TaskFailure error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancel(null);
        }
    }

    public String getUrl() {
        return NetworkManager.getTemplatesUrl();
    }

    /**
     * Adds the shared parameters, then the page: type is the category name, sindex the start
     * offset and count the page size. ordertype and country are added only when present.
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("type", filter.getCategoryType().name());
        if (filter.getOrderType() != null) {
            request.addParam("ordertype", filter.getOrderType().name());
        }
        request.addParam("sindex", String.valueOf(offset));
        request.addParam("count", String.valueOf(limit));
        request.addParam("lang", DeviceInfo.getLocaleCode());
        // The same content version as the template list tasks.
        request.addParam("contentVer", String.valueOf(4));
        final String localeCountry = TestConfigHelper.getInstance().getCountryCode();
        if (!TextUtils.isEmpty(localeCountry)) {
            request.addParam("country", localeCountry);
        }
        return request;
    }

    @Override
    public void run() {
        Log.i("BC_LOG", "run");
        try {
            String jsonString = post(buildRequest());
            // A null reply ends the task with no callback at all, neither result nor error.
            if (jsonString == null) {
                return;
            }
            TemplatesResponseV2 response = new TemplatesResponseV2(jsonString);
            NetworkManager.ResponseStatus status = response.getStatus();
            // A non-OK reply carries its status and no exception, while the catch below carries
            // the exception and no status.
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
                return;
            }
            TemplateDao templateDao = ArchiveDatabaseManager.getArchiveTaskStore();
            for (FunSticker template : response.getTemplates()) {
                // Null entries and entries without an id are not stored, but they stay in the
                // response handed to the callback.
                if (template != null && !template.isIdMissing()) {
                    templateDao.save(template);
                }
            }
            Log.i("BC_LOG", "call mCallback.complete()");
            if (callback != null) {
                callback.onResult(response);
            }
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            // The callback's own onResult runs inside this try, so an exception thrown there also
            // arrives as onError.
            onError(new TaskFailure(null, e));
        }
    }
}
