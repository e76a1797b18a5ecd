package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

/**
 * Loads the URLs the init answer names for the discover tabs one after the other, with caching
 * on, so the tabs open from the cache. A failed URL is logged and the next one is loaded.
 */
class BatchRequestTask extends PromisedTask<Void, Void, Void> {
    private final ArrayList<String> urls;

    BatchRequestTask(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    protected Void run(Void ignore) throws Throwable {
        if (urls == null) {
            return null;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            HttpRequest request = new HttpRequest(url);
            request.setFollowRedirects(true);
            PromisedTask<HttpRequest, Float, NetTask.HttpResponse> get = NetTask.getNoRetry();
            get.setExecutor(null);
            try {
                get.execute(request).get();
            } catch (TaskError e) {
                Log.w("NetworkManager", "batch request failed: " + url, e);
            }
        }
        return null;
    }
}
