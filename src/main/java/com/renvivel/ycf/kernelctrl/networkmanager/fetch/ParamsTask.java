package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.content.Context;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.BaseResponse;
import com.pf.common.utility.HttpRequest;
import com.torletro.uma.UmaIdentifier;

public abstract class ParamsTask extends ApiRequestTask<BaseResponse> {
    /**
     * Builds the campaigns request. lastModified is sent as a decimal string.
     */
    public static HttpRequest createParams(final long lastModified) {
        HttpRequest request = new HttpRequest(NetworkManager.getCampaignsUrl());
        NetworkManager.addAllParams(request);

        request.addParam("appversion", DeviceInfo.getAppVersion());
        final Context appContext = Globals.getInstance().getApplicationContext();
        request.addParam("umaID", UmaIdentifier.getId(appContext));
        request.addParam("lastModified", Long.toString(lastModified));
        return request;
    }

    @Override
    protected BaseResponse parseResponse(final String responseText) {
        // If run ever reaches parsing, ApiRequestTask.run catches this and the future fails.
        throw new AbstractMethodError();
    }
}
