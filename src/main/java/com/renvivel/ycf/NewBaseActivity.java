/*
 * Base activity that hands each lifecycle callback to a Support object. Support holds the
 * per-screen state: a reference-counted busy dialog, a task manager, a click throttler, a
 * back-press guard, runnables deferred until resume, and Rx subjects for resume and destroy. Each
 * busy-indicator show bumps busyCount and returns a handle; the dialog is built only when none is
 * up, and closing the last handle dismisses it. The back key runs through handleBackPressed,
 * onExitRequested, onBackConfirmed and handleBackPress, so a subclass can cut in at any step.
 * While resumed, the screen listens for storage loss, and a fatal storage dialog kills the
 * process.
 */
package com.renvivel.ycf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.uma.UMA;
import com.renvivel.ycf.activity.SplashActivity;
import com.renvivel.ycf.clflurry.CLFlurryAgentHelper;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.indicator.ControllableLoadingIndicator;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.StorageMonitor;
import com.pf.common.base.Preconditions2;
import com.pf.common.utility.BackPressGuard;
import com.pf.common.utility.ClickThrottler2;
import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;
import com.pf.common.utility.TaskManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import app.dialogs.AlertDialog;
import app.dialogs.BackPressInterceptor;
import app.dialogs.BusyIndicatorDialog;
import app.dialogs.OverlayListener;

/** The Activity for all real activities (with BusyIndicator support) which extends a ActivityUtils. */
public class NewBaseActivity extends ActivityUtils implements BusyActivity, ClickThrottler2.Throttleable {
    /**
     * Created with the field initialisers, so its constructor, including
     * AppInitializer.initialize, runs before onCreate.
     */
    private final Support support = new Support(this);

    /**
     * Implements BusyActivity itself, which lets the outer activity forward its busy-indicator and
     * task-manager calls here. It keeps only the Activity it was given.
     */
    public static class Support implements BusyActivity, StorageMonitor.Listener {
        /**
         * showStates holds RESUME from handleResume until the next window-focus gain, and that
         * gain publishes the resume event.
         */
        private enum OnShowState {
            RESUME,

            WINDOW_FOCUS_GAIN,
        }

        /**
         * Cleared each time a new busy dialog is built in showBusyIndicatorTimed.
         */
        protected final TaskManager taskManager = new TaskManager();

        private final Activity activity;

        /**
         * Runnables which execute in NewBaseActivity.onResume instead of anywhere it's scheduled.
         */
        private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<Runnable>();

        /**
         * Only ever completed, in handleDestroy. As a PublishSubject it also passes that
         * completion to subscribers that arrive later.
         */
        private final PublishSubject<Activity> destroySubject = PublishSubject.create();
        private final Set<OnShowState> showStates = EnumSet.noneOf(OnShowState.class);
        private final PublishSubject<Activity> resumeSubject = PublishSubject.create();
        private final BackPressGuard backPressGuard = new BackPressGuard();
        /**
         * One throttler per screen, so a click on one of its views holds back the others.
         */
        private final ClickThrottler2 throttler = new ClickThrottler2();

        /**
         * Set true after state is saved and back to false in handleResume.
         */
        private boolean stopped;

        /**
         * Number of busy handles not yet closed. The dialog is dismissed when this drops back to
         * 0.
         */
        private int busyCount;

        /**
         * Non-null while at least one handle is open. It is shared by every open handle.
         */
        private BusyIndicatorDialog busyDialog;
        /**
         * Kept so handleDestroy can take it back out of Globals' pending runnables.
         */
        @Deprecated private Runnable finishRunnable;
        /**
         * Read by isActivityDestroyed only on platforms without Activity.isDestroyed.
         */
        private boolean destroyed;

        private boolean paused;

        public Support(Activity activity) {
            this.activity = Preconditions2.checkNotNull(activity);
            com.pf.common.AppInitializer.initialize();
        }

        /** should call in {@link NewBaseActivity#onCreate} */
        public void handleCreate(Bundle savedInstanceState) {
            // Order matters here: the activity is tracked by Globals, then a runnable that
            // finishes it is posted to the front of Globals' pending runnables. Running those
            // runnables, as the fatal error dialog does, therefore closes this screen too.
            BaseActivity.handleCreate(activity);

            Globals.trackActivity(activity);

            Runnable runnable = createFinishRunnable();
            if (runnable != null) {
                Globals.postPendingRunnableFirst(runnable);
            }
        }

        /** should call in {@link NewBaseActivity#onStart} */
        public void handleStart() {
            CLFlurryAgentHelper.onStart();
        }

