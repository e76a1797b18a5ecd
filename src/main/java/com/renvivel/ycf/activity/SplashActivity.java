/*
 * Runs app startup behind a splash screen. After consent and runtime-permission checks, it
 * verifies the device, the beautifier engine and free storage, then starts five one-time setup
 * jobs in parallel. Each job reports to a TaskTracker when it ends, whether or not its work
 * succeeded. When all five have reported, the current version name is stored as initialized. The
 * splash then either opens a GPU benchmark and waits for its result, or picks the next screen: a
 * forwarded restart intent, the tutorial, or a camera screen. startSplashForResult reopens the
 * splash subclass for a result from any active activity whose version setup has not run.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.funcam.CameraUtils;
import com.renvivel.ycf.funcam.FunStickerPreferences;
import com.renvivel.ycf.funcam.FunStickerTemplate;
import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.IntentActionCallback;
import com.renvivel.ycf.utility.RuntimePermissions;
import com.renvivel.ycf.venus.BeautifierManager;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateRepository;
import com.pf.common.AppInitializer;
import com.pf.common.android.DeveloperMode;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.Stopwatch;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialogs.AlertDialog;
import ui.utility.GdprManager;
import nativeads.device.support.model.DeviceModel;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    /**
     * Static, so it outlives a single splash instance within the process: once a permission
     * request has been launched, later checks skip straight to location handling.
     */
    private static boolean permissionChecked;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both laps start as no-op laps, so finishSplash can close them even when onCreate or the
     * benchmark path never replaced them.
     */
    private Stopwatch.Lap benchmarkProfiler = Stopwatch.NO_OP.start();
    private Stopwatch.Lap jumpProfiler = Stopwatch.NO_OP.start();
    /**
     * Set by onPostResume only while consent is still needed; the consent callbacks in
     * ensurePermissions run it once no permission request screen was launched.
     */
    private Runnable initRunnable;
    /**
     * Created in checkDeviceAndInit just before the jobs start; onTaskCompleted relies on it being
     * set by then.
     */
    private TaskTracker taskTracker;

    /**
     * When consent is required, both consent callbacks do the same step: check permissions and, if
     * no request screen was launched, run the deferred init. Without consent only the permission
     * check runs here, and init comes from the delayed post in onPostResume.
     */
    private void ensurePermissions() {
        if (GdprManager.needsConsent()) {
            Runnable runnable = () -> {
                if (!verifyPermissions() && initRunnable != null) {
                    initRunnable.run();
                }
            };
            GdprManager.checkAndShow(this, IntentActionCallback.forActivityWithCallback(this, runnable), () -> {
                if (!verifyPermissions() && initRunnable != null) {
                    initRunnable.run();
                }
            }, false);
        } else {
            verifyPermissions();
        }
    }

    /**
     * One entry per setup job; the splash moves on only after all five are recorded.
     */
    private enum Task {
        REMOVE_SAMPLE_FILE,
        FUN_STICKER_TEMPLATE_COPIED,
        SCENE_TEMPLATE_COPIED,
        CAMERA_INFO_COLLECTED,
        MAKEUP_TEMPLATE_PARSED,
    }

    /**
     * Collects completions in an EnumSet, so a job reported twice counts once; finished latches
     * after the last one so the completion handling runs a single time.
     */
    private static final class TaskTracker {
        private boolean finished;
        private final Set<Task> completedTasks = EnumSet.noneOf(Task.class);

        public void markFinished() {
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Record a completed task to the tracker
         * @return true if all tasks are complete, otherwise false
         */
        public boolean recordCompletion(Task task) {
            completedTasks.add(task);
            // Example: with REMOVE_SAMPLE_FILE and CAMERA_INFO_COLLECTED recorded up front and
            // three async jobs left, the set reaches 5 only on the last report, matching
            // Task.values().length.
            return completedTasks.size() == Task.values().length;
        }
    }

    /**
     * The async callers report here on the main thread (onPostExecute or the MAIN callback
     * executor), so the tracker is used without locking.
     */
    private void onTaskCompleted(Task task) {
        // Ignores any report that arrives after the tracker has finished.
        if (taskTracker.isFinished()) {
            return;
        }

        if (taskTracker.recordCompletion(task)) {
            taskTracker.markFinished();
            // Recorded before navigating, so isInitVersionCurrent holds from here on even if the
            // benchmark is opened next.
            markSplashInitDone();

            // When the benchmark is started, the splash stays open until onActivityResult with
            // request 1000 finishes it.
            if (launchBenchmarkIfNeeded()) {
                benchmarkProfiler = newProfiler("[gotoBenchmarkActivity]").start();
            } else {
                finishSplash();
            }
        }
    }

    /**
     * Returns true only when a permission request screen was launched, in which case the splash
     * has already called finish; false means init may go on.
     */
    private boolean verifyPermissions() {
        final Stopwatch.Lap profiler = newProfiler("[onCreate][checkPermission]").start();

        // The store flag picks the list: the basic list is camera and storage, the full list adds
        // phone state.
        if (!permissionChecked &&
                (Globals.isGoogleStore() ? requestBasicPermissions() : requestFullPermissions())) {
            permissionChecked = true;
            return true;
        } else {
            // Reached when no request is needed or one was already launched in this process.
            PreferenceHelper.handleLocationPermission(this, getString(R.string.location_permission_fail));
            profiler.close();
            return false;
        }
    }

    /**
     * Creates a Stopwatch labelled for this class with the millis flag set to false.
     */
    private static Stopwatch newProfiler(final String name) {
        return Stopwatch.createIfMillis(false, "SplashActivity::Profiler");
    }

    /**
     * Removes an image from the media store by first looking up its row ID by file path, then
     * deleting through the ID-based content URI; only the first match is removed, and a null or
     * empty cursor deletes nothing.
     */
    private static void deleteMediaFile(ContentResolver contentResolver, File file) {
        final String[] projection = new String[]{MediaStore.Images.Media._ID};
        // Match on the file path
        final String selection = MediaStore.Images.Media.DATA + " = ?";
        final String[] selectionArgs = new String[]{file.getAbsolutePath()};
        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Delete the matching media entry through the content provider
                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    contentResolver.delete(deleteUri, null, null);
                } else {
                    Log.d(TAG, "contentResolver.query is empty!");
                }
            } finally {
                // In finally so the cursor is released even if the column lookup throws.
                c.close();
            }
        }
    }

    /**
     * The database open and both template copies always run in the background; the sample-removal
     * and camera-info jobs run only while their preference flags are unset, and otherwise are
     * recorded as complete at once.
     */
    private void startBackgroundTasks() {
        // Started first because the sticker job blocks on this future before parsing templates.
        final ListenableFuture<SQLiteDatabase> sqLiteDatabaseFuture = initMakeupDatabase();

        if (!PreferenceHelper.getBoolean("REMOVED_UNUSED_SAMPLE_V_1_3", false)) {
            new RemoveSampleFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onTaskCompleted(Task.REMOVE_SAMPLE_FILE);
        }

        if (!PreferenceHelper.isCameraInfoCollected()) {
            new CollectCameraInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onTaskCompleted(Task.CAMERA_INFO_COLLECTED);
        }

        new AsyncTask<Void, Void, Void>() {
            private final Stopwatch.Lap totalProfiler = newProfiler("[copyFunSticker][Total]").start();

            @Override
            protected Void doInBackground(Void... params) {
                if (FunStickerPreferences.needsTemplateCopy()) {
                    final Stopwatch.Lap profiler = newProfiler("[copyFunSticker][copyToExternalStorage]").start();
                    boolean success = FunStickerTemplate.copyTemplateToExternalStorage(3);
                    profiler.close();

                    // On a failed copy the templates are not marked copied, and the job still
                    // reports completion.
                    if (success) {
                        // parse look template
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            sqLiteDatabaseFuture.get();
                        } catch (final Throwable e) {
                            // If the database failed to open, the job ends without parsing or
                            // marking, but onPostExecute still reports completion.
                            Log.e(TAG, "sqLiteDatabaseFuture.get() failed!!!", e);
                            return null;
                        }

                        final Stopwatch.Lap profiler1 = newProfiler("[copyFunSticker][parseLookTemplate]").start();
                        FunStickerTemplate.listTemplateFolders();
                        profiler1.close();

                        // Marked only after both the copy and the listing have run.
                        FunStickerPreferences.markTemplatesCopied();
                    } else {
                        Log.w(TAG, "Templates didn't be copied!!!");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                totalProfiler.close();
                // Reported whatever happened in doInBackground, so a failed copy does not hold up
                // the splash.
                onTaskCompleted(Task.FUN_STICKER_TEMPLATE_COPIED);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new AsyncTask<Void, Void, Void>() {
            private final Stopwatch.Lap totalProfiler = newProfiler("[copySceneTemplate][Total]").start();

            @Override
            protected Void doInBackground(Void... params) {
                // Same pattern as the sticker job but with no database dependency; the copied flag
                // is stored only on success.
                if (PreferenceHelper.shouldCopySceneTemplate()) {
                    final Stopwatch.Lap profiler = newProfiler("[copySceneTemplate][copyToExternalStorage]").start();
                    boolean copied = SceneTemplateRepository.copyAssetsToExternal(3);
                    profiler.close();
                    if (copied) {
                        PreferenceHelper.markCopiedSceneTemplate();
                    } else {
                        Log.w(TAG, "Scene templates didn't be copied!!!");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                totalProfiler.close();
                // Reported regardless of whether the copy succeeded.
                onTaskCompleted(Task.SCENE_TEMPLATE_COPIED);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when a current view name is set and the resume-activity value is non-empty;
     * gotoNextPage then opens no new screen.
     */
    private static boolean isDataReady() {
        return Globals.getInstance().getCurrentViewName() != null &&
                !Globals.getBeautyCircleResumeActivity().isEmpty();
    }

    /**
     * Uses request code 1000, which onActivityResult matches to finish the splash once the
     * benchmark returns.
     */
    private boolean launchBenchmarkIfNeeded() {
        if (PreferenceHelper.shouldRunGpuBenchmark()) {
            Intent benchmarkIntent = new Intent(this, FunCamBenchmarkActivity.class);
            startActivityForResult(benchmarkIntent, 1000);
            return true;
        }
        return false;
    }

    /**
     * The tutorial is chosen when forced or when its shown flag is unset; otherwise the camera
     * flag picks FunCamActivity or the class from Globals. Always returns true.
     */
    private boolean gotoMainScreen() {
        final boolean shouldShowCameraByDefault = PreferenceHelper.getBoolean("LAUNCH_WITH_CAMERA", false);
        Intent intent;
        if (PreferenceHelper.getBoolean("FORCE_ENABLE_TUTORIAL_MODE", false)) {
            intent = new Intent(this, OpeningTutorialActivity.class);
        } else if (!PreferenceHelper.getBoolean("HAD_SHOWN_OPENING_TUTORIAL_V_1_0_0", false)) {
            intent = new Intent(this, OpeningTutorialActivity.class);
        } else {
            intent = shouldShowCameraByDefault ? new Intent(this, FunCamActivity.class) : new Intent(this, Globals.getFunCamActivityClass());
        }

        startActivity(intent);
        return true;
    }

    /**
     * Forwards a restart intent only if it resolves to a component in the app's own package whose
     * class name has the app's package prefix; a target that does not resolve or lies outside
     * returns false, so gotoNextPage falls back.
     */
    private boolean gotoRestartedActivity() {
        Intent intent = getIntent();
        Intent forwardIntent = RestartService.getForwardIntent(intent);
        if (forwardIntent != null) {
            Log.i(TAG, "Next activity: " + forwardIntent);
            ComponentName forwardComponentName = forwardIntent.resolveActivity(getPackageManager());
            if (forwardComponentName == null) {
                return false;
            }
            Log.i(TAG, "Forward intent package=" + forwardComponentName.getPackageName() + ", class=" + forwardComponentName.getClassName());
            if (!forwardComponentName.getPackageName().equals("com.renvivel.ycf") || !forwardComponentName.getClassName().startsWith("com.renvivel.ycf")) {
                return false;
            }
            // Passes the restart reason from the incoming intent on to the forwarded screen.
            forwardIntent.putExtra("RestartService.reason", RestartService.getRestartReason(intent));

            try {
                startActivity(forwardIntent);
            } catch (RuntimeException e) {
                Log.i(TAG, "gotoRestartedActivity has exception: " + e.getMessage() + " goto launcher instead.");
                gotoMainScreen();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the for-result splash with request code 31715, only when the activity is active and
     * setup has not been recorded for the current version name.
     */
    public static void startSplashForResult(Activity activity) {
        if (LifecycleFilter.isActivityActive(activity) && !isInitVersionCurrent()) {
            activity.startActivityForResult(new Intent(activity, SplashActivityForResult.class), 31715);
        }
    }

    /**
     * Called by every screen's onCreate (NewBaseActivity): a screen opened while setup has not run
     * for this version, such as one restored after an update, first shows the splash for result.
     */
    public static void onActivityCreated(Activity activity) {
        startSplashForResult(activity);
    }

    /**
     * Compares the stored version name with the running build's; false until markSplashInitDone
     * has run for this version.
     */
    private static boolean isInitVersionCurrent() {
        final String lastInitVersion = PreferenceHelper.getString("KEY_APP_VERSION_SPLASH_INIT_DONE", "");
        return BuildInfo.getVersionName().equals(lastInitVersion);
    }

    /**
     * AppInitializer runs before the device and beautifier checks; if either check fails, its
     * dialog is shown and no jobs start.
     */
    private void checkDeviceAndInit() {
        final Stopwatch.Lap profiler = newProfiler("[onCreate][isDeviceSupported]").start();
        AppInitializer.initialize();
        if (checkDeviceSupported() && initBeautifier(SplashActivity.this)) {
            profiler.close();

            // Usable external space in bytes, converted to MB. Example: with 8 MB free the value
            // is at or below the 10 MB threshold, so the dialog appears.
            final long availableSpace = CapacityUnit.MBS.convert(FileUtils2.getExternalUsableSpace(), CapacityUnit.BYTES);
            final long recommendedMinAvailableSpace = 10;

            if (availableSpace <= recommendedMinAvailableSpace) {
                //Dialog to notify out of disk space
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(R.string.Message_Dialog_Disk_Ran_Out_Space);
                builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok));
                builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);

                builder.show();
                // Returns before the tracker and jobs exist, so no navigation happens; the OK
                // button finishes the splash.
                return;
            }

            final Stopwatch.Lap profiler2 = newProfiler("[onCreate][doInitialTask]").start();
            // Saved buffers are cleared before any job starts.
            StatusManager.clearSavedBuffers();
            taskTracker = new TaskTracker();

            startBackgroundTasks();
            profiler2.close();
        }
    }

    /**
     * Opens the writable database asynchronously and reports MAKEUP_TEMPLATE_PARSED on the main
     * thread; the returned future is shared with the sticker job.
     */
    private ListenableFuture<SQLiteDatabase> initMakeupDatabase() {
        Log.i(TAG, "start to initialize Makeup Template Database");
        final Stopwatch.Lap profiler = newProfiler("[initMakeupDB][Total]").start();
        final ListenableFuture<SQLiteDatabase> future = FunCamDatabase.getOpenHelper().getWritableDatabaseAsync();
        // A failure is logged and reported as completion too, as the sticker task does, so the
        // splash does not wait forever.
        FutureUtils.addCallback(future, new AbstractFutureCallback<SQLiteDatabase>() {
            @Override
            public void onSuccess(SQLiteDatabase result) {
                // The look count is read here only for logging.
                Log.i(TAG, "built-in template parsed. There are " + FuncamDataStore.getLooksIds(UIDataType.SourceType.DEFAULT).size() + " looks.");
                profiler.close();
                onTaskCompleted(Task.MAKEUP_TEMPLATE_PARSED);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "initMakeupDB", t);
                onTaskCompleted(Task.MAKEUP_TEMPLATE_PARSED);
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * Forces BeautifierManager creation. If it throws, the cause's message is preferred, and an
     * empty message is replaced by a generic text plus stack trace.
     */
    private boolean initBeautifier(Activity actContext) {
        try {
            BeautifierManager.getInstance();
        } catch (Throwable throwable) {
            final Throwable cause = throwable.getCause();
            String errMessage = cause != null
                    ? cause.getMessage()
                    : throwable.getMessage();

            if (TextUtils.isEmpty(errMessage)) {
                errMessage = getString(R.string.more_error) + "\n" +
                        Log.getStackTraceString(cause != null ? cause : throwable);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(actContext);
            dialogBuilder.setMessage(errMessage);
            // Made non-cancelable after showing, so back and outside taps do not dismiss it;
            // returning false stops checkDeviceAndInit.
            dialogBuilder.show().setCancelable(false);
            return false;
        }

        return true;
    }

    /**
     * The first device flag skips both checks. The second flag, unless also marked supported, sets
     * a message and needQuit; only that case shows a dialog and returns false.
     */
    private boolean checkDeviceSupported() {
        final boolean IS_GT540 = DeviceModel.IS_GT540;
        final boolean IS_GFIVE = DeviceModel.IS_GFIVE && !DeviceModel.IS_GFIVE_SUPPORTED;
        Dialog unsupDialog = null;
        String errMessage = null;
        boolean needQuit = false;

        if (!IS_GT540) {
            if (IS_GFIVE) {
                errMessage = getString(R.string.Message_Dialog_Unsupport_Device_001) + " [001]";
                needQuit = true;
            } else if (Globals.isDeviceUnsupported()) {
                errMessage = getString(R.string.Message_Dialog_Unsupport_Device_002) + " [002]";
            }
        }

        if (errMessage != null && needQuit) {
            android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.app_name));
            adb.setMessage(errMessage);
            unsupDialog = adb.create();
            unsupDialog.show();

            final Dialog dialog = unsupDialog;
            // Dismisses the dialog if it is still showing and finishes the activity 3000 ms later.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }, 3000);

            return false;
        }
        return true;
    }

    /**
     * Stores the current version name, which isInitVersionCurrent compares against.
     */
    private static void markSplashInitDone() {
        PreferenceHelper.putString("KEY_APP_VERSION_SPLASH_INIT_DONE", BuildInfo.getVersionName());
    }

    /**
     * Order: close the laps, navigate, then finish the splash.
     */
    private void finishSplash() {
        jumpProfiler.close();
        benchmarkProfiler.close();
        gotoNextPage();
        finish();
    }

    /**
     * Looks for two fixed sample file names in the export folder and removes their media entries.
     * The flag is stored even when the folder is missing or an exception was logged, so this job
     * runs only until the flag is set.
     */
    private void removeSampleFiles() {
        File safeFile = new File(Exporter.getExportFolderPath());
        if (safeFile.exists()) {
            try {
                File file = new File(safeFile + File.separator + "YouCamPerfect Sample-1.jpg");
                if (file.exists() && file.isFile()) {
                    deleteMediaFile(getContentResolver(), file);
                }
                file = new File(safeFile + File.separator + "YouCamPerfect Sample-2.jpg");
                if (file.exists() && file.isFile()) {
                    deleteMediaFile(getContentResolver(), file);
                }
                Log.d(TAG, "Sample file removed");
            } catch (Exception e) {
                // Joiner with useForNull renders a null element as text instead of throwing.
                Log.w(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("removeSampleFile failed.", e)));
            }
        }
        PreferenceHelper.putBoolean("REMOVED_UNUSED_SAMPLE_V_1_3", true);
    }

    /**
     * Every permission goes in the nice-to-have list and the must-have list stays empty. If any is
     * missing, the request screen is shown, the splash finishes, and true is returned.
     */
    private boolean requestFullPermissions() {
        final ArrayList<String> mustHaveList = new ArrayList<String>();
        final ArrayList<String> niceToHaveList = new ArrayList<String>();
        niceToHaveList.add(Manifest.permission.CAMERA);
        niceToHaveList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        niceToHaveList.add(Manifest.permission.READ_PHONE_STATE);
        if (!RuntimePermissions.hasPermissions(this, niceToHaveList)) {
            showPermissionRequest(mustHaveList, niceToHaveList);
            finish();
            return true;
        }

        return false;
    }

    /**
     * Same as requestFullPermissions, but without phone state.
     */
    private boolean requestBasicPermissions() {
        final ArrayList<String> mustHaveList = new ArrayList<>();
        final ArrayList<String> niceToHaveList = new ArrayList<>();
        niceToHaveList.add(Manifest.permission.CAMERA);
        niceToHaveList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!RuntimePermissions.hasPermissions(this, niceToHaveList)) {
            showPermissionRequest(mustHaveList, niceToHaveList);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Success and failure both return to this activity's class with a copy of the launching intent
     * whose flags are cleared.
     */
    private void showPermissionRequest(final ArrayList<String> mustHaveList, final ArrayList<String> niceToHaveList) {
        final RuntimePermissions.PermissionRequest permissionRequest = RuntimePermissions.request(this);
        permissionRequest.setHintString(getString(R.string.bc_permission_fail_toast));
        permissionRequest.setMustHaveList(mustHaveList);
        permissionRequest.setNiceToHaveList(niceToHaveList);
        permissionRequest.setSuccessClass(getClass());
        permissionRequest.setFailureClass(getClass());
        permissionRequest.setSuccessIntent(new Intent(getIntent()).setFlags(0));
        permissionRequest.start();
    }

    /**
     * Tries a restart forward first. If data is already ready it opens nothing, so finishSplash
     * just finishes; otherwise it opens the main screen. Overridden by the for-result subclass.
     */
    protected void gotoNextPage() {
        if (gotoRestartedActivity()) {
            return;
        } else {
            if (SplashActivity.isDataReady()) {
                return;
            } else {
                gotoMainScreen();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode +
                " resultCode:" + resultCode +
                " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the benchmark ends the splash.
        if (requestCode == 1000) {
            finishSplash();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "[onCreate] savedInstanceState: " + savedInstanceState);
        jumpProfiler = newProfiler("[jumpToNextPage]").start();
        final Stopwatch.Lap totalProfiler = newProfiler("[onCreate][Total]").start();
        final Stopwatch.Lap profilerSetContentView = newProfiler("[onCreate][setContentView]").start();

        super.onCreate(savedInstanceState);

        // if this is not top level activity, just finish it without initialize it.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.splash);
        profilerSetContentView.close();

        // Runs before onPostResume, which is where initRunnable gets set.
        ensurePermissions();

        final Stopwatch.Lap devMode = newProfiler("[onCreate][developerMode]").start();
        // Developer mode shows the launch count and build number; each view is filled only if
        // findViewById found it.
        if (DeveloperMode.isDeveloperMode()) {
            final int launchCount = Globals.getLauncherCount();
            final TextView countView = (TextView) findViewById(R.id.splashLaunchCount);
            if (countView != null) {
                countView.setText(String.format(Locale.ENGLISH, "Launch %d times", launchCount));
                countView.setVisibility(View.VISIBLE);
            }

            final TextView versionTextView = (TextView) findViewById(R.id.appVersion);
            if (versionTextView != null) {
                versionTextView.setText(BuildInfo.getBuildNumber());
                versionTextView.setVisibility(View.VISIBLE);
            }
        }
        devMode.close();

        totalProfiler.close();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // While consent is pending, init waits for the consent callbacks in ensurePermissions.
        if (GdprManager.needsConsent()) {
            initRunnable = SplashActivity.this::checkDeviceAndInit;
            return;
        }

        // Otherwise init runs 50 ms later on the main thread, wrapped in the activity lifecycle
        // guard.
        Runnable initRun = LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(this), this::checkDeviceAndInit);
        Globals.postToMainThreadDelayed(initRun, 50);
    }

    /**
     * Stores the larger of the front and back cameras' largest picture dimension. If the activity
     * fails its lifecycle check or the camera permission is missing, nothing is stored and the job
     * is still reported complete.
     */
    private class CollectCameraInfoTask extends AsyncTask<Void, Void, Void> {

        private final Stopwatch.Lap totalProfiler = newProfiler("[CollectCameraInfoTask][Total]").start();

        /**
         * Returns null when the resolved camera's facing differs from the requested one or opening
         * fails; the device is released in finally whenever it was opened.
         */
        private Camera.Parameters openCameraParameters(final int cameraFacing) {
            Camera.Parameters cameraParameters = null;
            Camera mCameraDevice = null;

            try {
                int mCameraId = CameraUtils.getCameraId(cameraFacing);

                // skip when the chosen camera does not have the requested facing
                final int actualFacing = CameraUtils.getCameraFacing(mCameraId);
                if (actualFacing != cameraFacing) {
                    return null;
                }

                mCameraDevice = Camera.open(mCameraId);
                cameraParameters = mCameraDevice.getParameters();
            } catch (Exception e) {
                Log.w(TAG, "getCameraParameter() fail. e=" + e);
            } finally {
                if (mCameraDevice != null) {
                    mCameraDevice.release();
                }
            }

            return cameraParameters;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (LifecycleGuards.activityCondition(SplashActivity.this).check() &&
                    RuntimePermissions.hasPermissions(SplashActivity.this, Arrays.asList(Manifest.permission.CAMERA))) {
                Log.d(TAG, "do CollectCameraInfoTask");

                // Kept for a camera whose parameters or picture sizes are unavailable.
                final int INITIAL_MAX_SIZE = 1600;
                List<Camera.Size> sortedList;

                // front camera
                int frontMaxSize = INITIAL_MAX_SIZE;
                Camera.Parameters frontParameters = openCameraParameters(Camera.CameraInfo.CAMERA_FACING_FRONT);
                if (frontParameters != null) {
                    sortedList = frontParameters.getSupportedPictureSizes();
                    if (sortedList != null && !sortedList.isEmpty()) {
                        Collections.sort(sortedList, CameraUtils.SIZE_COMPARATOR);
                        Camera.Size maxSize = sortedList.get(0);
                        // The first entry after sorting is taken; example: 4000x3000 gives 4000.
                        frontMaxSize = Math.max(maxSize.width, maxSize.height);
                    }

                    sortedList = frontParameters.getSupportedPreviewSizes();
                    if (sortedList != null && !sortedList.isEmpty()) {
                        Collections.sort(sortedList, CameraUtils.SIZE_COMPARATOR);
                    }
                }

                // back camera
                int backMaxSize = INITIAL_MAX_SIZE;
                Camera.Parameters backParameters = openCameraParameters(Camera.CameraInfo.CAMERA_FACING_BACK);
                if (backParameters != null) {
                    sortedList = backParameters.getSupportedPictureSizes();
                    if (sortedList != null && !sortedList.isEmpty()) {
                        Collections.sort(sortedList, CameraUtils.SIZE_COMPARATOR);
                        Camera.Size maxSize = sortedList.get(0);
                        backMaxSize = Math.max(maxSize.width, maxSize.height);
                    }

                    sortedList = backParameters.getSupportedPreviewSizes();
                    if (sortedList != null && !sortedList.isEmpty()) {
                        Collections.sort(sortedList, CameraUtils.SIZE_COMPARATOR);
                    }
                }

                PreferenceHelper.markCameraInfoCollected(true);
                // Example: back 4000 and front 1600 stores 4000.
                PreferenceHelper.putInt("CAMERA_MAX_SIZE", backMaxSize > frontMaxSize ? backMaxSize : frontMaxSize);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            totalProfiler.close();
            onTaskCompleted(Task.CAMERA_INFO_COLLECTED);
        }
    }

    /**
     * Runs removeSampleFiles off the main thread and reports REMOVE_SAMPLE_FILE afterwards.
     */
    private class RemoveSampleFileTask extends AsyncTask<Void, Void, Void> {

        private final Stopwatch.Lap totalProfiler = newProfiler("[RemoveSampleFileTask][Total]").start();

        @Override
        protected Void doInBackground(Void... params) {
            removeSampleFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            totalProfiler.close();
            onTaskCompleted(Task.REMOVE_SAMPLE_FILE);
        }
    }
}
