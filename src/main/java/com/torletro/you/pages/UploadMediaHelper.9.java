package com.torletro.you.pages;
import android.os.AsyncTask;

import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;
import com.pf.common.utility.Log;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMediaHelper {

    private static final String TAG = "UploadMediaHelperV2";

    /**
     * At most two upload tasks submitted here run at the same time.
     */
    private Executor executor = Executors.newFixedThreadPool(2);
    private UploadUtils.MediaInfo smallImage = null;
    private UploadUtils.MediaInfo bigImage = null;
    private UploadUtils.MediaInfo videoImage = null;
    private String mediaPath = null;
    private String thumbPath = null;
    private UploadUtils.UploadBatch videoUploadInfo = null;
    private String videoAbsPath = null;
    private String smallImageETag = null;
    private String bigImageETag = null;
    private String voiceETag = null;
    private String videoETag = null;
    private String locationInfo = null;
    private DoodleItem doodleItem = null;
    private FriendsClient friendsClient;
    private HelperListener callback;

    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType videoResult;

    private MessageObj message;
    private String messageText;
    private String smallImagePath;
    private String bigImagePath;
    private String voicePath;
    private int smallProgress;
    private int bigProgress;
    private int voiceProgress;
    private int videoProgress;
    private String uploadResponse;
    private String completeResponse;
    private boolean isCanceled;
    private boolean isStarted;
    private boolean isFinished;
    private boolean isStep2Upload;
    private boolean hasLocation;
    private boolean isResend;
    private FailReason failReason;
    private boolean hasError;
    private Object userTag;
    private UploadTask currentTask;
    private HttpURLConnection smallConnection;
    private DataOutputStream smallOutput;
    private HttpURLConnection bigConnection;
    private DataOutputStream bigOutput;
    private HttpURLConnection voiceConnection;
    private DataOutputStream voiceOutput;
    private HttpURLConnection videoConnection;
    private DataOutputStream videoOutput;
    /**
     * These are final because both constructors create them once. The connection semaphores stay
     * null until they are assigned elsewhere.
     */
    final Semaphore photoPrepareSync;
    final Semaphore voicePrepareSync;
    final Semaphore videoPrepareSync;
    Semaphore smallConnSync;
    Semaphore bigConnSync;
    Semaphore voiceConnSync;
    Semaphore videoConnSync;
    Semaphore videoImgConnSync;
    private int retryCount;
    private UploadTask retryTask;
    private final Object step2BigLock;
    private final Object step3BigLock;
    private boolean step2BigDone;
    private boolean step3BigDone;
    private boolean autoComplete;
    private UploadCallback uploadTaskCallback;

    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;

        /**
         * getString throws when a key is missing or null, and the exception is only printed. The
         * fields after the missing key stay null.
         */
        public DoodleItem(JSONObject objJson) {
            try {
                path = objJson.getString("path");
                thumb = objJson.getString("thumb");
                color = objJson.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * This returns an empty string if serialisation fails. A null field is left out of the
         * JSON, because org.json drops keys put with a null value.
         */
        public String toJson() {
            JSONObject obj = new JSONObject();
            String strJson = "";
            try {
                obj.put("path", path);
                obj.put("thumb", thumb);
                obj.put("color", color);

                strJson = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return strJson;
        }
    }

    /**
     * This is the internal channel from each UploadTask back to the helper. HelperListener is the
     * public one that callers register.
     */
    private interface UploadCallback {
        void onProgress(MediaType type, int progress);

        void onComplete(UploadTask task, boolean result);
    }

    public interface HelperListener {
        void onStart(UploadMediaHelper helper);

        void onSuccess(UploadMediaHelper helper);

        void onProgress(UploadMediaHelper helper);

        void onFailure(UploadMediaHelper helper);
    }

    /**
     * VIDEO_IMG is a video thumbnail. It shares small-image progress and ETag storage but reports
     * into videoResult.
     */
    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }

    /**
     * FAIL_NONE is the initial value, and onComplete only ever sets the *_UPLOAD reasons.
     */
    public enum FailReason {
        FAIL_NONE,
        FAIL_VOICE_UPLOAD,
        FAIL_VOICE_COMPLETE,
        FAIL_VIDEO_UPLOAD,
        FAIL_VIDEO_COMPLETE,
        FAIL_SMALL_UPLOAD,
        FAIL_SMALL_COMPLETE,
        FAIL_BIG_UPLOAD,
        FAIL_BIG_UPDATE,
        FAIL_BIG_COMPLETE
    }

    public UploadMediaHelper(String data) {
        // All three result fields start as STEP_1_FAIL, so a medium counts as failed until its
        // complete step or the VIDEO_IMG branch overwrites the value.
        friendsClient = new FriendsClient(1);
        callback = null;
        UploadUtils.UploadResultType type = UploadUtils.UploadResultType.STEP_1_FAIL;
        photoResult = type;
        voiceResult = type;
        videoResult = type;
        message = null;
        messageText = null;
        smallImagePath = null;
        bigImagePath = null;
        voicePath = null;
        smallProgress = 0;
        bigProgress = 0;
        voiceProgress = 0;
        videoProgress = 0;
        uploadResponse = null;
        completeResponse = null;
        isCanceled = false;
        isStarted = false;
        isFinished = false;
        isStep2Upload = false;
        hasLocation = false;
        isResend = false;
        failReason = FailReason.FAIL_NONE;
        hasError = false;
        userTag = null;
        currentTask = null;
        smallConnection = null;
        smallOutput = null;
        bigConnection = null;
        bigOutput = null;
        voiceConnection = null;
        voiceOutput = null;
        videoConnection = null;
        videoOutput = null;
        // These start with zero permits, so any acquire blocks until a matching release. Fairness
        // hands permits to waiters in arrival order.
        photoPrepareSync = new Semaphore(0, true);
        voicePrepareSync = new Semaphore(0, true);
        videoPrepareSync = new Semaphore(0, true);
        smallConnSync = null;
        bigConnSync = null;
        voiceConnSync = null;
        videoConnSync = null;
        videoImgConnSync = null;
        retryCount = 0;
        retryTask = null;
        // These monitors pair with step2BigDone and step3BigDone in the big-photo failure path.
        // Both flags start false, so a failure that arrives first waits for the notify.
        step2BigLock = new Object();
        step3BigLock = new Object();
        step2BigDone = false;
        step3BigDone = false;
        autoComplete = true;
        uploadTaskCallback = new UploadCallback() {
            @Override
            public void onProgress(MediaType type, int progress) {
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onProgress]: ==== start");
                // With no listener, the method returns before storing the value. Progress made
                // while callback is null is never recorded in the progress fields.
                if (UploadMediaHelper.this.callback == null) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onProgress]: ==== done ==== mCallback == null ");
                    return;
                }
                if (type == MediaType.VOICE) {
                    UploadMediaHelper.this.voiceProgress = progress;
                } else if (type != MediaType.SMALL_IMG && type != MediaType.VIDEO_IMG) {
                    if (type == MediaType.BIG_IMG) {
                        UploadMediaHelper.this.bigProgress = progress;
                    } else {
                        UploadMediaHelper.this.videoProgress = progress;
                    }
                } else {
                    UploadMediaHelper.this.smallProgress = progress;
                }
                // self() is needed here because inside this anonymous class "this" is the
                // UploadCallback, not the helper.
                UploadMediaHelper.this.callback.onProgress(UploadMediaHelper.this.self());
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onProgress]: ==== done !!!");
            }

            @Override
            public void onComplete(UploadTask task, boolean result) {
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete]: ==== start");
                Log.f(TAG, "[onUploadTaskCallback.onComplete]: ==== start");
                // Each branch records an ETag and calls the matching complete step on success. On
                // failure it sets a per-media result code and failReason.
                if (task.mediaType == MediaType.VOICE) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Voice, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.voiceETag = task.eTag;
                        UploadMediaHelper.this.completeVoiceUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        // isStep2Upload picks the step-2 or step-3 fail code. failReason is a
                        // single field, so when several media fail, the last one to complete sets
                        // it.
                        helper.voiceResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_VOICE_FAIL
                                : UploadUtils.UploadResultType.STEP_3_VOICE_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_VOICE_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Voice, done");
                } else if (task.mediaType == MediaType.VIDEO) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.videoETag = task.eTag;
                        UploadMediaHelper.this.completeVideoUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.videoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL
                                : UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_VIDEO_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Video, done");
                } else if (task.mediaType == MediaType.VIDEO_IMG) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + result);
                    if (result) {
                        // A video thumbnail shares smallImageETag with the small photo. Its
                        // success sets videoResult straight to STEP_2_SUCCESS, and no complete
                        // call follows.
                        UploadMediaHelper.this.smallImageETag = task.eTag;
                        UploadMediaHelper.this.videoResult = UploadUtils.UploadResultType.STEP_2_SUCCESS;
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        // A thumbnail failure is stored in videoResult, not photoResult, but it
                        // reuses the small-image fail codes and FAIL_SMALL_UPLOAD.
                        helper.videoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                                : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Video, done");
                } else if (task.mediaType == MediaType.SMALL_IMG) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Small Photo, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.smallImageETag = task.eTag;
                        UploadMediaHelper.this.completeSmallImageUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.photoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                                : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Small Photo, done");
                } else {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Big Photo, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.bigImageETag = task.eTag;
                        UploadMediaHelper.this.completeBigImageUpload();
                    } else if (UploadMediaHelper.this.isStep2Upload) {
                        // Record the failure only once the pending step has signalled it is done
                        synchronized (UploadMediaHelper.this.step2BigLock) {
                            // The flag is read under the lock, so a notify that came before this
                            // point is not lost. If step2BigDone is already true, the failure is
                            // recorded at once without waiting.
                            if (!UploadMediaHelper.this.step2BigDone) {
                                try {
                                    // wait() gives up step2BigLock while it blocks, so the side
                                    // that sets step2BigDone can take the lock and notify. Until
                                    // then, this thread, which delivered the completion, stays
                                    // blocked. If the wait is interrupted, photoResult and
                                    // failReason keep their earlier values.
                                    UploadMediaHelper.this.step2BigLock.wait();
                                    UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    } else {
                        // This is the same hand-off as the step-2 branch, but it uses step3BigLock
                        // and step3BigDone.
                        synchronized (UploadMediaHelper.this.step3BigLock) {
                            if (!UploadMediaHelper.this.step3BigDone) {
                                try {
                                    // Interruption here also skips the failure assignments below.
                                    UploadMediaHelper.this.step3BigLock.wait();
                                    UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Big Photo, done");
                }
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete]: ==== done !!!");
            }
        };
        // setup runs last, after every field including uploadTaskCallback has been assigned, so it
        // can rely on all of them.
        setup(data);
    }

    public UploadMediaHelper() {
        friendsClient = new FriendsClient(1);
        callback = null;
        UploadUtils.UploadResultType type = UploadUtils.UploadResultType.STEP_1_FAIL;
        photoResult = type;
        voiceResult = type;
        videoResult = type;
        message = null;
        messageText = null;
        smallImagePath = null;
        bigImagePath = null;
        voicePath = null;
        smallProgress = 0;
        bigProgress = 0;
        voiceProgress = 0;
        videoProgress = 0;
        uploadResponse = null;
        completeResponse = null;
        isCanceled = false;
        isStarted = false;
        isFinished = false;
        isStep2Upload = false;
        hasLocation = false;
        isResend = false;
        failReason = FailReason.FAIL_NONE;
        hasError = false;
        userTag = null;
        currentTask = null;
        smallConnection = null;
        smallOutput = null;
        bigConnection = null;
        bigOutput = null;
        voiceConnection = null;
        voiceOutput = null;
        videoConnection = null;
        videoOutput = null;
        photoPrepareSync = new Semaphore(0, true);
        voicePrepareSync = new Semaphore(0, true);
        videoPrepareSync = new Semaphore(0, true);
        smallConnSync = null;
        bigConnSync = null;
        voiceConnSync = null;
        videoConnSync = null;
        videoImgConnSync = null;
        retryCount = 0;
        retryTask = null;
        step2BigLock = new Object();
        step3BigLock = new Object();
        step2BigDone = false;
        step3BigDone = false;
        autoComplete = true;
        // This callback matches the one built in the data constructor. This constructor does not
        // call setup, so the caller must provide the upload data some other way.
        uploadTaskCallback = new UploadCallback() {
            @Override
            public void onProgress(MediaType type, int progress) {
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onProgress]: ==== start");
                if (UploadMediaHelper.this.callback == null) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onProgress]: ==== done ==== mCallback == null ");
                    return;
                }
                if (type == MediaType.VOICE) {
                    UploadMediaHelper.this.voiceProgress = progress;
                } else if (type != MediaType.SMALL_IMG && type != MediaType.VIDEO_IMG) {
                    if (type == MediaType.BIG_IMG) {
                        UploadMediaHelper.this.bigProgress = progress;
                    } else {
                        UploadMediaHelper.this.videoProgress = progress;
                    }
                } else {
                    UploadMediaHelper.this.smallProgress = progress;
                }
                UploadMediaHelper.this.callback.onProgress(UploadMediaHelper.this.self());
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onProgress]: ==== done !!!");
            }

            @Override
            public void onComplete(UploadTask task, boolean result) {
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete]: ==== start");
                Log.f(TAG, "[onUploadTaskCallback.onComplete]: ==== start");
                if (task.mediaType == MediaType.VOICE) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Voice, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.voiceETag = task.eTag;
                        UploadMediaHelper.this.completeVoiceUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.voiceResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_VOICE_FAIL
                                : UploadUtils.UploadResultType.STEP_3_VOICE_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_VOICE_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Voice, done");
                } else if (task.mediaType == MediaType.VIDEO) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.videoETag = task.eTag;
                        UploadMediaHelper.this.completeVideoUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.videoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL
                                : UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_VIDEO_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Video, done");
                } else if (task.mediaType == MediaType.VIDEO_IMG) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.smallImageETag = task.eTag;
                        UploadMediaHelper.this.videoResult = UploadUtils.UploadResultType.STEP_2_SUCCESS;
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.videoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                                : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Video, done");
                } else if (task.mediaType == MediaType.SMALL_IMG) {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Small Photo, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.smallImageETag = task.eTag;
                        UploadMediaHelper.this.completeSmallImageUpload();
                    } else {
                        UploadMediaHelper helper = UploadMediaHelper.this;
                        helper.photoResult = helper.isStep2Upload ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                                : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                        UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                    }
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Small Photo, done");
                } else {
                    UploadUtils.writeLog(TAG,
                            "[onUploadTaskCallback.onComplete] -- Upload Big Photo, input result=" + result);
                    if (result) {
                        UploadMediaHelper.this.bigImageETag = task.eTag;
                        UploadMediaHelper.this.completeBigImageUpload();
                    } else if (UploadMediaHelper.this.isStep2Upload) {
                        // Record the failure only once the pending step has signalled it is done
                        synchronized (UploadMediaHelper.this.step2BigLock) {
                            if (!UploadMediaHelper.this.step2BigDone) {
                                try {
                                    UploadMediaHelper.this.step2BigLock.wait();
                                    UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    } else {
                        synchronized (UploadMediaHelper.this.step3BigLock) {
                            if (!UploadMediaHelper.this.step3BigDone) {
                                try {
                                    UploadMediaHelper.this.step3BigLock.wait();
                                    UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UploadMediaHelper.this.photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                UploadMediaHelper.this.failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    }
                    UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete] -- Upload Big Photo, done");
                }
                UploadUtils.writeLog(TAG, "[onUploadTaskCallback.onComplete]: ==== done !!!");
            }
        };
    }

    /**
     * This gives the anonymous callbacks a reference to the enclosing helper.
     */
    private UploadMediaHelper self() {
        return this;
    }

    private void onIdle() {}

    private class UploadTask extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * mediaType picks the result branch in onComplete and the progress field in onProgress.
         */
        private MediaType mediaType = null;
        private byte[] data = null;
        private String fileName = null;
        private long fileSize = 0;
        private HttpURLConnection connection = null;
        private DataOutputStream output = null;
        private String eTag = null;
        private UploadCallback callback = null;

        public UploadTask(MediaType type)
        {
            mediaType = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return false;
        }

        /**
         * Only VIDEO reports real progress; every other type returns 0. Segments are read from
         * index 1 up to getSegmentCount(), and null segments are skipped. For example, segments of
         * 400 and 600 bytes with 400 and 150 bytes sent give 550 * 100 / 1000 = 55. The product is
         * a long, and an empty or zero-size batch returns 0 instead of dividing by zero.
         */
        private int getProgressPercent() {
            long totalSize = 0;
            long uploadSize = 0;

            switch (mediaType) {
                case VIDEO:
                    for (int i = 1; i <= videoUploadInfo.getSegmentCount(); i++) {
                        UploadUtils.UploadBatch.BatchSegment segment = videoUploadInfo.getSegment(i);
                        if (segment != null) {
                            totalSize += segment.size;
                            uploadSize += segment.getUploadedSize();
                        }
                    }
                    return totalSize > 0 ? (int) (uploadSize * 100 / totalSize) : 0;
                default:
                    return 0;
            }
        }

        /**
         * Progress is tracked only for a multipart video batch. This check reads videoUploadInfo
         * for null first, while getProgressPercent reads it directly.
         */
        private boolean shouldTrackProgress() {
             return mediaType == MediaType.VIDEO && videoUploadInfo != null && videoUploadInfo.isMultipart;
        }
    }
}