        /** should call in {@link NewBaseActivity#onResume} */
        public void handleResume() {
            // Pausing is cleared before runAll, so a deferred runnable that calls runOrDefer again
            // runs at once instead of being queued for another resume.
            stopped = false;

            StorageMonitor.getInstance().addListener(this);

            prepareGlobals(true);

            setPaused(false);

            runAll(pendingRunnables);

            // An empty string means storage is fine. On error the method returns before marking
            // RESUME, so no resume event is published for this resume.
            String s = getStorageErrorMessage();
            if (!s.isEmpty()) {
                showFatalErrorDialog(s);
                return;
            }

            ConsultationModeUnit.showExpiredDialog(activity);

            // Clearing before adding leaves RESUME as the only state, and the next focus gain
            // publishes exactly once.
            showStates.clear();
            showStates.add(OnShowState.RESUME);
        }

        /** should call in {@link NewBaseActivity#onPause} */
        public void handlePause() {
            // Undoes the listener registration and unpausing done in handleResume, so storage
            // events and immediate runOrDefer runs happen only while resumed.
            StorageMonitor.getInstance().removeListener(this);

            prepareGlobals(false);

            setPaused(true);
        }

        /** should call in {@link NewBaseActivity#onSaveInstanceState} */
        public void handleSaveInstanceState(Bundle outState) {
            // saved image id, for recovering
            outState.putLong("StatusManager:image.id", StatusManager.getInstance().getCurrentImageId());

            // Set after the image id is written into the bundle.
            stopped = true;
        }

        /** should call in {@link NewBaseActivity#onStop} */
        public void handleStop() {
            CLFlurryAgentHelper.onStop();
        }

        /** should call in {@link NewBaseActivity#onDestroy} */
        public void handleDestroy() {
            // Set first, so isActivityDestroyed on older platforms reports true from here on.
            destroyed = true;

            Globals.removeActivity(activity);

            // Removing the finish runnable stops a later run of Globals' pending runnables from
            // calling finish on a destroyed activity.
            Runnable r = finishRunnable;
            if (r != null) {
                Globals.removePendingRunnable(r);
                finishRunnable = null;
            }

            // Both subjects complete, so observeDestroyed fires and observeResumed subscribers
            // end.
            destroySubject.onComplete();

            resumeSubject.onComplete();
        }

