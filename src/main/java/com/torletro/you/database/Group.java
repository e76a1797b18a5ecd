package com.torletro.you.database;

import java.util.Comparator;

/**
 * One chat room: a one-to-one chat ("Dual") or a group chat ("Group"), with what the chat list
 * shows of it. Fields follow ChatContract.GroupColumns.
 */
public class Group {
    public static final String TYPE_DUAL = "Dual";
    public static final String TYPE_GROUP = "Group";

    /**
     * Marker for "no group"; compared by identity.
     */
    public static final Group EMPTY = new Group();

    /** Local row id (also the id the social API takes). */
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
     * Takes over what the server sent for this group; the local row id stays.
     */
    public void updateFrom(Group other) {
        if (other == null) {
            return;
        }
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

    @Override
    public String toString() {
        return "Group{id=" + id + ", groupId=" + groupId + ", type=" + groupType + ", name=" + displayName + ", jid=" + jid + "}";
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
