/*
 * Fetches the server's template and notice status, reusing a process-wide cached answer while it
 * is under 300 seconds old. run checks the cache first. On a miss it posts a request carrying
 * template and YMK version lists and parses the reply into a StatusResponse. An OK reply is cached
 * and handed to the callback; any other status is reported as a TaskFailure through onError. The
 * cache is one static pair of a timestamp in seconds and a response, shared by every instance and
 * written by storeStatus, clearCache and a successful run.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.util.Pair;

import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.template.TemplateLoader;

public final class GetStatusTask extends PostTask
{

    private static final String TAG = "GetStatusTask";

    public interface GetStatusCallback extends ResultCallback<StatusResponse, TaskFailure, Void>
    {
    }

    private final GetStatusCallback callback;
    /**
     * Timestamp in whole seconds paired with the response; static, so shared across all
     * GetStatusTask instances, and null until the first write.
     */
    private static Pair<Long, StatusResponse> cachedStatus;

    public GetStatusTask(GetStatusCallback callback)
    {
        this.callback = callback;
    }

    private void deliverResult(StatusResponse statusResponse)
    {
        if(callback != null) callback.onResult(statusResponse);
    }

    /**
     * Clears the cached status.
     */
    public static void clearCache()
    {
        // Stores a zero timestamp with a null response, which getCachedStatus rejects because the
        // response is null.
        cacheStatus(0, null);
    }

    /**
     * @return the response cached in a previous request if it is younger than 300 seconds.
     */
    public static StatusResponse getCachedStatus()
    {
        final long currTimeStamp = System.currentTimeMillis() / 1000;
        // Example: stored at 1000 s and read at 1299 s gives 299 < 300, a hit; read at 1300 s, a
        // miss. A null response always misses, whatever its age.
        if(cachedStatus != null && currTimeStamp - cachedStatus.first < 300L && cachedStatus.second != null)
        {
            Log.i(TAG, "Get status in 300 seconds, hit cache");
            return cachedStatus.second;
        }
        return null;
    }

    /**
     * Leaves cachedStatus as it is; when a response is held, it resets the stored notice
     * last-modified time to 0 and records the current locale as the language code.
     */
    public static void clearStatusCache(){
        if (cachedStatus != null && cachedStatus.second != null) {
            PreferenceHelper.setNoticeLastModified(0L);
            PreferenceHelper.setLanguageCode(LocaleHelper.getLocale());
        }
    }

    /** Caches a status response fetched elsewhere, stamped now, like an OK answer of this task. */
    public static void storeStatus(StatusResponse statusResponse)
    {
        cacheStatus(System.currentTimeMillis() / 1000, statusResponse);
    }

    private static void cacheStatus(long timeStamp, StatusResponse statusResponse)
    {
        cachedStatus = Pair.create(timeStamp, statusResponse);
    }

    @Override
    public void onError(final TaskFailure error)
    {
        if(callback != null) callback.onError(error);
    }

    @Override
    public void onCancelled()
    {
        if(callback != null) callback.onCancel(null);
    }

    public String getUrl()
    {
        return NetworkManager.getStatusUrl();
    }

    /**
     * Starts from the shared NetworkManager parameters and adds two JSON array strings,
     * templateVer and ymkVer, each entry an object with a type and a ver.
     */
    public HttpRequest buildRequest()
    {
        HttpRequest ret = new HttpRequest(getUrl());
        NetworkManager.addAllParams(ret);

        /*Template version parameter*/
        JSONArray templateJsonArray = new JSONArray();
        JSONArray ymkJsonArray = new JSONArray();
        try {
            // Frame
            JSONObject jsonType1 = new JSONObject();
            jsonType1.accumulate("type", "frames");
            jsonType1.accumulate("ver", 10.0F);
            templateJsonArray.put(jsonType1);

            // Collage
            JSONObject jsonType2 = new JSONObject();
            jsonType2.accumulate("type", "collages");
            jsonType2.accumulate("ver", 6.0F);
            templateJsonArray.put(jsonType2);

            JSONObject jsonType3 = new JSONObject();
            jsonType3.accumulate("type", "imageChefs");
            // The imageChefs version is whatever scale TemplateLoader reports, not a fixed number.
            jsonType3.accumulate("ver", TemplateLoader.getMaxScale());
            templateJsonArray.put(jsonType3);

            JSONObject jsonType4 = new JSONObject();
            jsonType4.accumulate("type", "bubbleText");
            jsonType4.accumulate("ver", 1.0);
            templateJsonArray.put(jsonType4);

            JSONObject jsonType5 = new JSONObject();
            jsonType5.accumulate("type", "fun_sticker_16to9");
            jsonType5.accumulate("ver", 4);
            templateJsonArray.put(jsonType5);

            ret.addParam("templateVer", templateJsonArray.toString());

            /*YMK version parameter*/
            JSONObject jsonYmkType1 = new JSONObject();
            jsonYmkType1.accumulate("type", "sku");
            jsonYmkType1.accumulate("ver", 1.0F);
            ymkJsonArray.put(jsonYmkType1);

            ret.addParam("ymkVer", ymkJsonArray.toString());
        } catch (JSONException e) {
            // If a JSON step throws, the error is logged and the request is still returned,
            // without whichever of templateVer and ymkVer had not yet been added.
            Log.e(TAG,"add template or ymk version error", e);
        }
        return ret;
    }

    @Override
    public void run()
    {
        Log.i(TAG, "run");

        // there is a cached status isn't obsolete, use it
        final StatusResponse cached = getCachedStatus();
        // A fresh cached status skips the network call, and every hit hands the callback the same
        // object.
        if(cached != null){
            deliverResult(cached);
            return;
        }

        try
        {
            final String reqResultStr = post(buildRequest());
            // A null body ends the run with no callback at all, neither result nor error.
            if (reqResultStr == null)
                return;
            final StatusResponse statusResponse = new StatusResponse(reqResultStr);

            NetworkManager.ResponseStatus status = statusResponse.getStatus();
            // Non-OK replies are not cached, so the next run asks the server again.
            if (status != NetworkManager.ResponseStatus.OK)
            {
                Log.i(TAG, "call mCallback.error");
                this.onError(new TaskFailure(status, null));

            }
            else {
                Log.i(TAG, "call mCallback.complete()");
                cacheStatus(System.currentTimeMillis() / 1000, statusResponse);
                deliverResult(statusResponse);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"",e);
            // Network or parsing exceptions reach the callback as a failure with a null status and
            // the exception.
            this.onError(new TaskFailure(null, e));
        }
        finally {
            Log.i(TAG, "finally");
        }
    }
}
