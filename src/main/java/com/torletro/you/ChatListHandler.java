package com.torletro.you;

import com.torletro.you.chatlist.ChangedType;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * Keeps the stored chat rooms and the chat lists in step: readies rooms for display (the name of a
 * one-to-one room is the friend's name, a group shows its first two members' pictures), removes
 * rooms from the store, answers the approved rooms and the message requests, and tells the
 * registered lists which room was added, changed or removed.
 */
public final class ChatListHandler {

    /** Told that a room changed (reload it) or was removed. */
    public interface OnChatListChangedListener {
        void onChanged(ChangedType type, long groupId);
    }

    private static final String STATUS_APPROVED = "APPROVED";
    private static final String STATUS_PENDING = "PENDING";

    private static final List<OnChatListChangedListener> listeners = new CopyOnWriteArrayList<>();

    private ChatListHandler() {
    }

    public static void addListener(OnChatListChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnChatListChangedListener listener) {
        listeners.remove(listener);
    }

    private static void notifyChanged(ChangedType type, long groupId) {
        for (OnChatListChangedListener listener : listeners) {
            listener.onChanged(type, groupId);
        }
    }

    /** A room was created or changed on the server side: the lists load it (again). */
    public static void refreshGroup(long groupId) {
        notifyChanged(ChangedType.GROUP_UPDATE, groupId);
    }

    /** A room was removed: the lists drop it. */
    public static void onGroupRemoved(long groupId) {
        notifyChanged(ChangedType.GROUP_DELETE, groupId);
    }

    /**
     * Stores a room the user is in with its members: the given users and the user. The lists load it.
     */
    public static void addGroup(Group group, List<Long> memberIds) {
        FriendRepository.getGroupDao().saveGroup(group);
        for (Long memberId : memberIds) {
            FriendRepository.getGroupMemberDao().addMember(group.groupId, memberId);
        }
        FriendRepository.getGroupMemberDao().addMember(group.groupId, UserSession.getInstance().getUserId());
        refreshGroup(group.groupId);
    }

    /** The stored room of the server id; null when there is none. */
    public static Group findGroup(long groupId) {
        return FriendRepository.getInstance().getGroup(String.valueOf(groupId));
    }

    /** Readies the room for display, stores it and, with notify, has the lists reload it. */
    public static void updateGroup(Group group, boolean notify) {
        if (group == null) {
            return;
        }
        prepareGroup(group);
        FriendRepository.getInstance().updateGroup(group);
        if (notify) {
            refreshGroup(group.groupId);
        }
    }

    /** Removes the room, its members and its messages from the store (not from the server). */
    public static void removeGroup(Group group) {
        if (group == null) {
            return;
        }
        FriendRepository.getMessageDao().deleteMessages(String.valueOf(group.groupId));
        FriendRepository.getGroupDao().deleteGroup(String.valueOf(group.groupId));
    }

    /** The message requests waiting for this user's answer, latest first. */
    public static List<Group> getPendingGroups() {
        List<Group> pending = new ArrayList<>();
        for (Group group : FriendRepository.getGroupDao().getUserChatGroups()) {
            if (STATUS_PENDING.equals(group.status)) {
                prepareGroup(group);
                pending.add(group);
            }
        }
        java.util.Collections.sort(pending, new Group.GroupComparator());
        return pending;
    }

    /**
     * The approved rooms that have messages, read from the store when subscribed; Group.EMPTY
     * alone when there are none, so the subscriber still learns that loading ended.
     */
    public static Observable<Group> observeApprovedGroups() {
        return Observable.defer(() -> {
            List<Group> approved = new ArrayList<>();
            for (Group group : FriendRepository.getGroupDao().getUserChatGroups()) {
                if (STATUS_APPROVED.equals(group.status) && group.lastMessage != null && !group.lastMessage.isEmpty()) {
                    prepareGroup(group);
                    approved.add(group);
                }
            }
            return approved.isEmpty() ? Observable.just(Group.EMPTY) : Observable.fromIterable(approved);
        });
    }

    /** Readies every room of the list for display. */
    public static void prepareGroupList(List<Group> groups) {
        if (groups == null) {
            return;
        }
        for (Group group : groups) {
            prepareGroup(group);
        }
    }

    private static void prepareGroup(Group group) {
        if (group.id <= 0) {
            return;
        }
        List<Friend> members = FriendRepository.getFriendDao().getGroupMembers(group.id);
        long self = UserSession.getInstance().getUserId();
        List<Friend> others = new ArrayList<>();
        for (Friend member : members) {
            if (member.userId != self && member.hasProfile()) {
                others.add(member);
            }
        }
        if (Group.TYPE_DUAL.equals(group.groupType)) {
            if (!others.isEmpty()) {
                Friend friend = others.get(0);
                if (group.displayName == null || group.displayName.isEmpty()) {
                    group.displayName = friend.getDisplayName();
                }
                group.avatarUrl = friend.avatar;
            }
        } else {
            group.avatarUrl1 = others.size() > 0 ? others.get(0).avatar : null;
            group.avatarUrl2 = others.size() > 1 ? others.get(1).avatar : null;
            if (group.memberCount <= 0) {
                group.memberCount = members.size();
            }
        }
    }
}
