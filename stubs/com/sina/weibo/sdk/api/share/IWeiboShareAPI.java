/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk, not served by any registry).
 * Only the members the app calls (WeiboSharingActivity). It answers as the SDK does on a device
 * without the Weibo app: nothing is installed, no request is sent, and only responses delivered
 * by intent are handed on.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** The share API of one app key. */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
