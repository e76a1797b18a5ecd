/*
 * Sends the YCF_Id_Table event, which lists the device's push and advertising ids. A builder
 * collects the push ids for one send. The uma and advertising ids are static and must be set
 * beforehand to be included. IdTableBuilder.send builds and sends the event in one step.
 */
package com.renvivel.ycf.clflurry;

import android.text.TextUtils;

import com.renvivel.ycf.cache.CacheManager;

import java.util.HashMap;
import java.util.Map;

public final class IdTableEvent extends EventRecord {

    /**
     * Shared by every later event; an empty value drops uma_id in buildParameters and skips
     * advertising_id.
     */
    private static String umaId = "";
    private static String advertisingId = "";

    public static IdTableBuilder builder() {
        return new IdTableBuilder();
    }

    public static void setAdvertisingId(String _advertisingId) {
        advertisingId = _advertisingId;
    }

    public static void setUmaId(String _umaId) {
        umaId = _umaId;
    }

    private IdTableEvent(final IdTableBuilder builder) {
        super("YCF_Id_Table");

        Map<String, String> params = new HashMap<>();
        params.put("ver", "2");
        params.put("uma_id", umaId);

        if (!TextUtils.isEmpty(builder.fcmId))
            params.put("fcm_id", builder.fcmId);

        if (!TextUtils.isEmpty(builder.mipushId))
            params.put("mipush_id", builder.mipushId);

        // The Baidu pair is sent only when both ids are non-empty; one id alone is dropped.
        if (!TextUtils.isEmpty(builder.baiduUserId) && !TextUtils.isEmpty(builder.baiduChannelId)) {
            params.put("baidu_user_id", builder.baiduUserId);
            params.put("baidu_channel_id", builder.baiduChannelId);
        }

        if (!TextUtils.isEmpty(advertisingId))
            params.put("advertising_id", advertisingId);

        buildParameters(params);
    }

    public static class IdTableBuilder {

        private String mipushId = "";
        private String fcmId = "";
        private String baiduUserId = "";
        private String baiduChannelId = "";

        private IdTableBuilder() {
            // Every builder() call refreshes CacheManager.ycfIdTable before any id is set.
            CacheManager.ycfIdTable.refresh();
        }

        public IdTableBuilder setFcmId(String fcmId) {
            this.fcmId = fcmId;
            return this;
        }

        public IdTableBuilder setMipushId(String mipushId) {
            this.mipushId = mipushId;
            return this;
        }

        public IdTableBuilder setBaiduIds(String baiduUserId, String baiduChannelId) {
            this.baiduUserId = baiduUserId;
            this.baiduChannelId = baiduChannelId;
            return this;
        }

        public void send() {
            new IdTableEvent(this).send();
        }
    }
}
