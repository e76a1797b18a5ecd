package com.torletro.you.chat;

import android.util.Log;

import com.torletro.you.ChatListHandler;
import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.utility.GroupUtils;

import org.jivesoftware.smack.packet.Message;

import java.util.Date;
import java.util.List;

/**
 * Sends the user's messages to their chat rooms and keeps them stored: each message is carried in
 * the stanza ChatUtility builds for the room (by jid) and sent over the chat connection, then
 * stored under its packet id with its send state (null once handed to the connection,
 * MessageObj.STATUS_FAILED when there was no connection) and announced to the message listeners.
 * The last message of a batch (isEnd) also updates the room's last message and the chat lists.
 * Blocking (database and socket): call it off the main thread.
 */
public class ChatMessageStore {
    private static final String TAG = "ChatMessageStore";
    private static final ChatMessageStore INSTANCE = new ChatMessageStore();

    public static ChatMessageStore getInstance() {
        return INSTANCE;
    }

    /** Sends the messages to the chat room in order; the last one ends the batch. */
    public void sendMessages(String jid, List<MessageObj> messages) {
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            sendMessage(jid, messages.get(i), i == messages.size() - 1);
        }
    }

    /** Sends one message to the chat room of the jid and stores it; isEnd ends a batch. */
    public void sendMessage(String jid, MessageObj message, boolean isEnd) {
        if (message == null) {
            return;
        }
        Group group = FriendRepository.getGroupDao().findGroupByJid(jid);
        if (message.getSenderId() == null) {
            message.setSenderId(String.valueOf(UserSession.getInstance().getUserId()));
        }
        if (message.getSendTime() == null) {
            message.setSendTime(new Date());
        }
        Message packet = ChatUtility.createPacket(group != null ? group.groupType : null, jid, message);
        message.setMessageId(packet.getPacketID());
        boolean sent = ChatManager2.getInstance().sendPacket(packet);
        if (!sent) {
            Log.w(TAG, "[sendMessage] not connected, message " + message.getMessageId() + " not sent");
        }
        message.setStatus(sent ? null : MessageObj.STATUS_FAILED);
        FriendRepository.getMessageDao().insert(message);
        ChatManager.getInstance().onMessageSent(jid, message);
        if (isEnd && group != null) {
            GroupUtils.updateLastMessage(group);
            ChatListHandler.refreshGroup(group.groupId);
        }
    }
}
