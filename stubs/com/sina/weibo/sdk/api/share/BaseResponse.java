/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk, not served by any registry).
 * Only the members the app calls (WeiboSharingActivity). It answers as the SDK does on a device
 * without the Weibo app: nothing is installed, no request is sent, and only responses delivered
 * by intent are handed on.
 */
package com.sina.weibo.sdk.api.share;

/** The Weibo app's answer to a share request. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
