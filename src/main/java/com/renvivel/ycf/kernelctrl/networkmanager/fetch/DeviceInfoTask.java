/*
 * Posts a brand id and a device id, along with the device manufacturer and model, to the brand
 * activation URL, and parses the reply as a StatusResult. Any error status goes through
 * ApiRequestTask's error handling, and StatusResult supplies the message.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.os.Build;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;

public class DeviceInfoTask extends ApiRequestTask<StatusResult> {

    private final String brandId;
    private final String deviceId;

    public DeviceInfoTask(final String brandId, final String deviceId) {
        this.brandId = brandId;
        this.deviceId = deviceId;
    }

    @Override
    protected StatusResult parseResponse(final String responseText) {
        return new StatusResult(responseText);
    }

    @Override
    public HttpRequest buildParams() {
        HttpRequest request = new HttpRequest(NetworkManager.getBrandActivationUrl());
        // The shared parameters are added before the ones specific to this task.
        NetworkManager.addAllParams(request);

        request.addParam("brandId", brandId);
        request.addParam("deviceId", deviceId);
        request.addParam("vendorName", Build.MANUFACTURER);
        request.addParam("modelName", Build.MODEL);
        return request;
    }
}
