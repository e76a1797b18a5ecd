package com.torletro.you.chat;

import org.jivesoftware.smack.packet.Message;

/**
 * A received chat stanza as the module's listeners see it: who sent it, to whom, its id, type and
 * body text.
 */
public class ChatMessage {
    public final String from;
    public final String to;
    public final String packetId;
    public final String type;
    public final String body;

    public ChatMessage(String from, String to, String packetId, String type, String body) {
        this.from = from;
        this.to = to;
        this.packetId = packetId;
        this.type = type;
        this.body = body;
    }

    public static ChatMessage from(Message message) {
        return new ChatMessage(message.getFrom(), message.getTo(), message.getPacketID(),
                message.getType() != null ? message.getType().name() : null, message.getBody());
    }
}
