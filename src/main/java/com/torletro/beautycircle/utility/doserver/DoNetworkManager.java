/*
 * Holds the single DoNetworkManager, which loads the consultation server's API list (a table of
 * endpoint URLs) and hands itself to request chains once that list is ready. init stores the
 * server URL, turns the manager on, clears the ready flag and waits for a reload. getInstanceTask
 * either starts initialization at once or first brings up the network session. ensureInitialized
 * runs on a shared pool, loads under the manager's lock with one retry, and fails with negative
 * NetworkErrorCode values. A load sends the server URL with device and account parameters, fills
 * "{field}" placeholders from the domain block, and parses the result into Response. NetCallTask
 * turns HTTP replies into strings or errors, and resets the account when the token has expired.
 */
package com.torletro.beautycircle.utility.doserver;

import android.os.Build;
import android.text.TextUtils;

import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.registration.RegistrationHelper;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.uma.UmaIdentifier;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.json.InheritedMarker;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class DoNetworkManager {
    /**
     * Assigned inside parseInitResponse before ready is written. Because ready is volatile, a
     * thread that sees ready as true also sees this response.
     */
    public Response response;

    /**
     * Starts as the no-op sink, so log calls have no effect until another sink is assigned.
     */
    private static LogSink logger = Logger.NO_OP_LOGGER;

    private static final DoNetworkManager instance = new DoNetworkManager();

    /**
     * Set by init. While false, ensureInitialized cancels every request with
     * E_VIDEO_CONSULTATION_NOT_ENABLE (-6).
     */
    private static boolean enabled;

    /**
     * The LinkedBlockingQueue is unbounded, so queued tasks wait instead of forcing threads beyond
     * the 5 core threads; the limit of 100 and the 5000 ms keep-alive apply only to threads above
     * the core.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(5, 100,
            5000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            NamedThreadFactory.countingNamed("doserver::DoNetworkManager"));

    /**
     * Builds a new CommonParams on every call, so the values reflect the account, locale and
     * network at the moment of the call.
     */
    private static void addCommonParams(final HttpRequest request) {
        for (final Map.Entry<String, String> entry : new CommonParams().buildParams().entrySet()) {
            request.addParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Creates the app identifier sent as the "ap" parameter.
     *
     * @return String spelled app identify, cannot be null.
     */
    public static String getAppIdentifier() {
        // Codes other than "YMK" are returned unchanged. For "YMK", the result is "ymk" when the
        // running package equals the YMK package name, and "ymkbeta" otherwise.
        String app = PackageUtils.getProductCode();
        if (app.equals("YMK")) {
            String ymkPackage = PackageUtils.getYmkPackageName();
            app = (ymkPackage.equals(AppContext.get().getPackageName()))? "ymk" : "ymkbeta";
        }
        return app;
    }

    /**
     * Gives the server URL with every common parameter except "network" in it; loadApiList adds
     * the full set, network included, to the request again.
     */
    private static String buildInitUrl() {
        HttpRequest request = new HttpRequest(serverUrl);
        addCommonParams(request);
        request.removeParam("network");
        return request.getUrl();
    }

    /**
     * Set only by init. While it is null or empty, ensureInitialized fails with E_NOT_INITIALIZED
     * and isServiceAvailable returns false.
     */
    private static String serverUrl;

    public enum UserRole {
        BA("BA"),
        USER("USER")
        ;

        private final String name;

        UserRole(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The direct path runs only when the session already reports a consultation domain. Otherwise
     * the session is initialized first, and the check repeats once it is up.
     */
    public static PromisedTask<?, ?, DoNetworkManager> getInstanceTask() {
        if (isServiceAvailable()) {
            return ensureInitialized(instance, executor);
        } else {
            // The raw task type lets the session result feed managerTask, which expects a
            // NetworkSession.
            PromisedTask sessionTask = NetworkSession.initSession();
            PromisedTask<NetworkSession, Void, DoNetworkManager> managerTask = new PromisedTask<NetworkSession, Void, DoNetworkManager>() {
                @Override
                protected DoNetworkManager run(NetworkSession parent) {
                    try {
                        if (!isServiceAvailable()) {
                            // The session is up but consultation is still unavailable, so the call
                            // fails with that code.
                            reportError(NetworkErrorCode.E_VIDEO_CONSULTATION_NOT_ENABLE.getValue());
                            return null;
                        }

                        // Blocks this task's thread until initialization on the executor finishes.
                        DoNetworkManager doNetworkManager = ensureInitialized(instance, executor).get();

                        return doNetworkManager;
                    } catch (Throwable e) {
                        // Any exception, including one thrown by get above, turns into a TaskError
                        // on this task.
                        fail(new TaskError(e));
                        return null;
                    }
                }
            };
            sessionTask.then(managerTask);
            return managerTask;
        }
    }

    /**
     * Each chain needs its own task, because NetCallTask keeps the last response it saw in an
     * instance field.
     */
    public static PromisedTask<NetTask.HttpResponse, Void, String> createResponseTask() {
        return new NetCallTask();
    }

    /**
     * Enables the manager and clears ready so the API list is reloaded for the new server URL.
     * Blocks until that finishes. Errors are only logged, never thrown.
     */
    public static void init(final String s) {
        serverUrl = s;
        enabled = true;
        try {
            instance.ready = false;
            // Runs on the executor and waits here, so the caller's thread is held until the load
            // and its possible retry are done.
            ensureInitialized(instance, executor).get();
        } catch (Throwable e) {
            getLogger().logError("DoNetworkManager", "[init] error, catch exception: " + e);
            Log.e("DoNetworkManager", "[init] error", e);
        }
    }

    /**
     * Makes at most two attempts: the first call passes false, and only that call may make one
     * more with true.
     */
    private void loadApiList(boolean retry) {
        HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder(serverUrl);
        requestBuilder.method("application/x-www-form-urlencoded");
        requestBuilder.followRedirects(true);
        // Cached responses stay valid for 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        requestBuilder.responseHandler(new TimeGapCachePolicy(24 * 60 * 60 * 1000));
        requestBuilder.overrideUrl(buildInitUrl());

        HttpRequest request = requestBuilder.build();
        addCommonParams(request);

        try {
            // The GET itself does not retry; the only retry is the second call of loadApiList
            // below.
            PromisedTask<HttpRequest, Float, NetTask.HttpResponse> getTask = NetTask.getNoRetry();
            getTask.execute(request);
            PromisedTask<NetTask.HttpResponse, Void, String> responseTask = DoNetworkManager.createResponseTask();
            getTask.then(responseTask);
            PromisedTask<String, Void, Void> parseTask = new PromisedTask<String, Void, Void>() {
                @Override
                protected Void run(String s) {
                    // A null parse result leaves ready false, which leads to the retry below.
                    ready = parseInitResponse(s);
                    return null;
                }

                @Override
                protected void onError(TaskError error) {
                    logger.logError("DoNetworkManager", "[onError]initApiList:" + error);
                }
            };
            responseTask.then(parseTask);
            // Blocks until parsing finishes; this runs on an executor thread while
            // ensureInitialized holds the manager's lock.
            parseTask.get();

        } catch (NullPointerException e) {
            Log.i("DoNetworkManager", "DoNetworkManager is not ready");
            logger.logError("DoNetworkManager", "[Error] DoNetworkManager is not ready");
        } catch (Throwable e) {
            Log.w("DoNetworkManager", "", e);
            logger.logError("DoNetworkManager", "[Error] Throwable:" + e);
        }
        // A failed first attempt is retried once.
        if (!isApiListReady()) {
            if (!retry) {
                loadApiList(true);
            }
        }
    }

    /**
     * Starts the task before returning it, so it runs even when the caller never links a child.
     * Checks run in order: enabled, then serverUrl, then ready.
     */
    private static PromisedTask<?, ?, DoNetworkManager> ensureInitialized(final DoNetworkManager manager, final ExecutorService executor) {
        PromisedTask<Void, Void, DoNetworkManager> task = new PromisedTask<Void, Void, DoNetworkManager>() {
            @Override
            protected DoNetworkManager run(Void aVoid) {
                if (!enabled) {
                    reportError(NetworkErrorCode.E_VIDEO_CONSULTATION_NOT_ENABLE.getValue());
                    return null;
                }

                if (TextUtils.isEmpty(serverUrl)) {
                    reportError(NetworkErrorCode.E_NOT_INITIALIZED.getValue());
                    return null;
                }

                // Fast path without the lock; reading the volatile ready flag is enough once a
                // load has succeeded.
                if (manager.isApiListReady()) {
                    return manager;
                }

                // Double-checked load. For example, if two callers arrive together, the first
                // loads while the second waits for the lock, then finds ready true and skips the
                // load. If the first caller's two attempts both fail, the second one tries again
                // itself.
                synchronized (manager) {
                    if (!manager.isApiListReady()) {
                        manager.loadApiList(false);
                    }
                }

                // Fails with E_NOT_INITIALIZED (-3) when both load attempts failed.
                if (!manager.isApiListReady()) {
                    reportError(NetworkErrorCode.E_NOT_INITIALIZED.getValue());
                    return null;
                }
                return manager;
            }
        };

        // The input is null because this task is the first one in its chain.
        task.executeOnExecutor(executor, null);

        return task;
    }

    /**
     * Requires three things: an initialized session, a makeupChat block in its init response with
     * a non-empty domainUrl, and a non-empty serverUrl. It does not check enabled or ready.
     */
    private static boolean isServiceAvailable() {
        if (NetworkSession.isInitialized()) {
            Key.Init.Response initResponse = NetworkSession.initResponse;
            if (initResponse != null
                    && initResponse.makeupChat != null
                    && !TextUtils.isEmpty(initResponse.makeupChat.domainUrl)
                    && !TextUtils.isEmpty(serverUrl)) {
                return true;
            }
        }
        return false;
    }

    public static class NetCallTask extends NetTask.ResponseStringTask {

        /**
         * Kept only so onError can log the message of the failing response.
         */
        NetTask.HttpResponse lastResponse;

        @Override
        protected String run(NetTask.HttpResponse httpResponse) throws Throwable {
            lastResponse = httpResponse;
            if (httpResponse == null) {
                // A missing response is handed to the superclass unchanged.
                return super.run(null);
            } else if (httpResponse.statusCode == NetworkSession.STATUS_TOKEN_EXPIRED) {
                try {
                    // Blocks until the saved account info is cleared. A failure here is logged,
                    // and the call still fails with 420.
                    AccountManager.resetAccount(true, true, BeautyCircle.getSavedServerMode()).get();
                } catch (InterruptedException | ExecutionException exception) {
                    logger.logInfo("DoNetworkManager", "clearAccountInfo fail, exception: " + exception.getMessage());
                }
                // Reports the HTTP status itself, which is a positive number, unlike the negative
                // NetworkErrorCode values.
                reportError(httpResponse.statusCode);
                return null;
            } else if (httpResponse.statusCode >= 400) {
                reportError(httpResponse.statusCode);
                return null;
            } else {
                return super.run(httpResponse);
            }
        }

        @Override
        protected void onError(int val) {
            if (lastResponse != null && lastResponse.uri != null) {
                String message;
                message = (lastResponse.message!=null)?lastResponse.message:"null";
                Log.i("DoNetworkManager", "Network Fail: " + val + " " + message);
            }
        }
    }


    /**
     * The parsed API list. Each string field holds the endpoint URL for the operation of that
     * name, and call builders read these fields.
     */
    @InheritedMarker
    public static class Response extends Model {
        /**
         * A separate Gson without serializeNulls; it is used only to parse this list.
         */
        public final static Gson GSON = new GsonBuilder().create();
        public boolean enableConsult;
        public String defMServ;
        public Domain domain;
        public MServs mservs;
        public Call call;
        public User user;
        public Brand brand;
        public BA ba;
        public File file;
        public Notify notify;

        public Misc misc;

        @InheritedMarker
        public static class Notify extends Model {
            public String setReminder;
        }

        @InheritedMarker
        public static class File extends Model {
            public String getUploadUrl;
        }

        @InheritedMarker
        public static class Domain extends Model {
            public String read;
            public String write;
        }

        @InheritedMarker
        public static class MServs extends Model {
            /**
             * The field name is used unchanged as the JSON key.
             */
            public String MC_DEMO_0001;

        }

        @InheritedMarker
        public static class Brand extends Model {
            public String listBrand;
            public String getFormProds;
            public String listProds;
            public String getBrand;
            public String getServiceHours;
        }

        @InheritedMarker
        public static class Call extends Model {
            public String create;
            public String isClientExist;
            public String preJoin;
            public String confirmJoin;
            public String getCallStatus;
            public String startStreaming;
            public String sendMsg;
            public String getCallInfo;
            public String rate;
            public String leave;
            public String reJoin;
            public String getCallId;
            public String updateMedia;
            public String bindHistory;
            public String listCallHistory;
            public String reportIssue;
        }

        @InheritedMarker
        public static class User extends Model {
            public String claimGift;
            public String getGiftDetail;
            public String listCalledUser;
            public String listGiftGroup;
            public String getStats;
            public String listReview;
            public String updateDevice;
        }

        @InheritedMarker
        public static class BA extends Model {
            public String isBA;
            public String online;
            public String offline;
            public String ready;

        }

        @InheritedMarker
        public static class Misc extends Model {
            public int minAge;
            public String getServerTime;
            public String getServerText;
            public String introVideo;
            public String introCover;
            public AppVer appVer;
        }

        @InheritedMarker
        public static class AppVer extends Model {
            public String minimum;
            public String current;
        }
    }

    /**
     * Written on executor threads by loadApiList and init, and read without a lock from any
     * thread.
     */
    volatile boolean ready;

    private boolean isApiListReady() {
        return ready;
    }

    public static LogSink getLogger() {
        return logger;
    }

    private boolean parseInitResponse(String s) {
        // Placeholders are filled before parsing, so the stored endpoint URLs already contain the
        // domain values.
        s = replaceDomainPlaceholders(s);
        // Gson returns null for empty input, which makes this method return false.
        response = Response.GSON.fromJson(s, Response.class);
        if (response == null) {
            return false;
        } else {
            Log.d("DoNetworkManager", "initResponse = " + response);
            logger.logInfo("DoNetworkManager", "parseInitResponse:" + response);
            return true;
        }
    }


    // Replaces "{fieldName}" placeholders with the values of the public Domain fields.
    private static String replaceDomainPlaceholders(String s) {
        // Parses the raw text once just to read the domain block. A null result, or a null domain,
        // throws NullPointerException out of this method, since only the two exceptions below are
        // caught.
        Response response = Model.fromJson(Response.class, s);
        Class<?> clz = Response.Domain.class;
        for (final Field field : clz.getDeclaredFields()) {
            try {
                final int modifier = field.getModifiers();
                if (Modifier.isPublic(modifier) && !Modifier.isStatic(modifier)) {
                    String value = (String) field.get(Objects.requireNonNull(response).domain);
                    if (!TextUtils.isEmpty(value)) {
                        // Every occurrence in the whole JSON text is replaced; for example, if
                        // write is "host-w", each "{write}" becomes "host-w". A null or empty
                        // value leaves its placeholder as it is.
                        s = s.replace("{" + field.getName() + "}", value);
                    }
                }
            } catch (IllegalAccessException | ClassCastException e) {
                Log.e("DoNetworkManager", "", e);
            }
        }
        return s;
    }

    /**
     * A snapshot of the device, app and account values at construction time; addCommonParams
     * builds a new one for each request.
     */
    static private class CommonParams {

        public final String app = getAppIdentifier();
        public final String appVersion = BeautyCircle.getVersionName();

        public final String versionType = "Android";
        public final String buildNumber;
        public final String locale;
        public final String uuid;
        public final String model;
        public final String vendor;
        public final String resolution;
        public final String apiVersion;
        public final String apnsToken;
        public final String apnsType;
        public final String userId;
        public final String accountId;
        public final String network;
        public final String brandChannelId;

        CommonParams() {
            buildNumber = BeautyCircle.getCachedVersionName();
            locale = AccountManager.getLocale();
            uuid = UmaIdentifier.getId(AppContext.get());
            model = Build.MODEL;
            vendor = Build.MANUFACTURER;
            resolution = DeviceUtils.getScreenResolution();
            apiVersion = "1.6";
            apnsType = normalizeApnsType(RegistrationHelper.getRegistrationType());
            apnsToken = RegistrationHelper.getRegistrationId();
            // The same id fills both userId and accountId; with no user both are empty strings,
            // and buildParams then leaves out "aid" and "userId".
            if (AccountManager.getUserId() != null) {
                userId = accountId = Long.toString(AccountManager.getUserId());
            } else {
                userId = accountId = "";
            }
            network = ConnectivityUtil.getNetworkType(AppContext.get());
            brandChannelId = BcPreferences.getPrefs().getString("PREF_KEY_SET_BRAND_CHANNEL_ID", "");
        }

        /**
         * An empty type, or "firebase" in any case (for example "Firebase"), becomes "gcm"; any
         * other type is returned unchanged.
         */
        private static String normalizeApnsType(String type) {
            if (TextUtils.isEmpty(type)) {
                return "gcm";
            }

            if ("firebase".equalsIgnoreCase(type)) {
                return "gcm";
            }

            return type;
        }

        /**
         * Each call returns a new map. "version" and "appVersion" carry the same value, and values
         * that may be null, such as apnsToken, are put in as they are.
         */
        Map<String, String> buildParams() {
            Map<String, String> params = new HashMap<>();
            params.put("ap", app);
            params.put("version", appVersion);
            params.put("appVersion", appVersion);
            params.put("versionType", versionType);
            params.put("buildNumber", buildNumber);
            params.put("locale", locale);
            params.put("uuid", uuid);
            params.put("model", model);
            params.put("vender", vendor);
            params.put("resolution", resolution);
            params.put("apiVersion", apiVersion);
            params.put("apnsToken", apnsToken);
            params.put("apnsType", apnsType);
            if (!TextUtils.isEmpty(accountId)) {
                params.put("aid", accountId);
            }
            if (!TextUtils.isEmpty(userId)) {
                params.put("userId", userId);
            }
            params.put("network", network);
            params.put("brandChannelId", brandChannelId);
            return params;
        }
    }

    /**
     * The negative codes passed to reportError by the manager's own checks, kept apart from the
     * positive HTTP statuses that NetCallTask reports.
     */
    public enum NetworkErrorCode {
        E_CONNECT_FAIL(-1),
        E_BAD_REQUEST(-2),
        E_NOT_INITIALIZED(-3),
        E_EMPTY_RESPONSE(-4),
        E_CONNECT_CANCELLED(-5),
        E_VIDEO_CONSULTATION_NOT_ENABLE(-6)
        ;

        private final int value;

        NetworkErrorCode(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
