/*
 * Looks up the device advertising ID on a background pool and returns it as a future that does not
 * fail: any error, or a null info object, yields an empty string instead.
 */
package com.renvivel.ycf.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;

import java.util.concurrent.Callable;

public class AdvertisingIdFetcher {
    public static ListenableFuture<String> fetchAdvertisingId(Context context) {

        // Only the application context is captured, so the background task does not keep a
        // reference to the caller's context.
        final Context appContext = context.getApplicationContext();
        final ListenableFutureTask<String> future = ListenableFutureTask.create(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = "";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null) {
                        result = info.getId();
                    }
                } catch (Throwable ex) {
                    Log.w("AdvertisingIdFetcher", "fetch", ex);
                }
                return result;
            }
        });

        // The task is started on the shared AsyncTask pool before the method returns, so callers
        // only need to wait on or listen to the returned future.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
        return future;
    }
}
