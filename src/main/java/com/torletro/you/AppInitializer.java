/*
 * Applies a BroadcastConfig to shared session and server-endpoint state, then starts background
 * services and a pass that re-handles stored new messages. init copies each config value into
 * UserSession or FriendsClient statics. When a token is present, it loads the API with a
 * CommandUrlCallback. On success, that callback fetches self info if missing, connects chat unless
 * connecting is deferred, syncs sticker packs and tells UserSession the API is ready. Other static
 * entry points cover logout, file cleanup on a pool thread, notification toggling and launching
 * the share and forward activities.
 */
package com.torletro.you;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.torletro.you.activity.ForwardActivity;
import com.torletro.you.activity.SharePostActivity;
import com.torletro.you.broadcast.BroadcastHub;
import com.torletro.you.chat.AckRegistry;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.UserInfo;
import com.torletro.you.sticker.StickerPackManager;
import com.torletro.you.utility.ULogUtility;

import org.jivesoftware.smack.packet.Packet;

import java.util.Date;
import java.util.List;

public class AppInitializer {
    private static final String TAG = "q";

    private static void setUserName(BroadcastConfig broadcastConfig) {
        // A null token is stored as an empty string, so the session never receives null here.
        String uName = broadcastConfig.token != null ? broadcastConfig.token : "";
        UserSession.getInstance().setToken(uName);
    }

    /**
     * The raw string goes through setServerUrl under the whitelist section and key, while the
     * already-built list is assigned straight to the static field; both come from the same config.
     */
    private static void setWhiteList(String whiteListString, List<String> whiteList) {
        FriendsClient.setServerUrl(FriendsClient.whiteListSection, FriendsClient.whiteListKey, whiteListString);
        FriendsClient.whiteList = whiteList;
    }

    private static void setDomainUrl(String domainUrl) {
        FriendsClient.setDomainUrl(domainUrl);
        // Logs the value read back from FriendsClient rather than the argument, so the log shows
        // what was actually stored.
        logInternal("[setDomainUrl] domainUrl=" + FriendsClient.getDomainUrl());
    }

    private static void setMediaUrl(String mediaUrl) {
        FriendsClient.setServerUrl(FriendsClient.urlSection, FriendsClient.mediaUrlKey, mediaUrl);
    }

    private static void setPushUrl(String pushUrl) {
        FriendsClient.setServerUrl(FriendsClient.urlSection, FriendsClient.pushUrlKey, pushUrl);
    }

    private static void setCommandUrl(String commandUrl) {
        FriendsClient.setServerUrl(FriendsClient.urlSection, FriendsClient.commandUrlKey, commandUrl);
    }

    private static void applyCallback(BroadcastConfig broadcastConfig) {
        // A null callback leaves any callback set by an earlier init in place.
        if (broadcastConfig.callback != null) {
            UserSession.getInstance().setCallback(broadcastConfig.callback);
        }
    }

    private static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    private static void recordStartTime(BroadcastConfig broadcastConfig) {
        // The start time is set only when a token is present and none has been recorded yet, so
        // repeated init calls keep the first timestamp.
        if (isNotEmpty(broadcastConfig.token) && !UserSession.getInstance().hasStartTime()) {
            long currTime = new Date().getTime();
            UserSession.getInstance().setStartTime(currTime);
        }
    }

    /**
     * init constructs this with the login token, so that token is what reaches
     * ChatManager2.connect as its second argument.
     */
    private static class CommandUrlCallback implements FriendsClient.ApiCallback {
        private String commandUrl;

        public CommandUrlCallback(String commandUrl) {
            this.commandUrl = commandUrl;
        }

