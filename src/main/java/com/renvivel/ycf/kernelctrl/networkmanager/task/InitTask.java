/*
 * Sends the app's init request with device identifiers and template versions, then applies the
 * reply to global state. buildRequest compares the new URL with the one saved in preferences to
 * mark the request New, Same or Update, then saves the new URL. run posts the request and parses
 * an InitResponse. On OK it stores the app result on BaseActivity, saves country code, upgrade
 * version and ad expiry preferences, applies the response through NetworkManager and sets
 * Globals.isLoaded before calling back. In consultation or test mode it runs once more before
 * reporting.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.content.Context;

import com.torletro.uma.UmaIdentifier;
import com.renvivel.model.Model;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.template.TemplateLoader;

public final class InitTask extends PostTask
{
    private static final String TAG = "InitTask";

    private final Context context;
    private final InitCallback callback;
    private final NetworkManager networkManager;
    /**
     * Set before the consultation or test-mode rerun, so that rerun happens at most once per task
     * instance.
     */
    private boolean retried;

    public InitTask(Context context, NetworkManager networkManager, InitCallback callback)
    {
        this.context = context;
        this.networkManager = networkManager;
        this.callback = callback;
        this.retried = false;
    }

    @Override
    public void onError(final TaskFailure error)
    {
        if(this.callback != null)
        {
            this.callback.onError(error);
        }
    }

    @Override
    public void onCancelled()
    {
        if(this.callback != null)
        {
            callback.onCancel(null);
        }
    }

    public String getUrl()
    {
        return NetworkManager.getInitUrl();
    }

    public HttpRequest buildRequest()
    {
        final HttpRequest ret = new HttpRequest(getUrl());
        NetworkManager.addAllParams(ret);

        ret.addParam("phoneid", DeviceInfo.getChannel(context, networkManager));
        ret.addParam("timezone", DeviceInfo.getNetworkId());
        ret.addParam("sr", DeviceInfo.getSerialNumber(context));
        ret.addParam("model", DeviceInfo.model);
        ret.addParam("vendor", DeviceInfo.manufacturer);
        ret.addParam("resolution", DeviceInfo.getScreenSize(context));
        ret.addParam("hwid", DeviceInfo.getDeviceId(context));
        ret.addParam("appversion", DeviceInfo.getAppVersion());
        ret.addParam(
                "umaId",
                UmaIdentifier.getId(this.context));

        // Same shape as the status request's templateVer list, but without the fun_sticker_16to9
        // entry.
        JSONArray templateJsonArray = new JSONArray();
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
            jsonType3.accumulate("ver", TemplateLoader.getMaxScale());
            templateJsonArray.put(jsonType3);

            JSONObject jsonType4 = new JSONObject();
            jsonType4.accumulate("type", "bubbleText");
            jsonType4.accumulate("ver", 1.0);
            templateJsonArray.put(jsonType4);

            ret.addParam("templateVer", templateJsonArray.toString());
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and templateVer may be missing, but the
            // request is still built.
            e.printStackTrace();
        }

        // Compare with the previous request URL to tell the server whether anything changed
        final String curLinkURL = ret.buildUrl();
        final String prevLinkURL = PreferenceHelper.getAppInitRequestUrl();
        // A first run (no saved URL, or an empty one) sends New and no country code; later runs
        // send Same or Update, plus the last stored country code when there is one.
        if(prevLinkURL == null || prevLinkURL.isEmpty()){
            ret.addParam("status", "New");
        }else{
            if(curLinkURL.equals(prevLinkURL)){
                ret.addParam("status", "Same");
            }else{
                ret.addParam("status", "Update");
            }
            // Init CountryCode
            final String previousCountryCode = PreferenceHelper.getPreviousCountryCode();
            if (previousCountryCode != null && !previousCountryCode.isEmpty()) {
                ret.addParam("countryCode", previousCountryCode);
            }
        }
        // Saved on every build, even if the post later fails, so a repeat with unchanged
        // parameters reports Same.
        PreferenceHelper.setAppInitRequestUrl(curLinkURL);

        Log.i(TAG, "init url="+ret.buildUrl());

        return ret;
    }

    @Override
    public void run()
    {
        try
        {
            final String reqResultStr = post(buildRequest());
            // A null body ends the run without any callback.
            if (reqResultStr == null)
                return;
            final InitResponse initResponse = new InitResponse(reqResultStr);
            Log.d(TAG, "response: " + initResponse);

            NetworkManager.ResponseStatus status = initResponse.getStatus();
            if (status != NetworkManager.ResponseStatus.OK)
            {
                Log.i(TAG, "error");
                onError(new TaskFailure(status, null));
            }
            else
            {
                BaseActivity.appResult = Model.fromJson(InitResponse.AppResult.class, reqResultStr);
                // Saves null when no app result was parsed, wiping any previously stored country
                // code.
                PreferenceHelper.setPreviousCountryCode(BaseActivity.appResult != null ? BaseActivity.appResult.countryCode : null);
                if (BaseActivity.appResult != null) {
                    // upgradeInfo is parsed again from a field of the app result; only a
                    // successfully parsed value updates the pushed upgrade version.
                    final InitResponse.UpgradeInfo upgradeInfo = Model.fromJson(
                                    InitResponse.UpgradeInfo.class,
                                    BaseActivity.appResult.upgradeInfo);
                    if (upgradeInfo != null) {
                        PreferenceHelper.setServerPushedUpgradeVersion(upgradeInfo.upgradeVersion);
                    }
                }
                // Zero or negative adHours leaves the stored ad expiry time unchanged.
                if (BaseActivity.appResult != null && BaseActivity.appResult.adHours > 0) {
                    PreferenceHelper.setNativeAdRequestExpiredTime(BaseActivity.appResult.adHours);
                }

                NetworkManager.applyInitResponse(initResponse);
                Globals.isLoaded = "on".equalsIgnoreCase(initResponse.loadSwitch);

                // After the first reply is applied, consultation or test mode makes the task
                // rebuild and post the request once more, and only the second reply reaches the
                // callback. Because buildRequest runs again, the repeat carries status Same or
                // Update against the URL just saved.
                if (NetworkManager.isConsultationOrTestMode() && !retried) {
                    retried = true;
                    run();
                    return;
                }

                Log.d(TAG, "call mCallback.complete()");
                if(this.callback != null)
                {
                    this.callback.onResult(initResponse);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including from parsing or preference writes, becomes a failure with a
            // null status.
            this.onError(new TaskFailure(null, e));
        }
    }

    public interface InitCallback extends ResultCallback<InitResponse, TaskFailure, Void>
    {
    }
}
