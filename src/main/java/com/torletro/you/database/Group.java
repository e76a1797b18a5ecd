package com.torletro.you.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Comparator;

/**
 * One chat room: a one-to-one chat ("Dual") or a group chat ("Group"), with what the chat list
 * shows of it. Fields follow ChatContract.GroupColumns.
 */
@JsonAdapter(Group.ServerAnswer.class)
public class Group implements Parcelable {
    public static final String TYPE_DUAL = "Dual";
    public static final String TYPE_GROUP = "Group";

    /**
     * Marker for "no group"; compared by identity.
     */
    public static final Group EMPTY = new Group();

    /** Server id of the chat room (the same as groupId), the id the social API takes. */
    public long id;
    /** Server id of the chat room. */
    public long groupId;
    public String groupType;
    /** Type as shown in the list ("Dual" or "Group"); follows groupType. */
    public String type;
    public String displayName;
    public String name;
    /** XMPP id of the chat room. */
    public String jid;
    /** Id the uploads of this chat go under. */
    public String chatId;
    public String albumId;
    public String avatar;
    public String avatarUrl;
    /** Avatars of the first two members, shown when the group has no avatar of its own. */
    public String avatarUrl1;
    public String avatarUrl2;
    public String lastMessage;
    public long lastModified;
    public int memberCount;
    public boolean muted;
    @SerializedName("isNotificationDisabled")
    public boolean isMuted;
    public String status;
    /** True for the chat the user is in right now. */
    public boolean current;
    /** True while the user is the owner (creator) of the group. */
    public boolean owner;
    /** A group made on this device that the server has not created yet (groupId 0). */
    public boolean temporary;

    public boolean hasAvatar() {
        return avatar != null && !avatar.isEmpty() && !"null".equals(avatar);
    }

    public boolean isCurrentGroup() {
        return current;
    }

