/*
 * Pages through notices. A page is served from the local ArchiveIndexStore when enough entries are
 * cached; otherwise only the missing part is requested from the server. run reads from fromIndex
 * until it has pageSize notices, finds a gap in the store, or passes maxIndex; it then sets
 * startIndex and requestCount and only after that calls buildRequest, which reads them. On an OK
 * reply it stores the newly fetched notices at their indexes, clearing the store first on refresh,
 * and delivers the NoticesResponse. Other outcomes go to onError.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.catalog.index.ArchiveIndexStore;
import com.renvivel.ycf.database.catalog.notice.Notice;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import app.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTemplatesTask2 extends PostTask {
    private final Date date;
    private final int fromIndex;
    private final int pageSize;
    private final boolean refresh;
    private final TemplateCallback callback;
    /**
     * startIndex is the next index to request and requestCount the number of notices still needed.
     * run sets both just before buildRequest; until then both are 0.
     */
    private int startIndex;
    private int requestCount;
    /**
     * The last index the cache may hold. Reading through it counts as a full page even when fewer
     * than pageSize notices were found.
     */
    private final long maxIndex;

    public interface TemplateCallback extends ResultCallback<NoticesResponse, TaskFailure, Void> {
    }

    /**
     * @param date      start date sent with the request
     * @param fromIndex from which index we return notice
     * @param pageSize  max notice will be returned,
     * @param callback  when complete, will be notified at this callback
     */
    public GetTemplatesTask2(final Date date, final int fromIndex, final int pageSize, final boolean refresh, final long maxIndex, final TemplateCallback callback) {
        this.date = date;
        this.fromIndex = fromIndex;
        this.pageSize = pageSize;
        this.refresh = refresh;
        this.callback = callback;
        this.maxIndex = maxIndex;
    }

    private void deliverResult(final NoticesResponse noticesResponse) {
        if (callback != null) {
            callback.onResult(noticesResponse);
        }
    }

    @Override
    public void onError(final TaskFailure taskFailure) {
        callback.onError(taskFailure);
    }

    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancel(null);
        }
    }

    public String getUrl() {
        return NetworkManager.getNoticesUrl();
    }

    /**
     * The fixed parameters carry the date in NetworkManager.DATE_FORMAT, startIndex and
     * requestCount. templateVer is a JSON array of four type and version objects, serialized as
     * one string.
     */
    public HttpRequest buildRequest() {

        final HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("sdate", NetworkManager.DATE_FORMAT.format(date));
        request.addParam("sindex", String.valueOf(startIndex));
        request.addParam("count", String.valueOf(requestCount));

        JSONArray jsonArray = new JSONArray();
        try {
            {
                JSONObject obj = new JSONObject();
                // Each block builds its own object, so accumulate on that fresh object simply sets
                // the key.
                obj.accumulate("type", "frames");
                obj.accumulate("ver", 10.0F);
                jsonArray.put(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.accumulate("type", "collages");
                obj.accumulate("ver", 6.0F);
                jsonArray.put(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.accumulate("type", "imageChefs");
                obj.accumulate("ver", TemplateLoader.getMaxScale());
                jsonArray.put(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.accumulate("type", "bubbleText");
                obj.accumulate("ver", 1.0F);
                jsonArray.put(obj);
            }
            request.addParam("templateVer", jsonArray.toString());
        } catch (JSONException e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(
                    Arrays.asList("add template error", e)));
        }

        return request;
    }

    @Override
    public void run() {

        Log.i("BC_LOG", "run");

        int start = fromIndex;
        ArchiveIndexStore archiveIndexStore = ArchiveDatabaseManager.getArchiveIndexStore();
        Collection<Notice> notices = new ArrayList<>();

        // The cache is consulted only when not refreshing and the network is connected. With no
        // connection this branch is skipped and the request is posted anyway.
        if (!refresh && NetworkManager.isNetworkConnected()) { // use cached
            for (int i = 0; i < pageSize; ++i) {
                Notice notice = archiveIndexStore.getNotice(start);
                // Reading stops at the first missing index, so the cached notices always form a
                // contiguous run starting at fromIndex.
                if (notice == null) {
                    break;
                }
                notices.add(notice);
                start += 1;
            }

            // For fromIndex 10 and pageSize 5, reading 10 to 14 gives start 15 and a full page.
            // With maxIndex 12, reading 10 to 12 gives start 13, and the method also returns
            // early, with three notices.
            if (start == fromIndex + pageSize || start == maxIndex + 1) { // got enough items
                NoticesResponse noticesResponse = new NoticesResponse();
                noticesResponse.notices = notices;
                callback.onResult(noticesResponse);
                return;
            }
        }

        // not enough items, so we request more from network
        int needCount = pageSize - (start - fromIndex);

        final HttpRequest request;
        try {
            // Continuing the example, suppose only 10 to 12 were cached and maxIndex is larger.
            // Then start is 13 and needCount is 5 - 3 = 2, so the request asks for two notices
            // from index 13. On refresh nothing is read, and all pageSize notices are requested
            // from fromIndex.
            startIndex = start;
            requestCount = needCount;

            request = buildRequest();
            String response = post(request);
            if (response == null) {
                return;
            }
            // The notices already read from the store are passed in along with the reply text.
            final NoticesResponse noticesResponse = new NoticesResponse(response, notices);
            NetworkManager.ResponseStatus status = noticesResponse.getStatus();
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                onError(new TaskFailure(status, null));
            } else { // success to get network
                Log.i("BC_LOG", "call mCallback.complete()");

                // Clearing on refresh happens only after a successful reply, so a failed refresh
                // leaves the store as it was.
                if (refresh) {
                    // delete all then insert
                    archiveIndexStore.clear();
                }

                // Counts positions from fromIndex over getNotices() and stores only those at or
                // past start, skipping the first start - fromIndex entries. With start 13 and
                // fromIndex 10, the fourth and fifth notices land at 13 and 14.
                int insertIndex = fromIndex;
                for (final Notice notice : noticesResponse.getNotices()) {
                    if (insertIndex >= start) {
                        archiveIndexStore.insert(insertIndex, notice);
                    }
                    insertIndex += 1;
                }
                deliverResult(noticesResponse);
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
