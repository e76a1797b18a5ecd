package com.torletro.you.pages;

import com.torletro.you.database.MessageObj;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.UserSession;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.pf.common.utility.Log;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads photos, videos and voice notes step by step and keeps the result of each step.
 */

public class UploadMediaHelper {
    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }

    /**
     * The reason recorded for the most recent failed step. FAIL_NONE means no failure has been
     * recorded or the last completion succeeded.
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

    /**
     * Internal progress and completion hooks for a single upload task. The MediaType decides which
     * fields are updated.
     */
    private interface UploadCallback {
        void onProgress(UploadMediaHelper.MediaType type, int progress);

        void onComplete(UploadMediaHelper.UploadTask imageUploadTask, boolean success);
    }

    /**
     * Listener that receives the helper itself on every event, so it can read the current state.
     */
    public interface HelperListener {
        void onStart(UploadMediaHelper helper);

        void onStep3Complete(UploadMediaHelper helper);

        void onProgress(UploadMediaHelper helper);

        void onError(UploadMediaHelper helper);
    }

    private static int SMF_VERSION_CODE = 2;
    private Executor executor = Executors.newFixedThreadPool(2);


    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;
    private UploadUtils.UploadItem bigImgTask = null;
    private String mediaPath = null;
    private String thumbPath = null;
    private String voiceUploadUrl = null;
    private UploadUtils.UploadBatch videoUploadInfo = null;
    private String uploadUrl = null;
    private String voiceCompleteUrl = null;
    private String videoCompleteUrl = null;
    private Date startTime = null;
    private Date voiceTimeout = null;
    private Date videoTimeout = null;
    private String smallImageUrl = null;
    private String bigImageUrl = null;
    private String voiceUrl = null;
    private String videoUrl = null;
    private String thumbUrl = null;
    private ImageItem imageItem = null;
    private String imagePath = null;
    private String voicePath = null;
    private String videoPath = null;
    private VideoItem videoItem = null;
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;
    private String locationSnapUrl = null;
    private String albumId = null;
    private String photoAlbumId = null;
    private String videoAlbumId = null;
    private MediaDatabase photoMediaObj = null;
    private MediaDatabase voiceMediaObj = null;
    private MediaDatabase videoMediaObj = null;

    private FriendsClient friendsClient = new FriendsClient(1);
    private HelperListener callback = null;
    /**
     * Every media kind starts out failed in step 1, so a kind that is never processed reads as
     * failed.
     */
    private UploadUtils.UploadResultType photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;
    private UploadUtils.UploadResultType voiceResult = UploadUtils.UploadResultType.STEP_1_FAIL;
    private UploadUtils.UploadResultType videoResult = UploadUtils.UploadResultType.STEP_1_FAIL;
    private MessageObj message = null;
    private String messageId = null;
    private String commentText = null;
    private String chatId = null;
    private String serializedState = null;
    private int smallImageProgress = 0;
    private int bigImageProgress = 0;
    private int voiceProgress = 0;
    private int videoProgress = 0;
    private String mediaId = null;
    private String fileId = null;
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
    private HttpURLConnection smallImgConnection = null;
    private DataOutputStream smallImageOutput = null;
    private HttpURLConnection bigConnection = null;
    private DataOutputStream bigImageOutput = null;
    private HttpURLConnection voiceConnection = null;
    private DataOutputStream voiceOutput = null;
    private HttpURLConnection videoConnection = null;
    private DataOutputStream videoOutput = null;

    /**
     * These start with zero permits and are fair. Each upload step blocks on its semaphore until
     * its media has been prepared.
     */
    final Semaphore photoPrepareSync = new Semaphore(0, true);
    final Semaphore videoPrepareSync = new Semaphore(0, true);
    final Semaphore voicePrepareSync = new Semaphore(0, true);

    Semaphore smallConnSync = null;
    Semaphore bigConnSync = null;
    Semaphore voiceConnSync = null;
    Semaphore videoConnSync = null;
    Semaphore videoImgConnSync = null;

    private int retryCount = 0;
    private UploadTask bigUploadTask = null;
    private final Object lock = new Object();
    private final Object mediaLock = new Object();
    private boolean bigDone = false;
    private boolean bigImgComplete = false;
    private boolean active = true;


    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;

        /**
         * getString throws on a missing key. Fields read before the failing key keep their values,
         * and the rest stay null.
         */
        public DoodleItem(JSONObject json) {
            try {
                this.path = json.getString("path");
                this.thumb = json.getString("thumb");
                this.color = json.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns an empty string if any put fails.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            String ret = "";
            try {
                json.put("path", path);
                json.put("thumb", thumb);
                json.put("color", color);
                ret = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }
    } // DoodleItem

    public UploadMediaHelper(String album, ImageItem imageItem) {
        albumId = album;
        this.imageItem = imageItem;
        // hasPhoto is set only when an image item is given. thumbUrl starts as the item's local
        // thumbnail path.
        if (imageItem != null) {
            hasPhoto = true;
            thumbUrl = imageItem.getThumbnailPath();
        }
    }


    /**
     * Wakes every thread waiting on abortLock. It returns true only when aborted is set and
     * abortLock is non-null; an abort with no lock returns false.
     */
    private boolean checkToAbort() {
        boolean bRet = false;

        UploadUtils.log("UploadMediaHelperV2", "[checkToAbort]: ==== in !!!!");

        if (aborted && null != abortLock) {
            synchronized (abortLock) {
                abortLock.notifyAll();
            }
            UploadUtils.log("UploadMediaHelperV2", "[checkToAbort]: ==== Abort !!!! ");
            bRet = true;
        }

        UploadUtils.log("UploadMediaHelperV2", "[checkToAbort]: ==== out !!!! bRet = " + bRet);

        return bRet;
    }

    /**
     * Step 1 for video registers the upload with the server, then starts the thumbnail and
     * first-segment uploads. It returns as soon as the server responds.
     */
    private void uploadVideoStep1() {
        UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVideo_step1(); ======== start");

        UploadUtils.log("UploadMediaHelperV2",
                "[uploadVideo_step1]: " + "Reason =" + failReason
                        + " Video = " + videoResult
                        + " Voice = " + voiceResult
                        + " Photo = " + photoResult
                        + " Video = " + videoResult);

        // STEP-1
        UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== (Video) STEP-1 start");
        // Reset first, so that every early return below (no video, abort, interrupt, non-200 or
        // unparsable response) leaves the video marked as failed in step 1. Only a parsed 200
        // response sets STEP_1_SUCCESS.
        videoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        if (!hasVideo) {
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== (Video) STEP-1 done #### no video");
            return;
        }

        if (checkToAbort())
            return;


        String token = UserSession.getInstance().getToken();
        String mediaName = null;

        // Falls back to "Unknown" when no video item was supplied.
        if (videoItem != null)
            mediaName = videoItem.getName();
        else
            mediaName = "Unknown";

        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("token", token));
        params.add(new RequestParam("albumId", videoAlbumId));
        params.add(new RequestParam("mediaType", "Video"));
        params.add(new RequestParam("mediaName", mediaName));

        try {
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
            // The semaphore starts with zero permits, so this blocks until the prepare side
            // releases one. The permit is handed straight back so the gate stays open for any
            // later caller; without the release a second pass through here would block forever.
            videoPrepareSync.acquire(1);
            videoPrepareSync.release(1);
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");
        } catch (InterruptedException e) {
            e.printStackTrace();
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== fail !!!! ");
            return;
        }
        // This is read only after the gate above. Before the gate opens, videoUploadInfo may still
        // be the initial null.
        params.add(new RequestParam("partAmount", String.valueOf(videoUploadInfo.partAmount)));

        UploadUtils.log("Upload Performance", "P3 SendRequest(video) ==== start ");

        boolean bReq = friendsClient.sendRequest("media", "uploadMedia", params, new FriendsClient.FriendsResponseCallback() {
            @Override
            public void onResponse(String service, String method, final String statusCode, final String response) {

                if (null == statusCode) {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode == null");

                } else if (!statusCode.equals("200")) {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode = " + statusCode);

                } else {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode = 200 !!! OK");

                    // If parsing fails, videoResult stays STEP_1_FAIL and no fail reason is set.
                    if (parseMediaUploadVideo(response)) {
                        videoResult = UploadUtils.UploadResultType.STEP_1_SUCCESS;

                        // launch video thumbnail upload thread
                        new Thread() {
                            public void run() {

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video thumbnail ======== start");

                                boolean result = buildConnection2(mediaPath, MediaType.VIDEO_IMG);

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video thumbnail ======== end == " + (result ? "OK" : "NG"));
                            }
                        }.start();


                        // launch video upload thread
                        new Thread() {
                            public void run() {

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video ======== start");

                                boolean result = true;

                                // When the batch is already completed, nothing is sent and the
                                // result stays true. A missing first segment counts as a failure.
                                if (!videoUploadInfo.completed) {

                                    UploadUtils.UploadBatch.BatchSegment videoSegment = videoUploadInfo.getSegment(1);

                                    if (null != videoSegment) {
                                        result = buildConnection2(videoSegment.path, MediaType.VIDEO);
                                    } else {
                                        result = false;
                                    }
                                }

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video ======== end == " + (result ? "OK" : "NG"));
                            }
                        }.start();
                    }
                }

                // Runs on every response path, success or not, so the thread waiting in
                // uploadVideoStep1 is always released.
                synchronized (friendsClient) {
                    friendsClient.notify();
                }
                UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== end ");

            } // end response callback
        }); // end send request callback

        // wait for the request callback
        try {
            // Waits only when sendRequest returned true. The notify on friendsClient inside the
            // response callback ends the wait, whatever the status code was.
            synchronized (friendsClient) {
                if (bReq)
                    friendsClient.wait();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            UploadUtils.logError("UploadMediaHelperV2", "[uploadVideo_step1] InterruptedException =", e1.getMessage());
        }

        // An abort found after the response returns early, but it keeps whatever result the
        // callback already stored.
        if (checkToAbort())
            return;

        UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== (Video) STEP-1 done");
        UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVideo_step1(); ======== end");
        return;
    }

    /**
     * Step 3 for a non-message photo sends the thumbnail and original URLs, plus any description
     * and voice note, to complete the upload.
     */
    private void doPhase3Big(String smallUrl, String bigUrl) {

        UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== start");

        if (checkToAbort())
            return;

        // For message uploads this method sends nothing and leaves photoResult untouched.
        if (hasMessage)
            UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== should not run into this path !!!!");

        else {

            // Whenever hasVoice is true, voiceMediaObj must be non-null here.
            String mediaNotes = hasVoice ? String.valueOf(voiceMediaObj.getMediaId()) : null;

            String description = commentText;

            String token = UserSession.getInstance().getToken();

            List<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new RequestParam("token", token));
            params.add(new RequestParam("thumbnail", smallUrl));
            params.add(new RequestParam("original", bigUrl));

            // Optional fields are sent only when present. A null description or note omits the
            // parameter entirely.
            if (description != null) {
                params.add(new RequestParam("description", description));
            }
            if (mediaNotes != null) {
                params.add(new RequestParam("mediaNotes", mediaNotes));
            }

            if (checkToAbort())
                return;

            UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
            friendsClient.completeUploadMedia(uploadUrl, params,
                    new FriendsClient.FriendsResponseCallback() {
                        @Override
                        public void onResponse(String service, String method,
                                               final String statusCode, final String response) {
                            // Failure is assumed before the status is checked. Only a 200 response
                            // that also parses switches to STEP_3_SUCCESS and clears the fail
                            // reason.
                            photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                            failReason = FailReason.FAIL_BIG_COMPLETE;

                            if (null == statusCode) {
                                UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: statuscode == null");

                            } else if (!statusCode.equals("200")) {
                                UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big] statusCode=" + statusCode);

                            } else {
                                UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: statusCode = 200 OK!!");

                                if (parseMediaUploadPhotoComplete(response, false)) {
                                    photoResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;
                                    failReason = FailReason.FAIL_NONE;
                                }

                            }
                            synchronized (friendsClient) {
                                friendsClient.notify();
                            }
                            UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== end ");

                        } // end response
                    }); // end Send request


            try {
                // Unlike step 1, this waits unconditionally. It relies on the completeUploadMedia
                // callback notifying friendsClient.
                synchronized (friendsClient) {
                    friendsClient.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_big] InterruptedException =", e.getMessage());
            }

        }

        UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== done !!!");
    }

    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onProgress(UploadMediaHelper.MediaType type, int input) {
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== start");
            // With no listener, progress values are not stored either.
            if (callback == null) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== done ==== mCallback == null ");
                return;
            }
            if (type == UploadMediaHelper.MediaType.VOICE) {
                voiceProgress = input;
            } else if (type == UploadMediaHelper.MediaType.SMALL_IMG || type == UploadMediaHelper.MediaType.VIDEO_IMG) {
                smallImageProgress = input;
            } else if (type == UploadMediaHelper.MediaType.BIG_IMG) {
                bigImageProgress = input;
            } else {
                videoProgress = input;
            }
            callback.onProgress(UploadMediaHelper.this);
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== done !!!");
        }

        @Override
        public void onComplete(UploadTask task, boolean input) {
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");
            Log.f("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");

            if (task.mediaType == MediaType.VOICE) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Voice, input result=" + input);
                if(input) {
                    voiceUrl = task.eTag;
                    onVoiceUploaded();
                } else {
                    // The failing step depends on the flow. With a message, the upload is step 2;
                    // without one, it is step 3.
                    voiceResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_VOICE_FAIL : UploadUtils.UploadResultType.STEP_3_VOICE_FAIL;
                    failReason = FailReason.FAIL_VOICE_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Voice, done");

            } else if (task.mediaType == MediaType.VIDEO) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + input);
                if(input) {
                    videoUrl = task.eTag;
                    completeVideoUpload();
                } else {
                    videoResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL : UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL;
                    failReason = FailReason.FAIL_VIDEO_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");

            } else if (task.mediaType == MediaType.VIDEO_IMG) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + input);
                // The video thumbnail shares smallImageUrl with the photo flow. Its success marks
                // the whole video as STEP_2_SUCCESS.
                if(input) {
                    smallImageUrl = task.eTag;
                    videoResult = UploadUtils.UploadResultType.STEP_2_SUCCESS;
                } else {
                    videoResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                    failReason = FailReason.FAIL_SMALL_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");

            } else if (task.mediaType == MediaType.SMALL_IMG) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Small Photo, input result=" + input);
                if(input) {
                    smallImageUrl = task.eTag;
                    uploadSmallComplete();
                } else {
                    photoResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                    failReason = FailReason.FAIL_SMALL_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Small Photo, done");

            } else {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Big Photo, input result=" + input);
                if(input) {
                    bigImageUrl = task.eTag;
                    uploadBigComplete();
                } else {
                    // A failed big-image upload does not record its failure right away. It first
                    // waits on lock (message uploads) or mediaLock (media uploads) until the
                    // matching done flag is set. The result and reason are written only after that
                    // wait returns, so if the wait is interrupted, photoResult and failReason are
                    // left unchanged. The calling thread stays blocked for the whole wait.
                    if (hasMessage) {
                        synchronized (lock) {
                            if (!bigDone) {
                                try {
                                    lock.wait();
                                    photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    } else {
                        synchronized (mediaLock) {
                            if (!bigImgComplete) {
                                try {
                                    mediaLock.wait();
                                    photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                    failReason = FailReason.FAIL_BIG_UPLOAD;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    }
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Big Photo, done");
            }
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== done !!!");
        }
    };

    public void setCallback(HelperListener callback) {
        this.callback = callback;
    }

    public UploadUtils.UploadResultType getPhotoResult() {
        return photoResult;
    }

    /**
     * Start Upload Media V2.0 Service.
     * Prepares the media on one thread and runs the upload steps on another.
     */
    public void startUpload() {
        android.util.Log.d("UploadMediaHelperQueue", "=============== startUpload ==================");
        // This is called before the result fields are logged and read by the threads below.
        resetUploadState();

        UploadUtils.log("Upload Performance", "Trace upload proccess >>>>>>>>>>>>>>>>>>>>>>>>>>>");
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.startUpload(); ======== start");
        UploadUtils.log(TAG, "[startUpload]: ==== start");
        UploadUtils.log(TAG, "[startUpload]: mHasPhoto =" + hasPhoto + " mHasVoice = " + hasVoice + " mHasVideo = " + hasVideo + " mHasDoodle = " + hasDoodle + " mHasMessage = " + hasMessage + "  mHasLocationSnap = " + hasLocationSnap);
        UploadUtils.log(TAG, "[startUpload]: Reason =" + failReason + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);

        // Preparing and uploading run on two separate threads that start together, and neither
        // thread is joined. startUpload returns before either one finishes.
        new Thread() {
            @Override
            public void run() {
                UploadUtils.log("Upload Performance", "U.1 startUpload ==> prepareUploadMedia(); ======== start");
                boolean ret = prepareUploadMedia();
                UploadUtils.log("Upload Performance", "U.1 startUpload ==> prepareUploadMedia(); ======== end == " + (ret ? "OK" : "NG"));
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                UploadUtils.log(TAG, "[startUpload]: run() ");
                // Doodle, location snapshot and photo all share photoResult. Step 1 runs again if
                // any present item last failed in step 1.
                boolean needStep1 = (hasVoice && voiceResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasVideo && videoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasDoodle && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasLocationSnap && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasPhoto && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL);

                // Re-run step 1 if any upload URL expires within the next 10 minutes
                Date currentDatePlusTenMin = new Date(new Date().getTime() + 10 * 60 * 1000);
                // A null timeout means no expiry is known for that item, and it is ignored. For
                // example, a timeout 5 minutes from now is before now + 600000 ms, so step 1 runs
                // again even though the URL has not expired yet.
                if ((voiceTimeout != null && voiceTimeout.before(currentDatePlusTenMin)) ||
                        (videoTimeout != null && videoTimeout.before(currentDatePlusTenMin)) ||
                        (photoTimeout != null && photoTimeout.before(currentDatePlusTenMin))) {
                    needStep1 = true;
                    UploadUtils.log(TAG, "[startUpload]: upload URL expired ### enforce step-1 to re-run");
                }

                if (needStep1) {
                    UploadUtils.log(TAG, "[startUpload]: upload_step1() ");
                    Log.f(TAG, "[startUpload]: upload_step1() ");

                    UploadUtils.UploadResultType resultType = uploadStep1();
                    if (callback != null) {
                        UploadUtils.log("Upload Performance", "1.3 mCallback.onStep1Complete(); ======== start");
                        // The listener hears about step 1 whatever its result. This happens before
                        // the abort check and before a failed result ends the thread.
                        callback.onError(UploadMediaHelper.this);
                        UploadUtils.log("Upload Performance", "1.3 mCallback.onStep1Complete(); ======== end");
                    }
                    if (checkToAbort()) return;
                    // Any result other than STEP_1_SUCCESS ends this thread. Steps 2 and 3 are
                    // then not tried.
                    if (resultType != UploadUtils.UploadResultType.STEP_1_SUCCESS) {
                        UploadUtils.log(TAG, "[startUpload]: ==== done #### fail result = " + resultType);
                        return;
                    }
                } else {
                    UploadUtils.log(TAG, "[startUpload]: upload_step1() ### skipped !!!");
                }

                // This check also covers the case where step 1 was skipped, so an abort stops the
                // thread before step 2 or 3 in either case.
                if (checkToAbort()) return;

                if (hasMessage) {
                    // Step 2 runs again for an item that finished step 1 or whose step 2 failed. A
                    // videoResult of STEP_2_SMALL_FAIL counts here even when hasVideo is false.
                    // Without a message, the upload always goes straight to step 3.
                    if ((hasVoice && (voiceResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || voiceResult == UploadUtils.UploadResultType.STEP_2_VOICE_FAIL)) ||
                            (hasVideo && (videoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || videoResult == UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL)) ||
                            videoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL ||
                            (hasDoodle && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) ||
                            (hasLocationSnap && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) ||
                            (hasPhoto && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL))) {
                        Log.f(TAG, "[startUpload]: upload_fromStep2toEnd() ");
                        uploadFromStep2ToEnd();
                    } else {
                        Log.f(TAG, "[startUpload]: upload_fromStep3toEnd() ");
                        uploadFromStep3ToEnd();
                    }
                } else {
                    Log.f(TAG, "[startUpload]: upload_fromStep3toEnd() ");
                    uploadFromStep3ToEnd();
                }
                UploadUtils.log(TAG, "[startUpload]: ==== done");
            }
        }.start();
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.startUpload(); ===== end");
    }
}
