/*
 * Backs up photos and videos from chosen folders to a cloud album through an Android bound
 * service. CloudAlbumServiceManager binds the service when the saved network mode and the current
 * connection allow it, then passes in its settings and calls startBackup. startBackup fetches the
 * cloud config; if the config version changed, it first rebuilds the local record of synced files
 * from the server's log pages, and only then scans the folders through MediaStore and watches them
 * with a ContentObserver. Each file found goes into pendingFiles, and fillTaskQueue moves at most
 * four at a time into syncQueue as a task chain that prepares, uploads, registers and finishes the
 * file, and each finished chain frees its slot and refills the queue. Settings live in preferences
 * and static fields, and stopSync fails in-flight chains and runs stopCallback once no chain
 * remains.
 */
package com.torletro.beautycircle.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.clflurry.CloudAlbumUpload;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.Cloud.CloudFile;
import com.torletro.beautycircle.model.Cloud.CreateDeleteResult;
import com.torletro.beautycircle.model.Cloud.FileType;
import com.torletro.beautycircle.model.Cloud.UploadFileInfo;
import com.torletro.beautycircle.model.CloudAlbumDetailMetadata;
import com.torletro.beautycircle.model.database.DatabaseProvider;
import com.torletro.beautycircle.model.database.dao.CloudAlbumDao;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.RefreshManager.CloudAlbumEventType;
import com.torletro.beautycircle.utility.VideoUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.CrashlyticsLogger;
import com.pf.common.utility.CryptoUtils;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.PromisedTask.TaskError;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class CloudAlbumService extends Service {

    /**
     * The same id is used to post the sync notification and to cancel it in onDestroy, so each new
     * notification replaces the last.
     */
    static final int notificationId = R.id.cloud_album_service_notification;
    /**
     * Bit flags combined by encodeBackupType, so photo and video together give 3.
     */
    private static final int BACKUP_TYPE_PHOTO = 1;
    private static final int BACKUP_TYPE_VIDEO = 2;
    /**
     * Longest thumbnail side in pixels; createImageThumbnail reaches it by power-of-two sampling,
     * and generateVideoThumbnail scales to it only when asked to resize.
     */
    private static final int MAX_IMG_SIZE = 320;
    /**
     * Cleared by startService and reported by isPaused.
     */
    private static boolean paused = false;
    /**
     * Loaded from preferences when the class loads and reread in the config task. The preference
     * holds the real version only after the whole server log has been pulled, and stays 0 while
     * the pull is under way.
     */
    private static long genesisConfigVersion = BcPreferences.getPrefs().getLong("CloudAlbumServiceGenesisConfigVersion", 0);
    /**
     * Toggled through setOutOfStorage and checked by each SyncTask before it does any work.
     */
    private static boolean outOfStorage = false;
    private final IBinder binder = new LocalBinder();
    /**
     * Files waiting for an upload slot. The queue also serves as the lock that guards every joint
     * change to it and to syncQueue.
     */
    final Queue<MediaFileItem> pendingFiles = new ConcurrentLinkedQueue<MediaFileItem>();
    /**
     * Records the file names already on the cloud: rows from server logs are inserted with 0 as
     * the last argument, and rows from local uploads with 1.
     */
    final CloudAlbumDao albumDao = DatabaseProvider.getCloudAlbumDao();
    /**
     * The capacity of 4 caps the number of upload chains in flight; each slot is freed by
     * FinishTask.finishSync.
     */
    final ArrayBlockingQueue<SyncTask> syncQueue = new ArrayBlockingQueue<SyncTask>(4);

    /**
     * Target activity of the notification's PendingIntent; it stays the service class itself until
     * setActivityClass is called.
     */
    private Class<?> activityClass = CloudAlbumService.class;
    NotificationManager notificationManager;
    /**
     * Cached by getConfigTask so that repeated startBackup calls attach to one fetch. While log
     * pages are pulled, it points at the newest page task, so stopSync cancels the page in flight;
     * it is cleared on error and on stop.
     */
    private PromisedTask<?, ?, Cloud.Config> configTask;
    /**
     * Registered by startMonitoring and unregistered on restart and on stop, so at most one
     * observer is active.
     */
    ContentObserver mediaObserver;
    /**
     * The directory holding the extra upload descriptors (*.json).
     */
    private File descriptorDir;

    /**
     * Set when the config task delivers; its version goes into every prepare, create and
     * multipart-end request, so no upload chain may run before it is set.
     */
    Cloud.Config config;
    Map<String, Integer> uploadCounts = new HashMap<String, Integer>();
    /** A flag to stop uploading. */
    boolean stopped;

    /**
     * Runs once, when the service is stopped and syncQueue is empty, and is then cleared;
     * stopWithCallback sets it just before calling stopSync.
     */
    Runnable stopCallback = null;

    private boolean notificationEnabled;
    private int backupType;

    /**
     * Mode 1 means uploads happen only on Wi-Fi. Re-registering the receiver makes later
     * connectivity broadcasts apply the new mode.
     */
    public static void setWifiBackupMode() {
        BcPreferences.getPrefs().putBoolean("CloudAlbumLastSelect3GAndWiFi", false);
        BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 1);
        BeautyCircle.getInstance().getAlbumState().registerNetworkReceiver();
    }

    /**
     * Mode 2 means any connection is enough, as checked by the manager's receiver.
     */
    public static void setAllNetworkBackupMode() {
        BcPreferences.getPrefs().putBoolean("CloudAlbumLastSelect3GAndWiFi", true);
        BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 2);
        BeautyCircle.getInstance().getAlbumState().registerNetworkReceiver();
    }

    /**
     * For example, (true, false) gives 1, (false, true) gives 2, both give 3 and neither gives 0.
     */
    public static int encodeBackupType(boolean backupPhoto, boolean backupVideo) {
        return (backupPhoto ? BACKUP_TYPE_PHOTO : 0) | (backupVideo ? BACKUP_TYPE_VIDEO : 0);
    }

    public static boolean hasPhotoBackup(int backupType) {
        return (backupType & BACKUP_TYPE_PHOTO) != 0;
    }

    public static boolean hasVideoBackup(int backupType) {
        return (backupType & BACKUP_TYPE_VIDEO) != 0;
    }

    /**
     * Builds the chain getConfig then applyConfig once and returns the cached tail. applyConfig
     * passes the config through when the stored version matches. On a mismatch it resets the local
     * sync state and starts paging server logs. The task that was chained after applyConfig, such
     * as startBackup's continuation, is moved to the end of that paging chain, so monitoring
     * starts only after the DAO is rebuilt and files already on the server are not uploaded again.
     */
    private PromisedTask<?, ?, Cloud.Config> getConfigTask() {
        if (configTask == null) {
            PromisedTask getConfig = CloudTasks.getConfig(AccountManager.getAccountToken());
            PromisedTask<Cloud.Config, Void, Cloud.Config> applyConfig = new PromisedTask<Cloud.Config, Void, Cloud.Config>() {
                @Override
                protected Cloud.Config run(Cloud.Config config) {
                    // Rereads the preference instead of trusting the static copy, so a removal by
                    // resetBackupSettings since class load counts as version 0.
                    genesisConfigVersion = BcPreferences.getPrefs().getLong("CloudAlbumServiceGenesisConfigVersion", 0);
                    if (genesisConfigVersion == config.version) {
                        Log.v("Version: ", genesisConfigVersion);
                    } else {
                        Long userId = AccountManager.getUserId();
                        // Paging logs needs a user id; failing here clears configTask in onError,
                        // so the next getConfigTask call fetches again.
                        if (userId == null) {
                            fail(new TaskError());
                            return config;
                        }
                        Log.v("Version Change: ", genesisConfigVersion, " -> ", config.version);
                        genesisConfigVersion = config.version;
                        // Writes 0 until the last page arrives; if paging is interrupted, the next
                        // run still sees a mismatch and starts over from an empty DAO.
                        BcPreferences.getPrefs().putLong("CloudAlbumServiceGenesisConfigVersion", 0L);
                        // Without the last-sync date the observer's DATE_ADDED lower bound drops
                        // back to 0.
                        BcPreferences.getPrefs().remove("LastSyncFileAddedDate");
                        DatabaseProvider.getCloudAlbumDao().clear();

                        // The first page is requested with a null sequence; later pages pass the
                        // seq returned by the server.
                        PromisedTask pullLogs = CloudTasks.listLog(userId, config.version, null);
                        PromisedTask<Cloud.LogList, Void, Cloud.Config> pullNext = createPullLogsTask(userId, config);
                        pullLogs.then(pullNext);
                        configTask = pullNext;
                        pullNext.then(nextTask);
                        // Don't return the finish task.
                        nextTask = null;
                    }
                    return config;
                }

                @Override
                protected void onError(TaskError error) {
                    super.onError(error);
                    configTask = null;
                }
            };
            getConfig.then(applyConfig);
            configTask = applyConfig;
        }
        return configTask;
    }

    /**
     * Each page task inserts the page's logs into the DAO and then either chains a task for the
     * next page or, on the last page, saves the version. For example, pages returning seq "a",
     * then "b", then null create three tasks, and only the third writes the version. Every task
     * returns the same config, so the continuation moved to the end receives it.
     */
    private PromisedTask<Cloud.LogList, Void, Cloud.Config> createPullLogsTask(long userId, Cloud.Config config) {
        return new PromisedTask<Cloud.LogList, Void, Cloud.Config>() {
            @Override
            protected Cloud.Config run(Cloud.LogList param) {
                if (param.results != null) {
                    for (Cloud.CloudLog log : param.results) {
                        // Logs without a creation time are skipped, since the DAO row needs a
                        // timestamp.
                        if (log.createdTime != null) {
                            albumDao.insert(log.fileName, log.createdTime.getTime(), 0);
                        }
                    }
                }
                if (param.seq != null) {
                    PromisedTask pullLogs = CloudTasks.listLog(userId, config.version, param.seq);
                    PromisedTask<Cloud.LogList, Void, Cloud.Config> pullNext = createPullLogsTask(userId, config);
                    pullLogs.then(pullNext);
                    configTask = pullNext;
                    // Passes the continuation one page further along, as applyConfig does for the
                    // first page.
                    pullNext.then(nextTask);
                    // Don't return the finish task.
                    nextTask = null;
                } else {
                    // genesisConfigVersion holds config.version here because applyConfig assigned
                    // it before paging began.
                    BcPreferences.getPrefs().putLong("CloudAlbumServiceGenesisConfigVersion", genesisConfigVersion);
                    Log.v("Finish Pull Logs: ", genesisConfigVersion);
                }
                return config;
            }
        };
    }

    /**
     * A stored mode of 0, or none, means off; 1 means Wi-Fi only; 2 means all networks.
     */
    public static boolean isBackupEnabled() {
        return BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0) != 0;
    }

    public static boolean isBackupModeAll() {
        return BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0) == 2;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isOutOfStorage() {
        return outOfStorage;
    }

    /**
     * A plain substring test on the album name; enqueueFile uses it to skip such files.
     */
    public static boolean isSamplePath(String path) {
        return path.contains(BeautyCircle.getInstance().getAlbumState().getAlbumName());
    }

    public static boolean isUploaded(String path) {
        return DatabaseProvider.getCloudAlbumDao().contains(path);
    }

    /**
     * True only when the manager holds a bound service that still has files waiting or in flight.
     */
    public static boolean hasRemainingQuota() {
        return BeautyCircle.getInstance().getAlbumState().getService() != null && BeautyCircle.getInstance().getAlbumState().getService().getPendingCount() > 0;
    }

    /**
     * Accepts one or more characters, none of which is \ / : " * ? < > or |. For example,
     * "IMG_1.jpg" passes, "a:b.jpg" fails and an empty name fails.
     */
    public static boolean isValidFileName(String fileName) {
        return fileName.matches("[^\\\\/:\"*?<>|]+");
    }

    /**
     * Unlike setAllNetworkBackupMode, this does not register the receiver itself; saveBackupType
     * calls refresh, which restarts the service through the receiver.
     */
    public static void enableBackupAllNetworks() {
        BcPreferences.getPrefs().putBoolean("CloudAlbumLastSelect3GAndWiFi", true);
        BcPreferences.getPrefs().putInt("CloudAlbumServiceMode", 2);
        saveBackupType(true, true);
    }

    // It will also disable backup service.
    public static void resetBackup() {
        resetBackupSettings(null);
    }

    /**
     * Clears the version, mode and last-sync date, empties the DAO and stores backup type 0, then
     * stops the service. The callback runs at once if no service is bound; otherwise it runs when
     * the in-flight chains have drained.
     */
    public static void resetBackupSettings(Runnable callback) {
        BcPreferences.getPrefs().remove("CloudAlbumServiceGenesisConfigVersion");
        BcPreferences.getPrefs().remove("CloudAlbumServiceMode");
        BcPreferences.getPrefs().remove("LastSyncFileAddedDate");
        // Reset album dao
        DatabaseProvider.getCloudAlbumDao().clear();
        int backupType = encodeBackupType(false, false);
        BcPreferences.getPrefs().putInt("CloudAlbumServiceBackupType", backupType);

        final CloudAlbumServiceManager albumServiceManager = BeautyCircle.getInstance().getAlbumState();
        albumServiceManager.setBackupType(backupType);
        albumServiceManager.stopWithCallback(callback);
    }

    /**
     * Runs one MediaStore query per enabled media kind, so with backup type 0 nothing is scanned.
     */
    private void scanDirectoryForMedia(File dir) {
        Log.d("CloudAlbum", "scan Change backupType:" + backupType);
        if (hasPhotoBackup(backupType)) {
            queryMediaFiles(dir, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (hasVideoBackup(backupType)) {
            queryMediaFiles(dir, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
    }

    /**
     * Enqueues every media row whose path starts with the folder path; LIKE with a trailing % is a
     * prefix match, so "/sdcard/Pics" also matches "/sdcard/Pics2/a.jpg". This first scan has no
     * date bound, and files already synced are dropped later by SyncTask's DAO check.
     */
    private void queryMediaFiles(File dir, Uri contentUri) {
        ContentResolver resolver = AppContext.get().getContentResolver();
        Cursor cursor = resolver.query(contentUri, new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MINI_THUMB_MAGIC}, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{dir.getAbsolutePath() + "%"}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final MediaFileItem item = new MediaFileItem(new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)), cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                    // A null MINI_THUMB_MAGIC delays the enqueue by 10000 ms so MediaStore can
                    // build its thumbnail; without one, obtainThumbnail has to generate its own.
                    if (cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC))) { // Wait a moment for thumbnails
                        AppContext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enqueueFile(item);
                            }
                        }, 10000);
                    } else {
                        enqueueFile(item);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs in finally so the cursor closes even if building an item throws.
            IO.closeQuietly(cursor);
        }
    }

    public static void setPaused(boolean paused) {
        CloudAlbumService.paused = paused;
    }

    /**
     * Acts only on a real change. Setting the flag stops the service; clearing it re-registers the
     * receiver so backup resumes on the next connectivity broadcast. The flag is written last.
     */
    public static void setOutOfStorage(boolean outOfStorage) {
        if (CloudAlbumService.outOfStorage != outOfStorage) {
            if (outOfStorage) {
                BeautyCircle.getInstance().getAlbumState().stop();
            } else {
                BeautyCircle.getInstance().getAlbumState().registerNetworkReceiver();
            }
            CloudAlbumService.outOfStorage = outOfStorage;
        }
    }

    /**
     * Persists the combined flags and hands them to the manager; refresh stops the running service
     * so the next bind scans and observes with the new type.
     */
    public static void saveBackupType(boolean backupPhoto, boolean backupVideo) {
        final int backupType = encodeBackupType(backupPhoto, backupVideo);
        BcPreferences.getPrefs().putInt("CloudAlbumServiceBackupType", backupType);
        Log.d("CloudAlbum", "Write Cloud Album Type to Pref:" + backupType);

        // Set Album Manager backup type, and refresh background service
        final CloudAlbumServiceManager albumServiceManager = BeautyCircle.getInstance().getAlbumState();
        albumServiceManager.setBackupType(backupType);
        albumServiceManager.refresh();
    }

    /**
     * Only files directly inside the cache directory count. The cloud-file task uses this to mark
     * just the generated thumbnails and video frames for deletion, never MediaStore's own
     * thumbnails.
     */
    private boolean isCacheFile(File file) {
        return getApplicationContext().getCacheDir().equals(file.getAbsoluteFile().getParentFile());
    }

    /**
     * An empty path or a missing file is skipped without error, so optional descriptor files may
     * be absent.
     */
    private void addFileIfExists(ArrayList<UploadFileInfo> files, String path, FileType fileType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        files.add(new UploadFileInfo(file, fileType));
    }

    /**
     * Moves items from pendingFiles into free syncQueue slots, building for each item the chain
     * sync, prepare, upload, register and finish. Its callers, enqueueFile and finishSync, hold
     * the pendingFiles lock, so the capacity check and the add do not race with one another. The
     * loop stops when stopped is set, when the pending queue empties, or when no slot is free.
     */
    final void fillTaskQueue() {
        Log.d("CloudAlbum", "[fillTaskQueue] Enter");
        queueLoop:
        while (!stopped && !pendingFiles.isEmpty()) {
            int remainCapacity = syncQueue.remainingCapacity();
            if (remainCapacity <= 0) {
                break;
            }
            final MediaFileItem poll = pendingFiles.poll();
            // A null poll skips back to the loop condition rather than ending the loop.
            if (poll == null) {
                continue;
            }
            // Skip a file that is already being synced.
            for (SyncTask task : syncQueue) {
                if (poll.file.equals(task.item.file)) {
                    // The duplicate is dropped, not put back; a later scan or observer change may
                    // enqueue it again.
                    continue queueLoop;
                }
            }
            // The SyncTask starts running as soon as it is constructed; the later tasks run in
            // order as each one passes its result on.
            SyncTask syncTask = createSyncTask(poll);
            PromisedTask<UploadRequest, Void, Cloud.UploadFileResponse> requestTask = createRequestTask();
            PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> uploadTask = createUploadTask();
            PromisedTask<Cloud.UploadFileResponse, Void, CloudFile> createTask = createCloudFileTask(poll);
            PromisedTask<CloudFile, Void, MediaFileItem> finishTask = createFinishTask(syncTask, poll);

            syncTask.then(requestTask);
            requestTask.then(uploadTask);
            uploadTask.then(createTask);
            createTask.then(finishTask);
            try {
                Log.d("CloudAlbum", "[fillTaskQueue] mSyncTaskQueue capacity: " + remainCapacity + "/" + syncQueue.remainingCapacity());
                // add throws IllegalStateException when the queue is full; the item then goes back
                // to the tail of pendingFiles.
                syncQueue.add(syncTask);
            } catch (IllegalStateException e) {
                pendingFiles.add(poll);
                Log.w("CloudAlbum", " Queue is full", e);
            }
        }
    }

    /**
     * Carries the item so fillTaskQueue can skip duplicates and stopSync can log and fail each
     * in-flight file. execute(null) in the constructor starts the chain.
     */
    abstract static class SyncTask extends PromisedTask<Void, Void, UploadRequest> {
        final MediaFileItem item;

        SyncTask(MediaFileItem entry) {
            this.item = entry;
            execute(null);
        }
    }

    /**
     * Two items are equal when they point to the same file. The fields declared below the
     * constructor are filled in as the chain runs and are read by later tasks.
     */
    static class MediaFileItem {
        final File file;
        final long dateAdded;
        final long mediaId;

        MediaFileItem(File file, long dateAdded, long mediaId) {
            this.file = file;
            this.dateAdded = dateAdded;
            this.mediaId = mediaId;
        }

        /**
         * Prefixes the file path with a fixed tag and appends "/"; buildUploadRequest stores the
         * result as the request's upload key.
         */
        String getUniqueKey() {
            return "CloudAlbumService-8.3:" + file + "/";
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MediaFileItem) {
                return file.equals(((MediaFileItem) obj).file);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * MD5 of the file content, set by SyncTask to find the descriptor file and cleared by
         * FinishTask.
         */
        public String fileHash;
        /**
         * The download URL of the cloud thumbnail, taken from the createFile result.
         */
        String thumbUrl;
        /**
         * Path of a generated thumbnail in the cache directory; FinishTask deletes it on success
         * or failure.
         */
        String thumbPath;
        /**
         * Path of a generated full-size video frame in the cache directory, deleted like
         * thumbPath.
         */
        String framePath;
    }

    private PromisedTask<Cloud.CloudFile, Void, MediaFileItem> createFinishTask(final SyncTask syncTask, final MediaFileItem item) {
        return new FinishTask(item, syncTask);
    }

    /**
     * Built by SyncTask and consumed by RequestTask. The files list holds the media file, its
     * thumbnail and any extra image or look file; metadata comes from the extra descriptor.
     */
    public static class UploadRequest {
        public ArrayList<UploadFileInfo> files;
        public String metadata;
        public Date date;
        String uploadKey;
    }

    /**
     * Parsed from <descriptorDir>/<md5>.json when such a file exists. Its two paths add optional
     * image and look files to the upload, and its metadata string travels with the upload response
     * to the create call.
     */
    public static class ExtraUploadDesc extends Model {
        public String origPath = "";
        public String lookPath = "";
        public String metadata = "";
    }

    /**
     * Reads only the bounds first, then doubles inSampleSize until the longest side fits
     * MAX_IMG_SIZE. For example, 4000x3000 goes through 2000, 1000 and 500 wide and stops at 16
     * with 250x187. It then decodes, rotates by EXIF and writes a JPEG at quality 70 to a cache
     * file named by the current milliseconds. SneakyThrows lets the checked TaskError escape
     * without a throws clause.
     */
    @SneakyThrows
    private File createImageThumbnail(File filePath) {
        final String path = filePath.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth, height = options.outHeight;
        options.inSampleSize = 1; // 1,2,4,.. indicate a (1/x)^2 sized downsample
        while (Math.max(width, height) > MAX_IMG_SIZE) {
            options.inSampleSize *= 2;
            width = options.outWidth / options.inSampleSize;
            height = options.outHeight / options.inSampleSize;
        }
        try {
            // Create temporary file.
            File file = new File(getApplicationContext().getCacheDir(), "thumb-" + System.currentTimeMillis() + ".jpg");
            // The createNewFile result is only logged; the stream below creates or overwrites the
            // file either way.
            Log.d("CloudAlbum", "Temp file of photo thumbnail is new created: " + file.createNewFile());

            Bitmap bitmap;
            ExifInterface exifInterface;
            // Paths that need a content resolver are opened through a content Uri, and both the
            // bitmap and the EXIF data are read from that one descriptor, which the
            // try-with-resources closes.
            if (AppContext.needsContentResolver(filePath.getPath())) {
                Uri docUri = Uri.fromFile(filePath);
                docUri = UriUtils.toContentUri(docUri);
                try (ParcelFileDescriptor pfd = Objects.requireNonNull(AppContext.get().getContentResolver().openFileDescriptor(docUri, "r"))) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bitmap = BitmapFactory.decodeFileDescriptor(fd);
                    exifInterface = new ExifInterface(fd);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, options);
                exifInterface = new ExifInterface(path);
            }
            // An undecodable file becomes a TaskError, which fails the upload chain for this item.
            if (bitmap == null) {
                TaskError exception = new TaskError();
                exception.setErrorMessage("Cannot decode " + path);
                throw exception;
            }
            Log.v(options.inSampleSize, "; ", bitmap.getWidth(), "x", bitmap.getHeight());

            // Only the 90, 180 and 270 orientations rotate; the filtered copy replaces the bitmap
            // and the original is recycled.
            int rotation = getExifRotation(exifInterface);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap oldBitmap = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                oldBitmap.recycle();
            }
            // Write thumbnail to temporary file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            return file;
        } catch (IOException e) {
            TaskError exception = new TaskError(e);
            exception.setErrorMessage("Cannot generate thumbnail for: " + path);
            throw exception;
        }
    }

    /**
     * Get the thumbnail file of an media file.
     *
     * @param filePath The media file path.
     * @param mediaId  The unique id in {@link MediaStore}.
     * @return The thumbnail file generated by MediaStore or fallback.
     */
    private File obtainThumbnail(File filePath, long mediaId) {
        // Return thumbnail from OS if available.
        File thumbFile;
        // Looks up MediaStore's thumbnail table by media id, in the video or image table depending
        // on the file's type. The first row's path is used if that file exists; otherwise a
        // thumbnail is generated, with the video frame resized to MAX_IMG_SIZE.
        boolean isVideo = VideoUtils.isSupportedVideoUri(Uri.fromFile(filePath));
        ContentResolver resolver = AppContext.get().getContentResolver();
        String[] projection = new String[]{MediaStore.MediaColumns.DATA};
        Cursor thumbCursor = resolver.query(isVideo ?
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI :
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                (isVideo ?
                        MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID) + " = ?",
                new String[]{Long.toString(mediaId)}, null);
        // The cursor is closed on both branches before any fallback generation starts.
        if (thumbCursor != null && thumbCursor.getCount() > 0) {
            String thumbPath = null;
            if (thumbCursor.moveToFirst()) {
                thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            IO.closeQuietly(thumbCursor);
            if (thumbPath != null) {
                thumbFile = new File(thumbPath);
                Log.v("From MediaStore: ", thumbPath);
                if (thumbFile.exists()) {
                    return thumbFile;
                }
            }

        } else {
            IO.closeQuietly(thumbCursor);
        }

        return isVideo ? generateVideoThumbnail(filePath, true) : createImageThumbnail(filePath);
    }

    /**
     * Build an {@link UploadRequest} object from local file.
     *
     * @param filePath The file path of an image/video.
     * @param extra    The extra user provided data.
     * @param mediaId  The unique id in {@link MediaStore}
     * @return the upload request.
     * @throws TaskError contains root exception.
     */
    @SneakyThrows
    private UploadRequest buildUploadRequest(File filePath, @Nullable ExtraUploadDesc extra, long mediaId, String uploadKey) {
        // For a video, the files list ends up as video, full-size frame as "after", thumb; for an
        // image, it is image as "after", then thumb sharing the image's file name. Extra image and
        // look files follow. An IllegalArgumentException while building is logged and rethrown as
        // TaskError.
        UploadRequest request = new UploadRequest();
        request.uploadKey = uploadKey;
        request.files = new ArrayList<UploadFileInfo>();
        try {
            UploadFileInfo file = new UploadFileInfo(filePath, FileType.after);
            request.date = getPhotoDate(filePath.getPath());
            UploadFileInfo thumb = new UploadFileInfo(obtainThumbnail(filePath, mediaId), FileType.thumb);
            // Copied before the video swap below, so the thumbnail always carries the original
            // file's time.
            thumb.createdTime = file.createdTime;
            if (VideoUtils.isSupportedVideoUri(Uri.fromFile(filePath))) {
                // The video keeps its own UploadFileInfo with its type changed to video, and the
                // "after" slot is refilled with a frame that is not resized.
                file.fileType = FileType.video.name();
                request.files.add(file);
                file = new UploadFileInfo(generateVideoThumbnail(filePath, false), FileType.after);
            } else {
                // Only image thumbnails take the image's name; video thumbnails keep their own.
                thumb.fileName = file.fileName;
            }
            request.files.add(file);
            request.files.add(thumb);
        } catch (IllegalArgumentException e) {
            CrashlyticsLogger.INSTANCE.recordException2(e);
            throw new TaskError(e);
        }
        if (extra != null) {
            // Add optional image/look files
            addFileIfExists(request.files, extra.origPath, FileType.image);
            addFileIfExists(request.files, extra.lookPath, FileType.look);
            request.metadata = extra.metadata;
            Log.v("metadata: ", request.metadata);
        }
        return request;
    }

    // Use MediaMetadataRetriever.getEmbeddedPicture() or MediaMetadataRetriever.getFrameAtTime()
    @SneakyThrows
    private File generateVideoThumbnail(File filePath, boolean resize) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        ParcelFileDescriptor fileDescriptor = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            Uri docUri = Uri.fromFile(filePath);
            docUri = UriUtils.toContentUri(docUri);
            fileDescriptor = AppContext.get().getContentResolver().openFileDescriptor(docUri, "r");
            mediaMetadataRetriever.setDataSource(Objects.requireNonNull(fileDescriptor).getFileDescriptor());
            Bitmap bitmap;
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.v("getEmbeddedPicture");
            } else {
                bitmap = Objects.requireNonNull(mediaMetadataRetriever.getFrameAtTime());
                Log.v("getFrameAtTime");
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (resize && (width > MAX_IMG_SIZE || height > MAX_IMG_SIZE)) {
                if (width > height) {
                    height = (int) ((float) height / width * MAX_IMG_SIZE);
                    width = MAX_IMG_SIZE;
                } else {
                    width = (int) ((float) width / height * MAX_IMG_SIZE);
                    height = MAX_IMG_SIZE;
                }
                Bitmap oldBitmap = bitmap;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                oldBitmap.recycle();
            }
            Log.v(bitmap.getWidth(), "x", bitmap.getHeight(), "; ", resize, "; ", MAX_IMG_SIZE);

            // Create temporary file.
            File file = new File(getApplicationContext().getCacheDir(), "thumb-" + DateTimeUtils.formatWithPattern(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS") + ".jpg");
            Log.d("CloudAlbum", "Temp file of photo thumbnail is new created: " + file.createNewFile());
            // Write thumbnail to temporary file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Throwable e) {
                Log.w("CloudAlbum", "generateVideoThumbnail(): compress fail", e);
                TaskError exception = new TaskError(e);
                exception.setErrorMessage("Cannot generate video thumbnail for: " + filePath);
                throw exception;
            }
            return file;
        } catch (Throwable e) {
            Log.e(e);
            TaskError exception = new TaskError(e);
            exception.setErrorMessage("Cannot generate video thumbnail for: " + filePath);
            throw exception;
        } finally {
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                Log.w("CloudAlbum", "generateVideoThumbnail(): close fail", e);
            }
        }
    }

    /**
     * Parses the EXIF DateTime tag with the pattern yyyy:MM:dd HH:mm:ss. If the tag is absent or
     * reading fails, it falls back to the file's last-modified time, which File reports as 0, the
     * epoch, for a missing file.
     */
    public static Date getPhotoDate(String photoFile) {
        Date date = null;
        try {
            ExifInterface exif = new ExifInterface(photoFile);
            String dateString = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateString != null) {
                date = DateTimeUtils.parseDate(dateString, "yyyy:MM:dd HH:mm:ss");
                Log.d("CloudAlbum", "err1, Get date from EXIF (" + photoFile + "):" + DateTimeUtils.formatDateTime(date));
            }
        } catch (IOException e) {
            Log.d("CloudAlbum", "err2, Get date from EXIF (" + photoFile + "), IOException:" + e);
        } catch (Exception ce) {
            Log.d("CloudAlbum", "err3, Get date from EXIF (" + photoFile + "), Exception:" + ce);
        }
        if (date == null) {
            File file = new File(photoFile);
            date = new Date(file.lastModified());
            Log.d("CloudAlbum", "Get date from lastModified (" + photoFile + "):" + DateTimeUtils.formatDateTime(date));
        }
        return date;
    }

    /**
     * A missing tag reads as -1, and flipped or transposed orientations also map to 0, so only
     * pure rotations are undone.
     */
    private static int getExifRotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            default:
                return 0;
        }
    }

    /**
     * A ClassCastException from a value stored under another type is treated as no sync yet,
     * giving 0.
     */
    private long getLastSyncDate() {
        long lastSync = 0;
        try {
            lastSync = BcPreferences.getPrefs().getLong("LastSyncFileAddedDate", 0);
        } catch (ClassCastException ignored) {
        }
        return lastSync;
    }

    private PromisedTask<UploadRequest, Void, Cloud.UploadFileResponse> createRequestTask() {
        return new RequestTask();
    }

    private PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> createUploadTask() {
        // Hands the prepared response to CloudTasks.uploadFiles on the single-thread pool and
        // forwards that task's outcome to this one instead of returning a value; tracking the
        // uploader ties it to this task.
        return new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
            @Override
            protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse entity) {
                Log.v("[uploadFiles]");
                PromisedTask uploader = CloudTasks.uploadFiles(entity, CloudTasks.singleThreadPool, null);
                trackSubTask(uploader);
                uploader.forwardResultTo(this);
                return null;
            }
        };
    }

    /**
     * With no multipart parts pending, it signs and sends the create-file request, notes which
     * uploaded files are temporary, and turns the reply into a CloudFile. With multipart parts
     * pending, it first ends the multipart upload, merges those results into the response, and
     * runs a fresh instance of this task, which then takes the first branch. Either branch
     * forwards its final task's result to this one.
     */
    private PromisedTask<Cloud.UploadFileResponse, Void, CloudFile> createCloudFileTask(final MediaFileItem item) {
        return new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.CloudFile>() {
            @Override
            protected Cloud.CloudFile run(final Cloud.UploadFileResponse uploadFileResponse) {
                if (CollectionUtils.isEmpty(uploadFileResponse.multipartList)) {
                    final Cloud.CloudFileForCreate createRequest = new Cloud.CloudFileForCreate(uploadFileResponse, uploadFileResponse.metadata);
                    Log.v("[createCloudFile] metadata: ", createRequest.metadata);
                    long timeStamp = new Date().getTime();
                    // The fields go in a fixed order: type, encoded file JSON, timestamp, user id,
                    // version. The same timestamp and type are sent alongside the token in
                    // createFile below.
                    String strToEncrypt = "cloudFileType="
                            + createRequest.cloudFileType
                            + "&file="
                            + CryptoUtils.encode(createRequest.toString())
                            + "&timeStamp="
                            + timeStamp
                            + "&userId="
                            + AccountManager.getUserId()
                            + "&version="
                            + config.version;
                    String token = null;
                    try {
                        token = CryptoUtils.encrypt(strToEncrypt, "YOUR_CLOUD_FILE_SIGNING_KEY");
                    } catch (Exception e) {
                    }
                    if (uploadFileResponse.results != null) {
                        // Thumbnails and "after" files count as temporary only when they sit in
                        // the cache directory. An image's "after" file is the original photo, so
                        // only a video's generated frame ends up in framePath.
                        for (UploadFileInfo fileInfo : uploadFileResponse.results) {
                            FileType fileType = FileType.valueOf(fileInfo.fileType);
                            if (fileType == FileType.thumb && fileInfo.file != null && isCacheFile(fileInfo.file)) {
                                item.thumbPath = fileInfo.file.getAbsolutePath();
                            } else if (fileType == FileType.after && fileInfo.file != null && isCacheFile(fileInfo.file)) {
                                // The generated video frame, also deleted by FinishTask.
                                item.framePath = fileInfo.file.getAbsolutePath();
                            }

                        }
                    }
                    PromisedTask addTask = CloudTasks.createFile(AccountManager.getAccountToken(), config.version, createRequest, timeStamp, createRequest.cloudFileType, token);
                    trackSubTask(addTask);
                    PromisedTask<CreateDeleteResult, Void, Cloud.CloudFile> wrapResult = new PromisedTask<CreateDeleteResult, Void, Cloud.CloudFile>() {
                        @Override
                        protected Cloud.CloudFile run(CreateDeleteResult entry) {
                            // hasProduct is true only when the metadata parses and lists at least
                            // one SKU id; the analytics event gets "with_sku" or "original" and
                            // the lower-cased type, for example "video".
                            CloudAlbumDetailMetadata metadata = Model.fromJson(CloudAlbumDetailMetadata.class, uploadFileResponse.metadata);
                            boolean hasProduct = metadata != null && !CollectionUtils.isEmpty(metadata.getSkuIds());
                            if (createRequest.cloudFileType != null) {
                                new CloudAlbumUpload("upload", hasProduct ? "with_sku" : "original", createRequest.cloudFileType.toLowerCase(Locale.US));
                            }

                            // Logs quota use as a percentage and the file size in MB; for example,
                            // used 512 of total 1024 prints 50%.
                            Log.v(entry.used, " / ", entry.totalSize, " = ", (float) entry.used / entry.totalSize * 100, "%; ", ((float) entry.fileSize / 1024) / 1024, "MB");
                            Cloud.CloudFile cloudFile = new Cloud.CloudFile();
                            // A VIDEO create takes its name and time from the video part, and any
                            // other type takes them from the "after" part.
                            if ("VIDEO".equals(createRequest.cloudFileType)) {
                                if (createRequest.video != null) {
                                    cloudFile.fileName = createRequest.video.fileName;
                                    cloudFile.createdTime = createRequest.video.createdTime;
                                }
                            } else {
                                if (createRequest.after != null) {
                                    cloudFile.fileName = createRequest.after.fileName;
                                    cloudFile.createdTime = createRequest.after.createdTime;
                                }
                            }
                            // The server's thumbnail URL becomes both the CloudFile's download URL
                            // and the item's thumbUrl, or null when absent.
                            item.thumbUrl = (cloudFile.downloadUrl = entry.thumb) != null ?
                                    cloudFile.downloadUrl.toString() : null;
                            cloudFile.localTime = createRequest.localTime;
                            cloudFile.cloudFileType = createRequest.cloudFileType;
                            return cloudFile;
                        }
                    };
                    addTask.then(wrapResult);
                    wrapResult.forwardResultTo(this);
                } else {
                    PromisedTask multipartEnd = NetworkFile.endMultipartUpload(new NetworkFile.MultipartEndHandler() {
                        @Override
                        public HttpRequest buildRequest() {
                            // Overrides the URL with the response's cache prefix plus the
                            // EndMultiPart path, follows redirects only when that prefix is
                            // non-empty, and retries. The config version is sent as customId.
                            HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(getUrl());
                            builder.followRedirects(!TextUtils.isEmpty(getCachePrefix()));
                            builder.overrideUrl(getCachePrefix() + "getReqUrl/EndMultiPart");
                            builder.retry(true);

                            HttpRequest httpRequest = builder.build();
                            httpRequest.addParam("token", AccountManager.getAccountToken());
                            httpRequest.addParam("fileType", "CloudAlbum");
                            httpRequest.addParam("customId", String.valueOf(config.version));

                            return httpRequest;
                        }

                        @Override
                        public String getCachePrefix() {
                            return uploadFileResponse.cachePrefix;
                        }

                        @Override
                        public List<UploadFileInfo> getFiles() {
                            return new ArrayList<UploadFileInfo>(uploadFileResponse.multipartList);
                        }
                    });
                    trackSubTask(multipartEnd);

                    PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> finishEnd = new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                        @Override
                        protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse param) {
                            // Keeps only results without an uploadId, which are the files that
                            // were not sent as multipart; a null results list throws here and
                            // fails the task.
                            uploadFileResponse.results = new ArrayList<UploadFileInfo>(Collections2.filter(Objects.requireNonNull(uploadFileResponse.results), new Predicate<UploadFileInfo>() {
                                @Override
                                public boolean apply(UploadFileInfo fileInfo) {
                                    return fileInfo.uploadId == null;
                                }
                            }));
                            ArrayList<Cloud.UploadFileInfo> tempList = uploadFileResponse.results;
                            // The finished multipart files are attached to the end-call result,
                            // whose results are then appended to the kept ones.
                            param.attachFiles(uploadFileResponse.multipartList);
                            tempList.addAll(Objects.requireNonNull(param.results));
                            // Clearing the list makes the recursive task below take the
                            // single-request branch; without it the multipart end would repeat
                            // forever.
                            uploadFileResponse.multipartList = null;
                            return uploadFileResponse;
                        }
                    };
                    multipartEnd.then(finishEnd);

                    PromisedTask<Cloud.UploadFileResponse, Void, CloudFile> createTask = createCloudFileTask(item);
                    finishEnd.then(createTask);

                    createTask.forwardResultTo(this);
                }
                return null;
            }
        };
    }

    /**
     * Only moves the stored date forward, because chains finish out of order. For example, with
     * 200 stored, finishing a file added at 150 leaves 200. The observer uses this value as its
     * DATE_ADDED lower bound.
     */
    final void updateLastSyncDate(long date) {
        // Update lastSyncDate
        if (getLastSyncDate() < date) {
            BcPreferences.getPrefs().putLong("LastSyncFileAddedDate", date);
        }
    }

    /**
     * Checks, in order, out-of-storage, already in the DAO by file name, and file missing; each
     * case fails the chain before any upload work. Otherwise it posts the notification, announces
     * UploadBegin, hashes the file, loads the optional descriptor and builds the request.
     */
    private SyncTask createSyncTask(final MediaFileItem entry) {
        return new SyncTask(entry) {
            @SneakyThrows
            @Override
            protected UploadRequest run(Void param) {
                Log.d("[startSync] ", entry.file);
                if (outOfStorage) {
                    TaskError exception = new TaskError();
                    exception.setErrorCode(-2147483642);
                    exception.setErrorMessage("Out of Storage");
                    // Fails through fail() and returns null rather than throwing, and carries a
                    // distinct error code from the two checks below, which use 0.
                    fail(exception);
                    return null;
                }
                // The DAO is keyed by bare file name, the same key FinishTask inserts and the
                // server log rows use.
                if (albumDao.contains(entry.file.getName())) {
                    TaskError exception = new TaskError();
                    exception.setErrorMessage(entry.file.getName() + "; " + entry.file.lastModified() + " already synced");
                    exception.setErrorCode(0);
                    throw exception;
                }
                if (!entry.file.exists()) {
                    TaskError exception = new TaskError();
                    exception.setErrorMessage(entry.file.getName() + "; Not exists!!!");
                    exception.setErrorCode(0);
                    throw exception;
                }

                showSyncNotification();
                Bundle bundle = new Bundle();
                bundle.putString("CloudAlbumEventType", CloudAlbumEventType.UploadBegin.name());
                bundle.putString("fileName", entry.file.getAbsolutePath());
                RefreshManager.profileEvent.notifyListeners(bundle);
                // The whole file is read for the MD5 on this task's thread, and the hash names the
                // descriptor file.
                entry.fileHash = FileUtils2.getMd5String(entry.file.getAbsolutePath());
                File descFile = new File(descriptorDir, entry.fileHash + ".json");
                ExtraUploadDesc extra = null;
                if (descriptorDir != null && descFile.exists()) {
                    try {
                        extra = Model.fromJson(ExtraUploadDesc.class, FileUtils.readFileToString(descFile));
                    } catch (IOException e) {
                        // Upload without the extra descriptor.
                    }
                }
                return buildUploadRequest(entry.file, extra, entry.mediaId, entry.getUniqueKey());
            }
        };
    }

    /**
     * Does nothing unless notifications are enabled. The PendingIntent opens activityClass, and on
     * Android O and later the app's channel is used when one is provided.
     */
    private void showSyncNotification() {
        if (notificationEnabled) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, activityClass), 0);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.bc_photo_library_icon)
                    .setContentTitle(getText(R.string.cloud_album_notification_title))
                    .setContentText(getText(R.string.cloud_album_notification_content));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = AppContext.getNotificationChannel();
                if (channel != null) {
                    builder.setChannelId(channel.getId());
                }
            }

            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Skips sample-album files, anything arriving after stop, missing files and names with
     * reserved characters. The add and the refill happen under one lock, because delayed runnables
     * and the observer call this from the main thread while finishing tasks call fillTaskQueue
     * from their own threads.
     */
    final void enqueueFile(final MediaFileItem item) {
        if (isSamplePath(item.file.getAbsolutePath())) {
            Log.v("Sample Image, ignore: " + item.file.getAbsolutePath());
            return;
        }
        if (stopped || !item.file.exists() || !isValidFileName(item.file.getName())) {
            Log.v("invalid file: " + item.file.getName());
            return;
        }

        synchronized (pendingFiles) {
            pendingFiles.add(item);
            fillTaskQueue();
        }
    }

    /**
     * Replaces any earlier observer, prunes the folder list, scans each remaining folder once,
     * then registers an observer on the main looper for each enabled media kind. If no usable
     * folder remains, it returns with no observer registered.
     */
    public synchronized void startMonitoring(List<File> dirList, File descriptorDir) {
        final ContentResolver resolver = AppContext.get().getContentResolver();

        // Stop existing monitor.
        if (mediaObserver != null) {
            resolver.unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }

        // Clearing a Guava filtered view removes the matching elements from dirList itself. An
        // entry is dropped when it is null, missing and cannot be created, or not a directory.
        Collections2.filter(dirList, new Predicate<File>() {
            @Override
            public boolean apply(File file) {
                if (file == null || (!file.exists() && !file.mkdirs()) || !file.isDirectory()) {
                    return true;
                }
                return false;
            }
        }).clear();
        if (dirList.isEmpty()) {
            Log.i("CloudAlbum", "dirList is empty");
            return;
        }

        this.descriptorDir = descriptorDir;
        final List<File> dirs = dirList;

        // The first scan.
        for (File file : dirs) {
            scanDirectoryForMedia(file);
        }
        // Each change re-queries both enabled tables, whatever the changed Uri was, for rows newer
        // than the last sync date.
        mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            private void queryAndEnqueue(Uri contentUri) {
                String URIPrefix = contentUri.toString();
                Log.d(URIPrefix);
                // With two folders this reads DATE_ADDED > ? AND (DATA LIKE ? OR DATA LIKE ?); the
                // parameters are the last-sync date followed by "/a%" and "/b%".
                String selectionClause = MediaStore.Images.ImageColumns.DATE_ADDED + " > ?" + " AND (" + TextUtils.join(" OR ", Collections.nCopies(dirs.size(), MediaStore.MediaColumns.DATA + " LIKE ?")) + ")";
                List<String> selectionParams = new ArrayList<String>(Lists.transform(dirs, new Function<File, String>() {
                    @Override
                    public String apply(File input) {
                        if (input == null) {
                            return null;
                        }
                        return input.getAbsolutePath() + "%";
                    }
                }));
                // Inserted at index 0 to match the first placeholder, the DATE_ADDED bound.
                selectionParams.add(0, String.valueOf(getLastSyncDate()));

                Cursor cursor = resolver.query(contentUri, new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC, MediaStore.Images.Media.DATE_ADDED}, selectionClause, selectionParams.toArray(new String[0]), MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final long imageId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        final long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        Log.v("date: " + dateAdded, "; imgId: ", imageId, "; ", path);

                        final MediaFileItem item = new MediaFileItem(new File(path), dateAdded, imageId);
                        // Same 10-second wait for MediaStore thumbnails as in queryMediaFiles.
                        if (cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC))) {
                            AppContext.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    enqueueFile(item);
                                }
                            }, 10000);
                        } else {
                            enqueueFile(item);
                        }
                    }
                    cursor.close();
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d("mContentObserver Change backupType:" + backupType);
                if (hasPhotoBackup(backupType)) {
                    queryAndEnqueue(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                if (hasVideoBackup(backupType)) {
                    queryAndEnqueue(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
            }
        };

        Log.d("CloudAlbum", "doMonitor Change backupType:" + backupType);
        if (hasPhotoBackup(backupType)) {
            // notifyForDescendants is true so changes to individual item Uris under the table also
            // trigger onChange.
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }
        if (hasVideoBackup(backupType)) {
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }
    }

    /**
     * Counts waiting and in-flight files together under the lock; for example, 10 waiting and 4
     * uploading give 14.
     */
    public int getPendingCount() {
        synchronized (pendingFiles) {
            return pendingFiles.size() + syncQueue.size();
        }
    }

    /**
     * Sets stopped so no new file is enqueued or moved into a slot, cancels the config fetch,
     * unregisters the observer, drops waiting files and fails each in-flight SyncTask with an
     * InterruptedException cause. The stop callback runs here only when nothing is in flight;
     * otherwise finishSync runs it when the last slot frees.
     */
    public void stopSync() {
        Log.d();
        stopped = true;
        if (configTask != null) {
            configTask.cancel(true);
            configTask = null;
        }
        ContentResolver resolver = AppContext.get().getContentResolver();
        if (mediaObserver != null) {
            resolver.unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
        synchronized (pendingFiles) {
            pendingFiles.clear();
            for (SyncTask task : syncQueue) {
                Log.d("Cancel: ", task.item.file);
                task.fail(new TaskError(new InterruptedException()));
            }

            if (stopped && null != stopCallback && syncQueue.isEmpty()) {
                stopCallback.run();
                stopCallback = null;
            }
        }
    }

    /**
     * The manager passes its lastSyncTime, used here as the config task's timeout. The
     * continuation stores the config before monitoring starts, because every upload chain reads
     * config.version.
     */
    public synchronized void startBackup(final List<File> dirs, final File descriptorDir, long dateDuration) {
        final PromisedTask<?, ?, Cloud.Config> getConfig = getConfigTask();
        getConfig.setTimeout(dateDuration);
        getConfig.then(new PromisedTask<Cloud.Config, Void, Void>() {
            @Override
            protected Void run(Cloud.Config entry) {
                config = entry;
                startMonitoring(dirs, descriptorDir);
                return null;
            }
        });
    }

    /**
     * Reposts the notification at once so an already visible one opens the new activity.
     */
    public void setActivityClass(Class<? extends Activity> cls) {
        activityClass = cls;
        showSyncNotification();
    }

    public void setBackupType(int type) {
        Log.d("CloudAlbum", "setBackupType:" + type);
        this.backupType = type;
    }

    public void setNotificationEnabled(boolean show) {
        notificationEnabled = show;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        notificationManager.cancel(notificationId);
        stopSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it; the manager
        // rebinds on the next connectivity broadcast.
        return Service.START_NOT_STICKY;
    }

    /**
     * Keeps the backup settings outside the service and applies them each time the service binds.
     * Its receiver binds or unbinds the service according to the saved mode and the current
     * connection.
     */
    public static class CloudAlbumServiceManager {
        private final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                String processName = "";
                try {
                    processName = AppContext.getProcessInfo().processName;
                } catch (Throwable ignored) {
                }
                // Only a LocalBinder from this process gives direct access; another binder type is
                // only logged.
                if (binder instanceof CloudAlbumService.LocalBinder) {
                    Log.d("Binder: ", processName);
                    try {
                        service = ((CloudAlbumService.LocalBinder) binder).getService();
                        service.setNotificationEnabled(notificationEnabled);
                        if (activityClass != null) {
                            service.setActivityClass(activityClass);
                        }
                        service.setBackupType(backupType);
                        // Settings are pushed before startBackup, because startMonitoring reads
                        // backupType to decide which tables to scan and observe. Folder paths
                        // become Files, and thumbDir becomes the descriptor directory.
                        service.startBackup(Lists.transform(filePaths, new Function<String, File>() {
                            @Override
                            public File apply(String input) {
                                if (input == null) {
                                    return null;
                                }
                                return new File(input);
                            }
                        }), thumbDir != null ? new File(thumbDir) : null, lastSyncTime);
                    } catch (Throwable e) {
                        Log.w("CloudAlbum", "onServiceConnected", e);
                    }
                } else {
                    Log.d("BinderProxy: ", processName);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetwork = false;
                int mode = BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0);
                // Mode 2 needs any connection and mode 1 needs Wi-Fi; for example, mode 1 on
                // mobile data stops the service.
                if (mode == 2 && ConnectivityUtil.isConnected()) {
                    isNetwork = true;
                } else if (mode == 1 && ConnectivityUtil.isWifiConnected()) {
                    isNetwork = true;
                }
                if (isNetwork) {
                    startService();
                } else {
                    stop();
                }
            }
        };
        CloudAlbumService service;
        private boolean enabled;
        private String albumName;
        /**
         * Defaults to photos only (1) until setBackupType changes it.
         */
        private int backupType = BACKUP_TYPE_PHOTO; // Photo Only default;
        private final List<String> filePaths = new ArrayList<String>();
        private String thumbDir;
        private long lastSyncTime = 0;
        private boolean notificationEnabled;
        private Class<? extends Activity> activityClass;

        /**
         * Does nothing on builds where PackageUtils.isNonGoogleStoreBuild is true.
         * BIND_AUTO_CREATE creates the service if it is not running.
         */
        private void startService() {
            if (PackageUtils.isNonGoogleStoreBuild()) {
                return;
            }
            Log.v("Start Service");
            setPaused(false);

            AppContext.get().bindService(new Intent(AppContext.get(), CloudAlbumService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        /**
         * Stops the current service so that the next bind uses fresh settings, then re-registers
         * the receiver.
         */
        public void refresh() {
            if (enabled && !PackageUtils.isNonGoogleStoreBuild()) {
                stop();
                registerNetworkReceiver();
            }
        }

        /**
         * Unregisters first so the receiver is never registered twice; the exception when it was
         * not registered is ignored. A mode other than 1 or 2 stops the service instead.
         */
        public void registerNetworkReceiver() {
            if (enabled && !PackageUtils.isNonGoogleStoreBuild()) {
                try {
                    ConnectivityUtil.unregisterReceiver(AppContext.get(), receiver);
                } catch (Exception ignored) {
                }
                int mode = BcPreferences.getPrefs().getInt("CloudAlbumServiceMode", 0);
                if (mode == 1 || mode == 2) {
                    ConnectivityUtil.registerReceiver(AppContext.get(), receiver);
                } else {
                    stop();
                }
            }
        }


        /**
         * Returns a copy, so callers cannot change the stored paths.
         */
        public List<String> getFilePaths() {
            return new ArrayList<String>(filePaths);
        }

        public String getAlbumName() {
            return albumName;
        }

        public CloudAlbumService getService() {
            return service;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public CloudAlbumServiceManager setBackupType(int backupType) {
            this.backupType = backupType;
            return this;
        }

        public void stop() {
            stopWithCallback(null);
        }

        /**
         * The callback is handed to the service before stopSync so stopSync can run it at once
         * when nothing is in flight. Without a bound service it runs immediately.
         */
        public void stopWithCallback(Runnable callback) {
            Log.v("Stop Service");
            if (service != null) {
                service.stopCallback = callback;
                service.stopSync();
                service = null;
                AppContext.get().unbindService(serviceConnection);
            } else if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Sends the file list to prepareUpload with the config version, then copies the request's
     * metadata onto the response, because only the response reaches the cloud-file task that
     * creates the record.
     */
    class RequestTask extends PromisedTask<UploadRequest, Void, Cloud.UploadFileResponse> {
        @Override
        protected Cloud.UploadFileResponse run(final UploadRequest request) {
            PromisedTask prepareTask = CloudTasks.prepareUpload(request.files, AccountManager.getAccountToken(), "CloudAlbum", String.valueOf(config.version));
            trackSubTask(prepareTask);

            PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> attachMetadata = new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                @Override
                protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse response) {
                    response.metadata = request.metadata;
                    return response;
                }
            };
            prepareTask.then(attachMetadata);
            attachMetadata.forwardResultTo(this);
            return null;
        }
    }

    /**
     * Ends every chain. On success it advances the last-sync date, deletes temporary files,
     * records the file in the DAO with flag 1 and announces UploadEnd. On error it only deletes
     * temporary files. Both paths free the slot.
     */
    class FinishTask extends PromisedTask<Cloud.CloudFile, Void, MediaFileItem> {

        private final MediaFileItem item;
        private final SyncTask syncTask;

        FinishTask(MediaFileItem item, SyncTask syncTask) {
            this.item = item;
            this.syncTask = syncTask;
        }

        @Override
        protected MediaFileItem run(Cloud.CloudFile cloudFile) {
            updateLastSyncDate(item.dateAdded);
            if (item.framePath != null) {
                new File(item.framePath).delete();
            }
            if (item.thumbPath != null) {
                File thumbFile = new File(item.thumbPath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            }
            item.fileHash = null;
            // The row uses the bare file name, the key SyncTask checks before uploading.
            albumDao.insert(item.file.getName(), item.file.lastModified(), 1);

            Bundle bundle = new Bundle();
            bundle.putString("CloudAlbumEventType", CloudAlbumEventType.UploadEnd.name());
            bundle.putString("fileName", item.file.getAbsolutePath());
            RefreshManager.profileEvent.notifyListeners(bundle);

            finishSync();
            return item;
        }

        @Override
        protected void onError(TaskError param) {
            super.onError(param);
            if (item.framePath != null) {
                new File(item.framePath).delete();
            }
            if (item.thumbPath != null) {
                File thumbFile = new File(item.thumbPath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            }
            finishSync();
        }

        // Release the queue slot, run a pending stop callback and pick up the next file.
        private void finishSync() {
            synchronized (pendingFiles) {
                // Freeing the slot and refilling happen under the pendingFiles lock, like
                // enqueueFile; after a stop, fillTaskQueue adds nothing, so the queue only drains.
                syncQueue.remove(syncTask);
                if (stopped && null != stopCallback && syncQueue.isEmpty()) {
                    stopCallback.run();
                    stopCallback = null;
                }
                fillTaskQueue();
            }
        }
    }

    /**
     * Returns the service instance itself; the manager relies on this only when the binder comes
     * from the same process.
     */
    private class LocalBinder extends Binder {
        public CloudAlbumService getService() {
            return CloudAlbumService.this;
        }
    }
}