        public void applyStatusBarColor(int layoutResID) {
            // All three overloads give the window the same status bar color once content is set.
            StatusBarUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void applyStatusBarColor(View view) {
            StatusBarUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void applyStatusBarColor(View view, ViewGroup.LayoutParams params) {
            StatusBarUtils.setStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        @Deprecated
        private Runnable createFinishRunnable() {
            // Assigns the field and returns the same runnable in one expression.
            return finishRunnable = new Runnable() {
                @Override
                public void run() {
                    // Skips finish when the activity is already finishing, so finish isn't called
                    // twice.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.finish();
                }
            };
        }

        @Override
        @Deprecated
        public boolean isActivityDestroyed() {
            // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1); older platforms use the
            // flag set in handleDestroy.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : destroyed;
        }

        /**
         * If false, it's between {@link #handleResume} and {@link #handlePause}. If true, it's not.
         */
        @Deprecated
        public boolean isPaused() {
            return paused;
        }

        private void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Run the {@code runnable} immediately if the Activity is resumed (what's going to return false for {@link #isPaused}).
         *
         * <p>If not, delay the running of {@code runnable} until this Activity becoming resumed.</p>
         */
        public boolean runOrDefer(Runnable runnable) {
            // Called after onPause, the runnable is queued and false is returned; it then runs on
            // the next handleResume. Called while resumed, it runs now and true is returned.
            if (isPaused()) {
                pendingRunnables.add(runnable);
                return false;
            }
            runnable.run();
            return true;
        }

        // implements StorageMonitor.Listener
        @Override
        public void onStorageUnavailable(Uri localPath) {
            if (localPath == null)
                return;

            String path = localPath.getPath();
            if (path == null) {
                return;
            }
            File sd = Environment.getExternalStorageDirectory();
            // Reacts only when the lost path is the external storage directory (compared without
            // case) or when no such directory is reported.
            if (sd == null || path.equalsIgnoreCase(sd.getAbsolutePath())) {
                Log.d("BaseActivity", "ExternalStorage: " + path + " unavailable!");
                showFatalErrorDialog(activity.getString(R.string.common_error_no_external_storage));
            }
        }

        public final IllegalStateException createBusyStateException(String functionName) {
            // For example: "showBusyIndicator busyCount:2 hasDialog:true".
            return new IllegalStateException(functionName + ' ' + "busyCount:" + busyCount + " hasDialog:" + (busyDialog != null));
        }

        @Override
        public LoadingIndicator showBusyIndicator() {
            // Defaults to a 1500 ms minimum show time and overlay color 0.
            return showBusyIndicatorWith(1500, 0);
        }

        @Override
        public LoadingIndicator showBusyIndicatorWith(long delayMillis, int overlayColor) {
            return showBusyIndicatorTimed(delayMillis, overlayColor, 0);
        }

        /**
         * Shows the busy indicator with a message (string resource; 0 keeps the default text).
         */
        @Override
        public LoadingIndicator showBusyIndicator(long minTimeMillis, int messageId) {
            // The message is set on the shared dialog, so it also shows for any other handle still
            // open.
            LoadingIndicator handle = showBusyIndicatorWith(minTimeMillis, 0);
            if (messageId != 0) {
                busyDialog.setMessage(messageId);
            }
            return handle;
        }

        public LoadingIndicator showBusyIndicatorTimed(long minTimeMillis, int overlayColor, long autoDismissAfterMillis) {
            createBusyStateException("showBusyIndicator");

            // The minimum show time and auto-dismiss time take effect only when this call builds
            // the dialog, while the overlay color is applied on every call. With a dialog already
            // up, a second call with 3000 ms keeps the first call's time but changes the color and
            // raises busyCount to 2.
            if (!isBusyIndicatorShowing()) {
                getTaskManager().clear();
                busyDialog = new BusyIndicatorDialog.Builder(activity).setMinShowTime(minTimeMillis).setAutoDismissTime(autoDismissAfterMillis).build();
            }
            busyDialog.setOverlayColor(overlayColor);
            busyCount++;
            return new BusyIndicatorHandle();
        }

        public Completable observeDestroyed() {
            // Emits completion only, once handleDestroy runs.
            return destroySubject.ignoreElements();
        }

        public Observable<Activity> observeResumed() {
            return resumeSubject;
        }

        public void handleWindowFocusChanged(boolean hasFocus) {
            // the resume event is published only once the window gains focus after onResume
            if (hasFocus) {
                // onResume adds RESUME, and the next focus gain publishes the activity and clears
                // it. Later focus gains, such as after a dialog closes, publish nothing until the
                // next resume.
                if (showStates.contains(OnShowState.RESUME)) {
                    showStates.clear();
                    resumeSubject.onNext(activity);
                }
            }
        }

        private void hideBusyIndicator() {
            createBusyStateException("hideBusyIndicator");

            // With no dialog showing, the count is not decremented. Otherwise only the close that
            // brings it to 0 dismisses the dialog.
            if (isBusyIndicatorShowing() && --busyCount == 0) {
                try {
                    busyDialog.dismiss();
                } catch (Throwable e) {
                    Log.d("BaseActivity", "hideBusyIndicator", e);
                }
                // Cleared even when dismiss threw, so the next show builds a fresh dialog.
                busyDialog = null;
            }
        }

        private boolean isBusyIndicatorShowing() {
            return busyDialog != null;
        }

        /**
         * A double back press guard to prevent double consume of back_press<br>
         *
         * @return true if this back press have been consumed
         */
        public final boolean consumeBackPress() {
            // Returns false without touching the guard when it is already pressed; otherwise it
            // presses the guard and returns true.
            if (backPressGuard.isPressed()) {
                return false;
            }
            backPressGuard.press();
            return true;
        }

        @Override
        public TaskManager getTaskManager() {
            return taskManager;
        }

        public ClickThrottler2 getThrottler() {
            return throttler;
        }

        private void showFatalErrorDialog(final String message) {
            // Posted to the UI thread because it can be reached from the storage listener as well
            // as from handleResume.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Runs Globals' pending runnables first, which include the
                                    // finish runnable each tracked activity posted in
                                    // handleCreate. Then it finishes this screen, logs the message
                                    // and kills the process.
                                    Globals.runPendingRunnables();
                                    activity.finish();
                                    UMA.log("fatal:" + message);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .show();
                }
            });
        }

        private String getStorageErrorMessage() {
            if (!Globals.isExternalStorageMounted()) {
                return activity.getString(R.string.common_error_no_external_storage);
            }
            return "";
        }

        private static void prepareGlobals(boolean onResume) {
            // In debug mode this does nothing; otherwise it only obtains the Globals instance.
            if (Globals.isDebugMode()) {
                return;
            }
            Globals.getInstance();
        }

        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Always false, so onActivityResult always goes on to super.
            return false;
        }

        /**
         * One handle per show call, all sharing busyDialog, so a change made through one handle
         * shows for every open one.
         */
        public class BusyIndicatorHandle implements ControllableLoadingIndicator {
            /**
             * Makes close idempotent, so each handle lowers busyCount at most once. Most setters
             * are ignored after close.
             */
            boolean closed;

            @Override
            public void close() {
                if (!closed) {
                    hideBusyIndicator();
                    closed = true;
                }
            }

