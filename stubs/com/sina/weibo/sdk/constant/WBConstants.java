/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk, not served by any registry).
 * Only the members the app calls (WeiboSharingActivity). It answers as the SDK does on a device
 * without the Weibo app: nothing is installed, no request is sent, and only responses delivered
 * by intent are handed on.
 */
package com.sina.weibo.sdk.constant;

/** Constants of the Weibo SDK. */
public final class WBConstants {
    private WBConstants() {
    }

    /** Intent extra with the request's transaction id. */
    public static final String TRAN = "_weibo_transaction";

    /** Intent extras of a response. */
    public static final class Response {
        public static final String ERRCODE = "_weibo_resp_errcode";
        public static final String ERRMSG = "_weibo_resp_errstr";
    }

    /** Result codes of a response. */
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