        @Override
        public void onSuccess() {
            log("[CommandUrlCallback] success");

            UserInfo selfInfo = UserSession.getInstance().getSelfInfo();
            // Self info is fetched lazily and cached in the session, so later loads reuse it; the
            // temporary client is closed after the single query.
            if (selfInfo == null) {
                FriendsClient friendsClient = new FriendsClient();
                selfInfo = friendsClient.querySelfInfo();
                UserSession.getInstance().setSelfInfo(selfInfo);
                friendsClient.close();
            }

            // If the query also yields null, nothing below runs: no chat connection, no sticker
            // sync and no onApiReady for this load.
            if (selfInfo == null) {
                log("[CommandUrlCallback] selfInfo is null");
                return;
            }

            // connect right away unless the connection is deferred until messages are opened
            String whenToConnect = FriendsClient.getWhenToConnect();
            log("[CommandUrlCallback] whenToConnect=" + whenToConnect);
            // Any value other than the deferred marker connects immediately, using the client type
            // from self info.
            if (!whenToConnect.equals("afterOpenningMessages")) {
                String clientType = selfInfo.clientType;
                sendMessage(clientType, this.commandUrl);
            }

            // Sticker sync runs whether or not the connection was started above.
            StickerPackManager stickerPackManager = new StickerPackManager();
            stickerPackManager.sync();

            // The ready signal comes last, after the connect call and sticker sync have been
            // issued.
            UserSession.getInstance().onApiReady();
        }

        @Override
        public void onFail() {
            log("[CommandUrlCallback] fail.");
        }
    }