            @Override
            public void addOverlayView(View view) {
                if (!closed) {
                    busyDialog.addOverlayView(view);
                }
            }

            @Override
            public void addOverlayViews(Iterable<View> views) {
                if (!closed) {
                    busyDialog.addOverlayViews(views);
                }
            }

            @Override
            public void setOverlayColor(int color) {
                if (!closed) {
                    busyDialog.setOverlayColor(color);
                }
            }

            @Override
            public void setOverlayListener(OverlayListener overlayListener) {
                busyDialog.setOverlayListener(overlayListener);
            }

            /** Shows the view in place of the spinning indicator (e.g. a "saved" hint). */
            public void setCustomView(View view) {
                if (!closed) {
                    busyDialog.setCustomView(view);
                }
            }

            /** Shows the layout in place of the spinning indicator. */
            public void setCustomLayoutRes(int layoutResId) {
                if (!closed) {
                    busyDialog.setCustomLayoutRes(layoutResId);
                }
            }

            /** Gets the back press while the indicator is up; returning true consumes it. */
            public void setBackPressInterceptor(BackPressInterceptor interceptor) {
                busyDialog.setBackPressInterceptor(interceptor);
            }
        }

    }

    //this method can be overriden in subclasses if necessary
    @Override
    @Deprecated
    public boolean isActivityDestroyed() {
        return support.isActivityDestroyed();
    }

    @Override
    public final void onBackPressed() {
        // The back press is dropped entirely while the task manager reports a pending task.
        if (!getTaskManager().hasPendingTask(100L, TimeUnit.MILLISECONDS, (View) null)) {
            handleBackPressed();
        }
    }

    /**
     * Where the back key goes; screens that handle back themselves override this and call super to
     * leave.
     */
    public void handleBackPressed() {
        onExitRequested();
    }

    /**
     * Leaving by the back key. Screens that leave for somewhere else override it (and finish
     * themselves); by default the back press is confirmed.
     */
    public void onExitRequested() {
        onBackConfirmed();
    }

    /**
     * The back press stands and leaves the screen. Screens that first step back inside themselves
     * override it and call super to leave.
     */
    public void onBackConfirmed() {
        handleBackPress();
    }

    public void handleBackPress() {
        // When consumeBackPress returns true the press stops here; super.onBackPressed runs only
        // when the guard was already pressed.
        if (support.consumeBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Support runs after super.onCreate, and SplashActivity is told last.
        support.handleCreate(savedInstanceState);
        SplashActivity.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        support.handleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        support.handleResume();
    }

    @Override
    protected void onPause() {
        // On the way down (pause, stop, destroy) support runs before super; on the way up (start,
        // resume) it runs after.
        support.handlePause();
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so the image id is added to the same bundle super has filled.
        support.handleSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        support.handleStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        support.handleDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (support.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        support.applyStatusBarColor(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        support.applyStatusBarColor(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        support.applyStatusBarColor(view, params);
    }

    /**
     * If false, it's between {@link #onResume} and {@link #onPause}. If true, it's not.
     */
    @Deprecated
    public boolean isPaused() {
        return support.isPaused();
    }

    /**
     * True while a busy indicator of this screen is showing.
     */
    public boolean isBusy() {
        // True while any busy handle is still open.
        return support.isBusyIndicatorShowing();
    }

    /**
     * Run the {@code runnable} immediately if the Activity is resumed (what's going to return false for {@link #isPaused}).
     *
     * <p>If not, delay the running of {@code runnable} until this Activity becoming resumed.</p>
     */
    public final boolean runOrDefer(Runnable runnable) {
        return support.runOrDefer(runnable);
    }

    @Override
    public LoadingIndicator showBusyIndicator() {
        return support.showBusyIndicator();
    }

    /**
     * Show a busy indicator.
     *
     * @return a handle to control the busy indicator. Must be closed when the processing is finished.
     */
    @Override
    public LoadingIndicator showBusyIndicatorWith(long minTimeMillis, int overlayColor) {
        return support.showBusyIndicatorWith(minTimeMillis, overlayColor);
    }

    @Override
    public LoadingIndicator showBusyIndicator(long minTimeMillis, int messageId) {
        return support.showBusyIndicator(minTimeMillis, messageId);
    }

    @Override
    public TaskManager getTaskManager() {
        return support.getTaskManager();
    }

    @Override
    public ClickThrottler2 getThrottler() {
        return support.getThrottler();
    }

    public Completable observeDestroyed() {
        return support.observeDestroyed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs after super; a focus gain after resume publishes to observeResumed.
        support.handleWindowFocusChanged(hasFocus);
    }

    public Observable<Activity> observeResumed() {
        return support.observeResumed();
    }
}
