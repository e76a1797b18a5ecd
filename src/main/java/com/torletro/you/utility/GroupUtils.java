package com.torletro.you.utility;

import com.torletro.you.ChatListHandler;
import com.torletro.you.FriendRepository;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Helpers around a chat room's last message, which the room keeps as a JSON summary ("content",
 * "status", "postThumbnail", "sendTime", "messageType").
 */
public final class GroupUtils {

    private GroupUtils() {
    }

    /** One value of the room's last-message summary; "" when it is absent or unreadable. */
    public static String getValue(String lastMessage, String key) {
        if (lastMessage == null || key == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(lastMessage);
            return json.isNull(key) ? "" : json.optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Takes the room's newest stored message as its last message (and its send time as the room's
     * last change) and stores the room.
     */
    public static void updateLastMessage(Group group) {
        if (group == null) {
            return;
        }
        List<MessageObj> messages = FriendRepository.getMessageDao().getMessages(String.valueOf(group.groupId));
        if (messages.isEmpty()) {
            return;
        }
        MessageObj last = messages.get(messages.size() - 1);
        JSONObject summary = new JSONObject();
        try {
            summary.put("content", last.getText() != null ? last.getText() : "");
            summary.put("status", last.getStatus());
            summary.put("messageType", last.getMessageType().name());
            String thumbnail = last.getProperty("postThumbnail");
            if (thumbnail != null) {
                summary.put("postThumbnail", thumbnail);
            }
            if (last.getSendTime() != null) {
                summary.put("sendTime", last.getSendTime().getTime());
                group.lastModified = last.getSendTime().getTime();
            }
        } catch (JSONException e) {
            return;
        }
        group.lastMessage = summary.toString();
        FriendRepository.getInstance().updateGroup(group);
    }

    /** Has the chat lists reload the room of the given server id. */
    public static void notifyGroupChanged(String groupId) {
        try {
            ChatListHandler.refreshGroup(Long.parseLong(groupId));
        } catch (NumberFormatException e) {
            android.util.Log.w("GroupUtils", "[notifyGroupChanged] not a room id: " + groupId);
        }
    }
}
