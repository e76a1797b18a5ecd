package com.torletro.you.chat;

import com.torletro.you.FriendRepository;
import com.torletro.you.database.MessageObj;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the stored chat messages' state for the pages: tells message listeners of acks and of
 * created, deleted or updated messages, and keeps the unread count (received messages not yet
 * read) that the tab badges show.
 */
public class ChatManager {
    /** Status of a received message that has not been read. */
    public static final String STATUS_UNREAD = "unread";
    /** Status of a received message that has been read. */
    public static final String STATUS_READ = "read";

    private static final ChatManager INSTANCE = new ChatManager();

    /** Told when the unread count may have changed. */
    public interface ChatUnreadListener {
        void onUnreadChanged();
    }

    private final CopyOnWriteArrayList<ChatEvents.MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ChatUnreadListener> unreadListeners = new CopyOnWriteArrayList<>();
    private volatile int unreadCount;

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ChatEvents.MessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ChatEvents.MessageListener listener) {
        listeners.remove(listener);
    }

    public void addUnreadListener(ChatUnreadListener listener) {
        unreadListeners.addIfAbsent(listener);
    }

    public void removeUnreadListener(ChatUnreadListener listener) {
        unreadListeners.remove(listener);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** A chat's state changed (e.g. its group settings): the unread count is taken again. */
    public void updateChat(String chatId) {
        recountUnread();
        for (ChatEvents.MessageListener listener : listeners) {
            listener.onMessageUpdated(new ChatEvents.Message(chatId, null));
        }
    }

    /** Marks the messages of a chat read. */
    public void markChatRead(String groupId) {
        FriendRepository.getMessageDao().setStatus(groupId, STATUS_UNREAD, STATUS_READ);
        recountUnread();
    }

    /** A received message was stored. */
    void onMessageReceived(String chatId, MessageObj message) {
        for (ChatEvents.MessageListener listener : listeners) {
            listener.onMessageCreated(new ChatEvents.Message(chatId, message));
        }
        if (STATUS_UNREAD.equals(message.getStatus())) {
            recountUnread();
        }
    }

    /** A message of the user was sent (or failed to be) and stored. */
    void onMessageSent(String chatId, MessageObj message) {
        for (ChatEvents.MessageListener listener : listeners) {
            listener.onMessageCreated(new ChatEvents.Message(chatId, message));
        }
    }

    /** The server acknowledged (or refused) a sent message. */
    void onMessageAck(String packetId, boolean success) {
        for (ChatEvents.MessageListener listener : listeners) {
            listener.onMessageAckUpdated(new ChatEvents.Ack(packetId, success));
        }
    }

    /** Counts the stored unread messages and tells the unread listeners. */
    public void recountUnread() {
        unreadCount = FriendRepository.getMessageDao().countByStatus(STATUS_UNREAD);
        for (ChatUnreadListener listener : unreadListeners) {
            listener.onUnreadChanged();
        }
    }
}
