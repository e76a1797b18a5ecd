/*
 * Loads SKU presets of the requested types, either from the local ArchiveSyncStore or from the
 * server, and reports a GetSkusResponse to an optional SkusCallback. run takes the cache path only
 * when a store exists and neither refresh nor forceUpdate is set. Otherwise it posts a request,
 * parses the reply and, on an OK status, syncs each returned preset into the store. Presets
 * replaced during that sync are handed back through the response's SKU map, keyed by id. Non-OK
 * statuses and exceptions go to onError.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.typemetadata.ArchiveSyncStore;
import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GetSkusTask extends PostTask {

    /**
     * A private copy of the types given to the constructor, so later changes by the caller affect
     * neither the request nor the cache lookup.
     */
    private final Collection<String> skuTypes;
    private final boolean refresh;
    private final boolean forceUpdate;
    private final SkusCallback callback;

    public interface SkusCallback extends ResultCallback<GetSkusResponse, TaskFailure, Void> {
    }

    /**
     * skuTypes must not be null, because its size is read at once.
     */
    public GetSkusTask(final Collection<String> skuTypes, final boolean refresh, final boolean forceUpdate, final SkusCallback callback) {
        this.skuTypes = new ArrayList<>(skuTypes.size());
        for (String type : skuTypes) {
            this.skuTypes.add(type);
        }
        this.refresh = refresh;
        this.forceUpdate = forceUpdate;
        this.callback = callback;
    }

    private void deliverResult(final GetSkusResponse skusResponse) {
        if (callback != null) {
            callback.onResult(skusResponse);
        }
    }

    /**
     * Joins the types with commas: ["eye","lip"] gives "eye,lip", a single type gives itself, and
     * an empty collection gives "".
     */
    private String joinTypes(Collection<String> skuTypes) {

        if (skuTypes.size() <= 0) {
            return "";
        }
        Iterator<String> iterator = skuTypes.iterator();

        StringBuilder builder = new StringBuilder();
        builder.append(iterator.next());
        while (iterator.hasNext()) {
            builder.append(",");
            builder.append(iterator.next());
        }
        return builder.toString();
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
        return NetworkManager.getSkusUrl();
    }

    /**
     * After the common parameters it sends makeupVer "1.0" and the comma-joined types as a single
     * "type" parameter.
     */
    public HttpRequest buildRequest() {

        final HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addAllParams(request);
        request.addParam("makeupVer", "1.0");
        request.addParam("type", joinTypes(skuTypes));
        return request;
    }

    @Override
    public void run() {
        final ArchiveSyncStore archiveSyncStore = ArchiveDatabaseManager.getArchiveSyncStore();
        // The cache branch makes no network call and has no error path. A type with no stored
        // sources adds nothing, so the delivered list may be empty.
        if (archiveSyncStore != null && !refresh && !forceUpdate) { // use cached if exists
            List<PresetSource> cachedSkus = new ArrayList<>();
            // The time is read once and passed for every type, so all lookups use the same moment.
            long currentTime = System.currentTimeMillis();
            for (String type : skuTypes) {
                Collection<PresetSource> sourcesToType = archiveSyncStore.getSources(type, currentTime);
                if (sourcesToType != null) {
                    cachedSkus.addAll(sourcesToType);
                }
            }
            final GetSkusResponse skusResponse = new GetSkusResponse();
            skusResponse.setSkus(cachedSkus);
            deliverResult(skusResponse);
        } else {

            final HttpRequest request;
            try {
                request = buildRequest();
                String res = post(request);
                // A null reply ends the run without calling the callback.
                if (res == null) {
                    return;
                }
                final GetSkusResponse getSkusResponse = new GetSkusResponse(res);
                NetworkManager.ResponseStatus status = getSkusResponse.getStatus();
                if (status != NetworkManager.ResponseStatus.OK) {
                    Log.i("BC_LOG", "call mCallback.error");
                    onError(new TaskFailure(status, null));
                } else { // success to get network

                    // Without a store, the parsed response is delivered unchanged.
                    if (archiveSyncStore != null) {
                        for (PresetSource source : getSkusResponse.getSkus()) {

                            //  the first return is old duplicate, insert new one if need
                            PresetSource oldSource = archiveSyncStore.insertIfAbsent(source.getType(), source.getId(), source);

                            // A preset is replaced only when an older copy existed and its version
                            // differs or forceUpdate is set. A new id was already inserted by
                            // insertIfAbsent, and a same-version duplicate is left as it was.
                            // Deleting first lets the second insertIfAbsent find the id free.
                            if (oldSource != null &&
                                    (oldSource.getVersion() != source.getVersion() || forceUpdate)) { // version changed or update forced

                                // 1st, delete old one
                                archiveSyncStore.delete(source.getType(), source.getId());

                                // 2nd, insert
                                archiveSyncStore.insertIfAbsent(source.getType(), source.getId(), source);

                                // output old one
                                getSkusResponse.putSku(source.getId(), oldSource);
                            }
                        }
                    }
                    // The callback gets the fresh list from the reply, with any replaced older
                    // presets in its SKU map.
                    Log.i("BC_LOG", "call mCallback.complete()");
                    deliverResult(getSkusResponse);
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
}
