package com.torletro.you.friends;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.pf.common.AppContext;
import com.torletro.you.ChatListHandler;
import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.database.Group;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client of the module's web API (the app's chat/friends server, an outside host whose URLs are
 * settings handed over at init). Holds the server URLs and the settings the server sends at load
 * (when to connect the chat, the group size limit, the server clock), sends requests as form posts
 * and answers with (HTTP status, body). An instance tracks the requests it runs so that close()
 * can drop their answers.
 */
public class FriendsClient {
    private static final String TAG = "FriendsClient";
    private static final int TIMEOUT_MS = 30 * 1000;
    private static final String PREFS = "u_friends_client";

    /** Category and methods of the app service (broadcast heartbeat and list). */
    public static final String APP_SERVICE = "app";
    public static final String GET_APP_CONFIG = "getAppConfig";
    public static final String GET_INIT_INFO = "getInitInfo";
    /** Category and method of the broadcast message query. */
    public static final String CATEGORY_BROADCAST = "broadcast";
    public static final String LIST_BROADCAST_MESSAGES = "listBroadcastMessages";

    /** Sections and keys of the URL table. */
    public static final String urlSection = "url";
    public static final String mediaUrlKey = "mediaUrl";
    public static final String pushUrlKey = "pushUrl";
    public static final String commandUrlKey = "commandUrl";
    public static final String whiteListSection = "whiteList";
    public static final String whiteListKey = "whiteList";

    /** Hosts the host app allows the module to reach, as handed over at init. */
    public static List<String> whiteList = new ArrayList<>();

    private static final Map<String, Map<String, String>> serverUrls = new ConcurrentHashMap<>();
    private static volatile String domainUrl;
    private static volatile String whenToConnect = "";
    private static volatile int maxParticipants = 50;
    private static volatile long serverTimeOffset;

    /** Told whether the API load succeeded; called on the loading thread. */
    public interface ApiCallback {
        void onSuccess();

        void onFail();
    }

