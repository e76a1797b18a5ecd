/*
 * Requests a credit response for one type, user and token, and returns it parsed as
 * Credit.CreditResponse. It uses the same chain as the other request classes: get the
 * NetworkManager, build the request from the shared credit types URI, run it through the shared
 * request task, then map the JSON text with Model.fromJson.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Credit;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.PromisedTask;

public class CreditRequests {
    public static PromisedTask<?, ?, Credit.CreditResponse> requestCredit(final String type, final Long userId, final String token) {

        return NetworkManager.getInstanceTask().then(new PromisedTask<NetworkManager, Void, ApiRequest>() {
            @Override
            protected ApiRequest process(NetworkManager params) {
                ApiRequest request;
                // A null types URI means the URI table is not set up, so this step calls fail with
                // the not-initialized code and yields no request.
                if (NetworkManager.apiUris.credit.types == null) {
                    fail(NetworkManager.NetworkErrorCode.E_NOT_INITIALIZED.getCode());
                    request = null;
                } else {
                    request = new ApiRequest(NetworkManager.apiUris.credit.types);
                    request.addParam("type", type);
                    request.addParam("userId", userId);
                    request.addParam("token", token);
                }

                return request;
            }
        }).then(NetworkManager.getRequestTask()).then(new PromisedTask<String, Void, Credit.CreditResponse>() {
            @Override
            protected Credit.CreditResponse process(String s) {
                return Model.fromJson(Credit.CreditResponse.class, s);
            }
        });

    }
}
