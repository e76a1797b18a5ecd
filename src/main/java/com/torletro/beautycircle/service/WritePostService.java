/*
 * Runs as a foreground service that uploads media for a bound client and reports each result
 * through a callback registered under an integer index. A client binds through LocalBinder,
 * registers callbacks and an optional progress listener, then calls uploadFromUri. Photos are
 * uploaded in one background task. Videos pass through a chain of PromisedTasks: prepare, request
 * a single or multipart upload, upload the files, resolve a download URL, then upload a cover
 * image whose metadata redirects to that URL. Every task shares the callbacks map (guarded by
 * locking on the map itself), the one notification builder and manager, and uploadCounter, which
 * drives progress.
 */
package com.torletro.beautycircle.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.WritePostActivity;
import com.torletro.beautycircle.controller.helper.PhotoUtils;
import com.torletro.beautycircle.model.Cloud;
import com.torletro.beautycircle.model.network.CloudTasks;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.MediaUtility;
import com.renvivel.utility.ImageUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.TextFormatter;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class WritePostService extends Service {
    /**
     * Receives a fraction from the video upload stage, computed as the shared counter before its
     * increment divided by the number of upload results.
     */
    public interface ProgressListener {
        void onProgress(Float progress);
    }

    /**
     * Travels from prepareUpload through the prepare and split stages, so the upload response can
     * be stamped with the metadata and local time it carries.
     */
    static class UploadParams {
        ArrayList<Cloud.UploadFileInfo> files;
        Date localTime;
        String metadata;

        private UploadParams() {
        }
    }

    /**
     * The constructor calls execute(null) once the params are stored, so the head of the video
     * chain is already running by the time later stages are attached with then().
     */
    private abstract static class PrepareTask extends PromisedTask<Void, Void, UploadParams> {
        final UploadParams params;

        PrepareTask(UploadParams params) {
            this.params = params;
            execute(null);
        }
    }

    /**
     * onSuccess receives a null fileId when the upload returned no result; the url is the string
     * form of the uploaded attachment's metadata.
     */
    public interface UploadCallback {
        void onSuccess(Long fileId, String url);

        void onFailure();
    }

    private static final String TAG = "WritePostService";
    /**
     * The foreground notification and all later progress and failure updates use this id, so each
     * notify replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 5454;
    /**
     * Maps the caller's index to its callback; every access locks on the map, because upload tasks
     * read it from background threads. A result for an index with no entry is dropped without any
     * notification change.
     */
    private final Map<Integer, UploadCallback> callbacks = new HashMap<>();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Shared by photo uploads and video part completions and never reset after onCreate, so
     * progress values continue from whatever earlier uploads left.
     */
    private AtomicInteger uploadCounter;
    private ProgressListener progressListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but getService always returns this same instance, so
        // clients call its public methods directly.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public WritePostService getService() {
            return WritePostService.this;
        }
    }

    /**
     * Builds the notification, which reopens WritePostActivity when tapped, and enters the
     * foreground state as soon as the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final Intent notificationIntent = new Intent(this, WritePostActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        uploadCounter = new AtomicInteger();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "WritePostServiceChannelId")
                .setContentTitle((CharSequence) getString(R.string.bc_sharein_creation_dialog_title))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentIntent(pendingIntent);
        // Notification channels exist only from API 26; if channel creation returns null, the
        // builder keeps the channel id given to its constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = AppContext.createNotificationChannel("WritePostServiceChannelId", "WritePostServiceChannelName", NotificationManager.IMPORTANCE_LOW);
            if (notificationChannel != null) {
                notificationBuilder.setChannelId(notificationChannel.getId());
            }
        }
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * A path that cannot be resolved, whether from an exception or a null result, stops the whole
     * service and calls no callback for this index. Video detection uses a file Uri built from the
     * path, while a photo upload still gets the original uri.
     */
    public void uploadFromUri(final int index, Uri uri) {
        String filePath = null;
        try {
            filePath = UriUtils.getFilePath(AppContext.get(), uri);
        } catch (Exception e) {
            Log.d(TAG, "startUpload", e);
        }
        if (filePath == null) {
            stopSelf();
            return;
        }

        final File file = new File(Objects.requireNonNull(filePath));
        final boolean isVideo = MediaUtility.isVideo(Uri.fromFile(file));
        if (!isVideo) {
            uploadPhoto(index, uri);
        } else {
            uploadMultipart(index, file, uri);
        }
    }

    /**
     * Runs the whole photo upload on a background task that blocks on uploadFile.get(), so it
     * stays off the caller's thread.
     */
    private void uploadPhoto(int index, Uri uri) {
        new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void Void) {
                if (uri == null) {
                    return null;
                }
                NetworkFile.Attachment attachment;
                // Some images are attached as they are; the rest are compressed with the PostPhoto
                // setting first.
                if (PhotoUtils.skipCompression(uri)) {
                    attachment = NetworkFile.createAttachment(uri);
                } else {
                    attachment = NetworkFile.createAttachment(uri, ImageUtils.CompressSetting.PostPhoto);
                }
                if (attachment == null) {
                    showUploadFailure(index);
                    return null;
                }
                try {
                    PromisedTask<Void, Float, NetworkFile.UploadFileResult> uploadFile = NetworkFile.uploadFile(AccountManager.getAccountToken(), NetworkFile.FileType.Photo, attachment);
                    final NetworkFile.UploadFileResult result = uploadFile.get();
                    final Long fileId = (result != null) ? (result.fileId) : null;
                    // requireNonNull throws when the attachment has no metadata; the catch below
                    // turns that into a failure callback.
                    final String url = Objects.requireNonNull(attachment.metadata).toString();
                    synchronized (callbacks) {
                        if (callbacks.get(index) != null) {
                            if (!callbacks.isEmpty()) {
                                // The bar's maximum is the number of registered callbacks and its
                                // position is the counter before increment; with three callbacks,
                                // the first finished photo shows 0 of 3.
                                notificationBuilder.setProgress(callbacks.size(), uploadCounter.getAndIncrement(), false);
                                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                            }
                            final UploadCallback callback = callbacks.get(index);
                            if (callback != null) {
                                callback.onSuccess(fileId, url);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Uploading photo exception", e);
                    showUploadFailure(index);
                }
                return null;
            }
        }.execute(null);
    }

    /**
     * prepareUpload runs synchronously on the calling thread and is the only step here that throws
     * TaskError; that error is only logged and no failure callback is made. Each later stage
     * receives the previous stage's result.
     */
    private void uploadMultipart(final int index, final File file, final Uri uri) {
        try {
            // prepare
            final UploadParams params = prepareUpload(file);
            // split
            final PromisedTask<UploadParams, Void, Cloud.UploadFileResponse> splitTask = createSplitTask();
            // upload
            final PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> uploadTask = createUploadTask();
            // get url
            final PromisedTask<Cloud.UploadFileResponse, Void, String> urlTask = createUrlTask();
            // upload cover
            final PromisedTask<String, Void, Void> photoTask = createPhotoTask(index, uri);
            createPrepareTask(params)
                    .then(splitTask)
                    .then(uploadTask)
                    .then(urlTask)
                    .then(photoTask);
        } catch (PromisedTask.TaskError taskError) {
            Log.d(TAG, "uploadFileMultipart", taskError);
        }
    }

    private PrepareTask createPrepareTask(UploadParams params) {
        return new PrepareTask(params) {
            @Override
            protected UploadParams run(Void aVoid) {
                return params;
            }
        };
    }

    /**
     * Wraps the video as the only file to upload and takes its local date; an
     * IllegalArgumentException from either call is logged and rethrown as TaskError, which ends
     * uploadMultipart before any task runs.
     */
    public UploadParams prepareUpload(File videoFile) throws PromisedTask.TaskError {
        final UploadParams params = new UploadParams();
        params.files = new ArrayList<>();
        try {
            final Cloud.UploadFileInfo videoInfo = new Cloud.UploadFileInfo(videoFile, Cloud.FileType.video);
            params.localTime = CloudAlbumService.getPhotoDate(videoFile.getPath());
            params.files.add(videoInfo);
        } catch (IllegalArgumentException e) {
            Log.logException(e);
            throw new PromisedTask.TaskError(e);
        }
        return params;
    }

    /**
     * run returns null because the real result arrives later through forwardResultTo(this) from
     * the nested request chain.
     */
    private PromisedTask<UploadParams, Void, Cloud.UploadFileResponse> createSplitTask() {
        return new PromisedTask<UploadParams, Void, Cloud.UploadFileResponse>() {
            @Override
            protected Cloud.UploadFileResponse run(UploadParams uploadParams) {
                ArrayList<Cloud.UploadFileInfo> smallParts = new ArrayList<>();
                final ArrayList<Cloud.UploadFileInfo> largeParts = new ArrayList<>();
                // files above 5 MB go through the multipart upload
                for (Cloud.UploadFileInfo f : uploadParams.files) {
                    // 5242880 is 5 × 1024 × 1024, the same part size mergeParts subtracts; a file
                    // of exactly 5 MB still counts as small.
                    if (TextFormatter.toLong(f.fileSize) > 5242880) {
                        largeParts.add(f);
                    } else {
                        smallParts.add(f);
                    }
                }
                // With no large files, a single upload request of type "Video" is made for the
                // small files, and its response gets the params' metadata and local time.
                if (CollectionUtils.isEmpty(largeParts)) {
                    trackSubTask(NetworkFile.requestUpload(new NetworkFile.FileListRequest() {
                        @Override
                        public List<Cloud.UploadFileInfo> getFiles() {
                            return smallParts;
                        }

                        @Override
                        public String getFileType() {
                            return "Video";
                        }
                    })).then(new PromisedTask<Cloud.UploadFileResponse, Object, Cloud.UploadFileResponse>() {
                        @Override
                        protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse response) {
                            response.metadata = uploadParams.metadata;
                            response.localTime = uploadParams.localTime;
                            return response;
                        }
                    }).forwardResultTo(this);
                } else {
                    // Large files first get a multipart upload started; a second request then
                    // covers the small files together with one entry per part of each large file.
                    trackSubTask(NetworkFile.initiateMultipartUpload(new NetworkFile.FileListRequest() {
                        @Override
                        public List<Cloud.UploadFileInfo> getFiles() {
                            return largeParts;
                        }
                    })).then(new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                        @Override
                        protected Cloud.UploadFileResponse run(final Cloud.UploadFileResponse response) {
                            // The second request is made only when the multipart response carries
                            // results; otherwise this stage returns null and forwards nothing.
                            if (response.results != null) {
                                trackSubTask(NetworkFile.requestUpload(new NetworkFile.FileListRequest() {
                                    @Override
                                    public List<Cloud.UploadFileInfo> getFiles() {
                                        return mergeParts(smallParts, response.results);
                                    }

                                    @Override
                                    public String getFileType() {
                                        return "Video";
                                    }
                                })).then(new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
                                    @Override
                                    protected Cloud.UploadFileResponse run(Cloud.UploadFileResponse mergePartsResult) {
                                        // Keeps the multipart results and the small list on the
                                        // response, so the URL stage can tell a multipart upload
                                        // that must be completed from one that needs no completion
                                        // step.
                                        mergePartsResult.multipartList = response.results;
                                        mergePartsResult.nonMultipartList = smallParts;
                                        mergePartsResult.metadata = uploadParams.metadata;
                                        mergePartsResult.localTime = uploadParams.localTime;
                                        return mergePartsResult;
                                    }
                                }).forwardResultTo(this);
                            }
                            return null;
                        }

                        // Emits one copy of each multipart result for every started 5 MB chunk,
                        // numbered from 1. A 12 MB file runs 12→7→2→−3 and gives parts 1, 2 and 3;
                        // exactly 10 MB gives parts 1 and 2; a size of zero gives none.
                        private List<Cloud.UploadFileInfo> mergeParts(List<Cloud.UploadFileInfo> smallParts, ArrayList<Cloud.UploadFileInfo> multipartResults) {
                            final List<Cloud.UploadFileInfo> mergeParts = new ArrayList<>(smallParts);
                            for (Cloud.UploadFileInfo multipartResult : multipartResults) {
                                int part = 0;
                                long fileSize = TextFormatter.toLong(multipartResult.fileSize);
                                while (fileSize > 0) {
                                    final Cloud.UploadFileInfo partInfo = multipartResult.copy();
                                    partInfo.partNumber = ++part;
                                    fileSize -= 5 * 1024 * 1024;
                                    mergeParts.add(partInfo);
                                }
                            }
                            return mergeParts;
                        }
                    }).forwardResultTo(this);
                }
                return null;
            }
        };
    }

    /**
     * Hands the response to CloudTasks.uploadFiles on CloudTasks.quadThreadPool and forwards that
     * task's result unchanged to the URL stage.
     */
    private PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse> createUploadTask() {
        return new PromisedTask<Cloud.UploadFileResponse, Void, Cloud.UploadFileResponse>() {
            @Override
            protected Cloud.UploadFileResponse run(final Cloud.UploadFileResponse response) {
                Log.i("[uploadFiles]");
                trackSubTask(CloudTasks.uploadFiles(response, CloudTasks.quadThreadPool, new CloudTasks.UploadCompleteListener() {
                    @Override
                    public void onComplete() {
                        if (progressListener != null && response.results != null) {
                            // With four results, the first completion reports 0/4 = 0.0 to the
                            // listener while the notification shows 1 of 4, because it reads the
                            // counter after the increment. Neither is updated when no listener is
                            // set.
                            progressListener.onProgress(((float) uploadCounter.getAndIncrement()) / response.results.size());
                            notificationBuilder.setProgress(response.results.size(), uploadCounter.get(), false);
                            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                        }
                    }
                })).forwardResultTo(this);
                return null;
            }
        };
    }

    /**
     * Without multipart entries, the download URL comes straight from the first upload result.
     * Otherwise the multipart upload is completed with a copy of the list, and the URL comes from
     * the first result of the completion response.
     */
    private PromisedTask<Cloud.UploadFileResponse, Void, String> createUrlTask() {
        return new PromisedTask<Cloud.UploadFileResponse, Void, String>() {
            @Override
            protected String run(Cloud.UploadFileResponse response) {
                if (CollectionUtils.isEmpty(response.multipartList)) {
                    return response.results != null && response.results.get(0) != null ? response.results.get(0).download : null;
                } else {
                    trackSubTask(NetworkFile.completeMultipartUpload(new NetworkFile.FileListRequest() {
                        @Override
                        public List<Cloud.UploadFileInfo> getFiles() {
                            return new ArrayList<>(response.multipartList);
                        }
                    })).then(new PromisedTask<Cloud.UploadFileResponse, Void, String>() {
                        @Override
                        protected String run(Cloud.UploadFileResponse response) {
                            return response.results != null && response.results.get(0) != null ? response.results.get(0).download : null;
                        }
                    }).forwardResultTo(this);
                }
                return null;
            }
        };
    }

    /**
     * Uploads a cover image taken from the video uri, with its redirectUrl set to the video's
     * download URL, then passes that photo's file id and url to the index's callback.
     */
    private PromisedTask<String, Void, Void> createPhotoTask(final int index, final Uri uri) {
        return new PromisedTask<String, Void, Void>() {
            @Override
            protected Void run(final String redirectUrl) {
                trackSubTask(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        final Bitmap bitmap = MediaUtility.getCoverImage(AppContext.get(), uri);
                        // With no cover bitmap the chain ends quietly: neither onSuccess nor
                        // onFailure is called.
                        if (bitmap == null) {
                            return null;
                        }
                        try {
                            NetworkFile.Attachment attachment = NetworkFile.createAttachment(bitmap, ImageUtils.CompressSetting.PostPhoto, null, null);
                            Objects.requireNonNull(Objects.requireNonNull(attachment).metadata).redirectUrl = Uri.parse(redirectUrl);
                            final PromisedTask<Void, Float, NetworkFile.UploadFileResult> uploadFile = NetworkFile.uploadFile(AccountManager.getAccountToken(), NetworkFile.FileType.Photo, attachment);
                            final NetworkFile.UploadFileResult uploadResult = uploadFile.get();
                            final Long fileId = uploadResult != null ? uploadResult.fileId : null;
                            final String url = Objects.requireNonNull(attachment.metadata).toString();
                            // Unlike uploadPhoto, this path reports success without advancing the
                            // counter or updating the notification.
                            synchronized (callbacks) {
                                final UploadCallback callback = callbacks.get(index);
                                if (callback != null) {
                                    callback.onSuccess(fileId, url);
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Uploading photo exception", e);
                            showUploadFailure(index);
                        }
                        return null;
                    }
                }).execute(redirectUrl).forwardResultTo(this);
                return null;
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is ignored and the service is not recreated after being killed; uploads
        // begin only through calls on the bound instance.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the map means tasks still running find no callback, so their results and
        // failures are dropped without touching the notification.
        synchronized (callbacks) {
            callbacks.clear();
        }
        progressListener = null;
        stopForeground(true);
    }

    /**
     * Acts only when a callback is registered for the index. The failure title is set on the
     * shared builder and never reset, so later notifications from this service keep it.
     */
    private void showUploadFailure(int index) {
        synchronized (callbacks) {
            if (callbacks.get(index) != null) {
                // Setting progress to (0, 0, false) removes the progress bar from the
                // notification.
                notificationBuilder.setProgress(0, 0, false).setContentTitle((CharSequence) getString(R.string.bc_write_post_message_upload_photo_fail));
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                final UploadCallback callback = callbacks.get(index);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Replaces any callback already under this index. Results for an index are delivered only if
     * its callback is registered before the upload finishes.
     */
    public void registerCallback(int index, UploadCallback callback) {
        synchronized (callbacks) {
            callbacks.put(index, callback);
        }
    }

    /**
     * Not synchronized, yet read from upload task threads; onDestroy sets it back to null.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
