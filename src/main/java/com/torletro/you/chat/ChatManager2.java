package com.torletro.you.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.pf.common.AppContext;
import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.event.ChatEvents;
import com.torletro.you.friends.FriendsClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.StreamMgmt;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's XMPP connection (smack over TCP to the chat server, an outside host whose address is a
 * setting: the "xmppServers" URL entry, else the module domain's host). Connects and logs in with
 * the user's jid and password, reconnects when allowed, sends stanzas, and hands every received
 * message (live, broadcast or stored) to storage, the event listeners and ChatManager. Sent stanzas
 * are acknowledged when the server echoes them back (nack on an error answer).
 */
public class ChatManager2 {
    private static final String TAG = "ChatManager2";
    private static final String PREFS = "u_chat_connection";
    private static final String KEY_XMPP_ENABLED = "xmpp_enabled";
    private static final int XMPP_PORT = 5222;
    private static final String RESOURCE = "android";

    private static final ChatManager2 INSTANCE = new ChatManager2();

    static {
        // The extensions ChatUtility.createPacket writes, read back as XmlElements.
        ProviderManager.addExtensionProvider("media", "U", new ExtensionProviderUtils.MediaExtensionProvider());
        ProviderManager.addExtensionProvider("video", "urn:xmpp:video:0", new ExtensionProviderUtils.VideoExtensionProvider());
        ProviderManager.addExtensionProvider("post", "urn:xmpp:post:0", new ExtensionProviderUtils.BCPostExtensionProvider());
    }

    /** Hears of connection changes and connection errors; both are optional. */
    public interface ConnectionListener {
        default void onConnectionChanged(boolean connected) {
        }

        default void onError(String error) {
        }
    }

    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AckRegistry.AckListener> ackListeners = new CopyOnWriteArrayList<>();
    private final Set<String> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile ConnectionListener connectionListener;
    private volatile XMPPConnection connection;
    private volatile boolean enabled = true;
    private volatile boolean autoConnect;
    private volatile boolean reconnectEnabled = true;
    private volatile int selectedServer = -1;
    private volatile String user;
    private volatile String password;

    public static ChatManager2 getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- settings -----------------------------------------------------------------------------

    /** Whether the host app offers chat at all. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether XMPP has been switched on for the user (kept across runs). */
    public boolean isXmppEnabled() {
        return prefs().getBoolean(KEY_XMPP_ENABLED, false);
    }

    public void setXmppEnabled(boolean xmppEnabled) {
        prefs().edit().putBoolean(KEY_XMPP_ENABLED, xmppEnabled).apply();
    }

    /** Whether the chat connects at once when the module is ready. */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /** Whether smack may reconnect a dropped connection. */
    public void setReconnectEnabled(boolean reconnectEnabled) {
        this.reconnectEnabled = reconnectEnabled;
    }

