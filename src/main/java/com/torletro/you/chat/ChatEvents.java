package com.torletro.you.chat;

import com.torletro.you.database.MessageObj;

/**
 * What ChatManager tells its message listeners: a sent message was acknowledged by the server
 * (Ack), or a stored message was created, deleted or updated (Message).
 */
public class ChatEvents {

    /** The server's acknowledgement of one sent message, by the message's packet (request) id. */
    public static class Ack {
        public final String requestId;
        public final boolean success;

        public Ack(String requestId, boolean success) {
            this.requestId = requestId;
            this.success = success;
        }
    }

    /** One stored message and the chat (group jid) it belongs to. */
    public static class Message {
        public final String chatId;
        public final MessageObj message;

        public Message(String chatId, MessageObj message) {
            this.chatId = chatId;
            this.message = message;
        }
    }

    public interface MessageListener {
        void onMessageAckUpdated(Ack response);

        void onMessageCreated(Message response);

        void onMessageDeleted(Message response);

        void onMessageUpdated(Message response);
    }
}
