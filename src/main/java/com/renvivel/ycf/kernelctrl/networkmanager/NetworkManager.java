/*
 * Central network hub for the app. It holds the process-wide API, ad and feedback domains and
 * builds every service URL from whichever domain is current at call time. It also answers
 * connectivity queries and owns four serial task queues of two kinds. The single instance, built
 * lazily by getInstance, picks the first domain candidate, installs an HTTP response cache and
 * queues an init request. Until that request yields a response, the main queue lets only init and
 * push tasks run, and any other task first triggers the init task. Downloads go to separate
 * single-worker queues, with a key map for cancelling them, and the notify methods update the
 * download queue's waiting, running and progress records before telling the registered listeners.
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.uma.UmaIdentifier;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.ProgressCallback;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadPaths;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadTemplateTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FileDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FontDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.download.OverlayDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.BaseFutureTask;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.DownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.Versioned;
import com.renvivel.ycf.kernelctrl.overlay.OverlayCache;
import com.renvivel.ycf.network.SdkNetworkTask;
import com.renvivel.ycf.utility.FileUtils2;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkManager
{
    /**
     * Outcome codes for a request; within this class only ERROR is set, on the TaskFailure that
     * downloadToCache reports when its download future fails.
     */
    public enum ResponseStatus
    {
        OK,
        ERROR,
        NOTFOUND,
        EXPIRED,
        EXCEEDLIMITATION,
        NETWORK_NO_CONNECTION,
    }

    /**
     * Placement in a queue: HIGHEST_TASK_PRIORITY pushes to the head of the deque, and any other
     * value appends to the tail. Several highest tasks queued while busy run newest first, e.g.
     * enqueue A lowest, then B and C highest, and the run order is C, B, A.
     */
    public enum TaskPriority {
        LOWEST_TASK_PRIORITY,
        HIGHEST_TASK_PRIORITY
    }


    /**
     * READY means the queue's worker is idle and the next enqueue must start it; BUSY means a task
     * is in flight and completion callbacks will pull the next one.
     */
    public enum Status {
        READY,
        BUSY
    }

    /**
     * SimpleDateFormat keeps mutable parse and format state, so this shared instance needs outside
     * synchronization if several threads use it at once; the US locale keeps the output
     * independent of the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * Evaluated once at class load from the external files directory, so later changes to that
     * directory are not picked up.
     */
    public static final String APP_DATA_DIR = Globals.getExternalFilesDirPath() + "/perfect_corp/ycf";

    /** Hears when the device goes on or off line. */
    public interface NetworkStateListener
    {
        void onNetworkStateChanged(boolean connected);
    }

    public static abstract interface ResetListener
    {
        void onReset();
    }

    public static abstract interface CancelListener
    {
        void onCancelled(long taskId);
    }

    public static abstract interface RemovalListener
    {
        void onRemoved(long taskId);
    }

    public static abstract interface ProgressListener
    {
        void onProgress(long taskId, ImmutableFraction progress);
    }

    public static abstract interface ErrorListener
    {
        void onError(long taskId, TaskFailure error);
    }

    /**
     * Holder idiom: the JVM runs this class's static initializer only on first access from
     * getInstance, so the singleton is built lazily and exactly once, with the application object
     * as its context.
     */
    private static final class InstanceHolder
    {
        static final NetworkManager instance = new NetworkManager(Globals.getInstance());
    }

    private static final String sDefaultDomain = ApiEndpoint.getBaseUrl();

    /**
     * Active API domain, read by every sUriDomain-based URL getter at call time; selectDomains,
     * applyInitResponse, setUriDomain and updateDomainFromInit replace it, so URLs built before a
     * switch keep the old domain.
     */
    private static String sUriDomain = sDefaultDomain;
    /**
     * Default ad domain until applyInitResponse or useBackupAdDomain replaces it.
     */
    private static String sAdDomain = "https://ad-api.example";
    private static String sFeedbackDomain = "https://feedback.example";

    /**
     * Filled only by applyInitResponse with the test and regular domains from the init response,
     * and null before that; updateDomainFromInit chooses between them.
     */
    private static String sPrimaryDomain;
    private static String sSecondaryDomain;
    /**
     * Ordered candidates filled by the static block and emptied by the first selectDomains call.
     */
    private static final ArrayList<String> sDomainCandidates = new ArrayList<String>();
    /**
     * Fallback domains left after selectDomains; the init error path takes them from the front one
     * at a time.
     */
    private final List<String> mPendingDomains = new ArrayList<String>();

    /**
     * Queue for general tasks and for the init and push tasks; see InitGatedExecutor for the
     * gating rule.
     */
    private final InitGatedExecutor mMainExecutor;
    /**
     * Each download queue has its own single worker thread, so a long download on one does not
     * hold up the others. mFileExecutor serves downloadToCache, mSkuExecutor serves downloadSku,
     * and mDownloadQueue serves the remaining downloads. Only mDownloadQueue's records are updated
     * by the notify methods and read by getDownloadingState.
     */
    private final DownloadQueue mFileExecutor;
    private final DownloadQueue mSkuExecutor;
    private final DownloadQueue mDownloadQueue;
    private final Random mRandom;
    /**
     * Cancellation lookup shared by several key forms: raw URLs from downloadFile, keys from
     * DownloadTemplateTask.buildTaskKey, and names from OverlayDownloadTask and FontDownloadTask
     * buildTaskName. Writers hold the map's own monitor so that enqueueing and registering happen
     * together.
     */
    private final ConcurrentHashMap<String, CancellableTask> mTaskMap;
    private final ArrayList<RemovalListener> mRemovalListeners;
    private final ArrayList<ProgressListener> mProgressListeners;
    private final ArrayList<ErrorListener> mErrorListeners;
    private final ArrayList<CancelListener> mCancelListeners;
    private final ArrayList<ResetListener> mResetListeners;

    private final NewBadgeState mNewBadgeState;

    private InitTask mInitTask;
    private InitResponse mInitResponse;
    /**
     * Completed by the init callback's onResult; callers of getInitFuture and updateDomainFromInit
     * wait on it, and Guava's SettableFuture ignores a second set.
     */
    private final SettableFuture<InitResponse> mInitFuture = SettableFuture.create();
    private SdkNetworkTask mBaiduPushTask;

    /**
     * Candidate order matters: the base URL becomes the active domain and the backup becomes the
     * first fallback.
     */
    static
    {
        final String regIdPath = APP_DATA_DIR + "/regid.txt";
        final String baiduIdPath = APP_DATA_DIR + "/BaiduID.txt";
        sDomainCandidates.add(ApiEndpoint.getBaseUrl());
        sDomainCandidates.add("https://api-backup.example");
    }

    static AtomicBoolean sInitialized = new AtomicBoolean(false);

    public static String getPrimaryDownloadFolder()
    {
        return DownloadFolderHelper.getDownloadRoot();
    }

    public static String getSecondaryDownloadFolder()
    {
        return DownloadFolderHelper.getBaseFolder();
    }

    public static boolean hasDownloadFolder()
    {
        return DownloadFolderHelper.isTestServer();
    }

    /**
     * True when either the test config or consultation server mode is on; it decides between test
     * and regular domains in applyInitResponse and updateDomainFromInit.
     */
    public static boolean isConsultationOrTestMode()
    {
        return TestConfigHelper.getInstance().isTestMode() || ConsultationModeUnit.isTestServerMode();
    }

    /**
     * Overrides only the ad domain; a later applyInitResponse overwrites it again.
     */
    public static void useBackupAdDomain()
    {
        sAdDomain = "https://api-backup.example";
    }

    /**
     * Substring test, so a value with a path or suffix after the backup host still matches; null
     * gives false.
     */
    public static boolean isBackupDomain(String domain)
    {
        if (domain == null) return false;
        return domain.contains("https://api-backup.example");
    }

    /**
     * Requires an active network that is connected and of Wi-Fi type; no active network or a
     * missing connectivity service gives false.
     */
    public static boolean isWifiConnected()
    {
        final NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected()
    {
        final NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * instanceof rejects a null service as well as an unexpected type, so both cases return null,
     * which callers treat as offline.
     */
    private static NetworkInfo getActiveNetworkInfo()
    {
        Object service = Globals.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return service instanceof ConnectivityManager ? ((ConnectivityManager) service).getActiveNetworkInfo() : null;
    }

    /**
     * A null request is ignored; of the fixed values, only the product name passes through
     * Uri.encode, and the OS parameter is the SDK level as a decimal string.
     */
    public static void addPlatformParams(HttpRequest request)
    {
        if (request != null)
        {
            request.addParam("platform", "Android");
            request.addParam("product", android.net.Uri.encode("YouCam Fun"));
            request.addParam("version", "1.0");
            request.addParam("versiontype", "Android");
            request.addParam("osversion", String.valueOf(Build.VERSION.SDK_INT));
        }
    }

    /**
     * Platform parameters first, then the locale code and device id; a null request is skipped.
     */
    public static void addAllParams(HttpRequest request)
    {
        if (request != null)
        {
            addPlatformParams(request);
            request.addParam("lang", DeviceInfo.getLocaleCode());
            addDeviceIdParam(request);
        }
    }

    /**
     * Unlike the two methods above, this one has no null check, so the request must be non-null.
     */
    public static void addDeviceIdParam(HttpRequest request)
    {
        request.addParam("aid", UmaIdentifier.getId(AppContext.get()));
    }

    /**
     * Returns true only for SUCCESS, and every other path returns false. For a user-resolvable
     * error, the dialog appears only for the update-required case and only while
     * sCanShowGoogleApiDialog is set. The flag is cleared after any user-resolvable result and
     * nothing sets it back, so later calls in the process never show the dialog. Unresolvable
     * results are only logged.
     */
    public static boolean checkGooglePlayServices(Activity activity)
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS)
        {
            return true;
        }
        else if (googleApiAvailability.isUserResolvableError(result))
        {
            if (sCanShowGoogleApiDialog && result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
            {
                googleApiAvailability.getErrorDialog(activity, result, 9000).show();
            }
            sCanShowGoogleApiDialog = false;
        }
        else
        {
            Log.i(TAG, "This device is not supported.");
        }
        return false;
    }

    /**
     * Moves the static candidates into the active domain and this instance's fallback list.
     * Example: candidates [base, backup] give sUriDomain = base and mPendingDomains = [backup].
     * Because the list is then cleared, a second call finds it empty and changes nothing.
     */
    private synchronized void selectDomains()
    {
        // the first candidate becomes the active domain
        if (! sDomainCandidates.isEmpty())
        {
            sUriDomain = sDomainCandidates.get(0);
        }

        // the remaining candidates are kept as fallbacks
        if (sDomainCandidates.size() > 1)
        {
            mPendingDomains.addAll(sDomainCandidates.subList(1, sDomainCandidates.size()));
        }

        // candidates are consumed only once
        sDomainCandidates.clear();
    }

    /**
     * registerDefaultListeners runs last, after every field is assigned, because enqueueing starts
     * the main queue's worker right away on this thread.
     */
    public NetworkManager(Context context)
    {
        new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.fixedNamed("FunStickerDownloadThread"));
        mMainExecutor = new InitGatedExecutor();
        mFileExecutor = new DownloadQueue();
        mSkuExecutor = new DownloadQueue();
        mDownloadQueue = new DownloadQueue();
        AndroidHttpClient.newInstance("Android UserAgent").close();
        // Seeded with the current time; it is used only for the init retry delay.
        mRandom = new Random(new Date().getTime());
        mTaskMap = new ConcurrentHashMap<String, CancellableTask>();

        mRemovalListeners = new ArrayList<RemovalListener>();
        mProgressListeners = new ArrayList<ProgressListener>();
        mErrorListeners = new ArrayList<ErrorListener>();
        mCancelListeners = new ArrayList<CancelListener>();
        mResetListeners = new ArrayList<ResetListener>();
        mNewBadgeState = new NewBadgeState(this);

        // The push task exists only when both flags are set; otherwise mBaiduPushTask stays null
        // and registerDefaultListeners skips it.
        if (Globals.pushEnabled && Globals.isBaiduPush)
        {
            Log.i(TAG, "Use Baidu push notification");
            mBaiduPushTask = new SdkNetworkTask(context, this);
        }

        try {
            // 10 * 1024 * 1024 = 10,485,760 bytes of response cache under the "http" folder of the
            // app cache dir; a failure is logged and construction goes on without the cache.
            HttpResponseCache.install(new File(Globals.getInstance().getCacheDir(), "http"), 10 * 1024*1024); // 10M cache
        } catch (IOException e) {
            Log.i(TAG, "HTTP response cache installation failed:" + e);
        }

        // Runs before the InitTask is built, so sUriDomain already holds the first candidate and
        // mPendingDomains holds the fallbacks.
        selectDomains();

        mInitTask = new InitTask(context, this, new InitTask.InitCallback()
        {
            // Retries left on the current domain; reset to 3 whenever the error path moves to a
            // fallback domain.
            private int retryCount = 3;

            @Override
            public void onCancel(Void aVoid)
            {
                Log.i(TAG, "InitTask cancel");
            }

            @Override
            public void onResult(InitResponse response)
            {
                Log.i(TAG, "InitTask complete");
                // Assigned before the future completes, so code woken by mInitFuture and the gate
                // in InitGatedExecutor see a non-null response; clearing mInitTask marks init as
                // done.
                mInitResponse = response;
                mInitTask = null;
                PreferenceHelper.setAboutLatestVersion(mInitResponse.getLatestVersion());
                CLFlurryAgentHelper.applyServerConfig(mInitResponse.getFlurryConfig());
                // Completes getInitFuture(), which releases updateDomainFromInit and any other
                // waiters.
                mInitFuture.set(mInitResponse);
            }

            @Override
            public void onError(TaskFailure error)
            {
                Log.i(TAG, "InitTask error: " + error);
                mInitResponse = null;

                // A failure whose exception message equals sNoConnectionMessage stops here with no
                // retry; any other error, including one with no exception or message, goes on to
                // retry.
                if (!shouldRetryInit(error))
                {
                    return;
                }

                // Trace: retryCount starts at 3, and errors one to three re-enqueue with counts 2,
                // 1 and 0. The fourth error lands here, moves to the next fallback domain and
                // resets the count to 3. With no fallbacks left, it calls selectDomains, which
                // after the constructor's call has no candidates and changes nothing. This branch
                // does not itself re-enqueue the init task.
                if (retryCount <= 0)
                {
                    if (! mPendingDomains.isEmpty())
                    {
                        // switch to the next fallback domain
                        setUriDomain(mPendingDomains.remove(0));
                        retryCount = 3;
                    }
                    else
                    {
                        selectDomains();
                    }

                    Log.i(TAG, "mInitTask retryCount <= 0");
                    return;
                }

                Log.i(TAG, "InitTask init again: " + retryCount);
                --retryCount;
                // Pushed to the head of the main queue so the init retry runs before any waiting
                // work.
                enqueueTaskWithPriority(mInitTask, TaskPriority.HIGHEST_TASK_PRIORITY);

                try
                {
                    // The delay is 1000 to 1999 ms; the sleep blocks whichever thread delivered
                    // this error callback, and it happens after the retry is already queued.
                    int rand = nextRetryDelay();
                    Log.i(TAG, "InitTask sleep: " + rand);
                    Thread.sleep(rand);
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "InitTask InterruptedException: ", e);
                }
            }

        });
        registerDefaultListeners();
    }

    /**
     * True means retry; false only when error, exception and message are all present and the
     * message equals sNoConnectionMessage. E.g. a message "timeout" retries, and a null error
     * retries as well.
     */
    private static boolean shouldRetryInit(TaskFailure error)
    {
        return error == null ||
               error.getException() == null ||
               error.getException().getMessage() == null ||
               ! error.getException().getMessage().equals(sNoConnectionMessage);
    }

    /**
     * nextInt(1000) yields 0 to 999, and adding 1000 gives a delay in [1000, 1999] ms; e.g. 437
     * becomes 1437.
     */
    private int nextRetryDelay()
    {
        final int offset = 1000;
        return mRandom.nextInt(offset) + offset;
    }

    /**
     * The push task, when present, goes in before the init task. Both are lowest priority and both
     * pass the init gate, so on a fresh queue the push task runs first.
     */
    private void registerDefaultListeners()
    {
        if (mBaiduPushTask != null) enqueueTask(mBaiduPushTask);
        enqueueTask(mInitTask);
    }

    /**
     * Waits for the init response, then on the main thread picks the active domain. It takes the
     * test domain when test or consultation mode is on and that domain is non-empty, and the
     * regular domain otherwise. The future's value is the resulting sUriDomain. It reads the
     * statics that applyInitResponse fills.
     */
    public static ListenableFuture<String> updateDomainFromInit()
    {
        return Futures.transform(NetworkManager.getInstance().getInitFuture(),
                new Function<InitResponse, String>()
                {
                    @Override
                    public String apply(InitResponse initResponse)
                    {
                        if (isConsultationOrTestMode() && !TextUtils.isEmpty(sPrimaryDomain))
                        {
                            NetworkManager.setUriDomain(sPrimaryDomain);
                        }
                        else
                        {
                            NetworkManager.setUriDomain(sSecondaryDomain);
                        }

                        return sUriDomain;
                    }
                }, CallingThread.MAIN);
    }

    /**
     * Copies the domains from the init response into the statics, choosing test or regular ones by
     * isConsultationOrTestMode, then rebuilds the feedback config so it picks up the new feedback
     * domain. Example: in test mode sUriDomain becomes getTestUriDomain(), while sSecondaryDomain
     * still records getUriDomain() for updateDomainFromInit.
     */
    public static void applyInitResponse(InitResponse response)
    {
        final boolean isTestOrConsult = isConsultationOrTestMode();

        sPrimaryDomain = response.getTestUriDomain();
        sSecondaryDomain = response.getUriDomain();
        sUriDomain = isTestOrConsult ? sPrimaryDomain : sSecondaryDomain;
        sAdDomain = isTestOrConsult ? response.getTestAdDomain() : response.getAdDomain();
        sFeedbackDomain = isTestOrConsult ? response.getTestFeedbackDomain() : response.getFeedbackDomain();
        // The feed's feedback screens and links send with the app's config, built on this domain.
        EditFeedbackActivity.setFeedbackConfig(Globals.buildFeedbackConfig());
        Log.v(TAG, "sUriDomain: " + sUriDomain);
    }

    static String getTimeZoneId()
    {
        final TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }


    public static String getUriDomain()
    {
        return sUriDomain;
    }

    /**
     * Returns the value just stored so callers can use it directly.
     */
    static String setUriDomain(String domain)
    {
        sUriDomain = domain;
        return sUriDomain;
    }

    /**
     * The ad URLs follow sAdDomain and the feedback URL follows sFeedbackDomain, so
     * useBackupAdDomain affects only the two ad URLs.
     */
    public static String getAdUnitListUrl()
    {
        return sAdDomain + "/service/V1/getADUnitList";
    }

    public static String getAdUnitContentUrl()
    {
        return sAdDomain + "/service/V1/getADUnitContent";
    }

    public static String getFeedbackUrl()
    {
        return sFeedbackDomain + "/prog/support/app/feedback.jsp";
    }

    /**
     * Each getter from here on appends a fixed service path to the current sUriDomain at call
     * time; with domain D this one yields D + "/service/V2/getCampaigns".
     */
    public static String getCampaignsUrl()
    {
        return sUriDomain + "/service/V2/getCampaigns";
    }

    public static String getTemplateListUrl()
    {
        return sUriDomain + "/service/V2/getTemplateList";
    }

    public static String getTemplateListWithBrandIdUrl()
    {
        return sUriDomain + "/service/V2/getTemplateListWithBrandId";
    }

    public static String getCategoryUrl()
    {
        return sUriDomain + "/service/V2/getCategory";
    }

    public static String getCollageTreeUrl()
    {
        return sUriDomain + "/service/V2/collage/getTree";
    }

    public static String getFrameTreeUrl()
    {
        return sUriDomain + "/service/V2/frame/getTree";
    }

    public static String getDownloadItemsUrl()
    {
        return sUriDomain + "/service/V2/getDownloadItems";
    }

    public static String getFontsUrl()
    {
        return sUriDomain + "/service/V2/getFonts";
    }

    public static String getLegacyTemplatesUrl()
    {
        return sUriDomain + "/service/gettemplates";
    }

    public static String getTemplatesUrl()
    {
        return sUriDomain + "/service/V2/getTemplates";
    }

    public static String getMakeupItemsByGuidsUrl()
    {
        return sUriDomain + "/service/V3/getMakeupItemByGuids";
    }

    public static String getNoticesUrl()
    {
        return sUriDomain + "/service/V2/getNotices";
    }

    public static String getPromotionPagesUrl()
    {
        return sUriDomain + "/service/V2/getPromotionPages";
    }

    public static String getSkusUrl()
    {
        return sUriDomain + "/service/V2/getSkus";
    }

    public static String getBrandActivationUrl()
    {
        return sUriDomain + "/service/V2/brandActivation";
    }

    public static String getStatusUrl()
    {
        return sUriDomain + "/service/V2/getStatus";
    }

    public static String getTemplateDownloadCountUrl()
    {
        return sUriDomain + "/service/V2/templateDownloadCount";
    }

    public static String getUpdatePushSwitchUrl()
    {
        return sUriDomain + "/service/V2/updatePushSwitch";
    }

    public static String getInitUrl()
    {
        return sUriDomain + "/service/V2/init";
    }

    /**
     * Defaults to the no-network text; the server-unavailable text is chosen only when a network
     * is connected and the cause is an UnknownHostException. E.g. Wi-Fi up with a DNS failure
     * gives the server text, while being offline gives the no-network text whatever the cause.
     */
    public static String getNetworkErrorMessage(Throwable cause)
    {
        String errorMessage = Globals.getInstance().getResources().getString(R.string.network_not_available);

        if (!isNetworkConnected())
        {
            errorMessage = Globals.getInstance().getResources().getString(R.string.network_not_available);
        }
        else
        {
            if (cause != null && cause instanceof UnknownHostException)
                errorMessage = Globals.getInstance().getResources().getString(R.string.network_server_not_available);
        }
        return errorMessage;
    }

    private static final String TAG = "NetworkManager";

    /**
     * These three unchecked exceptions carry only a message, so they can be thrown through code
     * that declares no exceptions.
     */
    public static final class TemplateVersionTooLowException extends RuntimeException
    {
        public TemplateVersionTooLowException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    public static final class TemplateNotFoundException extends RuntimeException
    {
        public TemplateNotFoundException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    public static final class StatusErrorException extends RuntimeException
    {
        public StatusErrorException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Download queue that also tracks Versioned tasks by their version number. An id is waiting
     * from enqueue until runNext dequeues it, then running until a release call. mWaitingIds is
     * the single lock for all three collections.
     */
    private static final class DownloadQueue extends TaskExecutor<CancellableTask>
    {
        /**
         * ArrayLists of boxed ids allow duplicates, and each remove takes out one occurrence, so
         * an id enqueued twice needs two dequeues to leave the waiting list.
         */
        private final Collection<Long> mWaitingIds = new ArrayList<Long>();
        private final Collection<Long> mRunningIds = new ArrayList<Long>();
        /**
         * Latest progress per running id; a missing id reads as null.
         */
        private final androidx.collection.LongSparseArray<ImmutableFraction> mProgressMap = new androidx.collection.LongSparseArray<ImmutableFraction>();

        /**
         * The id enters the waiting list before super.enqueue, because super.enqueue may call
         * runNext at once, which moves the id to running.
         */
        @Override
        void enqueue(CancellableTask task, TaskPriority priority)
        {
            if (task instanceof Versioned)
            {
                final Versioned versioned = (Versioned)task;
                synchronized (mWaitingIds)
                {
                    mWaitingIds.add(versioned.getVersion());
                }
            }
            super.enqueue(task, priority);
        }

        /**
         * Unlike InitGatedExecutor, runs every task without waiting for init. The id moves from
         * waiting to running in one locked step before the task starts, so getDownloadingState
         * never finds it in neither list in between.
         */
        @Override
        public void runNext()
        {
            if (mQueue.size()<=0)
            {
                mStatus = Status.READY;
                return;
            }

            CancellableTask task = mQueue.remove();

            if (task instanceof Versioned)
            {
                final Versioned versioned = (Versioned)task;
                synchronized (mWaitingIds)
                {
                    mWaitingIds.remove(versioned.getVersion());
                    mRunningIds.add(versioned.getVersion());
                }
            }

            runTask(task, mCallback);
        }

        /**
         * Waiting is checked before running, so an id in both lists reports Waiting. A Running
         * state carries null progress before the first updateProgress, and ids never seen give
         * None.
         */
        DownloadingState getDownloadingState(long id)
        {
            synchronized (mWaitingIds)
            {
                if (mWaitingIds.contains(id))
                {
                    return new DownloadingState(DownloadingState.State.Waiting);
                }

                if (mRunningIds.contains(id))
                {
                    final ImmutableFraction progress = mProgressMap.get(id);
                    return new DownloadingState(DownloadingState.State.Running, progress);
                }

                return new DownloadingState(DownloadingState.State.None);
            }
        }

        /**
         * Clears only the running entry and the progress; waiting entries stay until runNext
         * dequeues them. The other two release methods do the same.
         */
        void releaseDownload(long id)
        {
            synchronized (mWaitingIds)
            {
                mRunningIds.remove(id);
                mProgressMap.remove(id);
            }
        }

        void releaseDownloadById(long id)
        {

            synchronized (mWaitingIds)
            {
                mRunningIds.remove(id);
                mProgressMap.remove(id);
            }
        }

        void releaseDownloadWithError(long id, TaskFailure error) {
            synchronized (mWaitingIds)
            {
                mRunningIds.remove(id);
                mProgressMap.remove(id);
            }
        }

        /**
         * Stores progress even for ids that are not in the running list.
         */
        void updateProgress(long id, ImmutableFraction progress)
        {
            synchronized (mWaitingIds)
            {
                mProgressMap.put(id, progress);
            }
        }
    }

    /**
     * Non-static, so it can read mInitResponse and mInitTask; it holds back ordinary tasks until
     * an init response exists.
     */
    private final class InitGatedExecutor extends TaskExecutor<CancellableTask>
    {
        @Override
        public void runNext()
        {
            final int size = mQueue.size();
            Log.i("TaskExecutor", "[runNext] size: " + size);
            if (size<=0)
            {
                mStatus = Status.READY;
                return;
            }

            final CancellableTask task = mQueue.remove();
            Log.i("TaskExecutor", "[runNext] first: " + task);

            // Once a response exists, every task runs. Before that, SdkNetworkTask and InitTask
            // run as-is, and any other task triggers a run of mInitTask with asyncInitTask as the
            // completion callback.
            if (mInitResponse != null)
            {
                runTask(task, mCallback);
            }
            else if (task instanceof SdkNetworkTask || task instanceof InitTask)
            {
                runTask(task, mCallback);
            }
            else
            {
                Log.i("TaskExecutor", "[runNext] not initialized, run asyncInitTask");
                final BackgroundTask.Callback
                    asyncInitTask = new BackgroundTask.Callback()
                    {
                        @Override
                        public void onCancel(Void aVoid)
                        {
                            Log.i("TaskExecutor", "[runNext] Not expected code path, asyncInitTask can't be cancelled");
                            mCallback.onCancel(aVoid);
                        }

                        @Override
                        public void onResult(Void aVoid)
                        {
                            // If init worked, the held task goes back to the head, and
                            // mCallback.onResult calls runNext, which now finds mInitResponse set
                            // and runs it. If init failed, the held task gets an error and the
                            // queue moves on, so the next ordinary task attempts init again.
                            if (mInitResponse != null)
                            {
                                mQueue.addFirst(task);
                                mCallback.onResult(aVoid);
                            }
                            else
                            {
                                final Exception exception = new Exception("NetworkManager can't initialize.");
                                task.onError(new TaskFailure(null, exception));
                                mCallback.onError(exception);
                            }
                        }

                        @Override
                        public void onError(Exception error)
                        {
                            // The held task fails with the init error, and the queue keeps going.
                            task.onError(new TaskFailure(null, error));
                            mCallback.onError(error);
                        }
                    };

                runTask(mInitTask, asyncInitTask);
            }
        }
    }

    /**
     * Serial queue: tasks sit in a deque and run one at a time on a single-thread executor. Each
     * completion, cancel or error callback calls runNext, which pulls the next task or sets READY
     * when the deque is empty, and enqueue starts the chain only from READY.
     */
    private static abstract class TaskExecutor<T extends CancellableTask>
    {
        final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        final BlockingDeque<T> mQueue = new LinkedBlockingDeque<T>();

        /**
         * Every outcome continues with runNext, so one failing or cancelled task does not stall
         * the queue.
         */
        final BackgroundTask.Callback mCallback = new BackgroundTask.Callback()
        {
            @Override
            public void onCancel(Void aVoid)
            {
                Log.i("TaskExecutor", "cancel");
                runNext();
            }

            @Override
            public void onResult(Void aVoid)
            {
                Log.i("TaskExecutor", "runNext");
                runNext();
            }

            @Override
            public void onError(Exception error)
            {
                Log.i("TaskExecutor", "runNext");
                runNext();
            }
        };

        Status mStatus = Status.READY;

        /**
         * Both branches place the task the same way whether it is Versioned or not. From READY,
         * the call sets BUSY and runs runNext on the calling thread, which removes one task and
         * hands it to the executor.
         */
        void enqueue(T task, TaskPriority priority)
        {
            Log.i("TaskExecutor", "[add] task: " + task);
            if (task instanceof Versioned)
            {
                final Versioned versioned = (Versioned)task;
                switch (priority)
                {
                    case HIGHEST_TASK_PRIORITY:
                        mQueue.addFirst(task);
                        break;
                    default:
                        mQueue.add(task);
                }
            }
            else
            {
                switch (priority)
                {
                    case HIGHEST_TASK_PRIORITY:
                        mQueue.addFirst(task);
                        break;
                    default:
                        mQueue.add(task);
                }
            }

            if (mStatus == Status.BUSY)
            {
                Log.i("TaskExecutor", "[add] State.BUSY");
                return;
            }
            else
            {
                mStatus = Status.BUSY;
                Log.i("TaskExecutor", "[add] runNext");
                runNext();
            }
        }

        abstract void runNext();

        /**
         * Each BackgroundTask runs on this queue's single worker thread and reports to the given
         * callback.
         */
        void runTask(CancellableTask task, BackgroundTask.Callback asyncInitTask)
        {
            new BackgroundTask(task, asyncInitTask).executeOnExecutor(mExecutor);
        }
    }

    public interface UrlDownloadCallback extends ProgressCallback<String, TaskFailure, Void, ImmutableFraction>
    {
    }

    public interface SkuDownloadCallback extends ProgressCallback<FontCache.FontRequest, TaskFailure, Void, ImmutableFraction>
    {
    }

    public interface FileDownloadCallback extends ProgressCallback<OverlayCache.OverlayRequest, TaskFailure, Void, ImmutableFraction>
    {
    }

    public interface TemplateDownloadCallback extends ProgressCallback<Void, TaskFailure, Void, ImmutableFraction>
    {
    }

    /**
     * Used by downloadToCache: getFilePath names the final cache file, and shouldRefresh forces a
     * download even when that file exists.
     */
    public interface CacheableRequest
    {
        URI getUri();

        boolean shouldRefresh();

        String getFilePath();
    }

    /**
     * Compared with equals against the init error's exception message in shouldRetryInit.
     */
    private static String sNoConnectionMessage = "no connection";

    private static boolean sCanShowGoogleApiDialog = true;

    public InitResponse getInitResponse()
    {
        return mInitResponse;
    }

    /**
     * Null before the init response exists, 0 afterwards.
     */
    public Long getInitTimestamp()
    {
        if (mInitResponse == null)
        {
            Log.i(TAG, "mInitResp == null");
            return null;
        }
        return 0L;
    }

    public NewBadgeState getNewBadgeState()
    {
        return mNewBadgeState;
    }

    public ListenableFuture<InitResponse> getInitFuture()
    {
        return mInitFuture;
    }

    public static NetworkManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /** The status cache GetStatusTask answers from for 300 seconds. */
    public StatusCache getStatusCache()
    {
        return StatusCache.INSTANCE;
    }

    public static final class StatusCache
    {
        static final StatusCache INSTANCE = new StatusCache();

        private StatusCache() {}

        public void store(com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse response)
        {
            com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask.storeStatus(response);
        }
    }

    /**
     * Reports an existing file without downloading unless a refresh is requested. Otherwise it
     * makes the directory with a no-media marker, creates a ".tmp" file beside the target, and
     * queues a DownloadTask on mFileExecutor at lowest priority. The callback gets the target path
     * on success, onCancel on cancellation, onError for any other failure, and percentage
     * progress.
     */
    public void downloadToCache(final CacheableRequest request, final UrlDownloadCallback callback)
    {
        final String filePath = request.getFilePath();
        final String tmpFilePath = filePath + ".tmp";
        final File cacheFile = new File(filePath);

        // A cache hit answers on the calling thread and queues nothing.
        if (cacheFile.exists() && !request.shouldRefresh())
        {
            Log.i(TAG, cacheFile + " hit cache !");
            callback.onResult(cacheFile.toString());
            return;
        }

        // The file path must include a directory, because getParentFile returns null for a bare
        // name.
        File tmpFile = new File(tmpFilePath);
        File parent = tmpFile.getParentFile();

        // create cache directory
        parent.mkdirs();
        FileUtils2.createNoMediaFile(parent);

        // create temporary file
        try
        {
            // createNewFile returns false without throwing when the file already exists, so a
            // leftover ".tmp" file does not fail here; only an exception is reported as an error.
            tmpFile.createNewFile();
            Log.i(TAG, "Cache file created: " + tmpFile.getAbsolutePath());
        }
        catch (Exception e)
        {
            Log.i(TAG, "Failed to create cache file: " + tmpFile.getAbsolutePath());
            callback.onError(new TaskFailure(null, e));
            return;
        }

        final DownloadTask downloadTask = new DownloadTask(request);

        FutureUtils.addCallback(downloadTask.getFuture(), new AbstractFutureCallback<File>()
        {
            @Override
            public void onSuccess(File file)
            {
                // Reports the target path, not the File passed to onSuccess.
                callback.onResult(cacheFile.toString());
            }

            @Override
            public void onFailure(Throwable error)
            {
                // Cancellation maps to onCancel(null); any other failure wraps the cause in a
                // TaskFailure with status ERROR.
                if (error instanceof CancellationException)
                {
                    callback.onCancel(null);
                }
                else
                {
                    TaskFailure taskFailure = new TaskFailure(ResponseStatus.ERROR, new Exception(error));
                    callback.onError(taskFailure);
                }
            }
        });

        downloadTask.addListener(new com.renvivel.ycf.kernelctrl.networkmanager.fetch.ProgressListener()
        {
            @Override
            public void onProgress(final double progress)
            {
                // Fraction out of 100, truncated: 0.456 gives 45/100 and 0.999 gives 99/100.
                callback.onProgress(new ImmutableFraction((long)(progress * 100), 100L));
            }
        });

        mFileExecutor.enqueue(downloadTask, TaskPriority.LOWEST_TASK_PRIORITY);
    }

    public <Result> ListenableFuture<Result> submitTask(BaseFutureTask<Result> futureTask)
    {
        return submitTaskWithPriority(futureTask, TaskPriority.LOWEST_TASK_PRIORITY);
    }

    /**
     * Goes to the init-gated queue, so before init the task waits for, or triggers, the init task;
     * the returned future is the task's own.
     */
    public synchronized <Result> ListenableFuture<Result> submitTaskWithPriority(BaseFutureTask<Result> futureTask, TaskPriority priority)
    {
        mMainExecutor.enqueue(futureTask, priority);
        return futureTask.getFuture();
    }

    public synchronized void enqueueTask(CancellableTask task)
    {
        enqueueTaskWithPriority(task, TaskPriority.LOWEST_TASK_PRIORITY);
    }

    public synchronized void enqueueTaskWithPriority(CancellableTask task, TaskPriority priority)
    {
        mMainExecutor.enqueue(task, priority);
    }

    /**
     * The listener lists reject duplicates, and add, remove and notify all synchronize on this
     * instance, so a list cannot change during a notify loop.
     */
    public synchronized void addCancelListener(CancelListener listener)
    {
        if (!mCancelListeners.contains(listener))
        {
            mCancelListeners.add(listener);
        }
    }

    public synchronized void addRemovalListener(RemovalListener listener)
    {
        if (!mRemovalListeners.contains(listener))
        {
            mRemovalListeners.add(listener);
        }
    }

    public synchronized void addErrorListener(ErrorListener listener)
    {
        if (!mErrorListeners.contains(listener))
        {
            mErrorListeners.add(listener);
        }
    }

    public synchronized void addProgressListener(ProgressListener listener)
    {
        if (!mProgressListeners.contains(listener))
        {
            mProgressListeners.add(listener);
        }
    }

    public synchronized void addResetListener(ResetListener listener)
    {
        if (!mResetListeners.contains(listener))
        {
            mResetListeners.add(listener);
        }
    }

    public synchronized void removeCancelListener(CancelListener listener)
    {
        if (mCancelListeners.contains(listener))
        {
            mCancelListeners.remove(listener);
        }
    }

    public synchronized void removeRemovalListener(RemovalListener listener)
    {
        if (mRemovalListeners.contains(listener))
        {
            mRemovalListeners.remove(listener);
        }
    }

    public synchronized void removeErrorListener(ErrorListener listener)
    {
        if (mErrorListeners.contains(listener))
        {
            mErrorListeners.remove(listener);
        }
    }

    public synchronized void removeProgressListener(ProgressListener listener)
    {
        if (mProgressListeners.contains(listener))
        {
            mProgressListeners.remove(listener);
        }
    }

    public synchronized void removeResetListener(ResetListener listener)
    {
        if (mResetListeners.contains(listener))
        {
            mResetListeners.remove(listener);
        }
    }

    /**
     * Each notify method updates mDownloadQueue first, so a listener that calls
     * getDownloadingState already sees the id released or the new progress.
     */
    public synchronized void notifyDownloadCancelled(long taskId)
    {
        mDownloadQueue.releaseDownload(taskId);
        for (CancelListener listener : mCancelListeners)
        {
            listener.onCancelled(taskId);
        }
    }

    public synchronized void notifyDownloadRemoved(long taskId)
    {
        mDownloadQueue.releaseDownloadById(taskId);
        for (RemovalListener listener : mRemovalListeners)
        {
            listener.onRemoved(taskId);
        }
    }

    public synchronized void notifyDownloadProgress(long taskId, ImmutableFraction progress)
    {
        mDownloadQueue.updateProgress(taskId, progress);
        for (ProgressListener listener : mProgressListeners)
        {
            listener.onProgress(taskId, progress);
        }
    }

    public synchronized void notifyDownloadError(long taskId, TaskFailure error)
    {
        mDownloadQueue.releaseDownloadWithError(taskId, error);
        for (ErrorListener listener : mErrorListeners)
        {
            listener.onError(taskId, error);
        }
    }

    public synchronized void notifyResetListeners()
    {
        // The listeners are screens that show badges: they are told on the main thread.
        for (final ResetListener listener : mResetListeners)
        {
            // post returns at once; each onReset runs later on the main thread, in list order.
            new Handler(Looper.getMainLooper()).post(listener::onReset);
        }
    }

    public DownloadingState getDownloadingState(long taskId)
    {
        return mDownloadQueue.getDownloadingState(taskId);
    }

    /**
     * Enqueueing and the map entry happen under the map's monitor, so a concurrent
     * cancelDownloadFile finds either no task or one that is already queued. A second download of
     * the same URL replaces the entry, and a cancel by URL then reaches only the newer task.
     */
    public ListenableFuture<File> downloadFile(String url, BaseFutureTask<File> task, TaskPriority priority)
    {
        Log.i(TAG, "downloadFile, url = " + url);
        synchronized (mTaskMap)
        {
            mDownloadQueue.enqueue(task, priority);
            mTaskMap.put(url, task);
        }
        return task.getFuture();
    }

    /**
     * Builds the key the same way downloadTemplate stored it; an unknown tid does nothing, and the
     * entry is removed before the task is cancelled.
     */
    public void cancelDownloadTemplate(long tid)
    {
        Log.i(TAG, "cancelDownloadTemplate, tid = " + tid);
        synchronized (mTaskMap)
        {
            final String taskKey = DownloadTemplateTask.buildTaskKey(tid);
            CancellableTask task = mTaskMap.get(taskKey);
            if (task != null)
            {
                mTaskMap.remove(taskKey);
                task.cancel();
            }
        }
    }

    /**
     * Keyed by buildTaskKey(tid) so that cancelDownloadTemplate can find the task.
     */
    public void downloadTemplate(long tid, FunSticker data, TemplateDownloadCallback callback) throws IOException
    {
        Log.i(TAG, "downloadTemplate, tid = " + tid);
        final DownloadTemplateTask task = new DownloadTemplateTask(this, data, callback);

        synchronized (mTaskMap)
        {
            mDownloadQueue.enqueue(task, TaskPriority.LOWEST_TASK_PRIORITY);
            mTaskMap.put(DownloadTemplateTask.buildTaskKey(tid), task);
        }
    }

    /**
     * Copy-on-write: onReceive iterates a snapshot, so listeners added or removed while a
     * broadcast is being delivered do not disturb the loop.
     */
    private final java.util.concurrent.CopyOnWriteArrayList<NetworkStateListener> mNetworkListeners =
            new java.util.concurrent.CopyOnWriteArrayList<NetworkStateListener>();
    private android.content.BroadcastReceiver mNetworkReceiver;

    /**
     * The listener hears each change of connectivity (connected or not) from now on. The first
     * listener starts the connectivity receiver.
     */
    public synchronized void addNetworkListener(NetworkStateListener listener)
    {
        // Returns early for null, for a listener already present, and when a receiver exists; only
        // the first listener added while no receiver is registered creates and registers one.
        if (listener == null || !mNetworkListeners.addIfAbsent(listener) || mNetworkReceiver != null)
        {
            return;
        }
        mNetworkReceiver = new android.content.BroadcastReceiver()
        {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent)
            {
                // The state comes from isNetworkConnected at delivery time, not from the intent,
                // and every listener receives the same value.
                final boolean connected = isNetworkConnected();
                for (NetworkStateListener l : mNetworkListeners)
                {
                    l.onNetworkStateChanged(connected);
                }
            }
        };
        com.pf.common.utility.ConnectivityUtil.registerReceiver(Globals.getInstance().getApplicationContext(), mNetworkReceiver);
    }

    /** The last listener removed stops the connectivity receiver. */
    public synchronized void removeNetworkListener(NetworkStateListener listener)
    {
        // Removing an absent listener has no effect. The receiver is unregistered and cleared only
        // when the list becomes empty, so a later addNetworkListener registers a fresh one.
        mNetworkListeners.remove(listener);
        if (mNetworkListeners.isEmpty() && mNetworkReceiver != null)
        {
            com.pf.common.utility.ConnectivityUtil.unregisterReceiver(Globals.getInstance().getApplicationContext(), mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    public void cancelDownloadFile(String url)
    {
        Log.i(TAG, "cancelDownloadFile, url = " + url);
        synchronized (mTaskMap)
        {
            CancellableTask task = mTaskMap.get(url);
            if (task != null)
            {
                mTaskMap.remove(url);
                task.cancel();
            }
        }
    }

    /**
     * The overlay task is keyed in mTaskMap by OverlayDownloadTask.buildTaskName(taskId) and
     * queued at lowest priority on mDownloadQueue.
     */
    public void downloadFontItem(long taskId, OverlayCache.OverlayRequest data, FileDownloadCallback callback) throws IOException
    {
        final OverlayDownloadTask task = new OverlayDownloadTask(data, callback);

        synchronized (mTaskMap)
        {
            mDownloadQueue.enqueue(task, TaskPriority.LOWEST_TASK_PRIORITY);
            mTaskMap.put(OverlayDownloadTask.buildTaskName(taskId), task);
        }
    }

    /**
     * Same pattern with a font task keyed by FontDownloadTask.buildTaskName(taskId).
     */
    public void downloadEffectItem(long taskId, FontCache.FontRequest data, SkuDownloadCallback callback) throws IOException
    {
        final FontDownloadTask task = new FontDownloadTask(data, callback);

        synchronized (mTaskMap)
        {
            mDownloadQueue.enqueue(task, TaskPriority.LOWEST_TASK_PRIORITY);
            mTaskMap.put(FontDownloadTask.buildTaskName(taskId), task);
        }
    }

    /**
     * If the target path built by DownloadPaths already exists, onSuccess runs at once on the
     * caller's thread and nothing is queued. Otherwise the task goes to mSkuExecutor, which
     * neither mTaskMap nor the notify methods track.
     */
    public void downloadSku(long skuId, com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadItem download, DownloadPaths.DownloadListener extractListener, FileDownloadTask.DownloadCallback callback) throws IOException
    {
        Log.i(TAG, "downloadSku, skuId = " + skuId);
        final String filePath = DownloadPaths.buildFilePath(download);

        if (new File(filePath).exists())
        {
            callback.onSuccess(filePath);
            return;
        }

        FileDownloadTask task = new FileDownloadTask(this, download, extractListener, callback);
        mSkuExecutor.enqueue(task, TaskPriority.LOWEST_TASK_PRIORITY);
    }

    /**
     * Removes without taking the map's monitor, since ConcurrentHashMap.remove is atomic by
     * itself. The key must match how the task was stored, e.g. the URL given to downloadFile; for
     * an absent key only the size is logged.
     */
    public void removeUrlTask(String filePath)
    {
        CancellableTask task = mTaskMap.remove(filePath);
        if (task != null) task.cancel();
        Log.i(TAG, "mFid2DownloadUriTask after remove, count = " + mTaskMap.size());
    }
}
