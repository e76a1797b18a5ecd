/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk, not served by any registry).
 * Only the members the app calls (WeiboSharingActivity). It answers as the SDK does on a device
 * without the Weibo app: nothing is installed, no request is sent, and only responses delivered
 * by intent are handed on.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

/** Creates the share API for an app key. */
public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoWeiboAppShareAPI(appKey);
    }

    /**
     * The API as it behaves without the Weibo app: registering and sending fail, and the app
     * reports no supported API level. A response that arrives in an intent is still read and
     * handed to the handler.
     */
    private static final class NoWeiboAppShareAPI implements IWeiboShareAPI {
        private final String appKey;

        NoWeiboAppShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || handler == null || !extras.containsKey(WBConstants.Response.ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = extras.getInt(WBConstants.Response.ERRCODE);
            response.errMsg = extras.getString(WBConstants.Response.ERRMSG);
            response.transaction = extras.getString(WBConstants.TRAN);
            handler.onResponse(response);
            return true;
        }
    }
}
