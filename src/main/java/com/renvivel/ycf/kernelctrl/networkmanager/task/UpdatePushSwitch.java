/*
 * Tells the server whether push notifications are on for this device, then reports the outcome to
 * a PushSwitchListener. run checks connectivity first. When Globals.isBaiduPush is set, it calls
 * SdkNetworkTask.setEnabled and builds an OK result locally; otherwise it posts the request from
 * buildRequest through PostTask.post and parses the reply's status. Errors, cancellation and
 * success each map to one listener call, and every callback skips a null listener.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.model.Model;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.network.SdkNetworkTask;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.Locale;

public class UpdatePushSwitch extends PostTask {
    private final PushSwitchListener listener;
    private final boolean enabled;

    public UpdatePushSwitch(boolean enabled, PushSwitchListener listener) {
        this.listener = listener;
        this.enabled = enabled;
    }

    public interface PushSwitchListener extends ResultCallback<Void, TaskFailure, Void> {
    }

    @Override
    public void onError(TaskFailure c) {
        if (listener != null) {
            this.listener.onError(c);
        }
    }

    @Override
    public void onCancelled() {
        if (listener != null) {
            this.listener.onCancel(null);
        }
    }


    public void onSuccess(Void v) {
        if (listener != null) {
            this.listener.onResult(v);
        }
    }

    public String getUrl() {
        return NetworkManager.getUpdatePushSwitchUrl();
    }

    /**
     * Adds platform and device id parameters through NetworkManager, a phoneId from
     * DeviceInfo.getChannel, and "on" as the string "True" or "False".
     */
    public HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(getUrl());
        NetworkManager.addPlatformParams(request);
        NetworkManager.addDeviceIdParam(request);
        request.addParam("phoneId", DeviceInfo.getChannel(Globals.getInstance().getApplicationContext(), NetworkManager.getInstance()));
        request.addParam("on", enabled ? "True" : "False");
        return request;
    }


    @Override
    public void run() {
        Log.i("BC_LOG", "run");
        String responseString = null;
        try {
            NetworkManager.getInstance();
            // Without a connection the listener gets NETWORK_NO_CONNECTION and no request is sent.
            final boolean connected = NetworkManager.isNetworkConnected();
            if (connected) {
                PushSwitchResponse resp;
                if (Globals.isBaiduPush) {
                    SdkNetworkTask.setEnabled(enabled);
                    Result result = new Result();
                    result.status = NetworkManager.ResponseStatus.OK.toString();
                    resp = new PushSwitchResponse(result);
                } else {
                    // post returns null only after it has already called onError or onCancelled,
                    // so returning here avoids a second callback.
                    responseString = post(buildRequest());
                    if (responseString == null) {
                        return;
                    }
                    resp = new PushSwitchResponse(responseString);
                }

                NetworkManager.ResponseStatus status = resp.getStatus();
                // Any status other than OK, including ERROR for an unparsed reply, goes to onError
                // with that status and no exception.
                if (status != NetworkManager.ResponseStatus.OK) {
                    onError(new TaskFailure(status, null));
                } else {
                    onSuccess(null);
                }
            } else {
                onError(new TaskFailure(NetworkManager.ResponseStatus.NETWORK_NO_CONNECTION, null));
            }
        } catch (final Exception e) {
            // Runtime failures land here as onError with the exception and no status; these
            // include an unknown status name rejected by valueOf and errors thrown while building
            // the request.
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
            onError(new TaskFailure(null, e));
        } finally {
            Log.i("BC_LOG", "finally");
        }
    }

    public static class Result extends Model {
        public String status;
    }

    /**
     * Wraps either a parsed reply or a locally built Result; getStatus treats a missing result or
     * status as ERROR and upper-cases the string with Locale.US before matching.
     */
    public static class PushSwitchResponse {
        public Result result;

        public PushSwitchResponse(String json) {
            this.result = Model.fromJson(Result.class, json);
        }

        public NetworkManager.ResponseStatus getStatus() {
            String statusString = (result != null) ? result.status : null;
            if (statusString == null) {
                return NetworkManager.ResponseStatus.ERROR;
            }
            return NetworkManager.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
        }


        public PushSwitchResponse(Result result) {
            this.result = result;
        }
    }
}
