/*
 * Fetches one page of campaign groups. It waits for the shared network session to initialize, then
 * builds a GET request to the list-group URL taken from the session's init response. The request
 * is sent once without retry, and the body string is parsed into a ListResult of CampaignGroup.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.CampaignGroup;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

public class CampaignGroupTasks {
    public static PromisedTask<?, ?, ListResult<CampaignGroup>> listCampaignGroups(final int offset, final int limit) {
        PromisedTask<?, ?, ListResult<CampaignGroup>> reqTask = NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        HttpRequest httpRequest;
                        // Any link of this chain may be null before the session supplies it; in
                        // that case the task fails with NOT_INITIALIZED and the null request goes
                        // no further.
                        if (NetworkSession.initResponse != null && NetworkSession.initResponse.campaign != null && NetworkSession.initResponse.campaign.listGroup != null) {
                            httpRequest = new HttpRequest(NetworkSession.initResponse.campaign.listGroup);
                            // offset and limit are sent exactly as given, with no range check
                            // here.
                            httpRequest.addParam("offset", offset);
                            httpRequest.addParam("limit", limit);
                            httpRequest.setFollowRedirects(true);
                            // 7 * 24 * 3600 * 1000 is 604,800,000 ms, one week, which still fits
                            // in an int (limit about 2.1 billion).
                            httpRequest.setResponseHandler(new TimeGapCachePolicy(7 * 24 * 3600 * 1000));
                            httpRequest.setListener(new NetworkSession.ResponseParser());

                        } else {
                            fail(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return httpRequest;
                    }
                }).then(NetTask.getNoRetry()).then(NetworkSession.extractBody()).then(new PromisedTask<String, Void, ListResult<CampaignGroup>>() {
                    @Override
                    protected ListResult<CampaignGroup> run(String param) {
                        // The raw body is handed to ListResult together with the element class, so
                        // that ListResult can build CampaignGroup items from it.
                        return new ListResult<>(CampaignGroup.class, param);
                    }
                });
        return reqTask;
    }
}
