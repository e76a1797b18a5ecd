package com.pf.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application context of the process, set once by {@link #init(Application, List)} from the
 * Application's onCreate, with the launch time, a main-thread handler, a background executor and
 * the app's notification channel. The context itself is kept by {@link PfCommon}.
 */
public final class AppContext {
    private static final String DEFAULT_CHANNEL_ID = "default_channel";

    private static long launchTime = System.currentTimeMillis();
    private static Handler mainHandler;
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedFactory());
    private static volatile NotificationChannel notificationChannel;

    private static final class NamedFactory implements java.util.concurrent.ThreadFactory {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppContext-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    }

    private AppContext() {
    }

    /** Keeps the application context; libraries names the native libraries the app loads. */
    public static void init(Application application, List<String> libraries) {
        PfCommon.init(application, libraries);
        launchTime = System.currentTimeMillis();
    }

    public static Context get() {
        return PfCommon.getContext();
    }

    /** The time {@link #init} ran, in epoch millis. */
    public static long getLaunchTime() {
        return launchTime;
    }

    // threads

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static boolean post(Runnable runnable) {
        return handler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    /**
     * Posts to the main thread, also from the main thread: the callers (e.g. a future's callbacks through
     * CallingThread.MAIN, registered in a constructor) expect it to run after the current work.
     */
    public static void runOnUiThread(Runnable runnable) {
        post(runnable);
    }

    // process and build

    public static ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager am = (ActivityManager) get().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info;
                }
            }
        }
        throw new AssertionError("No process info for pid " + Process.myPid());
    }

    /** Whether this is the process named after the package; throws AssertionError if unknown. */
    public static boolean isMainProcess() {
        return get().getPackageName().equals(getProcessInfo().processName);
    }

    public static boolean isDebuggable() {
        return (get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Tracking is restricted while the user has not agreed to data collection (GDPR). */
    public static boolean isTrackingRestricted() {
        return ui.utility.GdprManager.needsConsent();
    }

    // activities

    private static int taskActivityCount(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 1;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info != null && info.id == activity.getTaskId()) {
                return info.numActivities;
            }
        }
        return 1;
    }

    /** Whether the activity is the only one in its task, so going back leaves the app. */
    public static boolean isLastActivity(Activity activity) {
        return activity.isTaskRoot() || taskActivityCount(activity) <= 1;
    }

    /** Whether the app was started for this activity: it is the root of its task. */
    public static boolean isColdStart(Activity activity) {
        return activity.isTaskRoot();
    }

    // notification channels (API 26+)

    public static void initOreoComponents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = createNotificationChannel(DEFAULT_CHANNEL_ID,
                    get().getApplicationInfo().loadLabel(get().getPackageManager()).toString(),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /** The app's default channel; made on first use when initOreoComponents has not run. */
    public static NotificationChannel getNotificationChannel() {
        if (notificationChannel == null) {
            initOreoComponents();
        }
        return notificationChannel;
    }

    public static NotificationChannel createNotificationChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager nm = (NotificationManager) get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return null;
        }
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        nm.createNotificationChannel(channel);
        return channel;
    }

    // scoped storage

    /**
     * From Android 10 on (unless the app runs with legacy storage), files in shared external
     * storage outside the app's own folders are opened through the content resolver.
     */
    public static boolean needsContentResolver(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            return false;
        }
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.startsWith(external)) {
            return false;
        }
        File own = get().getExternalFilesDir(null);
        return own == null || !path.startsWith(own.getParentFile().getAbsolutePath());
    }
}
