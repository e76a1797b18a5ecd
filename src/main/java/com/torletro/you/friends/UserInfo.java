package com.torletro.you.friends;

import org.json.JSONObject;

/**
 * The signed-in user as the module's server describes them: ids, name, avatar and the chat client
 * type that decides how the chat connects.
 */
public class UserInfo {
    public long userId;
    public String jid;
    public String displayName;
    public String avatar;
    public String clientType;

    /** Reads the server's user object; absent keys leave the defaults. */
    public static UserInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = json.optLong("userId", 0L);
        info.jid = json.optString("jid", null);
        info.displayName = json.optString("displayName", null);
        info.avatar = json.optString("avatar", null);
        info.clientType = json.optString("clientType", null);
        return info;
    }
}
