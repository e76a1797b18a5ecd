/*
 * Provides the app's HTTP plumbing and the start-up handshake with the server. Static executors
 * run request tasks. PostRequest, GetRequest and BinaryRequest each open an HttpURLConnection,
 * check for cancellation between steps, report failures to analytics and, for text requests, keep
 * the shared pending counters and connection history. The init flow picks an init URL for the
 * chosen server and sends device and account parameters, trying a fallback URL if no answer was
 * parsed. A parsed answer fills the static initResponse and misc, which in turn drive action-code
 * dialogs, batch requests and the start and stop of the chat message module. The collected request
 * records can be exported to a CSV log file.
 */
package com.torletro.beautycircle.model.network;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.registration.RegistrationHelper;
import com.torletro.beautycircle.controller.tracking.NetworkResponseEvent;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BcMessageSync;
import com.pf.common.utility.DateTimeUtils;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.you.UModule;
import com.torletro.you.UModuleConfig;
import com.renvivel.event.EventBus;
import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.renvivel.utility.PreferenceUtil;
import com.pf.common.utility.PromisedTask;
import com.renvivel.utility.TextUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkManager {
    /**
     * Number of threads the shared pool keeps alive even when idle.
     */
    private static int corePoolSize = 5;

    /**
     * Idle time, in milliseconds, after which threads above the core size may end.
     */
    private static long keepAliveMillis = 5*1000;

    /**
     * Created lazily under the class lock in getInstanceTask, and dereferenced without a null
     * check by updateChatAccount and stopBcMessage in their chat paths.
     */
    static NetworkManager instance = null;
    /**
     * Because the LinkedBlockingQueue has no capacity bound, ThreadPoolExecutor queues extra tasks
     * rather than starting threads past the five core ones, so the maximum of 100 is not reached.
     */
    static ExecutorService threadPool = new ThreadPoolExecutor(corePoolSize, 100, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    /**
     * Runs submitted tasks one at a time, in submission order.
     */
    static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Request records from every text request task. Only add is synchronized, on the list itself,
     * so saveConnectionHistory locks the same list while it iterates to keep adds out during the
     * export.
     */
    private static ArrayList<RequestRecord> connectionHistory = new ArrayList<RequestRecord>() {
        @Override
        public synchronized boolean add(RequestRecord record) {
            return super.add(record);
        }
    };
    /**
     * Hands out the live list, not a copy, so callers see records as they are added.
     */
    public static ArrayList<RequestRecord> getConnectionHistory(){
        return NetworkManager.connectionHistory;
    }

    /**
     * Maps the selectable server names to init endpoints and short environment codes; every method
     * here matches on the exact same strings.
     */
    public static class ServerUrls {
        /**
         * The returned names are the keys that getInitUrl, getFallbackInitUrl and getEnvCode
         * switch on, so a name added here needs a case in each of them.
         */
        public static String[] getServerNames() {
            ArrayList<String> serverNames = new ArrayList<String>();
            serverNames.add("PRODUCTION");
            serverNames.add("DEMO1");
            serverNames.add("DEMO2");
            serverNames.add("PRODUCTION (CHINA)");
            serverNames.add("PRODUCTION (JAPAN)");
            serverNames.add("PRODUCTION (US)");
            serverNames.add("PRODUCTION (EURPOE)");
            String[] result = new String[serverNames.size()];
            serverNames.toArray(result);
            return result;
        }

        /**
         * Chooses the init endpoint from the server name that Globals holds, not from an argument;
         * the locale only matters for PRODUCTION or an unknown name.
         */
        public static String getInitUrl(String locale) {
            String initUrl;
            switch (Globals.getServerName()) {
                case "DEMO1":
                    initUrl = "http://demo1.server.example/api/init";
                    break;
                case "DEMO2":
                    initUrl = "http://demo2.server.example/api/init";
                    break;
                case "PRODUCTION (CHINA)":
                    initUrl = "http://api-cn1.server.example/api/init";
                    break;
                case "PRODUCTION (JAPAN)":
                    initUrl = "http://api-jp1.server.example/api/init";
                    break;
                case "PRODUCTION (US)":
                    initUrl = "http://api-us.server.example/api/init";
                    break;
                case "PRODUCTION (EURPOE)":
                    initUrl = "http://api-ie.server.example/api/init";
                    break;
                case "PRODUCTION":
                default:
                    // Locale.CHINA.toString() is "zh_CN", so only that exact locale string picks
                    // the first host; any other value, including null, picks the second.
                    initUrl = (Locale.CHINA.toString().equals(locale)) ? "http://api-cn.server.example/api/init" : "http://api-01.server.example/api/init";
                    break;
            }

            return initUrl;
        }

        /**
         * Returns null for each named non-production server, which stops sendInitRequest from
         * retrying; only PRODUCTION or an unknown name gets a fallback host.
         */
        public static String getFallbackInitUrl(String locale) {
            String initUrl = null;
            switch (Globals.getServerName()) {
                case "DEMO1":
                case "DEMO2":
                case "PRODUCTION (CHINA)":
                case "PRODUCTION (JAPAN)":
                case "PRODUCTION (US)":
                case "PRODUCTION (EURPOE)":
                    initUrl = null;
                    break;
                case "PRODUCTION":
                default:
                    // Both branches of the condition give the same host, so the locale has no
                    // effect here.
                    initUrl = (Locale.CHINA.toString().equals(locale)) ? "http://api-02.server.example/api/init" : "http://api-02.server.example/api/init";
                    break;
            }

            return initUrl;
        }
        /**
         * For example, "DEMO2" gives "D2" and "PRODUCTION (JAPAN)" gives "JP"; "PRODUCTION" and
         * any name not listed give "PD". A null name throws NullPointerException on the first
         * equals.
         */
        public static String getEnvCode(String serverName) {
            return serverName.equals("DEMO1") ? "D1" :
                    serverName.equals("DEMO2") ? "D2" :
                    serverName.equals("PRODUCTION (CHINA)") ? "CN" :
                    serverName.equals("PRODUCTION (JAPAN)") ? "JP" :
                    serverName.equals("PRODUCTION (US)") ? "US" :
                    serverName.equals("PRODUCTION (EURPOE)") ? "EU" : "PD";
        }
    }

    /**
     * Shared answer of the init call; assigned from NetworkSession in getInstanceTask and from the
     * parsed JSON in parseInitResponse, whichever runs last wins.
     */
    public static Key.Init.Response initResponse;
    /**
     * Misc section of the init answer; its chatType decides whether the chat module may start and
     * whether chat is marked available.
     */
    public static Key.Init.Response.Misc misc;
    /** The endpoint URLs of the loaded session (NetworkSession keeps it up to date). */
    public static volatile Key.Init.Response apiUris;

    /** The manager, once the session (NetworkSession) is loaded; it takes over the session's init answer. */
    public static PromisedTask<?, ?, NetworkManager> getInstanceTask() {
        // Waits for the session to load before creating or reusing the manager.
        return NetworkSession.initSession().then(new PromisedTask<NetworkSession, Void, NetworkManager>() {
            @Override
            protected NetworkManager run(NetworkSession session) {
                // The class lock keeps two completing tasks from each building an instance, and
                // makes the copy of the session's answers happen together with the instance check.
                synchronized (NetworkManager.class) {
                    if (instance == null) {
                        instance = new NetworkManager();
                    }
                    initResponse = NetworkSession.initResponse;
                    misc = NetworkSession.misc;
                    return instance;
                }
            }
        });
    }

    /** Sends a request built for the session and hands on the body of a successful answer. */
    public static PromisedTask<HttpRequest, Float, String> getRequestTask() {
        return new PromisedTask<HttpRequest, Float, String>() {
            @Override
            protected String run(HttpRequest request) throws Throwable {
                // A single send with no retry; errors and status checks come from checkResponse.
                PromisedTask<HttpRequest, Float, NetTask.HttpResponse> send = NetTask.getNoRetry();
                send.setExecutor(null);
                // get() blocks this task's thread until the send finishes, so the task's result is
                // the checked body itself.
                return NetworkSession.checkResponse(send.execute(request).get());
            }
        };
    }

    /**
     * Set by parseInitResponse once an init answer parses; sendInitRequest reads it to decide on
     * the fallback URL, and reinit clears it.
     */
    boolean responseReceived = false;

    /**
     * True between initBcMessage and stopBcMessage; isBcMessageReady reports it and stopBcMessage
     * only tears down when it is set.
     */
    boolean bcMessageInitialized = false;

    /**
     * Set when initBcMessage runs with a non-null locale; while set, updateChatAccount skips its
     * account comparison. stopBcMessage clears it.
     */
    boolean chatInitForced = false;

    /**
     * Run once at the end of the next initBcMessage and then cleared, so a caller can queue work
     * until the chat module is up.
     */
    public static Runnable pendingInitCallback = null;

    /**
     * Instances come from getInstanceTask, which keeps the shared one in the static field.
     */
    protected NetworkManager() {
    }

    /**
     * Starts the init task on the shared thread pool and returns its promise.
     */
    public static PromisedTask<?, ?, NetworkManager> newInitTask() {
        return newInitTaskOn(threadPool);
    }

    /**
     * InitTaskFactory is executed with a null argument on the given executor.
     */
    static PromisedTask<?, ?, NetworkManager> newInitTaskOn(ExecutorService executorService) {
        return (new InitTaskFactory()).executeOnExecutor(executorService, null);
    }

    /**
     * Clearing responseReceived first means a fresh init that gets no answer will again try the
     * fallback URL.
     */
    public static void reinit() {
        if (instance != null)
            instance.responseReceived = false;
        newInitTask();
    }

    /**
     * Sends the init request and blocks until it settles, then tries the fallback URL once if no
     * answer was parsed.
     */
    static void sendInitRequest(NetworkManager instance, String locale, boolean fallback) {
        // Locking the manager keeps two init sends from overlapping; the fallback call below
        // re-enters the same lock on the same thread, which Java allows.
        synchronized (instance) {
            com.pf.common.utility.Log.d();
            String initUrl;
            // fallback false uses the main endpoint; true uses the fallback, which may be null.
            if (!fallback) {
                initUrl = ServerUrls.getInitUrl(locale);
            } else {
                initUrl = ServerUrls.getFallbackInitUrl(locale);
            }
            // A null URL ends the call with no request, which also ends the fallback chain.
            if (initUrl != null) {
                // The query carries device details, locale, API version, push token type and
                // value, and the user id twice, under "userId" and "aid".
                HttpRequest request = new HttpRequest(initUrl);

                com.pf.common.utility.Log.i("Add init parameter before");
                request.addParam("ap", Key.Init.deviceInfo.platform);
                request.addParam("version", Key.Init.deviceInfo.appVersion);
                request.addParam("versionType", Key.Init.deviceInfo.appName);
                request.addParam("buildNumber", Key.Init.deviceInfo.channel);
                request.addParam("locale", locale);
                request.addParam("uuid", Key.Init.deviceInfo.deviceId);
                request.addParam("model", Key.Init.deviceInfo.model);
                request.addParam("vender", Key.Init.deviceInfo.manufacturer);
                request.addParam("resolution", Key.Init.deviceInfo.locale);
                request.addParam("apiVersion", Key.getApiVersion());
                request.addParam("apnsType", Key.Init.deviceInfo.pushType);
                request.addParam("apnsToken", AccountManager.getApnsToken());
                request.addParam("userId", AccountManager.getUserId());
                request.addParam("aid", AccountManager.getUserId());
                request.addParam("userAgent", Key.Init.deviceInfo.userAgent);
                com.pf.common.utility.Log.i("Add init parameter after");

                try {
                    // get() waits for both the request and InitSuccessCallback, so
                    // responseReceived is settled before the fallback test below; a failure is
                    // only logged. If it is still false and this was not already the fallback, the
                    // method calls itself once with fallback true.
                    newGetTask().execute(request).then(new InitSuccessCallback(instance)).get();
                } catch (NullPointerException e) {
                    // NullPointerException is logged as the manager not being ready instead of
                    // printing a stack trace.
                    com.pf.common.utility.Log.i("NetworkManager is not ready");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Trigger fallback
                if (!instance.responseReceived && !fallback)
                    sendInitRequest(instance, locale, true);
            }
        }
    }

    /**
     * Despite its name, the check is due after three days, and a true result also records now as
     * the new check time, so two calls in a row give true then false.
     */
    public static boolean isDailyCheckDue() {
        boolean isDue = true;
        long lastCheck = Globals.getLastDailyCheckTime();
        long now = System.currentTimeMillis();

        // 1000*3600*24*3 is 259,200,000 ms, three days, which still fits in an int. After
        // stopBcMessage sets the last time to 0, any current clock value exceeds it, so the next
        // call is due.
        if (now - lastCheck > 1000*3600*24*3) {
            com.pf.common.utility.Log.i("TRUE. Now = ", now, ", Last = ", lastCheck);
            Globals.setLastDailyCheckTime(now);
        } else {
            com.pf.common.utility.Log.i("FALSE. Now = ", now, ", Last = ", lastCheck);
            isDue = false;
        }

        return isDue;
    }

    /**
     * Decides whether the chat module can start for this user, and updates the chat-available flag
     * in Globals.
     */
    public static void updateChatAccount(String locale, UserInfo userInfo) {
        // The full path needs a chat-enabled user and a non-empty chat type from the init answer's
        // misc section; misc may still be null if no init answer has arrived.
        if (userInfo != null && userInfo.isChatable != null && userInfo.isChatable && misc != null && misc.chatType != null && !misc.chatType.isEmpty()) {
            // Once a forced init has happened, a later account change is not checked here until
            // stopBcMessage clears the flag.
            if (!instance.chatInitForced) {
                // The stored credential is a pair of server name and user id; the "sig" value
                // below is just the current server name.
                Pair<String, Long> lastCredential = Globals.getChatAccount();
                String newUserSig = Globals.getServerName();
                long newUserId = userInfo.id;

                // No stored pair: record this one and start the module.
                if (lastCredential.first == null) {
                    com.pf.common.utility.Log.i("Account not recorded");
                    Globals.setChatAccount(newUserSig, newUserId);
                    initBcMessageIfReady(locale);
                } else if (lastCredential.first.equals(newUserSig) && newUserId == lastCredential.second.longValue()) {
                    com.pf.common.utility.Log.i("Account Unchanged.");
                    initBcMessageIfReady(locale);
                } else {
                    com.pf.common.utility.Log.i("Account Changed: Clean Umodule.");
                    // A different server or user, such as stored ("PRODUCTION", 42) with user id
                    // 43, first cleans the module's data; the callback carries the new server
                    // name, user id and locale.
                    UModule.clean(Globals.getInstance().getApplicationContext(), new AccountChangeCallback(newUserSig, newUserId, locale));
                }
            }
        } else if (misc != null && misc.chatType != null && !misc.chatType.isEmpty()) {
            // Chat is configured but the user is missing or not chat-enabled: start the module
            // with a null locale, which does not set chatInitForced.
            initBcMessageIfReady(null);
        }

        // Chat is turned off when the init answer gives no chat type or when there is no user;
        // otherwise the flag is left as it was.
        if (misc != null && (misc.chatType == null || misc.chatType.isEmpty()))
            Globals.setChatAvailable(false);
        else if (userInfo == null)
            Globals.setChatAvailable(false);
    }

    /**
     * Starting needs the message section's domain URL from the init answer; without it nothing
     * happens.
     */
    static void initBcMessageIfReady(String locale) {
        if (instance != null && instance.initResponse != null && instance.initResponse.message != null && instance.initResponse.message.domainUrl != null) {
            // A cached app result starts the module at once; otherwise it is queried and the
            // callback gets the locale for later.
            InitResponse.AppResult appResult = NetworkApp.getCachedAppResult();
            if (appResult != null) {
                initBcMessage(locale, appResult);
            } else {
                // Uses the application context, since the query may outlive any activity.
                NetworkApp.queryAppResult(Globals.getInstance().getApplicationContext(), new AppResultCallback(locale));
            }
        }
    }

    /**
     * Requires instance, its init answer's message and search sections, and misc to be non-null,
     * since all are dereferenced while building the configuration.
     */
    static void initBcMessage(String locale, InitResponse.AppResult appResult) {
        com.pf.common.utility.Log.d("initBCMessage on ", instance.initResponse.message.domainUrl);

        Globals.getInstance();
        Application context = Globals.getInstance();
        com.pf.common.utility.Log.d("context = ", context);
        // Reached only if the Globals application is null, in which case the call on it fails
        // before getApplicationContext returns.
        if (context == null) context = (Application) Globals.getInstance().getApplicationContext();

        UModuleConfig.Builder builder = new UModuleConfig.Builder()
                .setContext(context)
                .setLocale(locale)
                .setAppName(Globals.getAppName());
        Globals.getInstance();
        builder = builder
                .setPushToken(RegistrationHelper.getRegistrationIdCompat(Globals.getInstance()))
                .setServerName(Globals.getServerName())
                .setCountryCode(appResult.countryCode)
                .setUserLocale(AccountManager.getLocale());

        // isDailyCheckDue is evaluated while building the configuration, so starting the module
        // also records the check time when it is due.
        UModule.init(builder
                .setDomainUrl(instance.initResponse.message.domainUrl) // 在這裡設定BC Message WebAPI Root URL.
                .setListBroadcastMessagesUrl(instance.initResponse.message.listBroadcastMessages)  // 在這裡設定BC Message WebAPI Relative URL.
                .setHeartbeatUrl(instance.initResponse.message.heartbeatOfBroadcastMessages)
                .setQueryBroadcastMessagesUrl(instance.initResponse.message.queryBroadcastMessages)
                .setSearchPeopleUrl(instance.initResponse.search.searchPeople)
                .setChatType(misc.chatType)
                .setDailyCheckDue(isDailyCheckDue())
                .setStagingMode(Globals.stagingMode)
                .setDebugMode(TextUtil.debugEnabled)
                .build());

        // The chat connection starts after the module is configured and is not waited for.
        new ChatConnectTask().execute(null).done(new ChatInitCallback());

        // State is updated and observers are notified only after init and connect have been
        // started.
        Globals.setChatAvailable(true);
        instance.bcMessageInitialized = true;
        // A null locale, as in the unchatable-user path, leaves chatInitForced as it was.
        if (locale != null) instance.chatInitForced = true;

        BcMessageSync.stateNotifier.notifyChanged();

        // The callback is cleared after it runs, so each queued callback runs once.
        if (pendingInitCallback != null) {
            pendingInitCallback.run();
            pendingInitCallback = null;
        }
    }

    /**
     * Tear-down only happens when chat was marked available and the module was started.
     */
    public static void stopBcMessage() {
        // Reads instance without a null check, so it relies on the manager existing whenever chat
        // is marked available.
        if (Globals.chatAvailable && instance.bcMessageInitialized) {
            com.pf.common.utility.Log.d("uninitBCMessage");
            UModule.uninit();

            instance.bcMessageInitialized = false;
            instance.chatInitForced = false;
            // Resetting the last check to 0 makes the next isDailyCheckDue return true.
            Globals.setLastDailyCheckTime(0);
            BcMessageSync.stateNotifier.notifyChanged();
        }
    }

    /** Product reviews are on when the server's init answer gives the review list endpoint. */
    public static boolean isReviewEnabled() {
        Key.Init.Response r = NetworkSession.initResponse;
        return r != null && r.product != null && !android.text.TextUtils.isEmpty(r.product.listComment);
    }

    /**
     * False before the manager exists, as well as while the module is stopped.
     */
    public static boolean isBcMessageReady() {
        return instance != null && instance.bcMessageInitialized;
    }

    /**
     * Parses the init JSON and applies it: action code, batch requests, misc, user refresh, then
     * the analytics profile event; returns false only when parsing yields null.
     */
    final boolean parseInitResponse(String data) {
        initResponse = Model.fromJson(Key.Init.Response.class, data);
        // Returning before setting responseReceived lets sendInitRequest still try the fallback
        // URL.
        if(initResponse == null)
            return false;

        // Set before the side effects below, so the answer counts as received even if one of them
        // throws.
        responseReceived = true;

        // Static, so it runs even when no activity is showing; it returns early then.
        handleActionCode(initResponse.actionCode);

        // Passes the discover tab list from the answer to a batch request task.
        sendBatch(initResponse.discoverTab);

        misc = initResponse.misc;

        // User info is refreshed only for a signed-in account.
        if (AccountManager.getAccountToken() != null) {
            NetworkUser.updateUserInfo();
        }

        // The profile event is skipped entirely when analytics are disabled.
        if (!Globals.isAnalyticsDisabled()) {
            // Objects.toString with a null default keeps a null source as null instead of the text
            // "null".
            String accountSourceFromInit = java.util.Objects.toString(AccountManager.getAccountSource(), null);
            String localeFromInit = AccountManager.getLocale();

            String gender = "Unknown";
            String birthYear = "Unknown";
            String birthMonth = "Unknown";

            UserInfo userInfo = AccountManager.getUserInfo();
            if (userInfo != null) {
                if (userInfo.birthDay != null) {
                    // Expects birthDay as "yyyy-MM-dd": "1990-05-17" gives year "1990" and month
                    // "05". A string shorter than seven characters would throw
                    // StringIndexOutOfBoundsException.
                    birthYear = userInfo.birthDay.substring(0, 4);
                    birthMonth = userInfo.birthDay.substring(5, 7);
                }
                if (userInfo.gender != null)
                    gender = userInfo.gender;
            }
            // Attributes that could not be read stay "Unknown".
            Answers.getInstance().logCustom(new CustomEvent("Profile")
                            .putCustomAttribute("AccountSource", accountSourceFromInit)
                            .putCustomAttribute("Locale", localeFromInit)
                            .putCustomAttribute("Gender", gender)
                            .putCustomAttribute("Birth_Year", birthYear)
                            .putCustomAttribute("Birth_Month", birthMonth)
            );
        }

        return true;
    }

    /**
     * Shows a dialog for one of three server action codes on the current activity; unknown codes
     * do nothing.
     */
    private static void handleActionCode(String actionCode) {
        // No current activity or no action code: nothing to show.
        if (Globals.currentActivity == null || actionCode == null)
            return;

        String title = Globals.currentActivity.getResources().getString(R.string.bc_dialog_title_notification);
        // A suggested update gives two buttons, skip and update; a forced update gives a single
        // update button.
        if (actionCode.equals("suggest_update_app")) {
            String message = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_suggest_update_app);
            String negativeStr = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_skip);
            String positiveStr = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_update);
            DialogUtils.showDialog(Globals.currentActivity, title, message,
                    negativeStr, new SkipUpdateListener(),
                    positiveStr, new UpdateDismissListener());
        } else if (actionCode.equals("force_update_app")) {
            String message = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_force_update_app);
            String buttonText = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_update);
            DialogUtils.showDialog(Globals.currentActivity, title, message,
                    buttonText, new ForceUpdateListener(),
                    null, null,
                    false, null);
        } else if (actionCode.equals("force_logout_account") && Globals.currentActivity instanceof MainActivity && AccountManager.getUserInfo() != null) {
            // Force logout only happens on MainActivity with a signed-in user: the activity is
            // prepared, sign-out starts asynchronously, and the dialog is shown without waiting
            // for it.
            final MainActivity activity = (MainActivity)Globals.currentActivity;
            activity.prepareForceLogout();
            NetworkUser.signOut(AccountManager.getAccountToken())
                    .then(new LogoutSuccessListener())
                    .then(new ForceLogoutCallback(activity));

            String message = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_force_logout_account);
            String buttonText = Globals.currentActivity.getResources().getString(R.string.bc_actioncode_ok);
            DialogUtils.showDialog(Globals.currentActivity, title, message,
                    buttonText, new OkDialogListener(),
                    null, null);
        }
    }

    /**
     * Bumps the POST and pending counters when the task is created; the task lowers pendingCount
     * on its exit paths.
     */
    static PostRequest newPostTask() {
        HttpRequest.RequestStats.postCount++;
        HttpRequest.RequestStats.pendingCount++;
        return new PostRequest();
    }

    /**
     * Same counting as newPostTask, for GET.
     */
    static GetRequest newGetTask() {
        HttpRequest.RequestStats.getCount++;
        HttpRequest.RequestStats.pendingCount++;
        return new GetRequest();
    }

    /**
     * Sends a POST, as a form or as multipart, and returns the body text, or null on any failure,
     * cancellation or interruption.
     */
    public static class PostRequest extends PromisedTask<HttpRequest, Float, String> {
        /**
         * Retries left for status 420; kept on the task, so the recursive retries share it.
         * Starting at 2 allows up to three attempts.
         */
        private int retryCount = 2;

        /**
         * Shows a debug toast, reports the code and logs it; a null reason becomes "Unknown
         * reason".
         */
        private void handleFailure(int errorCode, String reason) {
            if (reason == null)
                reason = "Unknown reason";

            if (TextUtil.debugEnabled)
                Globals.showToast("Network Fail: " + errorCode + " " + reason);

            reportError(errorCode);

            com.pf.common.utility.Log.e("Network Fail: " + errorCode + " " + reason);
        }

        /**
         * Cancellation is checked before connecting, after opening the connection, after the
         * response code arrives and after reading; each path counts the failure and lowers
         * pendingCount.
         */
        @Override
        protected String doInBackground(HttpRequest request) {
            if (isCancelled()) {
                HttpRequest.RequestStats.pendingCount--;
                handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                reportHttpFailure(request, "E_CONNECT_CANCELLED");
                return null;
            }

            HttpURLConnection connection;
            StringBuilder dataBuffer;
            String lineBuf;

            // -1 stands for "no response"; the finally block uses it to skip the response event.
            int responseCode = -1;
            String responseMessage;
            long durationMillis = -1;

            InputStream stream = null;
            try {
                String urlString = request.getUrl();

                if (urlString != null) {
                    dataBuffer = new StringBuilder();

                    // Opening the connection does not connect yet; timeouts are 30 s each. Setting
                    // http.maxConnections is a JVM-wide system property, so it affects every
                    // HttpURLConnection in the process.
                    connection = (HttpURLConnection) new URL(urlString).openConnection();
                    connection.setConnectTimeout(30 * 1000); //30 seconds
                    connection.setReadTimeout(30 * 1000); //30 seconds

                    //Limit max connection to 10
                    System.setProperty("http.maxConnections", "10");

                    if (isCancelled()) {
                        handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                        HttpRequest.RequestStats.pendingCount--;
                        reportHttpFailure(request, "E_CONNECT_CANCELLED");
                        return null;
                    }

                    // The User-Agent header is only added once device info exists.
                    connection.setRequestMethod("POST");
                    if (Key.Init.deviceInfo != null)
                        connection.setRequestProperty("User-Agent", Key.Init.deviceInfo.userAgent);
                    RequestTimer timer = new RequestTimer(urlString);

                    // getMethod holds the content type here: form encoding writes the query string
                    // as the body, anything else goes out as multipart.
                    if (request.getMethod().equals("application/x-www-form-urlencoded")) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setDoOutput(true);

                        // writeBytes writes the low byte of each char, so the query string is
                        // expected to be ASCII, as URL encoding gives.
                        String postData = request.getQueryString();
                        DataOutputStream dstream;
                        try {
                            dstream = new DataOutputStream(connection.getOutputStream());
                        } catch (UnknownHostException e) {
                            com.pf.common.utility.Log.e("UnknownHostException :" + e.getMessage());
                            handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                            HttpRequest.RequestStats.pendingCount--;
                            reportHttpFailure(request, "E_BAD_REQUEST");
                            return null;
                        }
                        dstream.writeBytes(postData);
                        dstream.flush();
                        dstream.close();
                    } else {
                        // The boundary is the current time in hex between "====" markers, e.g.
                        // "====18f2a3b4c5d====".
                        String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        connection.setDoOutput(true);
                        DataOutputStream dstream;
                        try {
                            dstream = new DataOutputStream(connection.getOutputStream());
                        } catch (UnknownHostException e) {
                            com.pf.common.utility.Log.e("UnknownHostException :" + e.getMessage());
                            handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                            HttpRequest.RequestStats.pendingCount--;
                            reportHttpFailure(request, "E_BAD_REQUEST");
                            return null;
                        }
                        PrintWriter writer = new PrintWriter(dstream);

                        // A false result from writeBody becomes an IOException, handled by the
                        // catch below.
                        if (!request.writeBody(writer, dstream, boundary))
                            throw new IOException("writeBody failed");
                    }

                    if (TextUtil.debugEnabled)
                        com.pf.common.utility.Log.d("[WebRequest] POST URL:" + request.buildUrl());

                    // getResponseCode sends the request and waits for the status; the duration
                    // covers send and server time, not reading the body.
                    responseCode = connection.getResponseCode();

                    durationMillis = timer.stop();

                    if (isCancelled()) {
                        handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                        HttpRequest.RequestStats.pendingCount--;
                        reportHttpFailure(request, "E_CONNECT_CANCELLED");
                        return null;
                    }

                    // Called for every status; reportHttpFailure only logs codes other than "200".
                    reportHttpFailure(request, Integer.toString(responseCode));

                    // Codes below 400 or from 600 up are read as success; 400 to 599 are errors.
                    if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST || responseCode >= 600) {
                        stream = connection.getInputStream();
                    } else {
                        com.pf.common.utility.Log.w("[WebRequest] Post Fail:" + responseCode);
                        HttpRequest.RequestStats.pendingCount--;
                        responseMessage = connection.getResponseMessage();

                        // 420 is retried after a 3 s pause by calling this method again, with
                        // pendingCount raised back for the new attempt.
                        if (responseCode == 420) {
                            if (--retryCount >= 0) {
                                Thread.sleep(3 * 1000);
                                HttpRequest.RequestStats.pendingCount++;
                                return doInBackground(request);
                            }

                            try {
                                // After the retries run out, the account is reset and this thread
                                // waits for it; a cancelled or failed reset is only logged.
                                AccountManager.resetAccount(true, true, Globals.getServerName()).get();
                            } catch (CancellationException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                            // With no current activity, title and message fall back to empty text.
                            String title = (Globals.currentActivity != null) ? Globals.currentActivity.getResources().getString(R.string.bc_dialog_title_error) : "";
                            String message = (Globals.currentActivity != null) ? Globals.currentActivity.getResources().getString(R.string.bc_dialog_message_token_expired) + NetworkUser.ErrorCodeMapper.format(responseCode) : "";
                            message += ", (retry: " + 2 + ")";
                            // The listener gets this task and the title object, which is the same
                            // object waited on below.
                            DialogUtils.showDialog(Globals.currentActivity, title, message,
                                    new PostRetryListener(this, title));

                            // This thread waits on the title object until it is notified; the
                            // failure is reported only after that.
                            synchronized (title) {
                                title.wait();
                            }

                            handleFailure(responseCode, responseMessage);

                            return null;
                        } else {
                            handleFailure(responseCode, responseMessage);
                            return null;
                        }
                    }
                    // The body is read as UTF-8 line by line; line breaks are dropped, and reading
                    // stops early on cancellation.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));

                    // A cancelled read leaves partial data, which the check below discards.
                    while ((lineBuf = reader.readLine()) != null && !isCancelled())
                        dataBuffer.append(lineBuf);

                    // Measures the time spent reading the body since stop was called.
                    timer.checkDuration();
                    reader.close();

                    if (isCancelled()) {
                        handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                        HttpRequest.RequestStats.pendingCount--;
                        reportHttpFailure(request, "E_CONNECT_CANCELLED");
                        return null;
                    }

                    // Success lowers pendingCount once and returns the joined lines.
                    HttpRequest.RequestStats.pendingCount--;
                    return dataBuffer.toString();
                } else {
                    // A null URL is treated as a bad request.
                    handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_BAD_REQUEST");
                    return null;
                }
            } catch (IOException e) {
                // Any IOException, including the writeBody failure, is reported as a bad request.
                e.printStackTrace();
                handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                HttpRequest.RequestStats.pendingCount--;
                return null;
            } catch (InterruptedException e) {
                // An interrupted sleep or wait cancels the task and falls through to the null at
                // the end.
                e.printStackTrace();
                HttpRequest.RequestStats.pendingCount--;
                cancel(true);
            } finally {
                // Every non-200 attempt is recorded, and in debug mode every attempt; a
                // never-connected attempt is stored with code -1.
                if(TextUtil.debugEnabled || responseCode != HttpURLConnection.HTTP_OK)
                    NetworkManager.getConnectionHistory().add(new RequestRecord(Uri.parse(request.buildUrl()), responseCode, durationMillis));
                // The response event is posted only when a status code was received.
                if (responseCode != -1) // -1 means http is not connected.
                    EventBus.post(new NetworkResponseEvent(request.getHost2(), request.getUrl(), request.getQueryString().toString(), Integer.toString(responseCode), Long.toString(durationMillis)));
                if (stream != null) try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // Reached only after InterruptedException.
            return null;
        }
    }

    /**
     * Sends a GET and returns the body text, or null on failure, cancellation, interruption or an
     * empty body.
     */
    static class GetRequest extends PromisedTask<HttpRequest, Float, String> {
        /**
         * Shares the same three-attempt rule for status 420 as PostRequest.
         */
        private int retryCount = 2;

        private GetRequest() {
        }

        private void handleFailure(int errorCode, String reason) {
            if (TextUtil.debugEnabled)
                Globals.showToast("Network Fail: " + errorCode + " " + reason);

            com.pf.common.utility.Log.e(errorCode, " ", reason);

            reportError(errorCode);
        }

        /**
         * Follows the same order of checks as PostRequest.doInBackground, with 60 s timeouts and
         * an extra empty-body check.
         */
        @Override
        protected String doInBackground(HttpRequest request) {
            if(isCancelled()) {
                handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                HttpRequest.RequestStats.pendingCount--;
                reportHttpFailure(request, "E_CONNECT_CANCELLED");
                return null;
            }

            HttpURLConnection connection;
            StringBuilder dataBuffer;
            String lineBuf;

            int responseCode = -1;
            String responseMessage;
            long durationMillis = -1;

            InputStream stream = null;
            try {
                // A null request is reported as a bad request.
                if(request == null) {
                    handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_BAD_REQUEST");
                    return null;
                }

                // buildUrl gives the full URL with query, which is what a GET needs.
                String urlString = request.buildUrl();

                dataBuffer = new StringBuilder();

                URL requestUrl = new URL(urlString);
                com.pf.common.utility.Log.d("[WebRequest] GET URL:" + requestUrl.toString());
                connection = (HttpURLConnection) requestUrl.openConnection();
                // GET timeouts are twice those of POST, 60 s each.
                connection.setConnectTimeout(60 * 1000); //60 seconds
                connection.setReadTimeout(60 * 1000); // 60 seconds

                if (isCancelled()) {
                    handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_CONNECT_CANCELLED");
                    return null;
                }

                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", Key.Init.deviceInfo.userAgent);
                RequestTimer timer = new RequestTimer(urlString);

                responseCode = connection.getResponseCode();

                durationMillis = timer.stop();

                if (isCancelled()) {
                    handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_CONNECT_CANCELLED");
                    return null;
                }

                // Every status goes to reportHttpFailure, which ignores "200".
                reportHttpFailure(request, Integer.toString(responseCode));

                // Same success range as POST: below 400, or 600 and above.
                if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST || responseCode >= 600) {
                    stream = connection.getInputStream();
                } else {
                    com.pf.common.utility.Log.d("[WebRequest] GET fail:" + responseCode);
                    HttpRequest.RequestStats.pendingCount--;
                    responseMessage = connection.getResponseMessage();

                    // Like POST, a 420 is retried after 3 s; this retry path does not raise
                    // pendingCount again.
                    if (responseCode == 420) {
                        if (--retryCount >= 0) {
                            Thread.sleep(3 * 1000);
                            return doInBackground(request);
                        }

                        try {
                            AccountManager.resetAccount(true, true, Globals.getServerName()).get();
                        } catch (CancellationException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        // With no current activity, title and message fall back to empty text.
                        String title = (Globals.currentActivity != null) ? Globals.currentActivity.getResources().getString(R.string.bc_dialog_title_error) : "";
                        String message = (Globals.currentActivity != null) ? Globals.currentActivity.getResources().getString(R.string.bc_dialog_message_token_expired) + NetworkUser.ErrorCodeMapper.format(responseCode) : "";
                        message += ", (retry: " + 2 + ")";
                        // A null message would make the lock below impossible, so it becomes empty
                        // text.
                        if (responseMessage == null)
                            responseMessage = "";
                        // The thread only waits if a dialog was shown; otherwise it reports the
                        // failure at once.
                        if (DialogUtils.showDialog(Globals.currentActivity, title, message,
                                new GetRetryListener(this, responseMessage)) != null) {
                            // Waits on the message object handed to GetRetryListener until it is
                            // notified.
                            synchronized (responseMessage) {
                                responseMessage.wait();
                            }
                        }

                        handleFailure(responseCode, responseMessage);

                        return null;
                    } else {
                        handleFailure(responseCode, responseMessage);
                        return null;
                    }
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));

                while ((lineBuf = reader.readLine()) != null && !isCancelled())
                    dataBuffer.append(lineBuf);

                timer.checkDuration();
                reader.close();

                if (isCancelled()) {
                    handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_CONNECT_CANCELLED");
                    return null;
                }

                // An empty body counts as failure E_EMPTY_RESPONSE, unlike POST, which returns
                // empty text.
                String result = dataBuffer.toString();
                if (result.length() == 0) {
                    handleFailure(NetworkErrorCode.E_EMPTY_RESPONSE.getValue(), NetworkErrorCode.E_EMPTY_RESPONSE.toString());
                    HttpRequest.RequestStats.pendingCount--;
                    reportHttpFailure(request, "E_EMPTY_RESPONSE");
                    return null;
                }
                HttpRequest.RequestStats.pendingCount--;
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                HttpRequest.RequestStats.pendingCount--;
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                HttpRequest.RequestStats.pendingCount--;
                cancel(true);
            } finally {
                if(TextUtil.debugEnabled || responseCode != HttpURLConnection.HTTP_OK)
                    NetworkManager.getConnectionHistory().add(new RequestRecord(Uri.parse(request.buildUrl()), responseCode, durationMillis));
                if (responseCode != -1) // -1 means http is not connected.
                    EventBus.post(new NetworkResponseEvent(request.getHost2(), request.getUrl(), request.getQueryString().toString(), Integer.toString(responseCode), Long.toString(durationMillis)));
                if (stream != null) try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Reached only after InterruptedException.
            return null;
        }
    }

    /**
     * Sends a request and returns the raw response bytes, publishing download progress as a 0 to 1
     * fraction. It does not touch the request counters, the connection history or analytics for
     * HTTP codes.
     */
    public static class BinaryRequest extends PromisedTask<HttpRequest, Float, byte[]> {
        /**
         * Only "POST" gets a body; any other method is sent with none.
         */
        private final String httpMethod;

        public BinaryRequest(String httpMethod) {
            this.httpMethod = httpMethod;
        }

        /**
         * The no-argument form sends POST.
         */
        public BinaryRequest() {
            this("POST");
        }

        private void handleFailure(int errorCode, String reason) {
            if (TextUtil.debugEnabled) {
                Globals.showToast("Network Fail: " + errorCode + " " + reason);
            }
            reportError(errorCode);
        }

        /**
         * Cancellation is checked before connecting, after opening and after the status and body;
         * failures return null.
         */
        @Override
        protected byte[] doInBackground(HttpRequest request) {
            if (isCancelled()) {
                handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                return null;
            }

            HttpURLConnection connection;
            InputStream stream = null;
            try {
                String urlString = request.getUrl();
                if (urlString == null) {
                    handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                    return null;
                }
                connection = (HttpURLConnection) new URL(urlString).openConnection();

                if (isCancelled()) {
                    handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                    return null;
                }

                connection.setRequestMethod(httpMethod);
                // User-Agent is only set when device info has a non-empty value.
                if (Key.Init.deviceInfo != null && Key.Init.deviceInfo.userAgent != null && !Key.Init.deviceInfo.userAgent.isEmpty()) {
                    connection.setRequestProperty("User-Agent", Key.Init.deviceInfo.userAgent);
                }

                if (httpMethod.equals("POST")) {
                    // The boundary is the current time in hex, with no "====" markers, unlike
                    // PostRequest.
                    String boundary = Long.toHexString(System.currentTimeMillis());
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setDoOutput(true);
                    DataOutputStream dstream;
                    dstream = new DataOutputStream(connection.getOutputStream());
                    PrintWriter writer = new PrintWriter(dstream);

                    if (!request.writeBody(writer, dstream, boundary))
                        throw new IOException("writeBody failed");
                    writer.flush();
                    writer.close();
                }

                // No timeouts are set on this connection, so the platform defaults apply.
                int responseCode = connection.getResponseCode();
                if (isCancelled()) {
                    handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                    return null;
                }

                // Same success range as the text requests: below 400, or 600 and above.
                if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST || responseCode >= 600) {
                    // getContentLength returns -1 when the length is not known.
                    int byteSize = connection.getContentLength();
                    stream = connection.getInputStream();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] byteChunk = new byte[1024];
                    int bytesRead;
                    int currentSize = 0;

                    // Reads 1024-byte chunks until end of stream; cancellation is only checked
                    // after the loop.
                    while((bytesRead = stream.read(byteChunk, 0, byteChunk.length)) != -1) {
                        currentSize += bytesRead;
                        // Progress is published only with a known length: 2048 of 4096 bytes gives
                        // 0.5.
                        if (byteSize > 0)
                            publishProgress((float) currentSize/byteSize);
                        baos.write(byteChunk, 0, bytesRead);
                    }

                    if (isCancelled()) {
                        handleFailure(NetworkErrorCode.E_CONNECT_CANCELLED.getValue(), NetworkErrorCode.E_CONNECT_CANCELLED.toString());
                        return null;
                    }
                    byte[] result = baos.toByteArray();
                    baos.close();
                    return result;
                } else {
                    handleFailure(responseCode, connection.getResponseMessage());
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                handleFailure(NetworkErrorCode.E_BAD_REQUEST.getValue(), NetworkErrorCode.E_BAD_REQUEST.toString());
                return null;
            } finally {
                if (stream != null) try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a batch request task with the given list and does not wait for it.
     */
    public static void sendBatch(ArrayList<String> publicRequestParams) {
        new BatchRequestTask(publicRequestParams)
                .execute(null);
    }


    /**
     * Measures how long a request takes to get its status and how long its body takes to read.
     */
    protected static class RequestTimer {
        /**
         * Counts every timer created; it is static and never reset.
         */
        private static int instanceCount = 0;
        private final Uri uri;
        private final long startTime;
        private long endTime;

        /**
         * The start time is taken here, so the timer should be created just before the request is
         * sent.
         */
        public RequestTimer(String uriString) {
            this.uri = Uri.parse(uriString);
            this.startTime = System.currentTimeMillis();
            instanceCount++;

            if (TextUtil.debugEnabled) {
            }
        }

        /**
         * Returns milliseconds since construction and stores the end time for checkDuration.
         */
        public long stop() {
            this.endTime = System.currentTimeMillis();
            long durationMillis = endTime - startTime;
            if (durationMillis > 1000 && TextUtil.debugEnabled) {
            }
            return durationMillis;
        }

        /**
         * Measures time since stop, so it has to be called after stop; before that endTime is 0.
         */
        public void checkDuration() {
            long now = System.currentTimeMillis();
            if (now - endTime > 1000 && TextUtil.debugEnabled) {
            }
        }
    }

    /**
     * Logs an HTTPFAIL analytics event with the API name, code and user locale, unless analytics
     * are disabled; "200" is never logged.
     */
    public static void reportHttpFailure(HttpRequest request, String returnCode) {
        if (Globals.isAnalyticsDisabled()) {
            return;
        }
        String uri = request.getUrl();
        // The API name is the text after the last slash: ".../api/init" gives "init". A URL with
        // no slash gives the whole string.
        String apiName = uri.substring(uri.lastIndexOf("/") + 1);
        // The code is text and may be an HTTP status or an error name such as
        // "E_CONNECT_CANCELLED".
        if (!returnCode.equals("200")) {
            Answers.getInstance().logCustom(new CustomEvent("HTTPFAIL")
                    .putCustomAttribute("API", apiName)
                    .putCustomAttribute("ErrorCode", returnCode)
                    .putCustomAttribute("Locale", AccountManager.getLocale())
            );
        }
    }

    /**
     * Negative values, so these codes never collide with positive HTTP status codes.
     */
    public enum NetworkErrorCode {
        E_CONNECT_FAIL(-1),
        E_BAD_REQUEST(-2),
        E_NOT_INITIALIZED(-3),
        E_EMPTY_RESPONSE(-4),
        E_CONNECT_CANCELLED(-5);

        private final int value;

        private NetworkErrorCode(final int value) {
            this.value = value;
        }

        /**
         * getValue and getCode return the same number.
         */
        public int getValue() {
            return value;
        }

        public int getCode() {
            return value;
        }
    }

    /**
     * One line of the connection history: URI, status (-1 if no response) and duration in
     * milliseconds (-1 if not measured).
     */
    public static class RequestRecord {
        public Uri uri;
        public int responseCode;
        public long duration;

        RequestRecord(Uri uri, int responseCode, long duration) {
            this.uri = uri;
            this.responseCode = responseCode;
            this.duration = duration;
        }
    }

    /**
     * Writes the connection history to connectionHistory.csv in the log folder and returns its
     * path, or null on any error. The file is appended to on the same day while under 1 MiB, and
     * rewritten with a new header otherwise.
     */
    public static String saveConnectionHistory() {
        final String FILE_NAME = "connectionHistory.csv";
        final String header = "Code,Duration,URI@";

        FileWriter writer = null;
        boolean debug = TextUtil.debugEnabled;
        // The list is created with the class, so this guard does not trigger in practice.
        if(NetworkManager.getConnectionHistory() == null) {
            return null;
        }
        try {
            // The folder depends on the inverse of the debug flag.
            File file = new File(com.renvivel.utility.LogFileUtils.getLogFolderPath(!debug), FILE_NAME);
            boolean writeAppend = false;
            // A missing file is always written fresh and leaves the stored day unchanged.
            if (file.exists()) {
                SharedPreferences sp = PreferenceUtil.getDefault();
                // Day index since the epoch, in UTC: milliseconds divided by 86,400,000.
                long nowDay = System.currentTimeMillis()/(1000*60*60*24);
                // The stored day defaults to 0 when it has never been set, which never matches
                // today.
                if (nowDay == sp.getLong("UrlHistoryDate", 0)) {
                    // On the same day, a file of 1 MiB (1,048,576 bytes) or more is overwritten,
                    // not appended.
                    if (file.length() < 1024*1024)
                        writeAppend = true;
                }
                else {
                    // On a new day the stored day is updated and the file is overwritten.
                    sp.edit().putLong("UrlHistoryDate", nowDay).apply();
                }
            }

            // Opens in append mode only when the checks above allow it.
            writer = new FileWriter(file, writeAppend);

            // The header and a timestamp share one line, as in "Code,Duration,URI@<date>".
            if (!writeAppend) {
                writer.write(header);
                writer.write(DateTimeUtils.formatDateTime(new Date()));
            }

            writer.write("\r\n");

            // Holding the list's lock keeps its synchronized add from running while the loop
            // iterates.
            synchronized (NetworkManager.getConnectionHistory()) {
                for(RequestRecord r: NetworkManager.getConnectionHistory()) {
                    writer.write(String.valueOf(r.responseCode));
                    writer.write(",");
                    writer.write(String.valueOf(r.duration));
                    writer.write(",");
                    writer.write(r.uri.toString());
                    writer.write("\r\n");
                }
            }
            writer.flush();
            return file.getPath();
        } catch (Exception e) {
            // Any failure, including one while writing, returns null; the finally block still
            // closes the writer.
            return null;
        } finally {
            if(writer != null)
                try {
                    writer.close();
                } catch (IOException ex) {
                    com.pf.common.utility.Log.e();
                }
        }
    }

}