    /** The chat hosts to choose from (settings). */
    public List<String> getServerList() {
        List<String> hosts = new ArrayList<>();
        String configured = FriendsClient.getServerUrl(FriendsClient.urlSection, "xmppServers");
        if (configured != null) {
            for (String host : configured.split(",")) {
                if (!host.trim().isEmpty()) {
                    hosts.add(host.trim());
                }
            }
        }
        if (hosts.isEmpty() && FriendsClient.getDomainUrl() != null) {
            String host = Uri.parse(FriendsClient.getDomainUrl()).getHost();
            if (host != null) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /** Picks the host of the given place in getServerList(); -1 for the default one. */
    public void selectServer(int index) {
        selectedServer = index;
    }

    // ---- listeners ----------------------------------------------------------------------------

    public void addListener(ConnectionListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** One extra listener, for the server picker page. */
    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void clearConnectionListener() {
        connectionListener = null;
    }

    public void addAckListener(AckRegistry.AckListener listener) {
        ackListeners.addIfAbsent(listener);
    }

    public void removeAckListener(AckRegistry.AckListener listener) {
        ackListeners.remove(listener);
    }

    private List<ConnectionListener> allListeners(ConnectionListener extra) {
        List<ConnectionListener> all = new ArrayList<>(listeners);
        if (connectionListener != null) {
            all.add(connectionListener);
        }
        if (extra != null) {
            all.add(extra);
        }
        return all;
    }

    private void notifyConnection(boolean connected, ConnectionListener extra) {
        for (ConnectionListener listener : allListeners(extra)) {
            listener.onConnectionChanged(connected);
        }
    }

    private void notifyError(String error, ConnectionListener extra) {
        for (ConnectionListener listener : allListeners(extra)) {
            listener.onError(error);
        }
    }

    // ---- connection ---------------------------------------------------------------------------

    public boolean isConnected() {
        XMPPConnection c = connection;
        return c != null && c.isConnected() && c.isAuthenticated();
    }

    /**
     * Connects and logs in on the session executor. The callers name the user in their own ways
     * (client type, user id, jid) with a token; the server takes one pair, the session's jid and
     * session token, which the login always uses. A live connection of the same user is kept
     * unless force is set.
     */
    public void connect(final String user, final String password, final boolean force, final ConnectionListener listener) {
        final String jid = UserSession.getInstance().getJid();
        if (!enabled || jid == null || jid.isEmpty()) {
            notifyError("chat not available", listener);
            return;
        }
        UserSession.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!force && isConnected() && jid.equals(ChatManager2.this.user)) {
                    notifyConnection(true, listener);
                    return;
                }
                ChatManager2.this.user = jid;
                ChatManager2.this.password = UserSession.getInstance().getSessionToken();
                doConnect(listener);
            }
        });
    }

    public void connect(long userId, String password, boolean force, ConnectionListener listener) {
        connect(String.valueOf(userId), password, force, listener);
    }

    /** Drops the connection and connects again with the last user (e.g. on another host). */
    public void reconnect() {
        UserSession.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                closeConnection();
                if (user != null) {
                    doConnect(null);
                }
            }
        });
    }

    public void disconnect() {
        UserSession.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                closeConnection();
                notifyConnection(false, null);
            }
        });
    }

    private String pickHost(String serviceName) {
        List<String> hosts = getServerList();
        if (selectedServer >= 0 && selectedServer < hosts.size()) {
            return hosts.get(selectedServer);
        }
        if (!hosts.isEmpty()) {
            return hosts.get(0);
        }
        return serviceName;
    }

    private void doConnect(ConnectionListener listener) {
        closeConnection();
        String serviceName = StringUtils.parseServer(user);
        String name = StringUtils.parseName(user);
        String host = pickHost(serviceName != null && !serviceName.isEmpty() ? serviceName : null);
        if (host == null) {
            notifyError("no chat server", listener);
            return;
        }
        if (serviceName == null || serviceName.isEmpty()) {
            serviceName = host;
            name = user;
        }
        XMPPTCPConnection c = null;
        try {
            ConnectionConfiguration config = new ConnectionConfiguration(host, XMPP_PORT, serviceName);
            config.setReconnectionAllowed(reconnectEnabled);
            c = new XMPPTCPConnection(config);
            c.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    handlePackets(Collections.singletonList(packet), "(LIVE)", true);
                }
            }, new PacketTypeFilter(Message.class));
            c.addConnectionListener(new org.jivesoftware.smack.AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    notifyConnection(false, null);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    notifyConnection(false, null);
                    notifyError(String.valueOf(e.getMessage()), null);
                }

                @Override
                public void reconnectionSuccessful() {
                    notifyConnection(true, null);
                }
            });
            c.connect();
            c.login(name, password, RESOURCE);
            connection = c;
            notifyConnection(true, listener);
        } catch (Exception e) {
            Log.w(TAG, "[connect] " + e);
            if (c != null && c.isConnected()) {
                try {
                    c.disconnect();
                } catch (Exception ignored) {
                    Log.w(TAG, "[disconnect] " + ignored);
                }
            }
            notifyError(String.valueOf(e.getMessage()), listener);
            notifyConnection(false, listener);
        }
    }

    private void closeConnection() {
        XMPPConnection c = connection;
        connection = null;
        if (c != null && c.isConnected()) {
            try {
                c.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "[disconnect] " + e);
            }
        }
    }

    /** Sends a stanza; false when not connected. Its ack is awaited by id. */
    public boolean sendPacket(Packet packet) {
        XMPPConnection c = connection;
        if (c == null || !c.isConnected()) {
            return false;
        }
        try {
            pendingIds.add(packet.getPacketID());
            c.sendPacket(packet);
            return true;
        } catch (Exception e) {
            pendingIds.remove(packet.getPacketID());
            Log.w(TAG, "[sendPacket] " + e);
            return false;
        }
    }

    // ---- received messages ----------------------------------------------------------------------

    /**
     * Handles received stanzas: the echo of a sent one acks it; an event message goes to the event
     * listeners; any other message with a body is stored (unread unless the user sent it) and
     * handed to ChatManager. tag names the source in the log.
     */
    public void handlePackets(List<Packet> packets, String tag, boolean notify) {
        if (packets == null) {
            return;
        }
        for (Packet packet : packets) {
            if (!(packet instanceof Message)) {
                continue;
            }
            Message message = (Message) packet;
            String id = message.getPacketID();
            if (id != null && pendingIds.remove(id)) {
                boolean ok = message.getType() != Message.Type.error;
                StreamMgmt ack = new StreamMgmt(id, ok ? "ack" : "nack");
                for (AckRegistry.AckListener listener : ackListeners) {
                    listener.onStreamAck(ack);
                }
                ChatManager.getInstance().onMessageAck(id, ok);
                continue;
            }
            PacketExtension event = message.getExtension("event", null);
            if (event == null) {
                for (PacketExtension extension : message.getExtensions()) {
                    if ("event".equals(extension.getElementName())) {
                        event = extension;
                    }
                }
            }
            if (event instanceof DefaultPacketExtension) {
                DefaultPacketExtension values = (DefaultPacketExtension) event;
                Map<String, String> attrs = new HashMap<>();
                for (String name : values.getNames()) {
                    attrs.put(name, values.getValue(name));
                }
                ChatEvents.getInstance().dispatch(ChatMessage.from(message), attrs);
                continue;
            }
            if (message.getBody() != null) {
                storeMessage(message, tag, notify);
            }
        }
    }

    /**
     * A photo, video or post stanza (its "media", "video" or "post" element, see
     * ChatUtility.createPacket) becomes a message of that type whose properties are the element's
     * attributes; the body, when there is one, is kept as the "text" property.
     */
    private static void readContent(Message message, MessageObj obj) {
        Object[][] kinds = {
                {"media", "U", MessageObj.MessageType.Photo},
                {"video", "urn:xmpp:video:0", MessageObj.MessageType.Video},
                {"post", "urn:xmpp:post:0", MessageObj.MessageType.BCPost}
        };
        for (Object[] kind : kinds) {
            PacketExtension extension = message.getExtension((String) kind[0], (String) kind[1]);
            if (extension instanceof XmlElement) {
                Map<String, String> attributes = ((XmlElement) extension).getAttributes();
                org.json.JSONObject content = new org.json.JSONObject();
                try {
                    if (attributes != null) {
                        for (Map.Entry<String, String> entry : attributes.entrySet()) {
                            if (entry.getValue() != null) {
                                content.put(entry.getKey(), org.apache.commons.lang3.StringEscapeUtils.unescapeXml(entry.getValue()));
                            }
                        }
                    }
                    if (message.getBody() != null && !message.getBody().isEmpty()) {
                        content.put("text", message.getBody());
                    }
                } catch (org.json.JSONException e) {
                    continue;
                }
                obj.setMessageType((MessageObj.MessageType) kind[2]);
                obj.setContent(content.toString());
                return;
            }
        }
    }

    private void storeMessage(Message message, String tag, boolean notify) {
        String chatJid = StringUtils.parseBareAddress(message.getFrom());
        Group group = FriendRepository.getGroupDao().findGroupByJid(chatJid);
        MessageObj obj = new MessageObj(group != null ? String.valueOf(group.groupId) : chatJid, MessageObj.MessageType.Text, message.getBody());
        readContent(message, obj);
        obj.setMessageId(message.getPacketID());
        // In a group chat the sender is the resource of the room's address; else the sender's own name.
        String sender = message.getType() == Message.Type.groupchat ? StringUtils.parseResource(message.getFrom()) : null;
        obj.setSenderId(sender != null && !sender.isEmpty() ? sender : StringUtils.parseName(message.getFrom()));
        obj.setSendTime(new Date());
        boolean mine = obj.getSenderId() != null && obj.getSenderId().equals(String.valueOf(UserSession.getInstance().getUserId()));
        obj.setStatus(mine || !notify ? ChatManager.STATUS_READ : ChatManager.STATUS_UNREAD);
        FriendRepository.getMessageDao().insert(obj);
        if (group != null) {
            group.lastMessage = message.getBody();
            group.lastModified = obj.getSendTime().getTime();
            FriendRepository.getGroupDao().saveGroup(group);
        }
        Log.d(TAG, tag + " stored message " + obj.getMessageId());
        ChatManager.getInstance().onMessageReceived(chatJid, obj);
    }
}
