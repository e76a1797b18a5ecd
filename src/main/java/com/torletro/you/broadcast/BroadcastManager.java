/*
 * Runs one broadcast-message sync round against the social API and feeds the results into chat
 * handling. Setting the listener starts the round. Unless needsSync() holds, cached messages are
 * first replayed from preferences on a background task. A heartbeat request follows, and unless it
 * returns a value other than "1", the message list is fetched, its group and cursor are persisted,
 * and its body is appended to the cache and dispatched. Every ending, whether success, heartbeat
 * refusal or list failure, is reported through listener.onClosed(), and a change of group id is
 * migrated in the database and reported through onGroupChanged.
 */
package com.torletro.you.broadcast;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.chat.AckRegistry;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.Group;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.friends.SocialApi;
import com.pf.common.utility.ForwardingSharedPreferences;
import com.pf.common.utility.NamedPreferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BroadcastManager {
    private static final String TAG = "a";
    /**
     * Each new request overwrites these references, so they hold only the most recent request of
     * each kind.
     */
    private ApiRequest heartbeatRequest;
    private ApiRequest listRequest;
    private BroadcastManagerListener listener = null;
    private FriendsClient client;

    /**
     * Shared by all instances because it is static, and created on first use by getPrefs(). It
     * holds the cached group JSON, the concatenated message XML and the cursor that goes with
     * them.
     */
    public static NamedPreferences prefs;

    /**
     * Storing the listener starts a sync round at once, so the caller must be ready for callbacks,
     * some of which arrive on executor threads.
     */
    public void setListener(BroadcastManagerListener listener) {
        this.listener = listener;
        start();
    }

    private void syncBroadcastMessage() {
        Log.d(TAG, "[syncBroadcastMessage] start");
        // The task ends by sending the heartbeat itself, so this path still reaches the server
        // after replaying the cache.
        new BroadcastMessageSyncTask().executeOnExecutor(UserSession.EXECUTOR, new Void[0]);
    }

    private void updateOfficialGroup(Group group) {
        Log.i(TAG, "[updateOfficialGroup] start");
        // A null group, such as when no group JSON is cached, is ignored. If there is no stored
        // official group or the ids match, the record is simply overwritten; a different id
        // triggers migration.
        if (group != null) {
            Group storedGroup = FriendRepository.getGroupDao().getOfficialGroup();
            if (storedGroup == null || storedGroup.groupId == group.groupId) {
                FriendRepository.getGroupDao().saveOfficialGroup(group);
            } else {
                handleOfficialGroupChanged(storedGroup, group);
            }
        }
    }

    private void saveBroadcastCursor(String cursor) {
        getPrefs().putStringIfChanged("broadcastMessageCursor", cursor);
    }

    private void appendBroadcastMessage(String message) {
        ForwardingSharedPreferences pref = getPrefs();
        // The "" default makes the first append store just the new XML. Later appends concatenate,
        // so the cache grows with every body received.
        String messageStr = pref.getString("broadcastMessage", "");
        pref.putStringIfChanged("broadcastMessage", messageStr + message);
    }

    private void requestBroadcastList() {
        final ListBroadcastCallback listBroadcastCallback = new ListBroadcastCallback();
        // Unlike the heartbeat, this request also sends isNewInstalled(). One callback object
        // handles both the result and the error.
        this.listRequest = SocialApi.getInitInfo(this.client, UserSession.EXECUTOR, UserSession.getInstance().getRegion(), UserSession.getInstance().getLocale(), UserSession.getInstance().getAppName(), UserSession.getInstance().getClientVersion(), UserSession.getInstance().getMessageCursor(), UserSession.getInstance().isNewInstalled(), listBroadcastCallback, listBroadcastCallback);
        this.listRequest.start();
    }

    private void queryHeartbeat() {
        Log.d(TAG, "[doQueryHeartbeat] cursor=" + UserSession.getInstance().getMessageCursor());
        HeartbeatCallback heartbeatCallback = new HeartbeatCallback();
        // The heartbeat carries the session's current cursor, which the replay task or an earlier
        // list response may have set.
        this.heartbeatRequest = SocialApi.getAppConfig(this.client, UserSession.EXECUTOR, UserSession.getInstance().getRegion(), UserSession.getInstance().getLocale(), UserSession.getInstance().getAppName(), UserSession.getInstance().getClientVersion(), UserSession.getInstance().getMessageCursor(), heartbeatCallback, heartbeatCallback);
        this.heartbeatRequest.start();
    }

    private NamedPreferences getPrefs() {
        if (prefs == null) {
            prefs = new NamedPreferences("BroadcastPref");
        }
        return prefs;
    }

    private String getBroadcastCursor() {
        // null means no list response with a cursor has been saved yet.
        return getPrefs().getString("broadcastMessageCursor", null);
    }

    private Group loadBroadcastGroup() {
        final String groupStr = getPrefs().getString("broadcastGroup", null);
        if (groupStr != null) {
            try {
                Group group = new Group();
                JSONObject json = new JSONObject(groupStr);
                // groupId was written as a number; getString returns its text form, which
                // Long.valueOf parses back.
                group.groupId = Long.valueOf(json.getString("groupId"));
                group.displayName = json.getString("displayName");
                group.avatar = json.getString("avatar");
                // groupType is not persisted, so it is restored as the fixed "Dual", the same
                // value parseMessagesXml uses.
                group.groupType = "Dual";
                group.jid = json.getString("jid");
                return group;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getBroadcastMessage() {
        // null means nothing was ever appended; an empty string means appends happened but carried
        // no body.
        return getPrefs().getString("broadcastMessage", null);
    }

    /**
     * Synchronous variant for one target id, with preview sent as "1" or "0". Only a "200" status
     * whose body has a parsable messages element yields a group. That group is applied as the
     * official group and its messages are dispatched, while the cursor and message cache are left
     * untouched. Any other outcome returns null.
     */
    public Group fetchBroadcastGroup(FriendsClient client, String tId, boolean allowFirstChat) {
        List<RequestParam> params = new ArrayList();
        params.add(new RequestParam("msrId", tId));
        params.add(new RequestParam("locale", UserSession.getInstance().getLocale()));
        params.add(new RequestParam("preview", allowFirstChat ? String.valueOf(1) : String.valueOf(0)));
        final Pair<String, String> result = client.sendRequest(FriendsClient.CATEGORY_BROADCAST, FriendsClient.LIST_BROADCAST_MESSAGES, params);
        if (result != null && result.first != null && result.first.equals("200")) {
            final Pair<Group, String> pair = parseMessagesXml(result.second);
            if (pair != null && pair.first != null) {
                updateOfficialGroup(pair.first);
                List<Packet> messages = AckRegistry.parseMessages(extractMessageBody(result.second), "(BROADCAST)");
                ChatManager2.getInstance().handlePackets(messages, "(BROADCAST)", false);
                return pair.first;
            }
        }
        return null;
    }

    private void handleOfficialGroupChanged(Group oldGroup, Group newGroup) {
        Log.d(TAG, "[handleOfficialGroupChanged] oldGroup=" + oldGroup.groupId + " newGroup=" + newGroup.groupId);

        // The old row is deleted and its messages are re-pointed to the new id before the merged
        // record is saved, so existing history follows the group to its new id.
        FriendRepository.getGroupDao().deleteGroup(String.valueOf(oldGroup.groupId));

        FriendRepository.getMessageDao().replaceGroupId(String.valueOf(oldGroup.groupId), String.valueOf(newGroup.groupId));

        // The stored object is reused, which keeps fields the server does not send, such as
        // groupType; only the four server-supplied fields change.
        oldGroup.groupId = newGroup.groupId;
        oldGroup.displayName = newGroup.displayName;
        oldGroup.avatar = newGroup.avatar;
        oldGroup.jid = newGroup.jid;
        FriendRepository.getGroupDao().saveOfficialGroup(oldGroup);

        if (this.listener != null) {
            listener.onGroupChanged(oldGroup);
        }
    }

    // True when the stored cursor matches the session's cursor, or when neither a cursor nor cached messages exist
    private boolean needsSync() {
        String sessionCursor = UserSession.getInstance().getMessageCursor(), cachedMessages = getBroadcastMessage();
        if (sessionCursor == null && cachedMessages == null) {
            return true;
        }
        // Examples: session "c5" with stored "c5" gives true; session "c5" with stored null gives
        // false; session null with cached messages gives false, because no stored cursor can equal
        // null. A false result routes start() through the cache replay.
        return (sessionCursor != null) ? sessionCursor.equals(getBroadcastCursor()) : getBroadcastCursor() != null && getBroadcastCursor().equals(UserSession.getInstance().getMessageCursor());
    }

    /**
     * Reads only the first messages start tag and returns its group attributes and cursor,
     * skipping the nested elements. A missing or non-numeric groupId makes Long.valueOf throw
     * NumberFormatException, which yields null just as parser errors do. A missing cursor gives a
     * pair whose second value is null.
     */
    private Pair<Group, String> parseMessagesXml(String xmlString) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, unprefixed attributes have the empty namespace, which
            // is why the lookups below pass "".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            for (int evtType = xpp.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xpp.next()) {
                if (evtType == XmlPullParser.START_TAG && xpp.getName().equals("messages")) {
                    String groupId = xpp.getAttributeValue("", "groupId");
                    String displayName = xpp.getAttributeValue("", "displayName");
                    String avatar = xpp.getAttributeValue("", "avatar");
                    String cursor = xpp.getAttributeValue("", "cursor");
                    String jid = xpp.getAttributeValue("", "from");
                    Group group = new Group();
                    group.groupId = Long.valueOf(groupId);
                    group.displayName = displayName;
                    group.avatar = avatar;
                    group.groupType = "Dual";
                    group.jid = jid;
                    return Pair.create(group, cursor);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes everything between the first '>' and the last "</", which strips the outer wrapper.
     * For "<messages cursor='9'><message/></messages>" this leaves "<message/>". A self-closing
     * "<messages/>" has no "</", so the result is "".
     */
    private String extractMessageBody(String xmlString) {
        if (!xmlString.isEmpty()) {
            int posStart = xmlString.indexOf(">");
            int posEnd = xmlString.lastIndexOf("</");
            if (posStart != -1 && posEnd != -1) {
                return xmlString.substring(posStart + 1, posEnd);
            }
        }
        return "";
    }

    private void saveBroadcastGroup(Group group) {
        // Groups that fail isValid() are not cached, which leaves any earlier cached group in
        // place.
        if (group != null && group.isValid()) {
            ForwardingSharedPreferences pref = getPrefs();
            JSONObject groupJson = new JSONObject();
            try {
                groupJson.put("groupId", group.groupId);
                groupJson.put("displayName", group.displayName);
                groupJson.put("avatar", group.avatar);
                groupJson.put("jid", group.jid);
                pref.putStringIfChanged("broadcastGroup", groupJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        Log.d(TAG, "[start] start");
        // The client is kept across rounds, so it is created only on the first start.
        if (this.client == null) {
            this.client = new FriendsClient();
        }
        // A true result goes straight to the heartbeat; a false one replays the cache first, and
        // that replay then sends the heartbeat.
        if (needsSync()) {
            queryHeartbeat();
        } else {
            syncBroadcastMessage();
        }
    }

    private class HeartbeatCallback implements ApiRequest.ResultCallback<String>, ApiRequest.ErrorCallback {
        private HeartbeatCallback() {
        }

        @Override
        public void onError(String errMessage) {
            // A failed heartbeat does not stop the round; the list is still requested.
            requestBroadcastList();
        }

        @Override
        public void onComplete(String result) {
            Log.d(BroadcastManager.TAG, "[HeartbeatOfBroadMessagesCallback] result=" + result);
            // A null result or "1" continues to the list request. Any other value ends the round
            // by reporting closed without fetching messages.
            if (result != null && !result.equals("1")) {
                if (listener != null) {
                    listener.onClosed();
                }
                return;
            }
            requestBroadcastList();
        }
    }

    private class ListBroadcastCallback implements ApiRequest.ResultCallback<String>, ApiRequest.ErrorCallback {
        public ListBroadcastCallback() {
        }

        private void processListResponse(final String response) {
            // Parsing, database work and dispatch run on UserSession.EXECUTOR rather than on the
            // callback's thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    final Pair<Group, String> pair = parseMessagesXml(response);
                    // Group and cursor are applied only together. A response that lacks either one
                    // leaves the stored cursor unchanged, yet its body is still appended and
                    // dispatched below.
                    if (pair != null && pair.first != null && pair.second != null) {
                        updateOfficialGroup(pair.first);
                        // 处理官方群缓存
                        saveBroadcastGroup(pair.first);
                        // Session and preferences receive the same cursor, so on the next start()
                        // they match and needsSync() returns true.
                        UserSession.getInstance().setMessageCursor(pair.second);
                        saveBroadcastCursor(pair.second);
                    }

                    String messagesStr;
                    messagesStr = extractMessageBody(response);
                    appendBroadcastMessage(messagesStr);

                    List<Packet> messages = AckRegistry.parseMessages(messagesStr, "(BROADCAST)");
                    ChatManager2.getInstance().handlePackets(messages, "(BROADCAST)", false);
                    // Here onClosed marks a finished round, not a failure.
                    if (listener != null) {
                        listener.onClosed();
                    }
                    return null;
                }

            }.executeOnExecutor(UserSession.EXECUTOR, new Void[0]);
        }

        @Override
        public void onComplete(String response) {
            Log.d(BroadcastManager.TAG, "[ListBroadcastMessagesCallback] onComplete");
            UserSession.getInstance().updateBroadcastFlags(false, true);
            processListResponse(response);
        }

        @Override
        public void onError(String resp) {
            Log.d(BroadcastManager.TAG, "[ListBroadcastMessagesCallback] onError");
            // A failed list request ends the round with the same onClosed signal a success uses.
            if (listener != null) {
                listener.onClosed();
            }
        }
    }

    private class BroadcastMessageSyncTask extends AsyncTask<Void, Void, Void> {
        private BroadcastMessageSyncTask() {}

        /**
         * Overwrites each packet's sender with the cached group's jid, so replayed messages are
         * attributed to the official group.
         */
        private void attachJid(List<Packet> messageList, Group group) {
            for (Packet aMessageList : messageList) {
                aMessageList.setFrom(group.jid);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(BroadcastManager.TAG, "[BroadcastMessageSyncTask] start");

            // The cached group is applied first, so a changed group id is migrated before its
            // messages are dispatched.
            final Group officialGroup = loadBroadcastGroup();
            updateOfficialGroup(officialGroup);

            String messages = getBroadcastMessage();
            if (messages == null || messages.isEmpty()) {
                Log.d(BroadcastManager.TAG, "[BroadcastMessageSyncTask] tmp messageList is null or empty.");
            } else {
                List<Packet> messageList = AckRegistry.parseMessages(messages, "(BROADCAST)");
                if (officialGroup != null) {
                    attachJid(messageList, officialGroup);
                }
                Log.d(BroadcastManager.TAG, "[BroadcastMessageSyncTask] tmp messageList size=" + messageList.size());
                ChatManager2.getInstance().handlePackets(messageList, "(BROADCAST)", false);
                // The session cursor is restored only when messages were replayed, and it becomes
                // null if no cursor was ever saved.
                UserSession.getInstance().setMessageCursor(getBroadcastCursor());
            }

            // The heartbeat runs whether or not anything was replayed, which continues the round.
            queryHeartbeat();
            return null;
        }
    }

    public interface BroadcastManagerListener {
        void onGroupChanged(Group group);
        void onClosed();
    }
}
