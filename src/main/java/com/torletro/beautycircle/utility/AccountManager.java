package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkManager;
import com.torletro.you.UserSession;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Keeps the account signed in to the feed server: its token, its user info and the way it signed
 * in. The account is stored per server mode in the device account store (AccountInfoStore), so a
 * change of server loads the account saved for that server. Listeners hear of every change of the
 * signed-in user, and requests for a token wait for a sign-in when nobody is signed in.
 */
public final class AccountManager {

    private static final String TAG = "AccountManager";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "userInfo";
    private static final String KEY_SOURCE = "source";
    private static final String PREF_REGISTER_ACCOUNT = "RegisterAccount";

    /**
     * The ways to sign in. The code is the source number the account screens are started with.
     */
    public enum AccountSource {
        EMAIL(0), FACEBOOK(1), WEIBO(2), WECHAT(5);

        public final int code;

        AccountSource(int code) {
            this.code = code;
        }

        public static AccountSource fromCode(int code) {
            for (AccountSource s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return EMAIL;
        }
    }

    /**
     * The answer to a request for the account token. Each step has a default that hands on to the
     * next more general one, so an implementer overrides the ones it cares about.
     */
    public interface AccountCallback {
        default void onSuccess(String token) {
            onTokenReceived(token);
        }

        default void onTokenReceived(String token) {
            onComplete();
        }

        default void onComplete() {
        }

        default void onFailure() {
            onFail();
        }

        default void onFail() {
            onError((String) null);
        }

        /** The request failed; message tells why when known. */
        default void onError(String message) {
            onError();
        }

        default void onError() {
        }

        default void onCancel() {
        }

        /**
         * Nobody is signed in and the caller asked not to open the sign-in screen.
         */
        default void onLoginRequired() {
            onCancel();
        }
    }

    /**
     * The answer to getToken.
     */
    public interface TokenCallback {
        void onTokenReady(String token);

        default void onFail() {
        }

        default void onCancel() {
        }
    }

    /**
     * Told of every change of the signed-in user (null when signed out).
     */
    public interface AccountListener {
        default void onAccountChanged(UserInfo userInfo) {
            onUserInfoChanged(userInfo);
        }

        default void onUserInfoChanged(UserInfo userInfo) {
            onUserChanged(userInfo);
        }

        default void onUserChanged(UserInfo userInfo) {
        }
    }

    /**
     * Told when a user signs in or out.
     */
    public interface AccountChangeListener {
        void onLogined();

        void onLogouted();
    }

    /**
     * A sign-in request: the activity to start it from, its prompt and its answer.
     */
    public static final class LoginRequest {
        final Activity activity;
        final String title;
        final AccountCallback callback;

        LoginRequest(Builder builder) {
            this.activity = builder.activity;
            this.title = builder.title;
            this.callback = builder.callback;
        }

        public static final class Builder {
            final Activity activity;
            final AccountCallback callback;
            String title = "";

            public Builder(Activity activity, AccountCallback callback) {
                this.activity = activity;
                this.callback = callback;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public LoginRequest build() {
                return new LoginRequest(this);
            }
        }
    }

    private static final Object lock = new Object();
    private static boolean loaded = false;
    private static String accountToken;
    private static UserInfo userInfo;
    private static AccountSource accountSource;
    private static final List<AccountListener> listeners = new ArrayList<>();
    private static final List<AccountCallback> pendingCallbacks = new ArrayList<>();
    private static final List<AccountChangeListener> changeListeners = new ArrayList<>();
    private static boolean wasSignedIn = false;

    private AccountManager() {
    }

    // ----- the stored account -----

    private static Context context() {
        return AppContext.get();
    }

    private static String storeKey(String serverMode) {
        return AccountInfoStore.getAccountInfoKey(serverMode);
    }

    private static void ensureLoaded() {
        synchronized (lock) {
            if (!loaded) {
                load(BeautyCircle.getSavedServerMode());
            }
        }
    }

    private static void load(String serverMode) {
        accountToken = null;
        userInfo = null;
        accountSource = null;
        loaded = true;
        String json = AccountInfoStore.getUserData(context(), storeKey(serverMode));
        if (TextUtils.isEmpty(json)) {
            wasSignedIn = false;
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            accountToken = obj.optString(KEY_TOKEN, null);
            String user = obj.optString(KEY_USER, null);
            userInfo = user != null ? Model.fromJson(UserInfo.class, user) : null;
            String source = obj.optString(KEY_SOURCE, null);
            accountSource = source != null ? AccountSource.valueOf(source) : null;
        } catch (Exception e) {
            Log.e(TAG, "load account", e);
        }
        wasSignedIn = accountToken != null && userInfo != null;
    }

