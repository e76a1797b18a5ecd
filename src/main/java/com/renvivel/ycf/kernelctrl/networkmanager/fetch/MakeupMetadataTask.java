package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.text.TextUtils;

import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.List;

import org.json.JSONException;

public class MakeupMetadataTask extends ApiRequestTask<GetMakeupItemMetadatasResponse> {

    private final List<String> guids;

    public MakeupMetadataTask(final List<String> makeupGuids) {
        this.guids = makeupGuids;
    }

    @Override
    protected GetMakeupItemMetadatasResponse parseResponse(final String responseText) {
        try {
            return new GetMakeupItemMetadatasResponse(responseText, guids, null);
        } catch (final JSONException e) {
            Log.w("GetMakeupItemMetadataByGuidsTask", "", e);
            // Malformed JSON yields null. ApiRequestTask.run then throws on the status check, so
            // the future fails with that exception, not the JSONException.
            return null;
        }
    }

    @Override
    public HttpRequest buildParams() {
        HttpRequest request = new HttpRequest(NetworkManager.getMakeupItemsByGuidsUrl());
        NetworkManager.addAllParams(request);

        // All GUIDs are sent as one parameter in ParamFormatter's list format.
        request.addParam("guids", ParamFormatter.formatList(guids));
        // Sent as the string "29.0".
        request.addParam("contentVer", String.valueOf(29.0F));
        request.addParam("mainBody", String.valueOf(true));
        request.addParam("relations", "");
        String country = TestConfigHelper.getInstance().getCountryCode();
        // country is left out when it is null or empty.
        if (!TextUtils.isEmpty(country)) {
            request.addParam("country", country);
        }
        return request;
    }
}
