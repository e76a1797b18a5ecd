package com.torletro.you;

import android.content.Context;

import com.torletro.you.chat.ChatManager2;
import com.torletro.you.friends.FriendsClient;

/**
 * The chat module's entry for the host app: init with the host's settings, clean (forget the
 * signed-in user's data, e.g. when the account changes) and uninit (sign out, stop the chat).
 */
public class UModule {

    /**
     * Registers the broadcast calls' URLs, switches the chat on when the host offers a chat type,
     * and runs the module's init for the signed-in user.
     */
    public static void init(UModuleConfig config) {
        BroadcastConfig broadcastConfig = config.toBroadcastConfig(UserSession.getInstance().getSessionToken());
        FriendsClient.setServerUrl(FriendsClient.APP_SERVICE, FriendsClient.GET_APP_CONFIG, broadcastConfig.heartbeatUrl);
        FriendsClient.setServerUrl(FriendsClient.APP_SERVICE, FriendsClient.GET_INIT_INFO, broadcastConfig.listBroadcastMessagesUrl);
        FriendsClient.setServerUrl(FriendsClient.CATEGORY_BROADCAST, FriendsClient.LIST_BROADCAST_MESSAGES, broadcastConfig.queryBroadcastMessagesUrl);
        FriendsClient.setServerUrl(FriendsClient.urlSection, "searchPeopleUrl", broadcastConfig.searchUrl);
        ChatManager2.getInstance().setEnabled(config.isChatEnabled());
        AppInitializer.init(broadcastConfig);
    }

    /** Removes the module's stored data in the background, then tells the callback. */
    public static void clean(Context context, AppInitializer.CompletionCallback callback) {
        AppInitializer.logoutAndCleanFiles(context, callback);
    }

    /** Signs the user out of the module and closes the chat connection. */
    public static void uninit() {
        ChatManager2.getInstance().disconnect();
        AppInitializer.logout();
    }
}
