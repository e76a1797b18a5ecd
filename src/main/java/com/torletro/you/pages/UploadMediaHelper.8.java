package com.torletro.you.pages;

import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.pf.common.utility.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMediaHelper {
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

    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG,
    }

    /**
     * Two worker threads, so at most two tasks run at once on this executor.
     */
    private Executor executor = Executors.newFixedThreadPool(2);
    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;
    private String mediaPath = null;
    private String thumbPath = null;
    private UploadUtils.UploadBatch videoUploadInfo = null;
    private String uploadUrl = null;
    private String smallImageUrl = null;
    private String bigImageUrl = null;
    private String voiceUrl = null;
    private String videoUrl = null;
    private String thumbUrl = null;

    private String voicePath = null;
    private VideoItem videoItem = null;
    private String locationSnapPath = null;
    private String videoPath = null;
    private String albumId = null;
    private String voiceAlbumId = null;
    private String videoAlbumId = null;

    private FriendsClient friendsClient = new FriendsClient(1);
    private HelperListener callback = null;

    /**
     * All three results start as STEP_1_FAIL, so a media kind whose result is never updated reads
     * as failed.
     */
    private UploadUtils.UploadResultType photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;
    private UploadUtils.UploadResultType voiceResult = UploadUtils.UploadResultType.STEP_1_FAIL;
    private UploadUtils.UploadResultType videoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

    private MessageObj message = null;
    private String messageId = null;
    private String commentText = null;
    private String voiceDuration = null;
    private String videoDuration = null;

    private int smallImageProgress = 0;
    private int bigImageProgress = 0;
    private int voiceProgress = 0;
    private int videoProgress = 0;
    private String chatId = null;
    private String serializedState = null;

    private boolean hasPhoto = false;
    private boolean hasVoice = false;
    private boolean hasVideo = false;
    private boolean hasMessage = false;
    private boolean hasDoodle = false;
    private boolean hasLocationSnap = false;

    private FailReason failReason = FailReason.FAIL_NONE;
    private boolean aborted = false;
    private Object abortLock = null;
    private UploadTask currentTask = null;
    private HttpURLConnection voiceConnection = null;
    private DataOutputStream voiceOutput = null;
    private HttpURLConnection videoConnection = null;
    private DataOutputStream videoOutput = null;
    private HttpURLConnection imgConnection = null;
    private DataOutputStream imgStream = null;
    private HttpURLConnection bigConnection = null;
    private DataOutputStream bigImageOutput = null;

    /**
     * Created with zero permits and fair ordering, so acquire() blocks until another thread
     * releases, and waiters are served in arrival order.
     */
    final Semaphore voicePrepareSync = new Semaphore(0, true);
    final Semaphore videoPrepareSync = new Semaphore(0, true);
    final Semaphore photoPrepareSync = new Semaphore(0, true);
    Semaphore voiceConnSync = null;
    Semaphore videoConnSync = null;
    Semaphore smallConnSync = null;
    Semaphore bigConnSync = null;
    Semaphore videoImgConnSync = null;
    private int retryCount = 0;

    private UploadTask bigUploadTask = null;
    private final Object lock = new Object();
    private final Object mediaLock = new Object();

    /**
     * bigDone guards the wait on lock and bigImgComplete guards the wait on mediaLock in the
     * big-photo failure path. Each wait is skipped once its flag is already true.
     */
    private boolean bigDone = false;
    private boolean bigImgComplete = false;

    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;

        /**
         * Keys are read in order. A missing or non-string key stops reading at that point, leaving
         * that field and the later ones null, and the exception is only printed.
         */
        public DoodleItem(JSONObject json) {
            try {
                path = json.getString("path");
                thumb = json.getString("thumb");
                color = json.getString("color");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Returns an empty string when building the JSON throws, so callers get "" rather than an
         * exception.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            String jsonStr = "";
            try {
                json.put("path", path);
                json.put("thumb", thumb);
                json.put("color", color);
                jsonStr = json.toString();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return jsonStr;
        }
    }

    public interface HelperListener {
        void onStart(UploadMediaHelper mediaHelper);
        void onStep3Complete(UploadMediaHelper mediaHelper);
        void onProgress(UploadMediaHelper mediaHelper);
        void onError(UploadMediaHelper item);
    }

    private interface UploadCallback {
        void onComplete(UploadTask task, boolean success);
        void onProgress(MediaType type, int current);
    }

    private boolean active = true;

    /**
     * Receives per-task progress and completion. On success it stores the task's eTag as that
     * media's URL before running the matching complete step.
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onProgress(MediaType type, int current) {
            UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== start");
            // Without a listener the progress value is dropped, not stored, so the progress fields
            // only change while a callback is set.
            if (UploadMediaHelper.this.callback == null) {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onProgress]: ==== done ==== mCallback == null ");
                return;
            }
            if (type == MediaType.VOICE) {
                UploadMediaHelper.this.voiceProgress = current;
            } else if (type != MediaType.SMALL_IMG && type != MediaType.VIDEO_IMG) {
                if (type == MediaType.BIG_IMG) {
                    UploadMediaHelper.this.bigImageProgress = current;
                } else {
                    UploadMediaHelper.this.videoProgress = current;
                }
            } else {
                UploadMediaHelper.this.smallImageProgress = current;
            }
            HelperListener listener = UploadMediaHelper.this.callback;
            listener.onProgress(UploadMediaHelper.this);
            UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== done !!!");
        }

        @Override
        public void onComplete(UploadTask task, boolean success) {
            UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");
            Log.f("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");
            if (task.mediaType == MediaType.VOICE) {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Voice, input result=" + success);
                if (success) {
                    UploadMediaHelper.this.voiceUrl = task.eTag;
                    UploadMediaHelper.this.uploadVoiceComplete();
                } else {
                    // With a message attached the failure counts as step 2, otherwise as step 3.
                    // The video and small-image failures below follow the same rule.
                    UploadMediaHelper.this.voiceResult = UploadMediaHelper.this.hasMessage
                            ? UploadUtils.UploadResultType.STEP_2_VOICE_FAIL
                            : UploadUtils.UploadResultType.STEP_3_VOICE_FAIL;
                    UploadMediaHelper.this.failReason = FailReason.FAIL_VOICE_UPLOAD;
                }
                UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Voice, done");
            } else if (task.mediaType == MediaType.VIDEO) {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + success);
                if (success) {
                    UploadMediaHelper.this.videoUrl = task.eTag;
                    UploadMediaHelper.this.uploadVideoComplete();
                } else {
                    UploadMediaHelper.this.videoResult = UploadMediaHelper.this.hasMessage
                            ? UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL
                            : UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL;
                    UploadMediaHelper.this.failReason = FailReason.FAIL_VIDEO_UPLOAD;
                }
                UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");
            } else if (task.mediaType == MediaType.VIDEO_IMG) {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + success);
                // The video thumbnail shares smallImageUrl with the photo path, and its success
                // moves videoResult rather than photoResult.
                if (success) {
                    UploadMediaHelper.this.smallImageUrl = task.eTag;
                    UploadMediaHelper.this.videoResult = UploadUtils.UploadResultType.STEP_2_SUCCESS;
                } else {
                    UploadMediaHelper.this.videoResult = UploadMediaHelper.this.hasMessage
                            ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                            : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                    // A thumbnail failure is reported as FAIL_SMALL_UPLOAD even though its result
                    // goes into videoResult.
                    UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                }
                UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");
            } else if (task.mediaType == MediaType.SMALL_IMG) {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Small Photo, input result=" + success);
                if (success) {
                    UploadMediaHelper.this.smallImageUrl = task.eTag;
                    UploadMediaHelper.this.uploadSmallComplete();
                } else {
                    UploadMediaHelper.this.photoResult = UploadMediaHelper.this.hasMessage
                            ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL
                            : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                    UploadMediaHelper.this.failReason = FailReason.FAIL_SMALL_UPLOAD;
                }
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Small Photo, done");
            } else {
                UploadUtils.logInfo("UploadMediaHelperV2",
                        "[onUploadTaskCallback.onComplete] -- Upload Big Photo, input result=" + success);
                // The final else takes every type not matched above, which leaves BIG_IMG.
                if (success) {
                    UploadMediaHelper.this.bigImageUrl = task.eTag;
                    UploadMediaHelper.this.uploadBigComplete();
                } else if (UploadMediaHelper.this.hasMessage) {
                    // wait until the other step has finished before marking the big photo as failed
                    synchronized (UploadMediaHelper.this.lock) {
                        // Failure is recorded only after wait() returns. If the thread is
                        // interrupted, photoResult and failReason keep their earlier values.
                        if (!UploadMediaHelper.this.bigDone) {
                            try {
                                UploadMediaHelper.this.lock.wait();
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
                    // Without a message, the big-photo failure is held back on mediaLock instead,
                    // until bigImgComplete is already true or another thread notifies mediaLock.
                    // The same interrupt rule applies.
                    synchronized (UploadMediaHelper.this.mediaLock) {
                        if (!UploadMediaHelper.this.bigImgComplete) {
                            try {
                                UploadMediaHelper.this.mediaLock.wait();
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
                UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Big Photo, done");
            }
            UploadUtils.logInfo("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== done !!!");
        }
    };

    public UploadMediaHelper(String albumId, ImageItem imageItem, String voiceAlbumId, String voicePath, String videoAlbumId, VideoItem videoItem, MessageObj message, String chatId) {
        // The two-argument constructor sets up the photo state before the voice, video and message
        // fields are filled in here.
        this(albumId, imageItem);
        this.voiceAlbumId = voiceAlbumId;
        this.videoAlbumId = videoAlbumId;
        this.voicePath = voicePath;
        this.videoItem = videoItem;
        this.message = message;
        this.chatId = chatId;

        // hasVoice needs both a non-null path and a file that exists at construction time.
        // Otherwise voice is left out without any error.
        if (voicePath != null && new File(this.voicePath).exists()) {
            hasVoice = true;
        }
        if (this.videoItem != null) {
            String videoPath = this.videoItem.getPath();
            // hasVideo and videoUploadInfo are set only when the video file exists; otherwise
            // videoUploadInfo stays null.
            if (new File(videoPath).exists()) {
                hasVideo = true;
                videoUploadInfo = new UploadUtils.UploadBatch();
            }
            // Duration and path are recorded even when the file is missing, so videoPath can be
            // set while hasVideo is false.
            this.videoDuration = String.valueOf(this.videoItem.getDuration());
            this.videoPath = this.videoItem.getPath();
        }
        // hasMessage decides whether later upload failures are reported as step 2 or step 3.
        hasMessage = this.message != null;
        if (this.message != null) {
            try {
                commentText = this.message.getProperty("description");
                messageId = this.message.getMessageId();
            } catch (Exception exception) {
                exception.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[UploadMediaHelper] Exception =", exception.getMessage());
            }
        }
    }

    public UploadMediaHelper(String albumId, MessageObj message, String chatId, String locationSnapPath) {
        this.albumId = albumId;
        this.message = message;
        this.chatId = chatId;
        this.locationSnapPath = locationSnapPath;
        // hasLocationSnap likewise requires the snapshot file to exist when the helper is built.
        if (locationSnapPath != null && new File(this.locationSnapPath).exists()) {
            hasLocationSnap = true;
        }
        hasMessage = this.message != null;
        if (this.message != null) {
            try {
                messageId = this.message.getMessageId();
            } catch (Exception exception) {
                exception.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[UploadMediaHelper] Exception =", exception.getMessage());
            }
        }
    }
}
