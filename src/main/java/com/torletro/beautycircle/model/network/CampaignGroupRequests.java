/*
 * Fetches one page of campaign groups and returns it as a PageResult. The chain first waits for
 * the NetworkManager instance, then builds an ApiRequest from the shared campaign listGroup URI
 * with offset and limit. It passes that request to the shared request task and parses the reply
 * text as a page of CampaignGroup models.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.network.NetworkUtils.PageResult;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.PromisedTask;

public class CampaignGroupRequests {
    public static PromisedTask<?, ?, PageResult<CampaignGroup>> listCampaignGroups(final int offset, final int limit) {

        return NetworkManager.getInstanceTask().then(new PromisedTask<NetworkManager, Void, ApiRequest>() {
            @Override
            protected ApiRequest process(NetworkManager networkManager) {
                ApiRequest apiRequest;
                // If the shared URI table has no listGroup entry, this step reports the
                // not-initialized error code through fail and returns null instead of a request.
                if (NetworkManager.apiUris.campaign.listGroup == null) {
                    fail(NetworkManager.NetworkErrorCode.E_NOT_INITIALIZED.getCode());
                    apiRequest = null;
                } else {
                    apiRequest = new ApiRequest(NetworkManager.apiUris.campaign.listGroup);
                    apiRequest.addParam("offset", Integer.valueOf(offset));
                    apiRequest.addParam("limit", Integer.valueOf(limit));
                }
                return apiRequest;
            }
        }).then(NetworkManager.getRequestTask()).then(new PromisedTask<String, Void, PageResult<CampaignGroup>>() {
            @Override
            protected PageResult<CampaignGroup> process(String s) {
                return new PageResult<CampaignGroup>(CampaignGroup.class, s);
            }
        });
    }
}
