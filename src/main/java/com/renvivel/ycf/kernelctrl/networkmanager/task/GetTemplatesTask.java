/*
 * Returns templates for a list of frame entries, reading current ones from the local template
 * store and downloading the rest. run first compares each entry's lastModified with the stored
 * copy; if all are current, it completes without a network call. Otherwise it posts the IDs that
 * are not current, merges the reply with the cached templates in request order, saves them and
 * reports a TemplatesResponse. run fills missingTemplateIds before getRequestParams reads it, so
 * the request can only be built after that step.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetTemplatesTask extends PostTask {
    private final List<CategoryManager.FrameEntry> templateRefs;
    private final Callback listener;
    /**
     * Set by run just before posting; null until then.
     */
    private List<Long> missingTemplateIds;

    public GetTemplatesTask(List<CategoryManager.FrameEntry> aTemplateRefs, Callback aListener) {
        templateRefs = aTemplateRefs;
        listener = aListener;
    }

    private void notifyComplete(TemplatesResponse outResponse) {
        if (listener != null)
            listener.onResult(outResponse);
    }

    @Override
    public void onError(TaskFailure exception) {
        if (listener != null)
            listener.onError(exception);
    }

    /**
     * Cancellation is not reported to the listener.
     */
    @Override
    public void onCancelled() {
    }

    public String getUrl() {
        return NetworkManager.getLegacyTemplatesUrl();
    }

    public HttpRequest getRequestParams() {
        HttpRequest httpRequest = new HttpRequest(getUrl());
        NetworkManager.addAllParams(httpRequest);
        // Relies on run having filled missingTemplateIds first.
        httpRequest.addParam("tids", com.renvivel.ycf.kernelctrl.networkmanager.fetch.ParamFormatter.formatList(missingTemplateIds));
        httpRequest.addParam("lang", DeviceInfo.getLocaleCode());

        return httpRequest;
    }

    @Override
    public void run() {
        Log.d("BC_LOG", "run");

        TemplateDao dao = ArchiveDatabaseManager.getArchiveTaskStore();

        List<FunSticker> existingTemplates = new ArrayList<>();
        List<Long> existingTemplateIds = new ArrayList<>();
        Map<Long, FunSticker> existingTemplateMap = new HashMap<>();
        List<Long> needUpdateTemplateIds = new ArrayList<>();

        // The cache is checked whether or not the device is online; only entries not current
        // there are requested.
        if (templateRefs != null) {
            for (int i = 0, size = templateRefs.size(); i < size; ++i) {
                CategoryManager.FrameEntry frameEntry = templateRefs.get(i);
                FunSticker t = dao.getById(frameEntry.frameId);
                // Only an exact lastModified match counts as current. A stored but stale copy is
                // marked for update, and an entry with nothing stored falls in neither list but is
                // still downloaded below.
                if (t != null && t.getLastModified() == frameEntry.lastModified) {
                    existingTemplates.add(t);
                    existingTemplateIds.add(frameEntry.frameId);
                    existingTemplateMap.put(frameEntry.frameId, t);
                } else if (t != null) {
                    needUpdateTemplateIds.add(frameEntry.frameId);
                }
            }
            // Every entry is current, so no request is made. For example, 3 entries with 3 matches
            // return the 3 stored templates. An empty list also matches here and completes with
            // no templates.
            if (existingTemplateIds.size() == templateRefs.size()) {
                final TemplatesResponse result = new TemplatesResponse();
                result.templates = existingTemplates;
                notifyComplete(result);
                return;
            }
        }

        // An empty list already completed above, so this branch only fires for a null list.
        if (templateRefs == null || templateRefs.size() <= 0) {
            onError(new TaskFailure(NetworkManager.ResponseStatus.ERROR, new Exception("category Id list is empty, abort GetCategoryTask")));
            return;
        }

        missingTemplateIds = new ArrayList<>();

        List<Long> requiredTemplateIds = new ArrayList<>();
        // requiredTemplateIds keeps the caller's order so the response can list results in that
        // order; missingTemplateIds holds the stale and absent IDs. For example, entries 5, 7 and
        // 9 with only 5 current give required [5,7,9] and missing [7,9].
        for (int i = 0; i < templateRefs.size(); ++i) {
            CategoryManager.FrameEntry frameEntry = templateRefs.get(i);
            requiredTemplateIds.add(frameEntry.frameId);
            if (!existingTemplateIds.contains(frameEntry.frameId)) {
                missingTemplateIds.add(frameEntry.frameId);
            }
        }

        try {
            final String jsonStr = post(getRequestParams());
            // A null body ends run with no callback.
            if (jsonStr == null) {
                return;
            }
            // Cached templates are passed in so the response fills current IDs from the store and
            // the rest from the download.
            TemplatesResponse result = new TemplatesResponse(jsonStr, existingTemplateMap, requiredTemplateIds);
            NetworkManager.ResponseStatus status = result.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else {
                Log.d("BC_LOG", "call mCallback.complete()");
                List<? extends FunSticker> templates = result.getTemplates();
                // Every non-null entry is saved, the cached ones included; a null marks an ID the
                // server did not return.
                for (FunSticker t : templates) {
                    if (t != null) {
                        // Templates that replace a stale stored copy are saved with the pending
                        // flag set; new ones are saved as they came.
                        if (needUpdateTemplateIds.contains(t.getId())) {
                            t.setPending(true);
                            dao.save(t);
                        } else {
                            dao.save(t);
                        }
                    }
                }

                // notify Callback
                notifyComplete(result);
            }
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.d("BC_LOG", "finally");
        }
    }

    public interface Callback extends ResultCallback<TemplatesResponse, TaskFailure, Void> {
    }
}
