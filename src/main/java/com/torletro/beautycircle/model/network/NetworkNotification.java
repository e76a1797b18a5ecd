package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.NotificationList;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

/**
 * Notification endpoints of the feed server.
 */
public class NetworkNotification {

    /**
     * Sends a notification-list request the caller has built from ApiService.config.notify
     * (URL, token, filter and paging parameters) once the session is loaded, and reads the answer
     * as a list of NotificationList. A null request fails with NOT_INITIALIZED.
     */
    public static PromisedTask<?, ?, NetworkCommon.NetworkResult<NotificationList>> listNotify(final ApiRequest listRequest) {
        return NetworkSession.initSession()
                .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                    @Override
                    protected HttpRequest run(NetworkSession session) {
                        if (listRequest == null) {
                            reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                            return null;
                        }
                        return listRequest;
                    }
                })
                .then(NetTask.postNoRetry())
                .then(NetworkSession.extractBody())
                .then(new PromisedTask<String, Void, NetworkCommon.NetworkResult<NotificationList>>() {
                    @Override
                    protected NetworkCommon.NetworkResult<NotificationList> run(String json) {
                        return new NetworkCommon.NetworkResult<>(NotificationList.class, json);
                    }
                });
    }
}
