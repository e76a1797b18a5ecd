/*
 * Resolves a collection of template ids to stored template records, reading each from the local
 * template store and posting only the ids it lacks to the server. run() fills pendingTids, which
 * buildRequest reads, so buildRequest depends on that step having run first. Fetched records are
 * saved and returned together with the cached ones through the callback, which also receives
 * errors and cancellation.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager.ResponseStatus;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TidItemsTask extends PostTask
{
    public static interface Callback extends ResultCallback<TemplatesResponse, TaskFailure, Void>
    {
    }

    private final Collection<Long> tids;
    /**
     * Ids with no stored record; rebuilt at the start of each run.
     */
    private List<Long> pendingTids;
    private final Callback callback;

    public TidItemsTask(final Collection<Long> tids, final Callback callback)
    {
        this.tids = tids;
        this.callback = callback;
    }

    private void deliverResult(TemplatesResponse templatesResponse)
    {
        if (callback != null)
            callback.onResult(templatesResponse);
    }

    @Override
    public void onError(TaskFailure error)
    {
        if (callback != null)
            callback.onError(error);
    }

    @Override
    public void onCancelled()
    {
        if (callback != null)
            callback.onCancel(null);
    }

    public String getUrl()
    {
        return NetworkManager.getLegacyTemplatesUrl();
    }

    public HttpRequest buildRequest()
    {
        HttpRequest httpRequestLists = new HttpRequest(getUrl());
        NetworkManager.addAllParams(httpRequestLists);
        httpRequestLists.addParam("tids", com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamFormatter.formatList(pendingTids));
        httpRequestLists.addParam("lang", com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo.getLocaleCode());
        return httpRequestLists;
    }

    @Override
    public void run()
    {
        Log.i("BC_LOG", "run");

        final TemplateDao templateDao = ArchiveDatabaseManager.getArchiveTaskStore();

        List<FunSticker> cacheItems = new ArrayList<FunSticker>();
        pendingTids = new ArrayList<Long>();
        FunSticker funSticker;
        for (Long tid : tids)
        {
            // Each id is looked up separately, so a duplicated id is looked up, and then cached or
            // requested, once per occurrence.
            funSticker = templateDao.getById(tid);
            if (funSticker == null)
            {
                Log.i("BC_LOG", "pendingRequestTids add tid = " + tid);
                pendingTids.add(tid);
            } else
            {
                Log.i("BC_LOG", "cacheItems add tid = " + tid);
                cacheItems.add(funSticker);
            }
        }

        // An empty id collection also ends here, with an empty result and no network call.
        if (pendingTids.size() == 0)
        {
            final TemplatesResponse successResponse = new TemplatesResponse();
            successResponse.templates = cacheItems;
            deliverResult(successResponse);
            return;
        }
        try
        {
            String jsonString = post(buildRequest());
            // A null body ends the task without calling any callback method.
            if (jsonString == null)
                return;

            final TemplatesResponse response = new TemplatesResponse(jsonString);

            final ResponseStatus status = response.getStatus();
            if (status != ResponseStatus.OK)
            {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));

            } else
            {
                // Only the fetched records are saved, since the cached ones came from the store.
                Log.i("BC_LOG", "call mCallback.complete()");

                // insert db
                for (FunSticker fetched : response.templates)
                    templateDao.save(fetched);

                // The result lists fetched records first and cached ones after, not the order of
                // the input ids.
                response.templates.addAll(cacheItems);
                deliverResult(response);
            }
        } catch (Exception ex)
        {
            // Any exception, including one thrown by the callback inside deliverResult, is
            // reported as a failure with no status.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(ex)));
            onError(new TaskFailure(null, ex));
        } finally
        {
            Log.i("BC_LOG", "finally");
        }
    }
}