    private static void sendMessage(String cType, String cUrl) {
        // Auto-connect is switched on before connecting.
        ChatManager2.getInstance().setAutoConnect(true);
        ChatManager2.getInstance().connect(cType, cUrl, false, null);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Package-visible wrapper so other code in this package can use the same two-sink logging.
     */
    static void log(String message) {
        logInternal(message);
    }

    static private void logInternal(String message) {
        Log.d(TAG, message);
        // Each message goes to both logcat and the ULogUtility log under the "Umodule" name.
        ULogUtility.writeLog("Umodule", message);
    }

    public static void logoutAndCleanFiles(final Context context, final CompletionCallback completionCallback) {
        // Cleanup runs on the shared thread pool. completionCallback is invoked on that background
        // thread before onPostExecute, so a caller must not touch views directly inside it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FriendsClient.cleanFiles();
                UserSession.getInstance().cleanFiles();

                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                log("[logout] cleanFiles done.");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Runs right after scheduling without waiting, so the cleanup is usually still in progress
        // when this is logged.
        logInternal("[logout] cleanFiles.");
    }

    public static void logout() {
        // Only ends the session; stored files stay until logoutAndCleanFiles is called.
        UserSession.getInstance().logout();
        logInternal("[logout] start.");
    }

    private static void setApplication(Application application) {
        AppService.getInstance().init(application);
    }

    /**
     * Builds one "key=value" line per extra, writing just the key for null values. For example,
     * extras a=1 and b=null give "a=1\nb\n"; a null intent or an intent without extras gives an
     * empty string.
     */
    private static String dumpIntentExtras(Intent intent) {
        if (null != intent) {
            StringBuilder sb = new StringBuilder();

            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (null != value) {
                        sb.append(String.format("%s=%s\n",
                                key, value.toString()));
                    } else {
                        sb.append(key);
                        sb.append("\n");
                    }
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static void init(BroadcastConfig broadcastConfig) {
        final Context context = broadcastConfig.application;

        // context is required
        if (context == null) {
            Log.d(TAG, "[init] context is null");
            return;
        }

        // Without a context the method returned above without touching any state.
        logInternal("[init] start \n" + broadcastConfig.toString());
        // Start time is recorded before the endpoint and session setters, and only depends on the
        // token.
        recordStartTime(broadcastConfig);
        setDomainUrl(broadcastConfig.domainUrl);
        setWhiteList(broadcastConfig.whiteListString, broadcastConfig.whiteList);
        setMediaUrl(broadcastConfig.mediaUrl);
        setCommandUrl(broadcastConfig.commandUrl);
        setPushUrl(broadcastConfig.pushUrl);
        UserSession.getInstance().setLanguage(broadcastConfig.language);
        UserSession.getInstance().setDeviceId(broadcastConfig.deviceId);
        UserSession.getInstance().setAppVersion(broadcastConfig.appVersion);
        UserSession.getInstance().setRegion(broadcastConfig.region, false);
        setUserName(broadcastConfig);
        applyCallback(broadcastConfig);
        UserSession.getInstance().setAppName(broadcastConfig.appName);
        UserSession.getInstance().setDebugEnabled(broadcastConfig.debugEnabled);
        if (broadcastConfig.notificationIcon != null)
            UserSession.getInstance().setNotificationIcon(broadcastConfig.notificationIcon);
        if (broadcastConfig.notificationSound != null)
            UserSession.getInstance().setNotificationSound(broadcastConfig.notificationSound);

        // Without a token, the API load is skipped and with it chat connection, sticker sync and
        // onApiReady. The hub, the unread recount and the translation pass below still run.
        if (isNotEmpty(broadcastConfig.token)) {
            log("[init] start U module load API");
            String loginToken = broadcastConfig.token;
            FriendsClient.loadApi(loginToken, new CommandUrlCallback(loginToken), broadcastConfig.apiOptions);
        }

        BroadcastHub.getInstance().start();
        ChatManager.getInstance().recountUnread();

        // AppService is initialised only after the hub has started and unread counts were
        // recounted.
        setApplication(broadcastConfig.application);
        translateNewMessages();
    }

    public static void setNotificationEnable(final Context context, boolean enable) {
        UserSession.getInstance().setNotificationEnabled(enable);
        logInternal("[setNotificationEnable] start. enable=" + enable);
    }

    public static void shareBCPost(Context context, String post) {
        Intent shareIntent = new Intent(context, SharePostActivity.class);
        // The receiving activity reads the post text from the "post" extra.
        shareIntent.putExtra("post", post);
        context.startActivity(shareIntent);
        logInternal("[shareBCPost] start. post=" + post);
    }

    public static void shareMediaMessage(Activity activity, Intent intent) {
        logInternal("[shareMediaMessage] start. intent=" + dumpIntentExtras(intent));

        // A null intent is only logged; no activity is started.
        if (null != intent) {
            // Ready to forward intent
            intent.setClass(activity, ForwardActivity.class);
            activity.startActivity(intent);
        }
    }

    private static void translateNewMessages() {
        TranslateTask task = new TranslateTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-handles messages flagged as new. Each message's content is parsed into packets by
     * AckRegistry and passed to ChatManager2 labelled "(NEW)". It is started by init on the thread
     * pool, so it never runs on the main thread.
     */
    public static class TranslateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The name stays on this pooled thread after the task ends, since pool threads are
            // reused.
            Thread.currentThread().setName("Translate new message AsyncTask");
            final String TAG = "Translate new message";

            Log.d(TAG, "start query new message");
            FriendRepository fRepo = FriendRepository.getInstance();
            List<MessageObj> newMessages = fRepo.queryNewMessages();
            Log.d(TAG, "end query new message");

            if (newMessages != null) {
                Log.d(TAG, "new message size=" + newMessages.size());
                for (MessageObj newMessage : newMessages) {
                    Log.d(TAG, "new message string=" + newMessage.getContent());
                    // Each message is parsed and handled as its own batch before the next one is
                    // read.
                    List<Packet> packets = AckRegistry.parseMessages(newMessage.getContent(), "");

                    Log.d(TAG, "start handle new packet");
                    ChatManager2.getInstance().handlePackets(packets, "(NEW)", false);
                    Log.d(TAG, "end handle new packet");
                }
            } else {
                // A null result is logged as size zero, the same as an empty list.
                Log.d(TAG, "new message size=0");
            }

            return null;
        }
    }
}