    /** Told whether a resource sync succeeded; called on the syncing thread. */
    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }

    /** Told the answer of a request sent in the background: (category, method, HTTP status or null, body). */
    public interface FriendsResponseCallback {
        void onResponse(String category, String method, String statusCode, String response);
    }

    private final Context context;
    /** Runs the requests sent with a FriendsResponseCallback; made on first use. */
    private final int poolSize;
    private java.util.concurrent.ExecutorService executor;
    private final Set<ApiRequest<?>> running = Collections.newSetFromMap(new ConcurrentHashMap<ApiRequest<?>, Boolean>());
    private volatile boolean closed;

    public FriendsClient() {
        this(null);
    }

    public FriendsClient(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.poolSize = 1;
    }

    /** A client whose background requests run on poolSize threads. */
    public FriendsClient(int poolSize) {
        this.context = null;
        this.poolSize = Math.max(1, poolSize);
    }

    // ---- settings -------------------------------------------------------------------------

    public static String getDomainUrl() {
        return domainUrl;
    }

    public static void setDomainUrl(String url) {
        domainUrl = url;
    }

    /** Stores one URL of the table; a null url removes it. */
    public static void setServerUrl(String section, String key, String url) {
        Map<String, String> urls = serverUrls.get(section);
        if (urls == null) {
            urls = new ConcurrentHashMap<>();
            serverUrls.put(section, urls);
        }
        if (url == null) {
            urls.remove(key);
        } else {
            urls.put(key, url);
        }
    }

    public static String getServerUrl(String section, String key) {
        Map<String, String> urls = serverUrls.get(section);
        return urls != null ? urls.get(key) : null;
    }

    /** "afterOpenningMessages" when the chat connects only once messages are opened. */
    public static String getWhenToConnect() {
        return whenToConnect;
    }

    /** Largest number of members a group may have, as the server sets it. */
    public static int getMaxParticipants() {
        return maxParticipants;
    }

    /** The server's clock in milliseconds, from the offset measured at load. */
    public static long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * The URL of a call: one registered for (category, method), absolute or relative to the domain,
     * else domain/api/category/method.action.
     */
    static String buildUrl(String category, String method) {
        String url = getServerUrl(category, method);
        String domain = domainUrl != null ? domainUrl : "";
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        if (url == null) {
            return domain + "/api/" + category + "/" + method + ".action";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return domain + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * Loads the module's API settings for a signed-in user on the session executor, then tells the
     * callback on that thread. apiOptions are sent along as extra parameters.
     */
    public static void loadApi(final String token, final ApiCallback callback, final Map<String, String> apiOptions) {
        UserSession.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("token", token));
                if (apiOptions != null) {
                    for (Map.Entry<String, String> option : apiOptions.entrySet()) {
                        params.add(new RequestParam(option.getKey(), option.getValue()));
                    }
                }
                long sentAt = System.currentTimeMillis();
                Pair<String, String> result = new FriendsClient().sendRequest(APP_SERVICE, "loadApi", params);
                boolean loaded = "200".equals(result.first) && applyApiSettings(result.second, sentAt);
                if (callback != null) {
                    if (loaded) {
                        callback.onSuccess();
                    } else {
                        callback.onFail();
                    }
                }
            }
        });
    }

    /** Takes over the settings of a load answer; false when it is not a JSON object. */
    static boolean applyApiSettings(String body, long sentAt) {
        try {
            JSONObject json = new JSONObject(body);
            whenToConnect = json.optString("whenToConnect", whenToConnect);
            maxParticipants = json.optInt("maxParticipants", maxParticipants);
            if (json.has("serverTime")) {
                serverTimeOffset = json.getLong("serverTime") - (sentAt + System.currentTimeMillis()) / 2;
            }
            JSONObject urls = json.optJSONObject("urls");
            if (urls != null) {
                Iterator<String> keys = urls.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    setServerUrl(urlSection, key, urls.optString(key, null));
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "[applyApiSettings] " + e);
            return false;
        }
    }

    /**
     * Fetches the sticker resources of the user's locale on the session executor and keeps them,
     * then tells the callback on that thread.
     */
    public static void syncStickerResources(final long userId, final String token, final SyncCallback callback) {
        UserSession.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("token", token));
                params.add(new RequestParam("userId", String.valueOf(userId)));
                params.add(new RequestParam("locale", UserSession.getInstance().getStickerLocale()));
                Pair<String, String> result = new FriendsClient().sendRequest("sticker", "resource.list", params);
                boolean ok = "200".equals(result.first);
                if (ok) {
                    AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString("stickerResources", result.second).apply();
                }
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /** Forgets the loaded settings and removes the module's stored chat data. */
    public static void cleanFiles() {
        whenToConnect = "";
        maxParticipants = 50;
        serverTimeOffset = 0;
        serverUrls.remove(urlSection);
        AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        FriendRepository.getInstance().clear();
    }

    // ---- requests -------------------------------------------------------------------------

    void track(ApiRequest<?> request) {
        running.add(request);
    }

    void untrack(ApiRequest<?> request) {
        running.remove(request);
    }

    /**
     * Posts the parameters (form-encoded, UTF-8) to the call's URL on the calling thread. Answers
     * (HTTP status, body); the status is null when the server could not be reached.
     */
    public Pair<String, String> sendRequest(String category, String method, List<RequestParam> params) {
        return post(buildUrl(category, method), category + "." + method, params);
    }

    /**
     * Sends the request in the background and hands the answer to the callback on the sending
     * thread. Answers false when the client is closed and nothing was sent.
     */
    public boolean sendRequest(final String category, final String method, final List<RequestParam> params, final FriendsResponseCallback callback) {
        return postInBackground(buildUrl(category, method), category, method, params, callback);
    }

    /**
     * Posts the parameters to the completion URL the server handed out with an upload (an
     * absolute URL) in the background; the callback gets ("media", "completeUploadMedia", status,
     * body).
     */
    public boolean completeUploadMedia(String completeUrl, List<RequestParam> params, FriendsResponseCallback callback) {
        return postInBackground(completeUrl, "media", "completeUploadMedia", params, callback);
    }

    private synchronized boolean postInBackground(final String url, final String category, final String method, final List<RequestParam> params, final FriendsResponseCallback callback) {
        if (closed) {
            return false;
        }
        if (executor == null) {
            executor = java.util.concurrent.Executors.newFixedThreadPool(poolSize);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<String, String> result = url != null ? post(url, category + "." + method, params) : Pair.<String, String>create(null, "no url");
                if (callback != null && !closed) {
                    callback.onResponse(category, method, result.first, result.second);
                }
            }
        });
        return true;
    }

    private Pair<String, String> post(String url, String name, List<RequestParam> params) {
        HttpURLConnection connection = null;
        try {
            byte[] form = QueryEncoder.buildQueryString(params != null ? params : new ArrayList<RequestParam>(), "UTF-8").getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return Pair.create(String.valueOf(code), readAll(in));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "[sendRequest] " + name + ": " + e);
            return Pair.create(null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private String token() {
        return UserSession.getInstance().getToken();
    }

    /** The signed-in user's info, asked for on the calling thread; null on failure. */
    public UserInfo querySelfInfo() {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("token", token()));
        Pair<String, String> result = sendRequest("user", "userInfo", params);
        if (closed || !"200".equals(result.first)) {
            return null;
        }
        try {
            return UserInfo.fromJson(new JSONObject(result.second));
        } catch (Exception e) {
            Log.w(TAG, "[querySelfInfo] " + e);
            return null;
        }
    }

    /**
     * Creates a chat room of the given members on the calling thread and stores it with its
     * members; null on failure. displayName may be null for none.
     */
    public Group createGroup(List<Long> userIds, String displayName, String groupType) {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("token", token()));
        params.add(new RequestParam("groupType", groupType));
        if (displayName != null && !displayName.isEmpty()) {
            params.add(new RequestParam("displayName", displayName));
        }
        for (Long userId : userIds) {
            params.add(new RequestParam("userId", String.valueOf(userId)));
        }
        Pair<String, String> result = sendRequest("group", "createGroup", params);
        if (closed || !"200".equals(result.first)) {
            return null;
        }
        try {
            Group group = new Gson().fromJson(result.second, Group.class);
            if (group != null) {
                // The room's members are stored with their profiles.
                ChatListHandler.addGroup(group, userIds);
                List<Long> members = new ArrayList<>(userIds);
                members.add(UserSession.getInstance().getUserId());
                fetchFriendsByIds(members);
            }
            return group;
        } catch (RuntimeException e) {
            Log.w(TAG, "[createGroup] " + e);
            return null;
        }
    }

    /** The users of the given ids, asked for on the calling thread and stored; empty on failure. */
    public List<Friend> fetchFriendsByIds(List<Long> userIds) {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("token", token()));
        for (Long userId : userIds) {
            params.add(new RequestParam("userId", String.valueOf(userId)));
        }
        List<Friend> friends = readFriends(sendRequest("user", "listUsers", params));
        for (Friend friend : friends) {
            FriendRepository.getFriendDao().updateFriend(friend);
        }
        return friends;
    }

    /** One page of users whose name matches query, asked for on the calling thread. */
    public List<Friend> search(String query, int offset, int limit) {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("token", token()));
        params.add(new RequestParam("keyword", query));
        params.add(new RequestParam("offset", String.valueOf(offset)));
        params.add(new RequestParam("limit", String.valueOf(limit)));
        return readFriends(sendRequest("user", "search", params));
    }

    private List<Friend> readFriends(Pair<String, String> result) {
        if (closed || !"200".equals(result.first)) {
            return new ArrayList<>();
        }
        try {
            ApiRequest<Friend> reader = new ApiRequest.RequestBuilder<Friend>("user", "", null, Friend.class).expectList().useModelParser().build();
            @SuppressWarnings("unchecked")
            List<Friend> friends = (List<Friend>) reader.parse(result.second);
            return friends;
        } catch (Exception e) {
            Log.w(TAG, "[readFriends] " + e);
            return new ArrayList<>();
        }
    }

    /** Drops the answers of the requests still running and refuses the results of later ones. */
    public void close() {
        closed = true;
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
            }
        }
        for (ApiRequest<?> request : running) {
            request.cancel();
        }
        running.clear();
    }
}
