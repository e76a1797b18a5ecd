package com.torletro.you.event;

import com.torletro.you.chat.ChatMessage;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the module's event messages (profile or member changes that the chat server sends as
 * messages with an "event" element) to the pages that listen for them.
 */
public class ChatEvents {
    private static final ChatEvents INSTANCE = new ChatEvents();

    /** Returns true when it handled the event. */
    public interface ChatEventListener {
        boolean onEvent(ChatMessage message, Map<String, String> attrs);
    }

    private final CopyOnWriteArrayList<ChatEventListener> listeners = new CopyOnWriteArrayList<>();

    public static ChatEvents getInstance() {
        return INSTANCE;
    }

    public void addListener(ChatEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ChatEventListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener; true when any of them handled the event. */
    public boolean dispatch(ChatMessage message, Map<String, String> attrs) {
        boolean handled = false;
        for (ChatEventListener listener : listeners) {
            handled |= listener.onEvent(message, attrs);
        }
        return handled;
    }
}
