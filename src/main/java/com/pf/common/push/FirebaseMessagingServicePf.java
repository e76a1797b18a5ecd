/*
 * Receives Firebase Cloud Messaging events and forwards them to the handler installed in
 * PushRegistry. Each incoming RemoteMessage is wrapped in a PushMessage that reads its fields from
 * the message's data map. The wrapper is logged and then offered to the handler through tryHandle.
 * A refreshed registration token is passed to the handler's onMessage as a TokenSupplier.
 */
package com.pf.common.push;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pf.common.utility.Log;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingServicePf extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final FirebaseMessage message = new FirebaseMessage(remoteMessage);
        Log.i("FirebaseMessagingServicePf", "onMessageReceived " + message);

        // The boolean result of tryHandle is ignored. With the default NONE handler, nothing
        // happens.
        PushRegistry.getHandler().tryHandle(PfPushProviders.FIREBASE, this, message);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // The token is captured in the supplier, so handlers read it by calling get.
        PushRegistry.getHandler().onMessage(PfPushProviders.FIREBASE, new PushRegistry.TokenSupplier.TokenSupplierBase() {
            @Override
            public String get() {
                return refreshedToken;
            }
        });
    }

    private static class FirebaseMessage extends PushMessage {

        private final RemoteMessage message;

        FirebaseMessage(RemoteMessage message) {
            this.message = message;
        }

        /**
         * When message is non-null, the map lookup result is returned as is. A key missing from
         * the data map therefore yields null, not defaultValue, and defaultValue is used only when
         * message is null.
         */
        private String dataOrDefault(String key, String defaultValue) {
            return hasData() ? message.getData().get(key) : defaultValue;
        }

        private boolean hasData() {
            if (message == null) {
                return false;
            }
            // The result is discarded, so hasData only reports whether message is non-null.
            message.getData();
            return true;
        }

        @Override
        public String getNoticeId() {
            return dataOrDefault("NoticeId", "");
        }

        @Override
        public String getId() {
            // Unlike the data getters, this guards against a null message and returns an empty
            // string.
            return message != null ? message.getMessageId() : "";
        }

        /**
         * Not null-guarded: a null message throws NullPointerException here, which toJson catches.
         */
        public Map<String, String> getData() {
            return message.getData();
        }

        @Override
        public Uri getLink() {
            String tmp = dataOrDefault("Link", "");
            // An empty or missing Link gives null instead of a parsed Uri.
            return TextUtils.isEmpty(tmp) ? null : Uri.parse(tmp);
        }

        @Override
        public String getMessage() {
            return dataOrDefault("Msg", "");
        }

        @Override
        public Object getRawData() {
            return message;
        }

        @Override
        public String getTitle() {
            return dataOrDefault("Title", "");
        }

        @Override
        public String toJson() {
            try {
                // Both a null message in getData and a null key in JSONObject's map constructor
                // raise NullPointerException. Either case returns the fixed text instead.
                return new JSONObject(getData()).toString();
            } catch (NullPointerException e) {
                return "Firebase map is not correct, some key is null";
            }
        }

        @Override
        public String getIid() {
            return dataOrDefault("iid", "");
        }

        @Override
        public String getTickerText() {
            return dataOrDefault("TickerText", "");
        }

        @Override
        public String getNid() {
            return dataOrDefault("Nid", "");
        }

        @Override
        public boolean isSilent() {
            try {
                // parseBoolean returns true only for "true", ignoring case. A missing key (null)
                // or any other text gives false.
                return Boolean.parseBoolean(dataOrDefault("IsSilent", "false"));
            } catch (Throwable t) {
                return false;
            }
        }
    }
}
