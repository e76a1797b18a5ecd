package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.registration.RegistrationHelper;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The session with the feed server. The server's init answer (Key.Init.Response) names the URL of
 * every other endpoint, so each request first waits for the session task and then reads its URL
 * from initResponse. The answer is loaded once per server mode and kept until reload() or until
 * it is older than a day; a failed load is tried again by the next request.
 */
public class NetworkSession {

    private static final String TAG = "NetworkSession";
    /** A session answer older than this is loaded again by update(). */
    private static final long SESSION_LIFETIME_MS = 24L * 60 * 60 * 1000;
    /** Answer to a request whose account token has expired. */
    public static final int STATUS_TOKEN_EXPIRED = 420;

    /** The server modes the developer pages can switch between; the first is the default. */
    public static final class ServerModes {
        public static final String PRODUCTION = "PRODUCTION";
        public static final String DEMO1 = "DEMO1";
        public static final String DEMO2 = "DEMO2";
        public static final String CHINA = "PRODUCTION (CHINA)";
        public static final List<String> servers = Collections.unmodifiableList(Arrays.asList(PRODUCTION, DEMO1, DEMO2, CHINA));
    }

    /**
     * The init answer. Callers read it under three names (and ApiService.config); all always hold
     * the same object.
     */
    public static volatile Key.Init.Response initResponse;
    public static volatile Key.Init.Response response;
    public static volatile Key.Init.Response urls;
    /** The misc part of the init answer, under the two names callers use. */
    public static volatile Key.Init.Response.Misc initMisc;
    public static volatile Key.Init.Response.Misc misc;

    private static final NetworkSession INSTANCE = new NetworkSession();
    private static final Object lock = new Object();
    private static PromisedTask<Void, Void, NetworkSession> sessionTask;
    private static volatile long loadedAt;
    private static volatile String loadedServerMode;
    private static volatile String serverUrl;
    private static Runnable pendingAction;
    private static final List<Runnable> afterLogin = new ArrayList<>();
    private static boolean waitingForAccount;

    private NetworkSession() {
    }

    // The session task

    /**
     * The task that ends with the session once the init answer is loaded. A loaded session is
     * shared; a session of another server mode, or one whose load failed, is loaded again.
     */
    public static PromisedTask<?, ?, NetworkSession> initSession() {
        synchronized (lock) {
            String mode = BeautyCircle.getServerMode();
            if (sessionTask == null || (loadedServerMode != null && !loadedServerMode.equals(mode))) {
                sessionTask = newSessionTask();
                sessionTask.execute(null);
            }
            return sessionTask;
        }
    }

    private static PromisedTask<Void, Void, NetworkSession> newSessionTask() {
        return new PromisedTask<Void, Void, NetworkSession>() {
            @Override
            protected NetworkSession run(Void ignore) throws Throwable {
                try {
                    load();
                    return INSTANCE;
                } catch (Throwable t) {
                    forget(this);
                    throw t;
                }
            }
        };
    }

    /** Drops a failed task so that the next request loads the session again. */
    private static void forget(PromisedTask<?, ?, ?> task) {
        synchronized (lock) {
            if (sessionTask == task) {
                sessionTask = null;
            }
        }
    }

    /**
     * Sends the init request to the URL of the current server mode, then to its fallbacks, and
     * keeps the first answer that parses. Runs on the calling thread.
     */
    private static void load() throws PromisedTask.TaskError, InterruptedException {
        Key.Init.init();
        String mode = BeautyCircle.getServerMode();
        PromisedTask.TaskError lastError = new PromisedTask.TaskError(NetTask.ErrorCode.NOT_INITIALIZED.getCode(), "no init url");
        for (String url : getInitUrls(mode)) {
            try {
                PromisedTask<HttpRequest, Float, NetTask.HttpResponse> post = NetTask.postNoRetry();
                post.setExecutor(null);
                NetTask.HttpResponse httpResponse = post.execute(createInitRequest(url)).get();
                String body = checkResponse(httpResponse);
                Key.Init.Response parsed = Model.fromJson(Key.Init.Response.class, body);
                if (parsed == null) {
                    lastError = new PromisedTask.TaskError(NetTask.ErrorCode.EMPTY_RESPONSE.getCode(), "unreadable init answer");
                    continue;
                }
                setResponse(parsed);
                serverUrl = url;
                loadedServerMode = mode;
                loadedAt = System.currentTimeMillis();
                Log.d(TAG, "session loaded from " + url);
                return;
            } catch (PromisedTask.TaskError e) {
                Log.w(TAG, "init failed on " + url + ": " + e);
                lastError = e;
            }
        }
        throw lastError;
    }

    private static void setResponse(Key.Init.Response parsed) {
        initResponse = parsed;
        response = parsed;
        urls = parsed;
        ApiService.config = parsed;
        NetworkManager.apiUris = parsed;
        Key.Init.Response.Misc m = parsed != null ? parsed.misc : null;
        initMisc = m;
        misc = m;
    }