    public boolean isOwnerGroup() {
        return owner;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /**
     * A group that the server knows: it has a server id and a jid.
     */
    public boolean isValid() {
        return groupId > 0 && jid != null && !jid.isEmpty();
    }

    /**
     * Takes over what the server sent for this group.
     */
    public void updateFrom(Group other) {
        if (other == null) {
            return;
        }
        id = other.groupId;
        groupId = other.groupId;
        groupType = other.groupType;
        type = other.type;
        displayName = other.displayName;
        name = other.name;
        jid = other.jid;
        chatId = other.chatId;
        albumId = other.albumId;
        avatar = other.avatar;
        avatarUrl = other.avatarUrl;
        avatarUrl1 = other.avatarUrl1;
        avatarUrl2 = other.avatarUrl2;
        lastMessage = other.lastMessage;
        lastModified = other.lastModified;
        memberCount = other.memberCount;
        muted = other.muted;
        isMuted = other.isMuted;
        status = other.status;
    }

    public Group() {
    }

    /**
     * A chat room sent as JSON (the "Group" extra of a message push), with the keys the other
     * JSON paths read (BroadcastManager): groupId, displayName, avatar, jid, and groupType
     * ("Dual" when absent). Malformed JSON is logged and leaves the group without a server id
     * (isValid false).
     */
    public Group(String json) {
        try {
            JSONObject o = new JSONObject(json);
            groupId = o.optLong("groupId");
            id = groupId;
            groupType = o.optString("groupType", TYPE_DUAL);
            type = groupType;
            displayName = o.optString("displayName", null);
            name = displayName;
            avatar = o.optString("avatar", null);
            avatarUrl = avatar;
            jid = o.optString("jid", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected Group(Parcel in) {
        id = in.readLong();
        groupId = in.readLong();
        groupType = in.readString();
        type = in.readString();
        displayName = in.readString();
        name = in.readString();
        jid = in.readString();
        chatId = in.readString();
        albumId = in.readString();
        avatar = in.readString();
        avatarUrl = in.readString();
        avatarUrl1 = in.readString();
        avatarUrl2 = in.readString();
        lastMessage = in.readString();
        lastModified = in.readLong();
        memberCount = in.readInt();
        muted = in.readInt() != 0;
        isMuted = in.readInt() != 0;
        status = in.readString();
        current = in.readInt() != 0;
        owner = in.readInt() != 0;
        temporary = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(groupId);
        dest.writeString(groupType);
        dest.writeString(type);
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeString(jid);
        dest.writeString(chatId);
        dest.writeString(albumId);
        dest.writeString(avatar);
        dest.writeString(avatarUrl);
        dest.writeString(avatarUrl1);
        dest.writeString(avatarUrl2);
        dest.writeString(lastMessage);
        dest.writeLong(lastModified);
        dest.writeInt(memberCount);
        dest.writeInt(muted ? 1 : 0);
        dest.writeInt(isMuted ? 1 : 0);
        dest.writeString(status);
        dest.writeInt(current ? 1 : 0);
        dest.writeInt(owner ? 1 : 0);
        dest.writeInt(temporary ? 1 : 0);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /** The stored columns (ChatContract.GroupColumns plus the chat's own ids and flags). */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ChatContract.GroupColumns.GROUP_ID, groupId);
        values.put(ChatContract.GroupColumns.GROUP_TYPE, groupType);
        values.put(ChatContract.GroupColumns.DISPLAY_NAME, displayName);
        values.put(ChatContract.GroupColumns.JID, jid);
        values.put(ChatContract.GroupColumns.AVATAR, avatar);
        values.put(ChatContract.GroupColumns.AVATAR_ALBUM_ID, albumId);
        values.put(ChatContract.GroupColumns.LAST_MODIFIED_TIME, lastModified);
        values.put(ChatContract.GroupColumns.NUM_MEMBER, memberCount);
        values.put(ChatContract.GroupColumns.LAST_MSG, lastMessage);
        values.put(ChatContract.GroupColumns.IS_NOTIFICATION_DISABLED, muted || isMuted);
        values.put(ChatContract.GroupColumns.CHAT_ALBUM_ID, chatId);
        values.put(ChatContract.GroupColumns.MESSAGE_REQUEST_STATUS, status);
        values.put("IsOwner", owner);
        return values;
    }

    public static Group fromCursor(Cursor c) {
        Group g = new Group();
        g.groupId = c.getLong(c.getColumnIndexOrThrow(ChatContract.GroupColumns.GROUP_ID));
        g.id = g.groupId;
        g.groupType = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.GROUP_TYPE));
        g.type = g.groupType;
        g.displayName = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.DISPLAY_NAME));
        g.name = g.displayName;
        g.jid = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.JID));
        g.avatar = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.AVATAR));
        g.avatarUrl = g.avatar;
        g.albumId = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.AVATAR_ALBUM_ID));
        g.lastModified = c.getLong(c.getColumnIndexOrThrow(ChatContract.GroupColumns.LAST_MODIFIED_TIME));
        g.memberCount = c.getInt(c.getColumnIndexOrThrow(ChatContract.GroupColumns.NUM_MEMBER));
        g.lastMessage = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.LAST_MSG));
        g.muted = c.getInt(c.getColumnIndexOrThrow(ChatContract.GroupColumns.IS_NOTIFICATION_DISABLED)) != 0;
        g.isMuted = g.muted;
        g.chatId = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.CHAT_ALBUM_ID));
        g.status = c.getString(c.getColumnIndexOrThrow(ChatContract.GroupColumns.MESSAGE_REQUEST_STATUS));
        g.owner = c.getInt(c.getColumnIndexOrThrow("IsOwner")) != 0;
        return g;
    }

    @Override
    public String toString() {
        return "Group{id=" + id + ", groupId=" + groupId + ", type=" + groupType + ", name=" + displayName + ", jid=" + jid + "}";
    }

    /**
     * Reads a room from a server answer by field name; its id, type and name follow the answer's groupId, groupType
     * and displayName.
     */
    public static class ServerAnswer implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<T> fields = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    fields.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T value = fields.read(in);
                    if (value instanceof Group) {
                        Group g = (Group) value;
                        g.id = g.groupId;
                        g.type = g.groupType;
                        g.name = g.displayName;
                    }
                    return value;
                }
            };
        }
    }

    /**
     * Chat list order: the latest message first.
     */
    public static class GroupComparator implements Comparator<Group> {
        @Override
        public int compare(Group a, Group b) {
            return Long.compare(b.lastModified, a.lastModified);
        }
    }

    /**
     * Share list order: the latest message first, then by name.
     */
    public static class GroupShareComparator implements Comparator<Group> {
        @Override
        public int compare(Group a, Group b) {
            int byTime = Long.compare(b.lastModified, a.lastModified);
            if (byTime != 0) {
                return byTime;
            }
            String na = a.displayName == null ? "" : a.displayName;
            String nb = b.displayName == null ? "" : b.displayName;
            return na.compareToIgnoreCase(nb);
        }
    }
}
