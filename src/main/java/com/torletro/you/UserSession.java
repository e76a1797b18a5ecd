package com.torletro.you;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.pf.common.AppContext;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.UserInfo;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat module's signed-in user: tokens, ids, locale and notification settings, kept in the
 * "u_session" preferences so that they survive a restart. Listeners hear of login and logout.
 */
public class UserSession {
    /** Runs the module's background work (requests, parsing, storage) one task at a time. */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** Credentials of the sticker requests: the access token when they are built. */
    public static String credentials = "";

    private static final String PREFS = "u_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_MESSAGE_CURSOR = "message_cursor";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_STICKER_LOCALE = "sticker_locale";
    private static final String KEY_STICKER_PACKS = "sticker_pack_list";
    private static final String KEY_DOWNLOADED_STICKER_PACKS = "downloaded_sticker_pack_list";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CONTACT_VERSION = "contact_version";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_BROADCAST_NEW = "broadcast_new";
    private static final String KEY_BROADCAST_UNREAD = "broadcast_unread";

    /** Hears of sign-in and sign-out. */
    public interface SessionListener {
        void onLogin();

        void onLogout();
    }

    private static final UserSession INSTANCE = new UserSession();

    private final CopyOnWriteArrayList<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private SessionListener callback;
    private UserInfo selfInfo;
    private String language;
    private String region;
    private String appVersion;
    private String appName;
    private boolean debugEnabled;
    private String notificationIcon;
    private String notificationSound;
    private boolean launchingExternalActivity;
    private boolean apiReady;
    private boolean newInstalled;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    /** The link to a user's profile page on the module's server. */
    public static String getProfileLink(long userId) {
        return FriendsClient.getDomainUrl() + "/profile/" + userId;
    }

    /** Background of the mute check box (a plain view that is selected while muted): pink when selected, grey otherwise. */
    public static Drawable getCheckboxBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xF4, 0x6E, 0x9A)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.rgb(0xBD, 0xBD, 0xBD)));
        return drawable;
    }

    private UserSession() {
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void addListener(SessionListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /** The host app's listener, told of login and logout before the others. */
    public void setCallback(SessionListener callback) {
        this.callback = callback;
    }

    /** The login token handed over by the host app; an empty token means signed out. */
    public String getToken() {
        return getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        boolean wasLoggedIn = isLoggedIn();
        putString(KEY_TOKEN, token == null ? "" : token);
        credentials = getToken();
        if (!wasLoggedIn && isLoggedIn()) {
            notifyLogin();
        }
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /** Token of the chat server session, as the bc part and the XMPP login use it. */
    public String getSessionToken() {
        return getString(KEY_SESSION_TOKEN, "");
    }

    public void setSessionToken(String sessionToken) {
        putString(KEY_SESSION_TOKEN, sessionToken == null ? "" : sessionToken);
    }

    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(UserInfo selfInfo) {
        this.selfInfo = selfInfo;
    }

    /** The signed-in user's id, 0 before the self info is known. */
    public long getUserId() {
        return selfInfo != null ? selfInfo.userId : 0L;
    }

    /** The user's id; the context is not needed for it. */
    public long getUserId(Context context) {
        return getUserId();
    }

    /** The user's chat address (user id at the chat domain); null before the self info is known. */
    public String getJid() {
        return selfInfo != null ? selfInfo.jid : null;
    }

    public String getMessageCursor() {
        return getString(KEY_MESSAGE_CURSOR, null);
    }

    public void setMessageCursor(String cursor) {
        putString(KEY_MESSAGE_CURSOR, cursor);
    }

    /** True in the run that first recorded a start time: the module is newly installed. */
    public boolean isNewInstalled() {
        return newInstalled;
    }

    /** The version of the contact list last synced; "0" before the first sync. */
    public String getContactVersion() {
        return getString(KEY_CONTACT_VERSION, "0");
    }

    public boolean hasStartTime() {
        return prefs().contains(KEY_START_TIME);
    }

    public void setStartTime(long time) {
        newInstalled = !hasStartTime();
        prefs().edit().putLong(KEY_START_TIME, time).apply();
    }

    public void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** The language set by the host app, else the device's. */
    public String getLocale() {
        return !TextUtils.isEmpty(language) ? language : Locale.getDefault().toString();
    }

    /** notify: whether the listeners hear of it as a fresh login. */
    public void setRegion(String region, boolean notify) {
        this.region = region;
        if (notify) {
            notifyLogin();
        }
    }

    public String getRegion() {
        return region;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** The client version the module's requests send. */
    public String getClientVersion() {
        return appVersion != null ? appVersion : "";
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** The host app's name, as the module's requests send it. */
    public String getAppName() {
        return appName;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setNotificationIcon(String notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    /** Set while the user leaves for another app (camera, gallery), so no logout follows. */
    public void setLaunchingExternalActivity(boolean launching) {
        launchingExternalActivity = launching;
    }

    /** Remembers whether broadcast messages are new and whether any is unread. */
    public void updateBroadcastFlags(boolean hasNew, boolean hasUnread) {
        prefs().edit().putBoolean(KEY_BROADCAST_NEW, hasNew).putBoolean(KEY_BROADCAST_UNREAD, hasUnread).apply();
    }

    public String getStickerLocale() {
        return getString(KEY_STICKER_LOCALE, "");
    }

    public void setStickerLocale(String locale) {
        putString(KEY_STICKER_LOCALE, locale);
    }

    /** JSON list of every sticker pack the server offers. */
    public void setStickerPackList(String json) {
        putString(KEY_STICKER_PACKS, json);
    }

    /** JSON list of the sticker packs on this device. */
    public void setDownloadedStickerPackList(String json) {
        putString(KEY_DOWNLOADED_STICKER_PACKS, json);
    }

    /** Stickers sync once the API is ready and while signed in. */
    public boolean isStickerSyncEnabled() {
        return apiReady && isLoggedIn();
    }

    /** Chat is on once the API is ready for a signed-in user. */
    public boolean isChatEnabled() {
        return apiReady && isLoggedIn() && selfInfo != null;
    }

    /** Called when the module's API URLs are loaded and the self info is known. */
    public void onApiReady() {
        apiReady = true;
        notifyLogin();
    }

    /** Forgets the user: tokens, self info and cursor, and tells the listeners. */
    public void logout() {
        apiReady = false;
        selfInfo = null;
        prefs().edit()
                .remove(KEY_TOKEN)
                .remove(KEY_SESSION_TOKEN)
                .remove(KEY_MESSAGE_CURSOR)
                .remove(KEY_CONTACT_VERSION)
                .apply();
        credentials = "";
        notifyLogout();
    }

    /** Removes every stored session value and the self info of the user they were for. */
    public void cleanFiles() {
        selfInfo = null;
        prefs().edit().clear().commit();
    }

    private void notifyLogin() {
        if (callback != null) {
            callback.onLogin();
        }
        for (SessionListener listener : listeners) {
            listener.onLogin();
        }
    }

    private void notifyLogout() {
        if (callback != null) {
            callback.onLogout();
        }
        for (SessionListener listener : listeners) {
            listener.onLogout();
        }
    }
}