    private static void store(String serverMode) {
        String json = null;
        if (accountToken != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(KEY_TOKEN, accountToken);
                if (userInfo != null) {
                    obj.put(KEY_USER, Model.toJson(userInfo));
                }
                if (accountSource != null) {
                    obj.put(KEY_SOURCE, accountSource.name());
                }
                json = obj.toString();
            } catch (JSONException e) {
                Log.e(TAG, "store account", e);
            }
        }
        AccountInfoStore.setUserData(context(), storeKey(serverMode), json);
    }

    private static void notifyListeners() {
        final UserInfo info = getUserInfo();
        final List<AccountListener> copy;
        final List<AccountChangeListener> changeCopy;
        final boolean signedIn = info != null;
        final boolean signChanged;
        synchronized (lock) {
            copy = new ArrayList<>(listeners);
            changeCopy = new ArrayList<>(changeListeners);
            signChanged = signedIn != wasSignedIn;
            wasSignedIn = signedIn;
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AccountListener l : copy) {
                    l.onAccountChanged(info);
                }
                if (signChanged) {
                    for (AccountChangeListener l : changeCopy) {
                        if (signedIn) {
                            l.onLogined();
                        } else {
                            l.onLogouted();
                        }
                    }
                }
            }
        });
    }

    private static List<AccountCallback> takePending() {
        synchronized (lock) {
            List<AccountCallback> copy = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            return copy;
        }
    }

    // ----- sign in and out -----

    /**
     * Keeps the account that the server signed in, stores it for the current server mode, tells
     * the listeners, and answers the requests that waited for a sign-in.
     */
    public static void saveUserInfo(String token, UserInfo info, boolean notify) {
        boolean changed;
        synchronized (lock) {
            ensureLoaded();
            Long oldId = userInfo != null ? userInfo.id : null;
            changed = !TextUtils.equals(accountToken, token)
                    || (oldId == null ? info != null && info.id != null : !oldId.equals(info != null ? info.id : null));
            accountToken = token;
            userInfo = info;
            store(BeautyCircle.getSavedServerMode());
        }
        // The account server's token is the session token of the chat module's calls and login; the
        // chat account follows once the feed session is loaded.
        UserSession.getInstance().setSessionToken(token);
        NetworkManager.getInstanceTask().done(new PromisedTask.TaskCallback<NetworkManager>() {
            @Override
            protected void onDone(NetworkManager manager) {
                NetworkManager.updateChatAccount(null, info);
            }
        });
        if (notify || changed) {
            notifyListeners();
        }
        if (token != null) {
            for (AccountCallback cb : takePending()) {
                cb.onSuccess(token);
            }
        }
    }

    public static void updateUserInfo(UserInfo info) {
        saveUserInfo(getAccountToken(), info, true);
    }

    /**
     * Sets the follower and following counts of the signed-in user; a null count stays as it is.
     */
    public static void updateFollowCounts(Integer followerCount, Integer followingCount) {
        synchronized (lock) {
            ensureLoaded();
            if (userInfo == null) {
                return;
            }
            if (followerCount != null) {
                userInfo.followerCount = followerCount;
            }
            if (followingCount != null) {
                userInfo.followingCount = followingCount;
            }
            store(BeautyCircle.getSavedServerMode());
        }
        notifyListeners();
    }

    /**
     * The answer of the account server's sign-in page (the login deep link): a JSON object with the
     * account token, the user info and the sign-in source.
     */
    public static void handleLogin(String value) {
        if (TextUtils.isEmpty(value)) {
            onRegisterCancel();
            return;
        }
        try {
            JSONObject obj = new JSONObject(value);
            String token = obj.optString(KEY_TOKEN, null);
            JSONObject user = obj.optJSONObject(KEY_USER);
            UserInfo info = user != null ? Model.fromJson(UserInfo.class, user.toString()) : null;
            String source = obj.optString(KEY_SOURCE, null);
            if (TextUtils.isEmpty(token)) {
                for (AccountCallback cb : takePending()) {
                    cb.onFailure();
                }
                return;
            }
            synchronized (lock) {
                ensureLoaded(); // a later first load would drop the source set here
                accountSource = source != null ? AccountSource.valueOf(source.toUpperCase(Locale.US)) : AccountSource.EMAIL;
            }
            BcPreferences.getPrefs().putString(PREF_REGISTER_ACCOUNT, accountSource.name());
            saveUserInfo(token, info, true);
        } catch (Exception e) {
            Log.e(TAG, "handleLogin", e);
            for (AccountCallback cb : takePending()) {
                cb.onFailure();
            }
        }
    }

    /**
     * The sign-in screen was left without signing in.
     */
    public static void onRegisterCancel() {
        for (AccountCallback cb : takePending()) {
            cb.onCancel();
        }
    }

    /**
     * Forgets the account of the given server mode (when clearAccount) and, when reload, loads the
     * account stored for that mode as the current one. Listeners hear of the change.
     */
    public static Future<Void> resetAccount(boolean clearAccount, boolean reload, String serverMode) {
        synchronized (lock) {
            if (clearAccount) {
                accountToken = null;
                userInfo = null;
                accountSource = null;
                AccountInfoStore.setUserData(context(), storeKey(serverMode), null);
                loaded = true;
            }
            if (reload) {
                boolean signedIn = wasSignedIn;
                load(serverMode);
                wasSignedIn = signedIn;
            }
        }
        notifyListeners();
        return CompletableFuture.completedFuture(null);
    }

    // ----- tokens -----

    public static String getAccountToken() {
        synchronized (lock) {
            ensureLoaded();
            return accountToken;
        }
    }

    /**
     * Answers with the token at once when someone is signed in; else opens the sign-in screen with
     * the prompt and answers when the sign-in ends.
     */
    public static void requestAccountToken(Activity activity, String title, AccountCallback callback) {
        String token = getAccountToken();
        if (token != null) {
            callback.onSuccess(token);
            return;
        }
        synchronized (lock) {
            pendingCallbacks.add(callback);
        }
        Intents.openSignUpDialog(activity, title);
    }

    public static void requestAccountToken(Activity activity, AccountCallback callback) {
        requestAccountToken(activity, null, callback);
    }

    /**
     * As requestAccountToken(activity, title, callback); a sign-in it leads to is reported with the
     * source and the live (liveId above 0) it came from.
     */
    public static void requestAccountToken(Activity activity, String title, AccountCallback callback, String source, long liveId) {
        if (source != null) {
            com.torletro.beautycircle.controller.clflurry.RegisterEvent.setSource(source);
        }
        if (liveId > 0) {
            com.torletro.beautycircle.controller.clflurry.RegisterEvent.setLiveId(liveId);
        }
        requestAccountToken(activity, title, callback);
    }

    public static void login(LoginRequest.Builder builder) {
        login(builder.build());
    }

    public static void login(LoginRequest request) {
        requestAccountToken(request.activity, request.title, request.callback);
    }

    /**
     * Answers with the token when someone is signed in, else tells the callback that a sign-in is
     * needed, without opening the sign-in screen.
     */
    public static void withAccessToken(Activity activity, AccountCallback callback) {
        String token = getAccountToken();
        if (token != null) {
            callback.onSuccess(token);
        } else {
            callback.onLoginRequired();
        }
    }

    public static void getToken(Activity activity, String title, final TokenCallback callback) {
        requestAccountToken(activity, title, new AccountCallback() {
            @Override
            public void onSuccess(String token) {
                callback.onTokenReady(token);
            }

            @Override
            public void onFailure() {
                callback.onFail();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public static String getSessionToken() {
        return UserSession.getInstance().getSessionToken();
    }

    /**
     * The push registration id of this device, sent with the account to the server.
     */
    public static String getApnsToken() {
        return com.torletro.beautycircle.registration.RegistrationHelper.getRegistrationId();
    }

    // ----- the signed-in user -----

    public static UserInfo getUserInfo() {
        synchronized (lock) {
            ensureLoaded();
            return accountToken != null ? userInfo : null;
        }
    }

    public static Long getUserId() {
        UserInfo info = getUserInfo();
        return info != null ? info.id : null;
    }

    public static String getCurrentAccountId() {
        Long id = getUserId();
        return id != null ? String.valueOf(id) : null;
    }

    public static AccountSource getAccountSource() {
        synchronized (lock) {
            ensureLoaded();
            return accountToken != null ? accountSource : null;
        }
    }

    /**
     * The way the last new account of this device signed up, or null.
     */
    public static AccountSource getRegisterAccount() {
        String name = BcPreferences.getPrefs().getString(PREF_REGISTER_ACCOUNT, null);
        return name != null ? AccountSource.valueOf(name) : null;
    }

    // ----- locale -----

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountryCode() {
        UserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.region)) {
            return info.region;
        }
        return Locale.getDefault().getCountry();
    }

    public static String getAppCountry() {
        return Locale.getDefault().getCountry();
    }

    // ----- listeners -----

    public static void addListener(AccountListener listener) {
        synchronized (lock) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(AccountListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public static void addListener(AccountChangeListener listener) {
        synchronized (lock) {
            ensureLoaded();
            if (listener != null && !changeListeners.contains(listener)) {
                changeListeners.add(listener);
            }
        }
    }

    public static void removeListener(AccountChangeListener listener) {
        synchronized (lock) {
            changeListeners.remove(listener);
        }
    }

}
