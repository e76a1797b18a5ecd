/*
 * Data holders for server replies: a server timestamp, and a results list of text entries whose
 * JSON "key" and "value" fields fill stringKey and stringValue.
 */
package com.torletro.beautycircle.utility.doserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.renvivel.model.Model;

import java.util.List;

public class DoNetworkMisc {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static class ServerTime extends Model {

        private long timestamp;
    }

    public static class ServerTexts extends Model {

        private List<ServerText> results;
    }

    public static class ServerText extends Model {

        @SerializedName("key")
        private String stringKey;

        @SerializedName("value")
        private String stringValue;
    }
}
