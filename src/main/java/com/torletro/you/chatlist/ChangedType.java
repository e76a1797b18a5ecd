package com.torletro.you.chatlist;

/**
 * What happened to a chat room, as ChatListHandler tells the chat lists: it was added or changed
 * (reload it), or it was removed.
 */
public enum ChangedType {
    GROUP_UPDATE,
    GROUP_DELETE
}
