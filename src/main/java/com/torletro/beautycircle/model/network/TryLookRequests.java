/*
 * Tells the server that the current user tried the look of one post. The chain builds the request
 * from the shared tryLook URI, adding the post id and the user id from AccountManager. It then
 * sends the request and discards the reply text by yielding null.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.PromisedTask;

public class TryLookRequests {
	public static PromisedTask<?, ?, Void> recordTryLook(final long postID) {
		return NetworkManager.getInstanceTask().then(new PromisedTask<NetworkManager, Void, ApiRequest>() {
			@Override
			protected ApiRequest process(NetworkManager params) {
				ApiRequest request = null;
				if (NetworkManager.apiUris.look.tryLook == null) {
					fail(NetworkManager.NetworkErrorCode.E_NOT_INITIALIZED.getCode());
				} else {
					request = new ApiRequest(NetworkManager.apiUris.look.tryLook);
					request.addParam("postId", Long.valueOf(postID));
					request.addParam("userId", AccountManager.getUserId());
				}
				return request;
			}
		}).then(NetworkManager.getRequestTask()).then(new PromisedTask<String, Void, Void>() {
			@Override
			protected Void process(String s) {
				return null;
			}
		});
	}
}