    /** The init URLs of a server mode, the main one first; all come from the string settings. */
    static List<String> getInitUrls(String mode) {
        List<String> result = new ArrayList<>();
        if (ServerModes.DEMO1.equals(mode)) {
            result.add(AppContext.get().getString(StringResourceIds.BCLIB_BC_DOMAIN_DEMO1) + "/api/init");
        } else if (ServerModes.DEMO2.equals(mode)) {
            result.add(AppContext.get().getString(StringResourceIds.BCLIB_BC_DOMAIN_DEMO2) + "/api/init");
        } else if (ServerModes.CHINA.equals(mode)) {
            result.add(AppContext.get().getString(StringResourceIds.BCLIB_BC_DOMAIN_CHINA) + "/api/init");
        } else {
            // The setting ycf.servers.host (the stand-in servers' host) comes before bc_init_domain.
            String host = System.getProperty("ycf.servers.host");
            if (host != null) {
                result.add("http://" + host + ":18081/api/init");
            }
            int[] ids = {StringResourceIds.bc_init_domain, StringResourceIds.bc_init_domain_fallback,
                    StringResourceIds.bc_init_domain_fallback_01, StringResourceIds.bc_init_domain_fallback_02};
            for (int id : ids) {
                String url = AppContext.get().getString(id);
                if (!TextUtils.isEmpty(url) && !result.contains(url)) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    private static HttpRequest createInitRequest(String url) {
        Key.Init.DeviceInfo info = Key.Init.deviceInfo;
        HttpRequest request = new HttpRequest(url);
        request.addParam("platform", info.platform);
        request.addParam("version", info.channel);
        request.addParam("appName", info.appVersion);
        request.addParam("channel", info.appName);
        request.addParam("uuid", info.deviceId);
        request.addParam("model", info.model);
        request.addParam("vendor", info.manufacturer);
        request.addParam("resolution", info.locale);
        request.addParam("apnsType", info.pushType);
        request.addParam("apiVersion", Key.getApiVersion());
        request.addParam("locale", AccountManager.getLocale());
        String token = AccountManager.getAccountToken();
        if (token != null) {
            request.addParam("token", token);
        }
        return request;
    }

    /**
     * The body of a successful answer; any other answer fails with its status code (or
     * EMPTY_RESPONSE for an empty body).
     */
    static String checkResponse(NetTask.HttpResponse httpResponse) throws PromisedTask.TaskError {
        if (httpResponse == null) {
            throw new PromisedTask.TaskError(NetTask.ErrorCode.EMPTY_RESPONSE.getCode(), "no response");
        }
        if (httpResponse.statusCode != HttpURLConnection.HTTP_OK) {
            if (httpResponse.statusCode == STATUS_TOKEN_EXPIRED) {
                onTokenExpired();
            }
            throw new PromisedTask.TaskError(httpResponse.statusCode, httpResponse.message);
        }
        if (TextUtils.isEmpty(httpResponse.body)) {
            throw new PromisedTask.TaskError(NetTask.ErrorCode.EMPTY_RESPONSE.getCode(), "empty response");
        }
        return httpResponse.body;
    }

    /** The server no longer takes the account token: the account is signed out. */
    private static void onTokenExpired() {
        if (AccountManager.getAccountToken() != null) {
            Log.w(TAG, "account token expired, signing out");
            AccountManager.resetAccount(true, false, BeautyCircle.getServerMode());
        }
    }

    // Reading answers

    /** Hands on the body of a successful answer; fails with the status of any other answer. */
    public static PromisedTask<NetTask.HttpResponse, Void, String> extractBody() {
        return new PromisedTask<NetTask.HttpResponse, Void, String>() {
            @Override
            protected String run(NetTask.HttpResponse httpResponse) throws Throwable {
                return checkResponse(httpResponse);
            }
        };
    }

    /**
     * Hears the answers that refresh a cached request in the background: an expired token signs
     * the account out there as well, and other failures are logged.
     */
    public static class ResponseParser implements HttpRequest.ResponseListener {
        @Override
        public void onResponse(NetTask.HttpResponse httpResponse) {
            try {
                checkResponse(httpResponse);
            } catch (PromisedTask.TaskError e) {
                Log.w(TAG, "background refresh failed: " + e);
            }
        }
    }

    // State

    public static boolean isInitialized() {
        return initResponse != null;
    }

    /** True when no session is loaded, or the loaded one is older than a day. */
    public static boolean needsUpdate() {
        return initResponse == null || System.currentTimeMillis() - loadedAt > SESSION_LIFETIME_MS;
    }

    /**
     * Loads the session again on the calling thread (a background thread). Without force it only
     * does so when needsUpdate(). Returns whether a session is loaded afterwards.
     */
    public static boolean update(boolean force) {
        if (!force && !needsUpdate()) {
            return true;
        }
        PromisedTask<Void, Void, NetworkSession> task = newSessionTask();
        task.setExecutor(null);
        synchronized (lock) {
            sessionTask = task;
        }
        try {
            task.execute(null).get();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "update failed: " + e);
            return false;
        }
    }

    /** Drops the loaded session (e.g. after a change of server) and starts loading it again. */
    public static PromisedTask<?, ?, NetworkSession> reload() {
        synchronized (lock) {
            sessionTask = null;
            loadedServerMode = null;
        }
        return initSession();
    }

    /** The init URL the loaded session came from, or the first one of the current server mode. */
    public static String getServerUrl() {
        if (serverUrl != null) {
            return serverUrl;
        }
        List<String> candidates = getInitUrls(BeautyCircle.getServerMode());
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public static boolean isShopEnabled() {
        Key.Init.Response r = initResponse;
        return r != null && r.store != null && !TextUtils.isEmpty(r.store.home);
    }

    public static boolean isSearchEnabled() {
        Key.Init.Response r = initResponse;
        return r != null && r.search != null && !TextUtils.isEmpty(r.search.searchPost);
    }

    public static boolean isMessageEnabled() {
        Key.Init.Response r = initResponse;
        return r != null && r.message != null && !TextUtils.isEmpty(r.message.domainUrl);
    }

    /** The server offers chat (the init answer names a chat type). */
    public static boolean isChatEnabled() {
        Key.Init.Response.Misc m = misc;
        return m != null && m.chatType != null && !m.chatType.isEmpty();
    }

    /** Chat can be used now: the server offers it and the signed-in user may chat. */
    public static boolean isChatAvailable() {
        if (!isChatEnabled()) {
            return false;
        }
        UserInfo user = AccountManager.getUserInfo();
        return user != null && user.isChatable != null && user.isChatable;
    }

    /** A session is loaded and an account is signed in to it. */
    public static boolean isLoggedIn() {
        return isInitialized() && AccountManager.getAccountToken() != null;
    }

    // Work that waits for a sign-in

    /** Runs action once the session is loaded and an account is signed in (see login()). */
    public static void runAfterLogin(Runnable action) {
        if (action == null) {
            return;
        }
        synchronized (afterLogin) {
            afterLogin.add(action);
        }
    }

    /**
     * Loads the session; once it is loaded and an account is signed in, the actions given to
     * runAfterLogin run on the main thread. Without an account they wait for the next sign-in.
     */
    public static void login() {
        initSession().done(new PromisedTask.TaskCallback<NetworkSession>() {
            @Override
            protected void onDone(NetworkSession session) {
                if (AccountManager.getAccountToken() != null) {
                    runLoginActions();
                } else {
                    waitForAccount();
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                Log.w(TAG, "login: session failed " + error);
            }
        });
    }

    private static void waitForAccount() {
        synchronized (afterLogin) {
            if (waitingForAccount) {
                return;
            }
            waitingForAccount = true;
        }
        AccountManager.addListener(new AccountManager.AccountListener() {
            @Override
            public void onAccountChanged(UserInfo userInfo) {
                if (userInfo != null) {
                    synchronized (afterLogin) {
                        waitingForAccount = false;
                    }
                    AccountManager.removeListener(this);
                    login();
                }
            }
        });
    }

    private static void runLoginActions() {
        List<Runnable> actions;
        synchronized (afterLogin) {
            actions = new ArrayList<>(afterLogin);
            afterLogin.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    /**
     * Holds one action to run after the account screens return (null clears it); a new action
     * replaces the one before.
     */
    public static void setPendingAction(Runnable action) {
        synchronized (lock) {
            pendingAction = action;
        }
    }

    /** Takes the held action, leaving none. */
    public static Runnable takePendingAction() {
        synchronized (lock) {
            Runnable action = pendingAction;
            pendingAction = null;
            return action;
        }
    }

    // Push registration

    /** The URL that registers the push token, from the session; null before it is loaded. */
    public static String getRegisterUrl() {
        Key.Init.Response r = initResponse;
        return r != null && r.notify != null ? r.notify.registerNotify : null;
    }

    /** The request that registers this device's push token for the account (userId may be null). */
    public static HttpRequest createRegisterRequest(String url, Long userId) {
        Key.Init.init();
        HttpRequest request = new HttpRequest(url);
        request.addParam("apnsToken", RegistrationHelper.getRegistrationId());
        request.addParam("apnsType", RegistrationHelper.getRegistrationType());
        request.addParam("uuid", Key.Init.deviceInfo.deviceId);
        request.addParam("locale", AccountManager.getLocale());
        if (userId != null) {
            request.addParam("userId", userId);
        }
        String token = AccountManager.getAccountToken();
        if (token != null) {
            request.addParam("token", token);
        }
        return request;
    }
}
