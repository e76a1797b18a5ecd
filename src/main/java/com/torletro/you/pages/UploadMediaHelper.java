/*
 * Uploads photos, doodles, location snapshots, voice clips and videos in up to three server steps
 * and keeps a result per media, so a later startUpload can resume where the last run stopped.
 * startUpload runs prepareUploadMedia on one thread, which reads the local files into UploadItems
 * and releases the prepare semaphores, and step 1 on another, which asks the server for PUT and
 * completion URLs. The stored results then pick the voice, image or video chain. Its UploadTasks
 * PUT the bytes on a two-thread executor and keep the ETag, and completion requests then save
 * server records. Threads hand off through semaphores and through wait/notify on friendsClient,
 * lock and mediaLock.
 */
package com.torletro.you.pages;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.AppContext;
import com.pf.common.glide.GlideUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.UriUtils;
import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.pages.UploadUtils.UploadResultType;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.CLUtility;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads photos, videos and voice notes step by step and keeps the result of each step.
 */

public class UploadMediaHelper {
    /**
     * Selects which shared connection fields, semaphores, data buffer and progress field an
     * UploadTask or buildConnection works with. VIDEO_IMG is the video thumbnail: it reuses the
     * small image connection and stream and reports into smallImageProgress, so progress of either
     * one shows in that same field.
     */
    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }

    /**
     * Records which sub-step failed last, next to the per-media results. On a retry the start
     * methods read it. FAIL_VOICE_COMPLETE, FAIL_VIDEO_COMPLETE, FAIL_SMALL_COMPLETE,
     * FAIL_BIG_COMPLETE and FAIL_BIG_UPDATE make them skip the byte upload and repeat only the
     * completion request, because the bytes were already accepted before the completion failed.
     * Each successful completion sets FAIL_NONE again. Being a single field, it holds the latest
     * failure of any media, not one per media.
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
     * Internal channel from an UploadTask back to this helper. onProgress carries a 0 to 100
     * percent for one media type and is called from onProgressUpdate. onComplete is called at the
     * end of doInBackground with the upload's success, so any completion work it triggers runs on
     * the executor thread that did the upload.
     */
    private interface UploadCallback {
        void onProgress(UploadMediaHelper.MediaType type, int progress);

        void onComplete(UploadMediaHelper.UploadTask imageUploadTask, boolean success);
    }

    /**
     * Listener supplied by the owner of the helper. In the code here, onProgress follows progress
     * changes, onStart is reported after a step 2 in message flows, onStep3Complete marks the end
     * of a chain, and onError is called once step 1 has run in startUpload. None of the calls
     * carries a result, so the listener reads the result getters to learn the outcome.
     */
    public interface HelperListener {
        void onStart(UploadMediaHelper helper);

        void onStep3Complete(UploadMediaHelper helper);

        void onProgress(UploadMediaHelper helper);

        void onError(UploadMediaHelper helper);
    }

    private static int SMF_VERSION_CODE = 2;
    private static final String TAG = "UploadMediaHelperV2";
    private static final String TAG_PERFORMANCE = "Upload Performance";
    private static final String QUEUE_NAME = "UploadMediaHelperQueue";
    /**
     * Upper bound for retries, exposed through getMaxRetryCount. retryCount is changed only
     * through incrementRetryCount and resetRetryCount, and nothing in this class compares the two.
     * The value starts at 2, and prepareUploadMediaVideo replaces it when a video is prepared.
     */
    private int maxRetryCount = 2;
    /**
     * Two worker threads shared by every UploadTask of this helper. Each start method's thread
     * blocks on get() for its task, so at most two tasks run at once and a third waits for a free
     * worker. Multipart video parts run on their own threads, outside this pool.
     */
    private Executor executor = Executors.newFixedThreadPool(2);


    // The files being uploaded: voiceTask holds the small image (or the video thumbnail),
    // thumbInfo the big image, imageUploadTask the voice clip and bigImgTask the video.
    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;
    private UploadUtils.UploadItem bigImgTask = null;
    /**
     * PUT URL for the small image or the video thumbnail, read from thumbnail.1 of the step 1
     * answer. buildConnection opens it for SMALL_IMG and VIDEO_IMG.
     */
    private String mediaPath = null;
    /**
     * PUT URL for the big image, read from original.1 of the photo step 1 answer and opened for
     * BIG_IMG.
     */
    private String thumbPath = null;
    /**
     * PUT URL for the voice clip, read from original.1 of the voice step 1 answer.
     */
    private String voiceUploadUrl = null;
    /**
     * Part list of the video upload. The full constructor creates it only when the video file
     * exists, so each reader relies on hasVideo being true.
     */
    private UploadUtils.UploadBatch videoUploadInfo = null;
    /**
     * Photo completion URL, taken from the complete field of the photo step 1 answer.
     * doPhase3Small and doPhase3Big both post to it.
     */
    private String uploadUrl = null;
    private String voiceCompleteUrl = null;
    private String videoCompleteUrl = null;
    /**
     * Expiry of the photo upload URLs as a Date, built from the timeout field in seconds times
     * 1000. startUpload reruns step 1 when it lies less than ten minutes ahead.
     */
    private Date startTime = null;
    /**
     * Expiry of the voice and video upload URLs, parsed the same way as startTime and checked by
     * startUpload with the same ten-minute margin.
     */
    private Date voiceTimeout = null;
    private Date videoTimeout = null;
    /**
     * ETag returned by the small image or video thumbnail PUT. It is compared with the local MD5
     * only for logging, and it is placed in the small payload of the completion request.
     */
    private String smallImageUrl = null;
    /**
     * ETag of the big image PUT in media-only flows. In message flows uploadSmallComplete
     * overwrites it with the local MD5 of the big image.
     */
    private String bigImageUrl = null;
    /**
     * ETags of the voice and video PUTs, set by uploadCallback and sent in the completion
     * payloads.
     */
    private String voiceUrl = null;
    private String videoUrl = null;
    /**
     * Image source of imageItem when one is given. Otherwise it is built once, from
     * thumbInfo.filePath and bigPath, when the first big payload is assembled.
     */
    private String thumbUrl = null;
    private ImageItem imageItem = null;
    private String imagePath = null;
    private String voicePath = null;
    private String videoPath = null;
    /**
     * Local small image file chosen by the last prepare method: the photo's small copy, the video
     * thumbnail, the doodle thumb or the snapshot. After a small completion parses,
     * parseMediaUploadPhotoComplete deletes this file and sets the field to null.
     */
    private String smallPath = null;
    /**
     * Local big image file for a photo or doodle, and null for a location snapshot.
     * parseMediaUploadPhotoComplete deletes it after the big completion parses.
     */
    private String bigPath = null;
    private String voiceAlbumId = null;
    private String voiceDuration = null;
    private String videoSize = null;
    private VideoItem videoItem = null;
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;
    private String locationSnapUrl = null;
    private String albumId = null;
    private String photoAlbumId = null;
    private String videoAlbumId = null;
    /**
     * Server records parsed from completion answers and saved to FriendRepository. voiceMediaObj's
     * media id is also sent as mediaNotes with a photo completion.
     */
    private MediaDatabase photoMediaObj = null;
    private MediaDatabase voiceMediaObj = null;
    private MediaDatabase videoMediaObj = null;

    /**
     * Request client, and also the monitor for every request wait in this class. Each callback
     * sets its own responded flag and calls notifyAll, and each waiter loops on its own flag, so a
     * wake meant for another request is ignored.
     */
    private FriendsClient friendsClient = new FriendsClient(1);
    private HelperListener callback = null;
    /**
     * Per-media step states. Each starts at STEP_1_FAIL, which tells startUpload that step 1 is
     * still needed. Most failures use STEP_2 values in message flows and STEP_3 values in
     * media-only flows. The states survive resetUploadState, so a retry can pick up from them.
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
    /**
     * Latest failed sub-step of any media. It is kept across runs and read by the start methods to
     * choose between a full upload and a completion-only retry.
     */
    private FailReason failReason = FailReason.FAIL_NONE;
    /**
     * checkToAbort reports an abort only when aborted is true and abortLock has been set.
     * resetUploadState clears aborted at the start of each run.
     */
    private boolean aborted = false;
    private Object abortLock = null;
    /**
     * Task run by the small image, thumbnail, video or voice thread. Each of these threads clears
     * it when get() returns, and resetUploadState clears it for a new run.
     */
    private UploadTask currentTask = null;
    /**
     * One connection and stream pair per media kind. buildConnection opens them and an UploadTask
     * takes them over; its do_upload closes the stream and disconnects. The thumbnail (VIDEO_IMG)
     * uses the small image pair.
     */
    private HttpURLConnection smallImgConnection = null;
    private DataOutputStream smallImageOutput = null;
    private HttpURLConnection bigConnection = null;
    private DataOutputStream bigImageOutput = null;
    private HttpURLConnection voiceConnection = null;
    private DataOutputStream voiceOutput = null;
    private HttpURLConnection videoConnection = null;
    private DataOutputStream videoOutput = null;

    /**
     * These start with zero permits, and each prepare method releases one when it ends, whether it
     * succeeded or not. Waiters acquire a permit and release it at once, so after the first
     * release every later waiter passes straight through, like an open gate. resetUploadState
     * drains them so that the next run waits for its own preparation.
     */
    final Semaphore photoPrepareSync = new Semaphore(0, true);
    final Semaphore videoPrepareSync = new Semaphore(0, true);
    final Semaphore voicePrepareSync = new Semaphore(0, true);

    /**
     * Connection gates. Each is released once when a connection build ends, whether or not the
     * build produced a connection, and waiters acquire and re-release them like the prepare gates.
     * A null gate tells an UploadTask that no build was started, so the task builds its own
     * connection.
     */
    Semaphore smallConnSync = null;
    Semaphore bigConnSync = null;
    Semaphore voiceConnSync = null;
    Semaphore videoConnSync = null;
    Semaphore videoImgConnSync = null;

    /**
     * Any value above zero makes every UploadTask build a fresh connection rather than use one
     * opened during step 1.
     */
    private int retryCount = 0;
    /**
     * Big image task while startUploadBig's thread waits on it; it is null before and after.
     */
    private UploadTask bigUploadTask = null;
    /**
     * Monitor for the message-flow hand-off between the small image step and the big image steps.
     * It guards bigDone and smallFailed.
     */
    private final Object lock = new Object();
    /**
     * Monitor for the same hand-off in media-only flows, guarding bigImgComplete and smallFailed.
     * uploadBigComplete holds it for the whole doPhase3Big request.
     */
    private final Object mediaLock = new Object();
    /**
     * Set by startUploadSmall when a message flow's small completion ended in STEP_2_SUCCESS.
     * uploadBigComplete and a failed big upload both wait on lock for it.
     */
    private boolean bigDone = false;
    /**
     * Set by uploadSmallComplete in media-only flows once the small PUT has succeeded.
     * uploadBigComplete waits on mediaLock for it before posting the big completion.
     */
    private boolean bigImgComplete = false;
    /**
     * Set under both locks when the small image step has failed. This wakes the big image waiters,
     * and they record nothing over that failure.
     */
    private boolean smallFailed = false;
    /**
     * True until startUploadSmall has started the big image step in this run; resetUploadState
     * sets it back to true.
     */
    private boolean active = true;


    /**
     * Doodle description held as three strings: the image path, the thumbnail path and a color.
     * They are stored in JSON under the keys path, thumb and color.
     */
    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;

        /**
         * Reads the keys in order and stops at the first missing one, so the later fields stay
         * null. The JSONException is only printed, and the object is still built.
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
         * Returns the empty string when building the JSON fails. A null field is left out, since
         * JSONObject.put with a null value removes the key.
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
    /**
     * Photo-only constructor. A null imageItem leaves hasPhoto false, so no photo step runs.
     * Otherwise thumbUrl is taken from the item's image source, which keeps uploadBigComplete from
     * building it again.
     */
    public UploadMediaHelper(String album, ImageItem imageItem) {
        albumId = album;
        this.imageItem = imageItem;
        if (imageItem != null) {
            hasPhoto = true;
            thumbUrl = imageItem.getImageSource();
        }
    }

    /**
     * Full constructor for photo, voice, video and message sends. Voice and video count as present
     * only when their files exist at construction time. The flags are set once, here.
     */
    public UploadMediaHelper(String albumId, ImageItem imageItem, String voiceAlbumId, String voicePath, String videoAlbumId, VideoItem videoItem, MessageObj message, String chatId) {
        this(albumId, imageItem);
        this.voiceAlbumId = voiceAlbumId;
        this.videoAlbumId = videoAlbumId;
        this.voicePath = voicePath;
        this.videoItem = videoItem;
        this.message = message;
        this.chatId = chatId;

        if (voicePath != null && new File(this.voicePath).exists()) {
            hasVoice = true;
        }
        if (this.videoItem != null) {
            String videoPath = this.videoItem.getPath();
            if (new File(videoPath).exists()) {
                hasVideo = true;
                videoUploadInfo = new UploadUtils.UploadBatch();
            }
            // The path is recorded even when the file is missing, so videoPath can be set while
            // hasVideo is false.
            this.videoPath = this.videoItem.getPath();
        }
        // A message switches the whole upload to the message flow. Voice, video and small image
        // completions then count as step 2, and the small image completion request also carries
        // the big payload.
        hasMessage = this.message != null;
        if (this.message != null) {
            try {
                // If reading the message throws, commentText and messageId stay null. The upload
                // then goes on without a description and with a null upload id.
                commentText = this.message.getProperty("description");
                messageId = this.message.getMessageId();
            } catch (Exception exception) {
                exception.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[UploadMediaHelper] Exception =", exception.getMessage());
            }
        }
    }

    /**
     * Constructor for a location snapshot sent with a message. It sets no photo, voice or video
     * flag, so step 1 asks only for photo URLs, with the snapshot's file name as the media name.
     */
    public UploadMediaHelper(String albumId, MessageObj message, String chatId, String locationSnapPath) {
        this.albumId = albumId;
        this.message = message;
        this.chatId = chatId;
        this.locationSnapPath = locationSnapPath;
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


    /**
     * Cancellation check run before and after each blocking step. It returns true only when
     * aborted is set and abortLock exists, and in that case it first wakes every thread waiting on
     * abortLock.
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
     * Step 1 for the video. It asks the server for the thumbnail and video PUT URLs, then starts
     * the two connection builds on new threads and returns without waiting for them. videoResult
     * becomes STEP_1_SUCCESS only when a 200 answer parses; every other path keeps the STEP_1_FAIL
     * set at the start.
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
        videoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        // Without a video nothing is requested and videoResult stays STEP_1_FAIL. uploadStep1
        // calls this method only when hasVideo is set.
        if (!hasVideo) {
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== (Video) STEP-1 done #### no video");
            return;
        }

        if (checkToAbort())
            return;


        String token = UserSession.getInstance().getToken();
        String mediaName = null;

        if (videoItem != null)
            mediaName = videoItem.getDisplayName();
        else
            mediaName = "Unknown";

        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("token", token));
        params.add(new RequestParam("albumId", videoAlbumId));
        params.add(new RequestParam("mediaType", "Video"));
        params.add(new RequestParam("mediaName", mediaName));

        try {
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
            // The request needs partAmount, which prepareUploadMediaVideo computes, so this waits
            // for video preparation. The permit goes straight back so other waiters pass. An
            // interrupt returns with STEP_1_FAIL and no request sent.
            videoPrepareSync.acquire(1);
            videoPrepareSync.release(1);
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");
        } catch (InterruptedException e) {
            e.printStackTrace();
            UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== fail !!!! ");
            return;
        }
        // videoUploadInfo is not null here, because the constructor creates it whenever it sets
        // hasVideo.
        params.add(new RequestParam("partAmount", String.valueOf(videoUploadInfo.partAmount)));

        UploadUtils.log("Upload Performance", "P3 SendRequest(video) ==== start ");

        // One-element array, so the anonymous callback can set a flag the waiting thread reads.
        // The wait loop checks it to ignore wakes meant for other requests.
        final boolean[] responded = {false};
        boolean bReq = friendsClient.sendRequest("media", "uploadMedia", params, new FriendsClient.FriendsResponseCallback() {
            @Override
            public void onResponse(String service, String method, final String statusCode, final String response) {

                if (null == statusCode) {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode == null");

                } else if (!statusCode.equals("200")) {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode = " + statusCode);

                } else {
                    UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: mFriendsClient.SendRequest() statuscode = 200 !!! OK");

                    // Parsing also fills the segment list and the completion URL. The two
                    // connection threads start only after that, so each build already has its URL.
                    if (parseMediaUploadVideo(response)) {
                        videoResult = UploadUtils.UploadResultType.STEP_1_SUCCESS;

                        // launch video thumbnail upload thread
                        new Thread() {
                            public void run() {

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video thumbnail ======== start");

                                // This build waits on videoPrepareSync inside buildConnection
                                // before it opens mediaPath, since the PUT length is the
                                // thumbnail's byte count.
                                boolean result = buildConnection(mediaPath, MediaType.VIDEO_IMG);

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video thumbnail ======== end == " + (result ? "OK" : "NG"));
                            }
                        }.start();


                        // launch video upload thread
                        new Thread() {
                            public void run() {

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video ======== start");

                                boolean result = true;

                                // When the batch is multipart or already completed, nothing is
                                // sent here and the result stays true. A missing first segment
                                // counts as a failure.
                                if (!videoUploadInfo.multipart && !videoUploadInfo.isAllSucceeded()) {

                                    UploadUtils.UploadBatch.BatchSegment videoSegment = videoUploadInfo.getSegment(1);

                                    if (null != videoSegment) {
                                        result = buildConnection(videoSegment.url, MediaType.VIDEO);
                                    } else {
                                        result = false;
                                    }
                                }

                                UploadUtils.log("Upload Performance", "U.2 uploadVideo_step1 ==> buildConnection(); video ======== end == " + (result ? "OK" : "NG"));
                            }
                        }.start();
                    }
                }

                synchronized (friendsClient) {
                    responded[0] = true;
                    friendsClient.notifyAll();
                }
                UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== end ");

            } // end response callback
        }); // end send request callback

        // wait for the request callback
        try {
            // The thread waits only when sendRequest accepted the request; when it returned false,
            // the method does not wait for a callback. An interrupt also ends the wait early, with
            // whatever the callback had set by then.
            synchronized (friendsClient) {
                while (bReq && !responded[0])
                    friendsClient.wait();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            UploadUtils.logError("UploadMediaHelperV2", "[uploadVideo_step1] InterruptedException =", e1.getMessage());
        }

        if (checkToAbort())
            return;

        UploadUtils.log("UploadMediaHelperV2", "[uploadVideo_step1]: ==== (Video) STEP-1 done");
        UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVideo_step1(); ======== end");
        return;
    }

    /**
     * Completion request for the photo in media-only flows. It posts the small and big payloads to
     * uploadUrl and blocks until the callback has written photoResult and failReason. With a
     * message it only logs and sends nothing, since doPhase3Small posts both payloads in that
     * flow.
     */
    private void doPhase3Big(String smallUrl, String bigUrl) {

        UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== start");

        if (checkToAbort())
            return;

        if (hasMessage)
            UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== should not run into this path !!!!");

        else {

            // The voice record's media id links the clip to the photo. With hasVoice,
            // voiceMediaObj must already be set by a parsed voice completion; the voice chain
            // arranges this by starting the image chain only after the voice step.
            String mediaNotes = hasVoice ? String.valueOf(voiceMediaObj.getMediaId()) : null;

            String description = commentText;

            String token = UserSession.getInstance().getToken();

            List<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new RequestParam("token", token));
            params.add(new RequestParam("thumbnail", smallUrl));
            params.add(new RequestParam("original", bigUrl));

            if (description != null) {
                params.add(new RequestParam("description", description));
            }
            if (mediaNotes != null) {
                params.add(new RequestParam("mediaNotes", mediaNotes));
            }

            if (checkToAbort())
                return;

            UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
            final boolean[] responded = {false};
            friendsClient.completeUploadMedia(uploadUrl, params,
                    new FriendsClient.FriendsResponseCallback() {
                        @Override
                        public void onResponse(String service, String method,
                                               final String statusCode, final String response) {
                            // Failure is written first and replaced only after a 200 answer
                            // parses. A null or other status, or a parse failure, therefore leaves
                            // STEP_3_BIG_FAIL with FAIL_BIG_COMPLETE. A retry then reaches
                            // startUploadBig, which skips the big PUT for that reason.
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
                                responded[0] = true;
                                friendsClient.notifyAll();
                            }
                            UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== end ");

                        } // end response
                    }); // end Send request


            // completeUploadMedia returns no accepted flag, so this wait has no condition besides
            // the flag. It ends only with the callback or an interrupt.
            try {
                synchronized (friendsClient) {
                    while (!responded[0])
                        friendsClient.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_big] InterruptedException =", e.getMessage());
            }

        }

        UploadUtils.log("UploadMediaHelperV2", "[do_phase3_big]: ==== done !!!");
    }

    /**
     * Routes task events by media type. onProgress drops the value when no listener is set;
     * otherwise it stores the percent in the matching field and forwards it. onComplete runs on
     * the task's executor thread. On success it keeps the task's ETag in the matching field and
     * starts the completion step right there, so get() in the start methods returns only after
     * that completion.
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onProgress(UploadMediaHelper.MediaType type, int input) {
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== start");
            if (callback == null) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== done ==== mCallback == null ");
                return;
            }
            if (type == UploadMediaHelper.MediaType.VOICE) {
                voiceProgress = input;
            } else if (type == UploadMediaHelper.MediaType.SMALL_IMG || type == UploadMediaHelper.MediaType.VIDEO_IMG) {
                // SMALL_IMG and VIDEO_IMG share one progress field, just as they share the small
                // image connection.
                smallImageProgress = input;
            } else if (type == UploadMediaHelper.MediaType.BIG_IMG) {
                bigImageProgress = input;
            } else {
                // VIDEO, and any other type, lands here.
                videoProgress = input;
            }
            callback.onProgress(UploadMediaHelper.this);
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onProgress]: ==== done !!!");
        }

        @Override
        public void onComplete(UploadTask task, boolean input) {
            UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");
            Log.i("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete]: ==== start");

            if (task.mediaType == MediaType.VOICE) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Voice, input result=" + input);
                // The voice completion request runs right away on this executor thread, with the
                // ETag as voiceUrl.
                if(input) {
                    voiceUrl = task.eTag;
                    onVoiceUploaded();
                } else {
                    // A failed PUT sets FAIL_VOICE_UPLOAD rather than a completion reason. The
                    // retry's startUploadVoice therefore sends the whole clip again instead of
                    // only the completion.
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
                    // As with voice, a failed video PUT makes the retry upload the video again.
                    // For multipart uploads, uploadMultiPart skips parts that already succeeded.
                    videoResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL : UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL;
                    failReason = FailReason.FAIL_VIDEO_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");

            } else if (task.mediaType == MediaType.VIDEO_IMG) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, input result=" + input);
                if(input) {
                    // The thumbnail has no completion request of its own. Its ETag waits in
                    // smallImageUrl for completeVideoUpload, and STEP_2_SUCCESS lets
                    // startUploadVideoThumb go on to the video file.
                    smallImageUrl = task.eTag;
                    videoResult = UploadUtils.UploadResultType.STEP_2_SUCCESS;
                } else {
                    // Thumbnail failures go into videoResult, not photoResult, since the thumbnail
                    // belongs to the video. In message flows STEP_2_SMALL_FAIL makes
                    // uploadFromStep2ToEnd resend the thumbnail before the video.
                    videoResult = hasMessage ? UploadUtils.UploadResultType.STEP_2_SMALL_FAIL : UploadUtils.UploadResultType.STEP_3_SMALL_FAIL;
                    failReason = FailReason.FAIL_SMALL_UPLOAD;
                }
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Video, done");

            } else if (task.mediaType == MediaType.SMALL_IMG) {
                UploadUtils.log("UploadMediaHelperV2", "[onUploadTaskCallback.onComplete] -- Upload Small Photo, input result=" + input);
                if(input) {
                    // Small image success goes on to uploadSmallComplete. In message flows that
                    // sends the combined completion request; in media-only flows it hands off to
                    // the big image step.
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
                    // Big image success goes on to uploadBigComplete, which may block this
                    // executor thread while it waits for the small image step.
                    bigImageUrl = task.eTag;
                    uploadBigComplete();
                } else {
                    // A failed big-image upload does not record its failure right away. It first
                    // waits on lock (message uploads) or mediaLock (media uploads) until the
                    // matching done flag is set or the small image step has failed. The result and
                    // reason are written only after that wait returns and never over a small image
                    // failure, so if the wait is interrupted, photoResult and failReason are
                    // left unchanged. The calling thread stays blocked for the whole wait.
                    if (hasMessage) {
                        synchronized (lock) {
                            if (!bigDone && !smallFailed) {
                                try {
                                    lock.wait();
                                    if (!smallFailed) {
                                        photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                        failReason = FailReason.FAIL_BIG_UPLOAD;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if (!smallFailed) {
                                photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                failReason = FailReason.FAIL_BIG_UPLOAD;
                            }
                        }
                    } else {
                        synchronized (mediaLock) {
                            if (!bigImgComplete && !smallFailed) {
                                try {
                                    mediaLock.wait();
                                    if (!smallFailed) {
                                        photoResult = UploadUtils.UploadResultType.STEP_3_BIG_FAIL;
                                        failReason = FailReason.FAIL_BIG_UPLOAD;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if (!smallFailed) {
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

    /**
     * Set this before startUpload: several start threads call callback.onProgress without checking
     * for null.
     */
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
        resetUploadState();

        UploadUtils.log("Upload Performance", "Trace upload proccess >>>>>>>>>>>>>>>>>>>>>>>>>>>");
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.startUpload(); ======== start");
        UploadUtils.log(TAG, "[startUpload]: ==== start");
        UploadUtils.log(TAG, "[startUpload]: mHasPhoto =" + hasPhoto + " mHasVoice = " + hasVoice + " mHasVideo = " + hasVideo + " mHasDoodle = " + hasDoodle + " mHasMessage = " + hasMessage + "  mHasLocationSnap = " + hasLocationSnap);
        UploadUtils.log(TAG, "[startUpload]: Reason =" + failReason + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);

        // Preparation and the step thread run side by side. Step 1's photo and voice requests go
        // out while files are still being read. Every later build or upload that needs file data
        // blocks on a prepare semaphore until the matching prepare method has released it.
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
                // Step 1 is needed when any present media still holds STEP_1_FAIL. For example, a
                // retry after a failed voice PUT in a media-only send with a photo finds
                // STEP_3_VOICE_FAIL and STEP_1_SUCCESS. Step 1 is then skipped, unless a URL is
                // about to expire.
                boolean needStep1 = (hasVoice && voiceResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasVideo && videoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasDoodle && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasLocationSnap && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL) ||
                        (hasPhoto && photoResult == UploadUtils.UploadResultType.STEP_1_FAIL);

                // Re-run step 1 if any upload URL expires within the next 10 minutes
                Date currentDatePlusTenMin = new Date(new Date().getTime() + 10 * 60 * 1000);
                // Example: a voice URL expiring five minutes from now lies before now plus ten
                // minutes, so step 1 runs again for every present media and replaces the URLs. The
                // timeouts stay null until a step 1 answer has been parsed.
                if ((voiceTimeout != null && voiceTimeout.before(currentDatePlusTenMin)) ||
                        (videoTimeout != null && videoTimeout.before(currentDatePlusTenMin)) ||
                        (startTime != null && startTime.before(currentDatePlusTenMin))) {
                    needStep1 = true;
                    UploadUtils.log(TAG, "[startUpload]: upload URL expired ### enforce step-1 to re-run");
                }

                if (needStep1) {
                    UploadUtils.log(TAG, "[startUpload]: upload_step1() ");
                    Log.i(TAG, "[startUpload]: upload_step1() ");

                    // Step 1 runs photo-like media, voice and video in that order and stops at the
                    // first failure.
                    UploadUtils.UploadResultType resultType = uploadStep1();
                    if (callback != null) {
                        UploadUtils.log("Upload Performance", "1.3 mCallback.onStep1Complete(); ======== start");
                        callback.onError(UploadMediaHelper.this);
                        UploadUtils.log("Upload Performance", "1.3 mCallback.onStep1Complete(); ======== end");
                    }
                    if (checkToAbort()) return;
                    // A failed step 1 ends this thread with the failing media at STEP_1_FAIL, so
                    // the next startUpload runs step 1 again.
                    if (resultType != UploadUtils.UploadResultType.STEP_1_SUCCESS) {
                        UploadUtils.log(TAG, "[startUpload]: ==== done #### fail result = " + resultType);
                        return;
                    }
                } else {
                    UploadUtils.log(TAG, "[startUpload]: upload_step1() ### skipped !!!");
                }

                if (checkToAbort()) return;

                // In message flows, media that passed step 1 or failed their step 2 upload go
                // through uploadFromStep2ToEnd, and anything else continues in the step 3
                // dispatcher. Media-only sends go to uploadFromStep3ToEnd in every case.
                if (hasMessage) {
                    if ((hasVoice && (voiceResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || voiceResult == UploadUtils.UploadResultType.STEP_2_VOICE_FAIL)) ||
                            (hasVideo && (videoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || videoResult == UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL)) ||
                            videoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL ||
                            (hasDoodle && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) ||
                            (hasLocationSnap && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) ||
                            (hasPhoto && (photoResult == UploadUtils.UploadResultType.STEP_1_SUCCESS || photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL))) {
                        Log.i(TAG, "[startUpload]: upload_fromStep2toEnd() ");
                        uploadFromStep2ToEnd();
                    } else {
                        Log.i(TAG, "[startUpload]: upload_fromStep3toEnd() ");
                        uploadFromStep3ToEnd();
                    }
                } else {
                    Log.i(TAG, "[startUpload]: upload_fromStep3toEnd() ");
                    uploadFromStep3ToEnd();
                }
                UploadUtils.log(TAG, "[startUpload]: ==== done");
            }
        }.start();
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.startUpload(); ===== end");
    }

    /**
     * Readies the helper for a (new) run of startUpload: clears the abort request and the hand-off
     * flags of the previous run, lets the big image step start again and sets the progress of the
     * parts still to upload back to zero. The step results and failReason are kept, so a retry
     * resumes where the previous run stopped.
     */
    private void resetUploadState() {
        aborted = false;
        active = true;
        synchronized (lock) {
            bigDone = false;
            smallFailed = false;
        }
        synchronized (mediaLock) {
            bigImgComplete = false;
            smallFailed = false;
        }
        // Draining leaves zero permits, so this run's waiters block until this run's preparation
        // releases a permit. A permit left from the last run would let them read data before it is
        // refreshed.
        photoPrepareSync.drainPermits();
        videoPrepareSync.drainPermits();
        voicePrepareSync.drainPermits();
        // A media that already finished keeps its last progress value, so the progress reported on
        // a retry starts from the finished parts.
        if (photoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS) {
            smallImageProgress = 0;
            bigImageProgress = 0;
        }
        if (voiceResult != UploadUtils.UploadResultType.STEP_3_SUCCESS) {
            voiceProgress = 0;
        }
        if (videoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS) {
            videoProgress = 0;
        }
        currentTask = null;
        bigUploadTask = null;
    }

	/**
	 * Voice completion. It builds the voice media object from imageUploadTask, voicePath, the
	 * returned ETag and the duration, then posts it through doPhase3Voice with an empty thumbnail
	 * payload. It runs on the executor thread when called from uploadCallback, or on the voice
	 * thread when only the completion is retried.
	 */
	private void onVoiceUploaded() {
		UploadUtils.log("Upload Performance", "P3.1 uploadVoice_complete(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== start");
		if (checkToAbort())
			return;

		String thumbnail = UploadUtils.buildEmptyPayload();
		String voiceLen = voiceDuration;
		// A null duration is sent as 0.
		if (voiceLen == null) voiceLen = "0";

		// A differing ETag is only logged; the completion still sends the ETag the storage
		// returned.
		if (voiceUrl != null && !voiceUrl.equals(imageUploadTask.md5)) {
			UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== voice file MD5 mismatch !!! [" + voiceUrl +"] vs [" + imageUploadTask.md5 +"]");
		}

		doPhase3Voice(thumbnail, UploadUtils.buildMediaObject(imageUploadTask, voicePath, voiceUrl, voiceLen, "Audio"));
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_complete]: ==== done !!!");
		UploadUtils.log("Upload Performance", "P3.1 uploadVoice_complete(); ======== end");
	}

	/**
	 * Completion request for the small image in message flows. It posts the small payload and the
	 * big payload (or an empty one) to uploadUrl in one request, then blocks until the callback
	 * has set photoResult.
	 */
	private void doPhase3Small(String thumbnail, String original)
	{
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: ==== start");
		if (checkToAbort())
			return;
		// uploadSmallComplete calls this only with a message. Without one, this branch records a
		// small completion failure and returns without sending a request.
		if (!hasMessage) {
			photoResult = UploadResultType.STEP_3_SMALL_FAIL;
			failReason = FailReason.FAIL_SMALL_COMPLETE;
			UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small] out === none message case");
			return;
		}

		String mediaNotes = null;
		String description = commentText;
		// As in doPhase3Big, the voice record must already be parsed when hasVoice is set.
		if (hasVoice)
			mediaNotes = String.valueOf(voiceMediaObj.getMediaId());


		String token = UserSession.getInstance().getToken();
		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", original));
		if (description != null)
			postParams.add(new RequestParam("description", description));
		if (mediaNotes != null)
			postParams.add(new RequestParam("mediaNotes", mediaNotes));

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		final boolean[] responded = {false};
		friendsClient.completeUploadMedia(uploadUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				// On success with a message the result becomes STEP_2_SUCCESS. startUploadSmall
				// turns that into bigDone, so uploadBigComplete can then mark the photo
				// STEP_3_SUCCESS.
				photoResult = hasMessage ? UploadResultType.STEP_2_SMALL_FAIL : UploadResultType.STEP_3_SMALL_FAIL;
				failReason = FailReason.FAIL_SMALL_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statuscode == null");
				} else {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small] statusCode=" + statusCode);
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: statusCode = 200 OK!!");
						if (parseMediaUploadPhotoComplete(response, true)) {
							photoResult = hasMessage ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					responded[0] = true;
					friendsClient.notifyAll();
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== end ");
			}
		});
		//wait here
		try {
			// The same unconditional wait as in doPhase3Big.
			synchronized (friendsClient) {
				while (!responded[0])
					friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_small] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_small]: ==== done !!!");
	}

	/**
	 * Step 1 for the voice clip. It asks for the voice PUT and completion URLs under voiceAlbumId
	 * and, on a parsed 200 answer, starts a thread that opens the voice connection. It waits for
	 * the answer but not for the connection.
	 */
	private void uploadVoiceStep1() {
		UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVoice_step1(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult);
		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 start");
		voiceResult = UploadResultType.STEP_1_FAIL;
		if (!hasVoice) {
			UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 done #### no voice");
			return;
		}
		if (checkToAbort())
			return;


		String token = UserSession.getInstance().getToken();
		// The server gets the clip's file name, not its path.
		String mediaName = new File(voicePath).getName();

		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("albumId", voiceAlbumId));
		postParams.add(new RequestParam("mediaType", "Audio"));
		postParams.add(new RequestParam("mediaName", mediaName));

		UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== start ");
		final boolean[] responded = {false};
		boolean posted = friendsClient.sendRequest("media", "uploadMedia", postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: mFriendsClient.SendRequest() statuscode = 200 !!! OK");
						if (parseMediaUploadVoice(response)) {
							voiceResult = UploadResultType.STEP_1_SUCCESS;
							new Thread() {
								public void run() {
									UploadUtils.log("Upload Performance", "U.2 uploadVoice_step1 ==> buildConnection(); voice ======== start");
									// buildConnection waits on voicePrepareSync first, since the
									// PUT length is the byte count read by
									// prepareUploadMediaVoice.
									boolean result = buildConnection(voiceUploadUrl, MediaType.VOICE);
									UploadUtils.log("Upload Performance", "U.2 uploadVoice_step1 ==> buildConnection(); voice ======== end == "+(result?"OK":"NG"));
								}
							}.start();
						}
					}
				}
				synchronized (friendsClient) {
					responded[0] = true;
					friendsClient.notifyAll();
				}
				UploadUtils.log("Upload Performance", "P3 SendRequest(voice) ==== end ");
			}
		});

		try {
			synchronized (friendsClient) {
				// Waits only for an accepted request, as the other step 1 methods do.
				while (posted && !responded[0])
					friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[uploadVoice_step1] InterruptedException =", e.getMessage());
		}
		if (checkToAbort())
			return;

		UploadUtils.log("UploadMediaHelperV2", "[uploadVoice_step1]: ==== (Voice) STEP-1 done");
		UploadUtils.log("Upload Performance", "P1.2 UploadMediaHelper.uploadVoice_step1(); ======== end");
	}

	/**
	 * Video completion request to videoCompleteUrl, carrying the thumbnail payload and the video
	 * info. It blocks until the callback has set videoResult and failReason.
	 */
	private void doPhase3Video(String thumbnail, String original) {
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: ==== start");
		if (checkToAbort())
			return;
		String token = UserSession.getInstance().getToken();

		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", original));
		// partAmount tells the server how many parts were sent; for a 12 MiB file it is 3.
		postParams.add(new RequestParam("partAmount", String.valueOf(videoUploadInfo.partAmount)));

		// The transcode flag is sent only when the VideoItem asks for it.
		if(videoItem != null && videoItem.needsTranscode()){
			postParams.add(new RequestParam("transcode", "1"));
		}

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		final boolean[] responded = {false};
		friendsClient.completeUploadMedia(videoCompleteUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				videoResult = hasMessage ? UploadResultType.STEP_2_VIDEO_FAIL : UploadResultType.STEP_3_VIDEO_FAIL;
				failReason = FailReason.FAIL_VIDEO_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: statusCode = 200 OK!!");
						if (parseMediaUploadVideoComplete(response)) {
							videoResult = hasMessage ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					responded[0] = true;
					friendsClient.notifyAll();
					Log.d("UploadMediaHelperV2","do_phase3_video mFriendsClient.notify()");
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia(); ==== end ");
			}
		});
		//wait here
		try {
			synchronized (friendsClient) {
				while (!responded[0])
					friendsClient.wait();
				Log.d("UploadMediaHelperV2", "do_phase3_video mFriendsClient get notified");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_video] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_video]: ==== done !!!");
	}

	/**
	 * Dispatcher for message flows: it starts one chain for the first pending media, in the order
	 * voice, image, video. The voice chain goes on to the small image when a photo or doodle is
	 * present, and the small image chain starts the big one, so one call can cover several media.
	 * From here, video is reached only when voice and image need nothing.
	 */
	private void uploadFromStep2ToEnd() {
		UploadUtils.log("Upload Performance", "2. UploadMediaHelper.upload_fromStep2toEnd(); ======== start");

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult);

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: ==== start");
		if (checkToAbort())
			return;
		// A voice that passed step 1, or failed its PUT or completion, restarts the voice chain.
		if (hasVoice && (voiceResult == UploadResultType.STEP_1_SUCCESS || voiceResult == UploadResultType.STEP_2_VOICE_FAIL)) {
			startUploadVoice();
		} else if ((hasPhoto || hasDoodle || hasLocationSnap) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_2_SMALL_FAIL)) {
			startUploadSmall();
		} else if (hasVideo && (videoResult == UploadResultType.STEP_1_SUCCESS ||
				videoResult == UploadResultType.STEP_2_SMALL_FAIL || videoResult == UploadResultType.STEP_2_VIDEO_FAIL)
				) {
			// STEP_2_SMALL_FAIL means the thumbnail failed, so it is sent again before the video.
			// STEP_2_VIDEO_FAIL means only the video part is left.
			if(videoResult == UploadResultType.STEP_1_SUCCESS || videoResult == UploadResultType.STEP_2_SMALL_FAIL)
				startUploadVideoThumb();
			else
				startUploadVideo();
		} else {
			UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd] status no match.......something wrong !!!! (mVoiceStatus)=" + voiceResult +" (mPhotoStatus)="+photoResult);
		}
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep2toEnd]: ==== done !!!!");
		UploadUtils.log("Upload Performance", "2. UploadMediaHelper.upload_fromStep2toEnd(); ======== end");
	}

	/**
	 * Voice completion request to voiceCompleteUrl. It blocks until the callback has set
	 * voiceResult, and the parsed record is kept in voiceMediaObj for later use as mediaNotes.
	 */
	private void doPhase3Voice(String thumbnail, String mediaObject) {
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: ==== start");
		if (checkToAbort())
			return;
		String token = UserSession.getInstance().getToken();
		List<RequestParam> postParams = new ArrayList<RequestParam>();
		postParams.add(new RequestParam("token", token));
		postParams.add(new RequestParam("thumbnail", thumbnail));
		postParams.add(new RequestParam("original", mediaObject));

		UploadUtils.log("Upload Performance", "P3 completeUploadMedia() ==== start ");
		final boolean[] responded = {false};
		friendsClient.completeUploadMedia(voiceCompleteUrl, postParams, new FriendsClient.FriendsResponseCallback() {
			@Override
			public void onResponse(String method, String resource, String statusCode, String response) {
				// The step family depends on the flow. With a message the voice counts as step 2
				// (STEP_2_*); otherwise it counts as step 3 (STEP_3_*).
				// Retry dispatch matches on these values.
				voiceResult = hasMessage ? UploadResultType.STEP_2_VOICE_FAIL : UploadResultType.STEP_3_VOICE_FAIL;
				failReason = FailReason.FAIL_VOICE_COMPLETE;
				if (statusCode == null) {
					UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statuscode == null");
				} else {
					if (!statusCode.equals("200")) {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statusCode = " + statusCode);
					} else {
						UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: statusCode = 200 OK!!");
						if (parseMediaUploadVoiceComplete(response)) {
							voiceResult = hasMessage ? UploadResultType.STEP_2_SUCCESS : UploadResultType.STEP_3_SUCCESS;
							failReason = FailReason.FAIL_NONE;
						}
					}
				}
				synchronized (friendsClient) {
					responded[0] = true;
					friendsClient.notifyAll();
				}

				UploadUtils.log("Upload Performance", "P3 completeUploadMedia(); ==== end ");
			}
		});
		//wait here
		try {
			synchronized (friendsClient) {
				while (!responded[0])
					friendsClient.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			UploadUtils.logError("UploadMediaHelperV2", "[do_phase3_voice] InterruptedException =", e.getMessage());
		}
		UploadUtils.log("UploadMediaHelperV2", "[do_phase3_voice]: ==== done !!!");
	}

	/**
	 * Dispatcher for media-only flows, and for message flows past step 2. It matches STEP_3
	 * failure values for voice and image and starts one chain, in the order voice, small image,
	 * big image, video.
	 */
	private void uploadFromStep3ToEnd() {
		UploadUtils.log("Upload Performance", "3. UploadMediaHelper.upload_fromStep3toEnd(); ======== start");
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: Reason ="+failReason+" Voice = "+voiceResult+" Photo = "+photoResult+" Video = "+videoResult + " Video = "+videoResult);
		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: ==== start");
		if (checkToAbort())
			return;

		// A photo at STEP_1_SUCCESS is caught by the small image branch, which starts the big
		// image itself. The big image branch therefore matches only STEP_3_BIG_FAIL.
		if (hasVoice && (voiceResult == UploadResultType.STEP_1_SUCCESS || voiceResult == UploadResultType.STEP_3_VOICE_FAIL))
			startUploadVoice();
		else if ((hasPhoto || hasDoodle) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_3_SMALL_FAIL))
			startUploadSmall();
		else if ((hasPhoto || hasDoodle) && (photoResult == UploadResultType.STEP_1_SUCCESS || photoResult == UploadResultType.STEP_3_BIG_FAIL))
			startUploadBig();
		else if (hasVideo && (videoResult == UploadResultType.STEP_1_SUCCESS
				|| videoResult == UploadResultType.STEP_2_SMALL_FAIL || videoResult == UploadResultType.STEP_2_VIDEO_FAIL)
				){
			if(videoResult == UploadResultType.STEP_1_SUCCESS || videoResult == UploadResultType.STEP_2_SMALL_FAIL)
				startUploadVideoThumb();
			else
				startUploadVideo();
		} else {
			UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd] status no match.......something wrong !!!! (mVoiceStatus)=" + voiceResult +" (mPhotoStatus)="+photoResult);
		}

		UploadUtils.log("UploadMediaHelperV2", "[upload_fromStep3toEnd]: ==== done !!!!");
		UploadUtils.log("Upload Performance", "3. UploadMediaHelper.upload_fromStep3toEnd(); ======== end");
	}

    /**
     * Runs step 1 for photo-like media, voice and video in that order and returns the first result
     * that is not STEP_1_SUCCESS. Once one media fails, the later ones are skipped. With nothing
     * to request it returns STEP_1_SUCCESS.
     */
    private UploadUtils.UploadResultType uploadStep1() {
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.upload_step1(); ======== start");
        UploadUtils.log("UploadMediaHelperV2", "[upload_step1]: ==== STEP-1 start");

        UploadUtils.UploadResultType ret = UploadUtils.UploadResultType.STEP_1_SUCCESS;

        if (hasPhoto || hasDoodle || hasLocationSnap) {
            ret = uploadPhotoStep1();
        }

        if (ret == UploadUtils.UploadResultType.STEP_1_SUCCESS && hasVoice) {
            this.uploadVoiceStep1();

            if(voiceResult != UploadUtils.UploadResultType.STEP_1_SUCCESS) ret = voiceResult;
        }

        if (ret == UploadUtils.UploadResultType.STEP_1_SUCCESS && hasVideo) {
            this.uploadVideoStep1();

            if(videoResult != UploadUtils.UploadResultType.STEP_1_SUCCESS) ret = videoResult;
        }

        UploadUtils.log("UploadMediaHelperV2", "[upload_step1]: ==== STEP-1 done !!!!!");

        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.upload_step1(); ======== end");

        return ret;
    }

    /**
     * Hashes the whole file with Guava's MD5 and returns lowercase hex. An unreadable file gives
     * the empty string instead of null.
     */
    private String getFileMd5(String filePath) {
        try {
            File file = new File(filePath);
            return Files.asByteSource(file).hash(Hashing.md5()).toString();
        } catch (IOException e) {
            android.util.Log.e("UploadMediaHelperV2", "getMD5: ", e);
            return "";
        }
    }

    /**
     * Lowercase hex MD5 of the bytes, or null for a null array. These values are later compared
     * with the ETags the storage returns.
     */
    private String getBytesMd5(byte[] bytes) {
        if (bytes == null) return null;
        return Hashing.md5().hashBytes(bytes).toString();
    }

    // Total chunk count for the file size; 1 when no file is given or the type is not video
    private long getChunkCount(MediaType type, UploadUtils.UploadItem info) {
        if (info == null) return 1;

        if (info.filePath == null || info.filePath.isEmpty()) {
            return 1;
        }

        long size = info.fileSize;
        // With 5 MiB chunks, a 12 MiB video gives ceil(2.4) = 3 parts, a 5 MiB video gives 1 and
        // an empty file gives 0. Multipart therefore starts only above 5 MiB.
        long chunkSize = 5*1024*1024;

        switch (type) {
            case VIDEO:
                return (long)Math.ceil(size/(double)chunkSize);
            default:
                return 1;
        }
    }

    // Parses the upload response for a photo
    private boolean parseMediaUploadPhoto(String jsonStr) {
        // Reads the photo step 1 answer: thumbnail.1 into mediaPath, original.1 into thumbPath,
        // complete into uploadUrl and timeout into startTime. Fields are written as they are read,
        // so a missing later key returns false after the earlier fields have already changed.
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== start");

        if (checkToAbort())
            return false;

        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== new JSONObject(jsonStr) fail... ");

            return false;
        }

        try {
            mediaPath = item.getJSONObject("thumbnail").getString("1");
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'small url' =" + mediaPath);

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'small' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {

            thumbPath = item.getJSONObject("original").getString("1");
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'original url' =" + thumbPath);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'original' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {
            uploadUrl = item.getString("complete");

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {
            // timeout is in seconds; for example, 3600 becomes a Date 3,600,000 ms after the
            // epoch.
            long timeout = item.getLong("timeout")*1000;

            startTime = new Date(timeout);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done !!!");
        return true;
    }

    /**
     * Turns a completion answer into photoMediaObj. It sets the record's size, passes the download
     * URL and the temporary file to GlideUtils.cacheInBackground, deletes the temporary file,
     * points the record at the user's own file and saves it. isSmall selects the thumbnail entry
     * or the original entry. Any exception after parsing is logged and gives false.
     */
    private boolean parseMediaUploadPhotoComplete(String jsonStr, boolean isSmall) {
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== start");

        if (checkToAbort())
            return false;

        boolean ret = false;
        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== done ==== new JSONObject(jsonStr) fail... ");

            return false;
        }

        JSONObject result;
        try {
            result = item.getJSONObject("result");

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== done ==== 'result' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {
            photoMediaObj = MediaDatabase.parse(albumId, result);
            if (photoMediaObj != null) {
                // With a big image the record takes its real size. With only a small image, the
                // long side is scaled to 1280: a 640x480 small image gives ratio 2.0 and a
                // 1280x960 record, and a 500x500 one gives 1280x1280.
                if (thumbInfo != null) {
                    photoMediaObj.setWidth(thumbInfo.width);
                    photoMediaObj.setHeight(thumbInfo.height);
                } else if (voiceTask != null) {
                    int MAX_LONG_SIZE = 1280;
                    int maxSize = voiceTask.width > voiceTask.height ? voiceTask.width : voiceTask.height;
                    float scaleRatio = (float) MAX_LONG_SIZE / (float)maxSize;
                    if (voiceTask.width > voiceTask.height) {
                        photoMediaObj.setWidth(MAX_LONG_SIZE);
                        photoMediaObj.setHeight(Math.round(voiceTask.height * scaleRatio));
                    } else {
                        photoMediaObj.setWidth(Math.round(voiceTask.width * scaleRatio));
                        photoMediaObj.setHeight(MAX_LONG_SIZE);
                    }
                }
                if (isSmall) {
                    String downloadURL = photoMediaObj.getThumb().url;

                    //Image download
                    GlideUtils.cacheInBackground(AppContext.get(), downloadURL, smallPath);

                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== small = downloadURL = " + downloadURL);
                    AppUtils.deleteFile(smallPath);
                    smallPath = null;
                    // The record's local path points at the source file (doodle thumb, snapshot or
                    // photo), because the temporary small copy was just deleted.
                    photoMediaObj.getThumb().localPath = hasDoodle ? doodleInfo.thumb : hasLocationSnap ? locationSnapPath : imageItem.getFilePath();
                } else {
                    String downloadURL = photoMediaObj.getOriginal().url;

                    //Image download
                    GlideUtils.cacheInBackground(AppContext.get(), downloadURL, bigPath);

                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== big = downloadURL = " + downloadURL);
                    AppUtils.deleteFile(bigPath);
                    bigPath = null;
                    photoMediaObj.getOriginal().localPath = hasDoodle ? doodleInfo.path : imageItem.getFilePath();
                }
                FriendRepository.getInstance().save(photoMediaObj);

                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();

            UploadUtils.logError("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete] Exception =", e.getMessage());
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== done !!! =========== result =" + ret);
        return ret;
    }

    // Parses the upload response for a video
    private boolean parseMediaUploadVideo(String jsonStr) {
        // Reads the video step 1 answer into mediaPath, one segment per part, videoCompleteUrl and
        // videoTimeout. Segment sizes come from bigImgTask.fileSize, so video preparation must be
        // done first; uploadVideoStep1 ensures this by waiting on videoPrepareSync before it
        // sends.
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== start");

        if (checkToAbort())
            return false;

        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== new JSONObject(jsonStr) fail... ");
            return false;
        }

        try {
            mediaPath = item.getJSONObject("thumbnail").getString("1");
        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'small' missing. JSONstr=" + jsonStr);
            return false;
        }

        try {
            JSONObject originalUrl = item.getJSONObject("original");
            // In chunked mode "original" must hold exactly partAmount URLs, keyed "1" to
            // partAmount.
            if (videoUploadInfo.multipart){
                // A different number of URLs fails step 1 before any segment is added.
                if (originalUrl.length() != videoUploadInfo.partAmount) {
                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== Url size is no expected: " + originalUrl.length());
                    return false;
                }

                videoUploadInfo.prepareChunks();

                for (long offset = 1; offset <= videoUploadInfo.partAmount; ++offset) {
                    try {
                        int i = Integer.parseInt(String.valueOf(offset));
                        final long defaultChunkSize = 5*1024*1024;
                        // Example with a 12 MiB file: parts 1 and 2 are 5 MiB at offsets 0 and 5
                        // MiB, and part 3 is 12 mod 5 = 2 MiB at offset 10 MiB. When the size
                        // divides evenly, the last part is a full 5 MiB.
                        long size = (offset == videoUploadInfo.partAmount && (bigImgTask.fileSize % defaultChunkSize) != 0) ?
                                bigImgTask.fileSize % defaultChunkSize : defaultChunkSize;
                        long offsetInBytes = (offset - 1) * defaultChunkSize;
                        videoUploadInfo.addChunk(MediaType.VIDEO, i,
                                originalUrl.getString(String.valueOf(offset)),
                                size,
                                Math.max(0, offsetInBytes),
                                false);
                    } catch (NumberFormatException e) {
                        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== Cannot parse url index to int: " + e);
                        return false;
                    }
                }
            } else {
                try {
                    // A single-part video is one segment that holds the whole file at offset 0.
                    int i = Integer.parseInt("1");
                    videoUploadInfo.addChunk(MediaType.VIDEO, i,
                            originalUrl.getString("1"),
                            bigImgTask.fileSize,
                            0,
                            false);
                } catch (NumberFormatException e) {
                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== Cannot parse url index to int: " + e);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    UploadUtils.logError("UploadMediaHelperV2", "[parseMediaUploadVideo] Exception =", e.getMessage());
                    return false;
                }
            }

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== 'original' missing. JSONstr=" + jsonStr);
            return false;
        }

        try {
            videoCompleteUrl = item.getString("complete");

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);
            return false;
        }

        try {
            long timeout = item.getLong("timeout")*1000;

            videoTimeout = new Date(timeout);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done !!!");
        return true;
    }

    /**
     * Parses the video completion into videoMediaObj, points its original at the source video file
     * and saves it. A missing result or a failed parse gives false.
     */
    private boolean parseMediaUploadVideoComplete(String jsonStr) {
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideoComplete]: ==== start");

        if (checkToAbort())
            return false;

        boolean ret = false;
        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideoComplete]: ==== done ==== new JSONObject(jsonStr) fail... ");
            return false;
        }

        JSONObject result;
        try {
            result = item.getJSONObject("result");
        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideoComplete]: ==== done ==== 'result' missing. JSONstr=" + jsonStr);
            return false;
        }

        try {
            videoMediaObj = MediaDatabase.parse(videoAlbumId, result);

            if (videoMediaObj != null) {
                videoMediaObj.getOriginal().localPath = videoPath;
                FriendRepository.getInstance().save(videoMediaObj);

                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError("UploadMediaHelperV2", "[parseMediaUploadVideoComplete] Exception =", e.getMessage());
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideoComplete]: ==== done !!! =========== result =" + ret);
        return ret;
    }

    // Parses the upload response for a voice clip
    private boolean parseMediaUploadVoice(String jsonStr) {
        // Reads the voice step 1 answer: original.1 into voiceUploadUrl, complete into
        // voiceCompleteUrl and timeout into voiceTimeout. A missing key returns false after the
        // earlier fields were already set.
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== start");

        if (checkToAbort())
            return false;

        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done ==== new JSONObject(jsonStr) fail... ");

            return false;
        }

        try {
            voiceUploadUrl = item.getJSONObject("original").getString("1");

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done ==== 'original' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {
            voiceCompleteUrl = item.getString("complete");

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        try {
            long timeout = item.getLong("timeout")*1000;

            voiceTimeout = new Date(timeout);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done !!!");
        return true;
    }

    /**
     * Parses the voice completion. The record's local path is the clip's file name under the app
     * directory, not voicePath itself.
     */
    private boolean parseMediaUploadVoiceComplete(String jsonStr) {
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoiceComplete]: ==== start");

        if (checkToAbort())
            return false;

        boolean ret = false;
        JSONObject item = null;

        try {
            item = new JSONObject(jsonStr);

        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoiceComplete]: ==== done ==== new JSONObject(jsonStr) fail... ");
            return false;
        }

        JSONObject result;
        try {
            result = item.getJSONObject("result");
        } catch (JSONException e) {
            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoiceComplete]: ==== done ==== 'result' missing. JSONstr=" + jsonStr);
            return false;
        }

        try {
            voiceMediaObj = MediaDatabase.parse(voiceAlbumId, result);
            if (voiceMediaObj != null) {
                String voiceFileName = new File(voicePath).getName();
                String localPath = AppUtils.getDirectory(AppContext.get()) + File.separator + voiceFileName;
                voiceMediaObj.getOriginal().localPath = localPath;
                FriendRepository.getInstance().save(voiceMediaObj);

                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError("UploadMediaHelperV2", "[parseMediaUploadVoiceComplete] Exception =", e.getMessage());
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoiceComplete]: ==== done !!! =========== result =" + ret);
        return ret;
    }

    /**
     * Runs or resumes the big image step on a new thread and returns at once; onStep3Complete()
     * fires only if no abort and no small image failure is seen after the upload.
     */
    private void startUploadBig() {
        UploadUtils.log("Upload Performance" , "3.1 UploadMediaHelper.startUploadBig(); ======== start" );
        UploadUtils.log("UploadMediaHelperV2", "[startUploadBig]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadBig = new Thread() {
            public void run() {
                Thread.currentThread().setName("startUploadBig thread");
                if(checkToAbort())
                    return;

                // A previous big completion failure means the bytes were already accepted, so
                // progress jumps to 100 and only the completion is repeated. A location snapshot
                // takes this path as well, since it prepares no big image to send.
                boolean bigComplete = failReason == FailReason.FAIL_BIG_COMPLETE;
                boolean bigUpdate = failReason == FailReason.FAIL_BIG_UPDATE;

                //finish picture or upload work
                if( (bigComplete|| bigUpdate) | hasLocationSnap ){
                    // voice already finished
                    if( hasVoice )
                        voiceProgress = 100;
                    bigImageProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    uploadBigComplete();
                } else {
                    // voice already finished
                    if (hasVoice)
                        voiceProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);

                    UploadUtils.log("Upload Performance" , "P2.3 startUploadBig()==> UploadTask(); ======== start" );
                    // get() below blocks this thread until doInBackground has returned, including
                    // the completion work that uploadCallback starts there.
                    bigUploadTask = new UploadTask(MediaType.BIG_IMG);
                    bigUploadTask.setCallback(uploadCallback);
                    try {
                        // doInBackground does not read these arguments; it takes URLs and data
                        // from the helper's fields.
                        bigUploadTask.executeOnExecutor(executor, new String[]{mediaPath, thumbPath}).get();
                    } catch (CancellationException e){
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadBig] cancel upload big task !!! CancellationException =", e.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadBig] InterruptedException =", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadBig] ExecutionException =", e.getMessage());
                    } catch (Exception e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadBig] Exception =", e.getMessage());
                    }
                    bigUploadTask = null;
                    UploadUtils.log("Upload Performance" , "P2.3 startUploadBig()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                // A failed small image step has already reported the end of the upload.
                if (callback != null && photoResult != UploadUtils.UploadResultType.STEP_2_SMALL_FAIL && photoResult != UploadUtils.UploadResultType.STEP_3_SMALL_FAIL) {
                    UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                    callback.onStep3Complete(UploadMediaHelper.this);
                    UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                    UploadUtils.log("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                }
            }
        };
        threadUploadBig.start();
        UploadUtils.log("Upload Performance" , "3.1 UploadMediaHelper.startUploadBig(); ======== end" );
    }

    /**
     * Runs or resumes the small image step on a new thread. In the same call it starts the big
     * image step once per run, so both images upload side by side on the executor.
     */
    private void startUploadSmall() {
        UploadUtils.log("Upload Performance" , "2.2 UploadMediaHelper.startUploadSmall(); ======== start" );
        UploadUtils.log("UploadMediaHelperV2", "[startUploadSmall]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                Thread.currentThread().setName("startUploadSmall thread");
                if(checkToAbort())
                    return;

                // FAIL_SMALL_COMPLETE means the small PUT was accepted earlier, so only
                // uploadSmallComplete runs again.
                boolean smallComplete = failReason == FailReason.FAIL_SMALL_COMPLETE;

                //finish picture or upload work
                if(smallComplete){
                    if( hasVoice )
                        voiceProgress = 100;
                    smallImageProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    uploadSmallComplete();
                } else {
                    // The voice step, if any, has finished before this chain starts, so its
                    // progress is shown as 100.
                    if( hasVoice ) {
                        voiceProgress = 100;
                        callback.onProgress(UploadMediaHelper.this);
                    }

                    UploadUtils.log("Upload Performance" , "P2.2 startUploadSmall()==> UploadTask(); ======== start" );
                    try {
                        currentTask = new UploadTask(MediaType.SMALL_IMG);
                        currentTask.setCallback(uploadCallback);
                    } catch (ExceptionInInitializerError e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] ExceptionInInitializerError =", e.getMessage());
                    }
                    try {
                        // get() holds this thread until the task, and the completion started from
                        // its callback, are done. photoResult is therefore settled before the
                        // checks below.
                        if(currentTask != null)
                            currentTask.executeOnExecutor(executor, new String[]{mediaPath, thumbPath}).get();
                    } catch (CancellationException e){
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] cancel upload small task !!! CancellationException =", e.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] InterruptedException =", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] ExecutionException =", e.getMessage());
                    } catch (Exception e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] Exception =", e.getMessage());
                    }
                    currentTask = null;
                    UploadUtils.log("Upload Performance" , "P2.2 startUploadSmall()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                // A failed small image step releases the big image step before the callbacks
                // below, which may already start a retry.
                if (photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL || photoResult == UploadUtils.UploadResultType.STEP_3_SMALL_FAIL){
                    synchronized (lock) {
                        smallFailed = true;
                        lock.notifyAll();
                    }
                    synchronized (mediaLock) {
                        smallFailed = true;
                        mediaLock.notifyAll();
                    }
                }

                if (callback != null) {
                    // With a message, this step reports onStart() rather than completion, and
                    // marks the big image step done on lock after a step 2 success.
                    if (hasMessage) {
                        UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                        callback.onStart(UploadMediaHelper.this);

                        // Only STEP_2_SUCCESS marks the big step done; uploadBigComplete then
                        // records STEP_3_SUCCESS. A failure has already woken the waiters through
                        // smallFailed.
                        synchronized (lock) {
                            if (photoResult == UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                                bigDone = true;
                                lock.notify();
                            }
                        }
                        UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                    } else if (photoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS){
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.log("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                    }
                }

                if (photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL || photoResult == UploadUtils.UploadResultType.STEP_3_SMALL_FAIL){
                } else if(checkToAbort())
                        return;
            }
        };
        threadUploadSmall.start();
        UploadUtils.log("Upload Performance" , "2.2 UploadMediaHelper.startUploadSmall(); ======== end" );

        // The big step starts once the small thread is started, not once it has finished. active
        // is cleared so the big step is started once per activation, even if startUploadBig()
        // returned early on abort.
        if(active) {
            startUploadBig();
            active = false;
        }
    }

    // Start to upload video file
    private void startUploadVideo() {
        // Runs or resumes the video file upload on a new thread. Multipart videos send their parts
        // through uploadMultiPart; a single-part video writes through the connection built in step
        // 1 or by the task. In message flows the listener gets onStart, followed by
        // onStep3Complete after a success; media-only flows get onStep3Complete.
        UploadUtils.log("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideo(); ======== start" );
        UploadUtils.log("UploadMediaHelperV2", "[startUploadVideo]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        Log.i("UploadMediaHelperV2", "[startUploadVideo]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                if(checkToAbort())
                    return;

                // FAIL_VIDEO_COMPLETE means the parts were accepted earlier, so only
                // completeVideoUpload runs again.
                boolean videoComplete = failReason == FailReason.FAIL_VIDEO_COMPLETE;

                //finish picture or upload work
                if(videoComplete){
                    videoProgress = 100;
                    smallImageProgress = 100;
                    if (callback != null) {
                        callback.onProgress(UploadMediaHelper.this);
                    }
                    completeVideoUpload();
                } else {
                    // The thumbnail is done by this point, so its progress is shown as 100 before
                    // the video starts.
                    smallImageProgress = 100;
                    if (callback != null) {
                        callback.onProgress(UploadMediaHelper.this);
                    }

                    UploadUtils.log("Upload Performance" , "P2.1 startUploadVideo()==> UploadTask(); ======== start" );
                    currentTask = new UploadTask(MediaType.VIDEO);
                    currentTask.setCallback(uploadCallback);
                    try {
                        // doInBackground does not read these arguments; it takes the segments and
                        // bigImgTask from the helper.
                        currentTask.executeOnExecutor(executor, new String[]{"", ""}).get();
                    } catch (CancellationException e){
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideo] cancel upload voice task !!! CancellationException =", e.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideo] InterruptedException =", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideo] ExecutionException =", e.getMessage());
                    } catch (Exception e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideo] Exception =", e.getMessage());
                    }
                    currentTask = null;
                    UploadUtils.log("Upload Performance" , "P2.1 startUploadVideo()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    if (hasMessage) {
                        if (videoResult != UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                        } else  {
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );

                            // A message flow whose video completion succeeded is finished, so the
                            // result moves to STEP_3_SUCCESS before onStep3Complete.
                            videoResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;
                            UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                            UploadUtils.log("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                        }
                    } else {
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.log("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                    }
                }

                if(videoResult == UploadUtils.UploadResultType.STEP_2_VIDEO_FAIL){
                    // do nothing
                } else if (videoResult == UploadUtils.UploadResultType.STEP_3_VIDEO_FAIL){
                    // do nothing
                }
            }
        };
        threadUploadSmall.start();
        UploadUtils.log("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideo(); ======== end" );
    }

    // Start to upload video thumb file, then the video file
    private void startUploadVideoThumb() {
        // Uploads the video thumbnail first, then calls startUploadVideo from the same thread
        // unless the thumbnail failed. FAIL_VIDEO_COMPLETE skips the thumbnail upload and goes
        // straight to the video completion, whose payload carries the thumbnail ETag kept from the
        // earlier run.
        UploadUtils.log("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideoThumb(); ======== start" );
        UploadUtils.log("UploadMediaHelperV2", "[startUploadVideoThumb]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                if(checkToAbort())
                    return;

                boolean videoComplete = failReason == FailReason.FAIL_VIDEO_COMPLETE;

                //finish picture or upload work
                if(videoComplete){
                    videoProgress = 100;
                    smallImageProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    completeVideoUpload();
                } else {
                    UploadUtils.log("Upload Performance" , "P2.1 startUploadVideoThumb()==> UploadTask(); ======== start" );
                    currentTask = new UploadTask(MediaType.VIDEO_IMG);
                    currentTask.setCallback(uploadCallback);
                    try {
                        currentTask.executeOnExecutor(executor, new String[]{mediaPath, ""}).get();
                    } catch (CancellationException e){
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideoThumb] cancel upload voice task !!! CancellationException =", e.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideoThumb] InterruptedException =", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideoThumb] ExecutionException =", e.getMessage());
                    } catch (Exception e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadVideoThumb] Exception =", e.getMessage());
                    }
                    currentTask = null;
                    UploadUtils.log("Upload Performance" , "P2.1 startUploadVideoThumb()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    // With a message and STEP_2_SUCCESS nothing is reported here;
                    // startUploadVideo() reports onStart() and completion.
                    if (hasMessage) {
                        if (videoResult != UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                        }
                    } else if (videoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS){
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.log("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.log("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                    }
                }

                // the video file is uploaded only when the thumb upload did not fail
                if (videoResult != UploadUtils.UploadResultType.STEP_2_SMALL_FAIL && videoResult != UploadUtils.UploadResultType.STEP_3_SMALL_FAIL){
                    if(checkToAbort())
                        return;

                    // startUploadVideo starts another thread, so this one ends right after the
                    // call.
                    startUploadVideo();
                }
            }
        };
        threadUploadSmall.start();
        UploadUtils.log("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideoThumb(); ======== end" );
    }

    /**
     * Runs or resumes the voice upload on a new thread. After a successful voice step it continues
     * with the small image when a photo or doodle is present. For voice-only sends it is also the
     * method that reports the end of the upload to the listener.
     */
    private void startUploadVoice() {
        UploadUtils.log("Upload Performance", "2.1 UploadMediaHelper.startUploadVoice(); ======== start");

        UploadUtils.log(TAG, "[startUploadVoice]: Reason =" + failReason + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);

        if (checkToAbort()) {
            return;
        }

        new Thread() {
            @Override
            public void run() {

                if (checkToAbort()) {
                    return;
                }

                // FAIL_VOICE_COMPLETE means the clip was accepted earlier, so only the voice
                // completion runs again.
                if (failReason == FailReason.FAIL_VOICE_COMPLETE) {
                    voiceProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    onVoiceUploaded();
                } else {
                    UploadUtils.log("Upload Performance", "P2.1 startUploadVoice()==> UploadTask(); ======== start");

                    currentTask = new UploadTask(MediaType.VOICE);
                    currentTask.setCallback(uploadCallback);
                    try {
                        currentTask.executeOnExecutor(executor,
                                "", voiceUploadUrl).get();
                    } catch (CancellationException ex) {
                        UploadUtils.logError(TAG, "[startUploadVoice] cancel upload voice task !!! CancellationException =", ex.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.logError(TAG, "[startUploadVoice] InterruptedException =", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        UploadUtils.logError(TAG, "[startUploadVoice] ExecutionException =", e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UploadUtils.logError(TAG, "[startUploadVoice] Exception =", e.getMessage());
                    }

                    currentTask = null;
                    UploadUtils.log("Upload Performance", "P2.1 startUploadVoice()==> UploadTask(); ======== end");
                }

                if (checkToAbort()) {
                    return;
                }

                if (callback != null) {
                    if (hasMessage) {
                        if(voiceResult != UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.log("Upload Performance", "2.3 mCallback.onStart(); ======== start");
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance", "2.3 mCallback.onStart(); ======== end");
                        } else if (!hasPhoto && !hasDoodle) {
                            // Voice-only message: the step 2 success is the end of the upload, so
                            // the result moves to STEP_3_SUCCESS before onStep3Complete.
                            UploadUtils.log("Upload Performance", "2.3 mCallback.onStart(); ======== start");
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance", "2.3 mCallback.onStart(); ======== end");
                            voiceResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;

                            // hasMessage == true and voiceOnly case
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.log("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        }
                    } else {
                        // Media-only: a failed voice step ends here with onStep3Complete. A
                        // successful one reports only when no image follows, since the image chain
                        // then reports its own end.
                        if (voiceResult != UploadUtils.UploadResultType.STEP_3_SUCCESS) {
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.log("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        } else if(!hasPhoto && !hasDoodle) {
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.log("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.log("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        }
                    }
                }

                // A failed voice step stops the chain before any image is sent, so a retry starts
                // again from the voice.
                if (voiceResult == UploadUtils.UploadResultType.STEP_2_VOICE_FAIL || voiceResult == UploadUtils.UploadResultType.STEP_3_VOICE_FAIL) {
                    return;
                }

                if(checkToAbort()){
                    return;
                }
                if (hasPhoto || hasDoodle) {
                    startUploadSmall();
                }
            }
        }.start();


        UploadUtils.log("Upload Performance", "2.1 UploadMediaHelper.startUploadVoice(); ======== end");
    }

    /**
     * Opens a fixed-length PUT connection with 30-second connect and read timeouts and returns it
     * with its open output stream, or null when any step throws. Fixed-length streaming means
     * exactly length bytes must be written before the response can be read. Connection: close
     * keeps the socket from being reused.
     */
    private Pair<HttpURLConnection, DataOutputStream> tryConnect(String uploadUrl, int length) {
        UploadUtils.log(TAG, "[tryConnect] ======== start");

        HttpURLConnection connection = null;
        DataOutputStream out = null;

        try {
            // Open a HTTP connection to the URL
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(uploadUrl).openConnection());
            UploadUtils.log(TAG, "[tryConnect] Use Default HttpURLConnection");
            // set the timeout
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            // Set HTTP method to PUT
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setRequestProperty("User-Agent", "");
            connection.setRequestProperty("Content-Type", "");
            connection.setRequestProperty("Connection", "close");
            // Allow Inputs
            connection.setDoInput(true);
            // Allow Outputs
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);

            // Getting the output stream opens the connection, so network and TLS failures appear
            // here and lead to a null result.
            out = new DataOutputStream(connection.getOutputStream());
        } catch (SocketException e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[tryConnect] SocketException =", e.getMessage());
        } catch (EOFException e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[tryConnect] EOFException =", e.getMessage());
        } catch (SSLException e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[tryConnect] SSLException =", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[tryConnect] IOException =", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[tryConnect] Exception =", e.getMessage());
        }

        // Without both parts nothing is returned, and buildConnection then tries again with a new
        // connection.
        if (out != null && connection != null) {
            return Pair.create(connection, out);
        }

        return null;
    }

    /**
     * Finishes the big image once its bytes are up. In message flows doPhase3Small has already
     * posted the completion with both payloads, so this only waits on lock for the small step and
     * records STEP_3_SUCCESS when bigDone is set. In media-only flows it builds both payloads and
     * posts them through doPhase3Big once uploadSmallComplete has set bigImgComplete.
     */
    private void uploadBigComplete() {

        UploadUtils.log("Upload Performance", "P3.3 uploadBig_complete(); ======== start");
        UploadUtils.log(TAG, "[uploadBig_complete]: ==== start");

        if (checkToAbort()) {
            return;
        }

        Log.d(QUEUE_NAME, "[uploadBig_complete] in");

        if(hasMessage) {
            Log.d(QUEUE_NAME, "[uploadBig_complete] wait for mMessageSentSync");
            synchronized (lock) {

                Log.d(QUEUE_NAME, "[uploadBig_complete] get mMessageSentSync");
                // Waits only while the small step has neither succeeded nor failed. After one
                // wake, success is recorded only if bigDone is set; otherwise photoResult stays as
                // it was.
                if (!bigDone && !smallFailed) {
                    try {

                        Log.d(QUEUE_NAME, "[uploadBig_complete] wait for sending message");
                        lock.wait();
                        Log.d(QUEUE_NAME, "[uploadBig_complete] message sent");
                        if (bigDone) {
                            photoResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;
                            failReason = FailReason.FAIL_NONE;
                        }
                        Log.d(QUEUE_NAME, "[uploadBig_complete] end, mPhotoStatus = " + photoResult);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else if (bigDone) {
                    // The small step finished first, so success is recorded at once.
                    Log.d(QUEUE_NAME, "[uploadBig_complete] message sent before big img complete");
                    photoResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;
                    failReason = FailReason.FAIL_NONE;
                }
            }
        }else {

            // MD5 mismatches are only logged; the payloads carry the ETags as the storage returned
            // them.
            if (smallImageUrl != null && voiceTask != null && !smallImageUrl.equals(voiceTask.md5)) {
                UploadUtils.log(TAG, "[uploadBig_complete]: ==== small image MD5 mismatch !!! [" + smallImageUrl + "] vs [" + voiceTask.md5 + "]");
            }
            if (bigImageUrl != null && thumbInfo != null && !bigImageUrl.equals(thumbInfo.md5)) {
                UploadUtils.log(TAG, "[uploadBig_complete]: ==== big image MD5 mismatch !!! [" + bigImageUrl + "] vs [" + thumbInfo.md5 + "]");
            }

            String smallTargetPath = null;
            // The small payload stays null when smallPath has already been cleared.
            if (smallPath != null) {
                smallTargetPath = UploadUtils.buildSmallPayload(voiceTask, smallPath, smallImageUrl);
            }

            // thumbUrl may already come from a restored imageItem, so it is derived only when
            // missing. With no thumbInfo, "" is passed as the source.
            if (thumbUrl == null || thumbUrl.isEmpty()) {
                String thumbImageSrc = (thumbInfo == null) ? "" : thumbInfo.filePath;
                thumbUrl = UploadUtils.buildThumbUrl(thumbImageSrc, bigPath);
            }

            String targetPath = UploadUtils.buildBigPayload(thumbInfo, bigPath, bigImageUrl, thumbUrl,
                    hasDoodle ? doodleInfo.color : null);

            // Ensure upload big task complete before sending message.
            synchronized (mediaLock) {
                // Waits for the big image upload to finish before sending completion. doPhase3Big
                // runs while mediaLock is held. If the wait is interrupted, doPhase3Big still
                // runs, unless the small image step has failed.
                if(!bigImgComplete && !smallFailed) {
                    try {
                        mediaLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!smallFailed)
                    doPhase3Big(smallTargetPath, targetPath);
            }
        }

        UploadUtils.log(TAG, "[uploadBig_complete]: ==== done !!!");
        UploadUtils.log("Upload Performance", "P3.3 uploadBig_complete(); ======== end");
    }

    /**
     * Step 1 for a photo, doodle or location snapshot. It asks for the small and big PUT URLs and,
     * on a parsed answer, starts the connection builds on new threads.
     */
    private UploadUtils.UploadResultType uploadPhotoStep1() {

        // Early exits return STEP_1_FAIL. Once the request has been issued, the method returns
        // photoResult, which only the callback sets to success.
        UploadUtils.log(TAG_PERFORMANCE, "P1.1 UploadMediaHelper.uploadPhoto_step1(); ======== start");

        // We will get response information at this callback
        FriendsClient.FriendsResponseCallback myRespCB;
        boolean ok;

        UploadUtils.log(TAG, "[uploadPhoto_step1]: Reason =" + failReason + " Video = " + videoResult + " Voice = "
                + voiceResult + " Photo = " + photoResult + " Video = " + videoResult );

        // ------ Sent Request
        UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 start");

        photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        if ( checkToAbort()) {
            return UploadUtils.UploadResultType.STEP_1_FAIL;
        }

        if (!hasPhoto && !hasDoodle && !hasLocationSnap) {
            UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 done ===== no photo or doodle or location snap");
            return UploadUtils.UploadResultType.STEP_1_FAIL;
        }

        String token = UserSession.getInstance().getToken();
        // The media type is Doodle only when there is no photo. A location snapshot goes out as
        // Photo, named by its file.
        String mediaTypeStr = "Photo";
        if (!hasPhoto && hasDoodle) {
            mediaTypeStr = "Doodle";
        }
        String mediaName = "";
        if (hasPhoto) {
            mediaName = this.imageItem.getName();
        } else if (hasDoodle) {
            mediaName = "Doodle";
        } else {
            File f_location = new File(this.locationSnapPath);
            mediaName = f_location.getName();
        }

        List<RequestParam> reqParam = new ArrayList<RequestParam>();
        reqParam.add(new RequestParam("token", token));
        reqParam.add(new RequestParam("albumId", albumId));
        reqParam.add(new RequestParam("mediaType", mediaTypeStr));
        reqParam.add(new RequestParam("mediaName", mediaName));

        photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        final boolean[] responded = {false};
        myRespCB = new FriendsClient.FriendsResponseCallback() {

            @Override
            public void onResponse(String service, String method, String statuscode, String msg) {

                if (statuscode == null) {
                    UploadUtils.log(TAG, "[uploadPhoto_step1]: mFriendsClient.SendRequest() statuscode == null");
                }
                else if (!statuscode.equals("200")) {
                    UploadUtils.log(TAG, "[uploadPhoto_step1]: mFriendsClient.SendRequest() statuscode = " + statuscode);

                } else {

                    UploadUtils.log(TAG, "[uploadPhoto_step1]: mFriendsClient.SendRequest() statuscode = 200 !!! OK");

                    if (parseMediaUploadPhoto(msg)) {
                        photoResult = UploadUtils.UploadResultType.STEP_1_SUCCESS;

                        // ----- Create new background thread to prepare small image stream
                        // The connection waits are made here, before step 2 starts, so its upload
                        // tasks wait for these connections instead of building second ones.
                        smallConnSync = new Semaphore(0, true);
                        Thread th = new Thread() {
                            @Override
                            public void run() {
                                UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); small image ======== start");
                                // This runs off the callback thread because buildConnection
                                // blocks on photoPrepareSync until preparation releases a permit.
                                boolean ok = buildConnection(mediaPath, MediaType.SMALL_IMG);
                                UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); small image ======== end == " + (ok ? "OK" : "NG"));
                            }
                        };
                        th.start();

                        // ----- Create new background thread to prepare big image stream
                        if (hasPhoto || hasDoodle) {
                            // The big connection is made only for photos and doodles. A location
                            // snapshot has no big image, so bigConnSync keeps its previous value.
                            bigConnSync = new Semaphore(0, true);
                            th = new Thread() {
                                @Override
                                public void run() {
                                    UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); big image ======== start");
                                    boolean ok = buildConnection(thumbPath, MediaType.BIG_IMG);
                                    UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); big image ======== end == " + (ok ? "OK" : "NG"));
                                }
                            };
                            th.start();
                        }
                    }
                } // Response == 200

                // Notify main thread
                synchronized (friendsClient) {
                    responded[0] = true;
                    friendsClient.notifyAll();
                }

                UploadUtils.log(TAG_PERFORMANCE, "P3 SendRequest(photo) ==== end ");
            }
        };
        // END: myRespCB

        // do send request
        UploadUtils.log(TAG_PERFORMANCE, "P3 SendRequest(photo) ==== start ");
        ok = friendsClient.sendRequest("media", "uploadMedia", reqParam, myRespCB);
        // END: sendreq

        // Wait for the response callback
        try {
            synchronized (friendsClient) {
                while (ok && !responded[0]) {
                    friendsClient.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[uploadPhoto_step1] InterruptedException =", e.getMessage());
        }

        UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 done");

        UploadUtils.log(TAG_PERFORMANCE, "P1.1 UploadMediaHelper.uploadPhoto_step1(); ======== end");

        return photoResult;
    }

// ====================================================================================================
    // Create the upload connection for the given media type
    private boolean buildConnection(String uploadURL, MediaType type) {

        // This blocks until the type's prepare semaphore is open, closes any earlier connection
        // and stream of that type, then calls tryConnect up to three times. It returns true only
        // when a connection was made.
        UploadUtils.log(TAG, "[buildConnection] ======== start");

        boolean result = false;
        boolean ok;
        int size = 0;
        HttpURLConnection connection = null;
        DataOutputStream stream = null;
        Pair<HttpURLConnection, DataOutputStream> pair;

        // VOICE, VIDEO and VIDEO_IMG create their gate inside this method. SMALL_IMG and BIG_IMG
        // rely on the gate uploadPhotoStep1 made before starting the build, and that gate must
        // exist for the release at the end.
        if (type == MediaType.VOICE) {

            UploadUtils.log(TAG, "[buildConnection] ======== voice (uploadURL = [" + uploadURL + "])");

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== enter ");
                voicePrepareSync.acquire(1);
                voicePrepareSync.release(1);
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== fail !!!! ");
            }
            if (!ok) {
                return result;
            }

            voiceConnSync = new Semaphore(0, true);

            connection = voiceConnection;
            stream = voiceOutput;
            // The PUT length is the prepared byte count, or 0 when no voice data was read.
            if (imageUploadTask != null && imageUploadTask.data != null) {
                size = imageUploadTask.data.length;
            }

        } else if (type == MediaType.VIDEO) {

            UploadUtils.log(TAG, "[buildConnection] ======== small (uploadURL = [" + uploadURL + "])");

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                videoPrepareSync.acquire(1);
                videoPrepareSync.release(1);
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== fail !!!! ");
            }
            if (!ok) {
                return false;
            }

            videoConnSync = new Semaphore(0, true);

            connection = videoConnection;
            stream = videoOutput;
            // A single-part video is at most one 5 MiB chunk, since larger files become multipart,
            // so its size fits the int the connection needs.
            size = (int) bigImgTask.fileSize;

        } else if (type == MediaType.VIDEO_IMG) {

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                videoPrepareSync.acquire(1);
                videoPrepareSync.release(1);
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== fail !!!! ");
            }
            if (!ok) {
                return false;
            }

            videoImgConnSync = new Semaphore(0, true);

            connection = smallImgConnection;
            stream = smallImageOutput;
            // voiceTask holds the thumbnail bytes here, read by prepareUploadMediaVideo.
            size = voiceTask.data.length;

        } else if (type == MediaType.SMALL_IMG) {

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (small) ==== enter ");
                photoPrepareSync.acquire(1);
                photoPrepareSync.release(1);
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (small) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (small) ==== fail !!!! ");
            }
            if (!ok) {
                return false;
            }

            connection = smallImgConnection;
            stream = smallImageOutput;
            if (voiceTask != null && voiceTask.data != null)
                size = voiceTask.data.length;

        } else if (type == MediaType.BIG_IMG) {

            UploadUtils.log(TAG, "[buildConnection] ======== big (uploadURL = [" + uploadURL + "])");

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (big) ==== enter ");
                photoPrepareSync.acquire(1);
                photoPrepareSync.release(1);
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (big) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildConnection]: ==== smfPreparePhotoSync.acquire(1) + release(1) (big) ==== fail !!!! ");
            }
            if (!ok) {
                return false;
            }

            connection = bigConnection;
            stream = bigImageOutput;
            if (thumbInfo != null && thumbInfo.data != null)
                size = thumbInfo.data.length;

        }

        // An earlier connection of this type is closed first, so a rebuild on retry replaces it
        // rather than leaving it open.
        try {
            if(stream != null)
                stream.close();
            if(connection != null)
                connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[buildConnection] Exception =", e.getMessage());
        }

        // Up to three attempts in a row, with no pause between them.
        pair = tryConnect(uploadURL, size);
        if (pair == null) {
            UploadUtils.log(TAG, "[buildConnection]: ==== retry tryConnect() 1 ##### ");
            pair = tryConnect(uploadURL, size);  // 1st retry
        }
        if (pair == null) {
            UploadUtils.log(TAG, "[buildConnection]: ==== retry tryConnect() 2 ##### ");
            pair = tryConnect(uploadURL, size);  // 2nd retry
        }

        // The gate is released whether or not a connection was made, so a waiting task is never
        // left blocked by a failed build. The fields change only on success.
        if (type == MediaType.VOICE) {
            if (pair != null) {
                voiceConnection = pair.first;
                voiceOutput = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnVoiceSync.release(1) ==== ");
            voiceConnSync.release(1);
        } else if (type == MediaType.VIDEO) {
            if (pair != null) {
                videoConnection = pair.first;
                videoOutput = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnVideoSync.release(1) ==== ");
            videoConnSync.release(1);
        } else if (type == MediaType.VIDEO_IMG) {
            if (pair != null) {
                smallImgConnection = pair.first;
                smallImageOutput = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnVideoImgSync.release(1) ==== ");
            videoImgConnSync.release(1);
        } else if (type == MediaType.SMALL_IMG) {
            if (pair != null) {
                smallImgConnection = pair.first;
                smallImageOutput = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnSmallSync.release(1) ==== ");
            smallConnSync.release(1);
        } else if (type == MediaType.BIG_IMG) {
            if (pair != null) {
                bigConnection = pair.first;
                bigImageOutput = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnBigSync.release(1) ==== ");
            bigConnSync.release(1) ;
        }

        UploadUtils.log(TAG, "[buildConnection] ======== done !!");

        result = (pair != null) ? true : false;
        return result;

    }

// ====================================================================================================
    // Completes the small image upload: starts phase 3 or marks the media-only upload as done
    private void uploadSmallComplete() {

        UploadUtils.log(TAG_PERFORMANCE, "P3.2 uploadSmall_complete(); ======== start");

        UploadUtils.log(TAG, "[uploadSmall_complete]: ==== start");

        if ( checkToAbort()) {
            return;
        }

        String smallPayload, bigPayload;

        if(hasMessage) {
            // log a mismatch between the expected and the computed small image MD5
            if(smallImageUrl != null && (voiceTask != null) && !smallImageUrl.equals(voiceTask.md5)) {
                UploadUtils.log(TAG, "[uploadSmall_complete]: ==== small image MD5 mismatch !!! ["
                        + smallImageUrl + "] vs [" + voiceTask.md5 + "]");
            }

            // Step-3
            smallPayload = UploadUtils.buildSmallPayload(voiceTask, smallPath, smallImageUrl);

            if(thumbInfo != null) {

                // bigImageUrl is taken from the local MD5 here, because the big PUT runs in
                // parallel and its ETag may not have arrived when this request goes out.
                bigImageUrl = thumbInfo.md5;
                if(thumbUrl == null || thumbUrl.isEmpty()) {
                    thumbUrl = UploadUtils.buildThumbUrl(thumbInfo.filePath, bigPath);
                }
                String drawPath = null;
                if(hasDoodle) {
                    drawPath = doodleInfo.color;
                }
                bigPayload = UploadUtils.buildBigPayload(thumbInfo, bigPath, bigImageUrl, thumbUrl, drawPath);

            } else {
                // Without a big image, as for a location snapshot, an empty big payload is sent.
                bigPayload = UploadUtils.buildEmptyPayload();
            }

            doPhase3Small(smallPayload, bigPayload);

        } else {  // media only

            // Media-only: nothing is posted for the small image. The flag and the notify release
            // uploadBigComplete, which sends both payloads through doPhase3Big. photoResult stays
            // STEP_1_SUCCESS until that request sets the final value.
            synchronized (mediaLock) {
                bigImgComplete = true;
                photoResult = UploadUtils.UploadResultType.STEP_1_SUCCESS;
                failReason = FailReason.FAIL_NONE;
                mediaLock.notify();
            }
        }

        UploadUtils.log(TAG, "[uploadSmall_complete]: ==== done !!!");

        UploadUtils.log(TAG_PERFORMANCE, "P3.2 uploadSmall_complete(); ======== end");
    }

    private boolean buildSinglePartConnection(MediaType type, int nIndex) {

        // This reopens the connection for segment nIndex of videoUploadInfo. Only VIDEO selects a
        // segment, and the method returns false when there is none at that index. Unlike
        // buildConnection, it releases no conn semaphore.
        UploadUtils.log(TAG, "[buildSinglePartConnection] ======== start(index=" + nIndex +")");

        boolean result = false;
        boolean ok;
        int size = 0;
        String uploadURL = "";
        HttpURLConnection connection = null;
        DataOutputStream stream = null;
        Pair<HttpURLConnection, DataOutputStream> pair;
        UploadUtils.UploadBatch.BatchSegment uploadSegment = null;

        if (type == MediaType.VIDEO) {
            uploadSegment = videoUploadInfo.getSegment(nIndex);
            if ( uploadSegment == null ) {
                return result;
            }
            uploadURL = uploadSegment.url;

            ok = true;
            try {
                UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                videoPrepareSync.acquire(1);
                videoPrepareSync.release(1);
                UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                ok = false;
                UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== fail !!!! ");
            }
            if (!ok) {
                return false;
            }

            // The segment's connection from an earlier attempt is closed first and then replaced.
            connection = uploadSegment.connection;
            stream = uploadSegment.output;
            // The part's PUT length is its segment size, for example 2 MiB for the last part of a
            // 12 MiB file.
            size = (int) uploadSegment.size;
        }

        try {
            if(stream != null)
                stream.close();
            if(connection != null)
                connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[buildSinglePartConnection] Exception =", e.getMessage());
        }

        pair = tryConnect(uploadURL, size);
        if (pair == null) {
            UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== retry tryConnect() 1 ##### ");
            pair = tryConnect(uploadURL, size);  // 1st retry
        }
        if (pair == null) {
            UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== retry tryConnect() 2 ##### ");
            pair = tryConnect(uploadURL, size);  // 2nd retry
        }

        if (pair != null) {
            if (type == MediaType.VIDEO) {
                uploadSegment.connection = pair.first;
                uploadSegment.output = pair.second;
            }
        } else {
            UploadUtils.log(TAG, "[buildSinglePartConnection] Error!!! result==null");
            result=false;
        }
        result = (pair != null) ? true : false;

        UploadUtils.log(TAG, "[buildSinglePartConnection] ======== done !!");


        return result;
    }

    // =========================================================================
    // UploadMediaHelper V2.0 OO Methods
    // =========================================================================

    /**
     * Prepare the voice item: read the voice file into memory and calculate its md5
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMediaVoice() {
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMediaVoice]: ==== start");
        try {
            // A voice file that does not exist is skipped with a true result. In that case
            // imageUploadTask keeps whatever it held before.
            if (hasVoice && (new File(voicePath).exists())) {
                // Upload voice item initial
                if (imageUploadTask == null) {
                    imageUploadTask = new UploadUtils.UploadItem();
                }
                // Read into memory
                imageUploadTask.data = UploadUtils.readFileBytes(voicePath);
                imageUploadTask.displayName = new File(voicePath).getName();
                imageUploadTask.fileName = new File(voicePath).getName();
                // Calculate voice md5
                imageUploadTask.md5 = getBytesMd5(imageUploadTask.data);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaVoice] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaVoice]: ==== smfPrepareVoiceSync.release(1) ==== ");
        // The permit is released even after a failure, so waiters are never left blocked. They
        // check the data themselves, as doInBackground does before a voice upload.
        voicePrepareSync.release(1);
        UploadUtils.log(TAG, "[prepareUploadMediaVoice]: ==== done !!!!");
        return ret;
    }

    /**
     * Prepare the video item and its thumbnail
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMediaVideo() {
        boolean ret = true;
        UploadUtils.log(TAG, " [prepareUploadMediaVideo]: ==== start");
        try {
            // prepareUploadMedia calls this only when hasVideo is set, and the constructor sets
            // hasVideo only when a videoItem is present.
            smallPath = videoItem.getThumbnailPath();
            if (hasVideo && (new File(videoPath).exists()) && (new File(smallPath).exists())) {
                // Upload video thumbnail initial
                if (voiceTask == null) {
                    voiceTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                // The thumbnail goes into voiceTask and the video into bigImgTask.
                voiceTask.width = imageSize.first;
                voiceTask.height = imageSize.second;
                voiceTask.displayName = videoItem.getDisplayName();
                voiceTask.fileName = videoItem.getDisplayName();
                voiceTask.data = UploadUtils.readFileBytes(smallPath);
                // Calculate image md5
                voiceTask.md5 = getBytesMd5(voiceTask.data);
                // Upload video item initial
                if (bigImgTask == null) {
                    bigImgTask = new UploadUtils.UploadItem();
                }
                bigImgTask.data = null;    // The video is uploaded from its file, not from memory
                bigImgTask.filePath = videoPath;
                bigImgTask.fileSize = new File(videoPath).length();

                // The file MD5 is compared with the ETag in completeVideoUpload, where a mismatch
                // is only logged.
                bigImgTask.md5 = getFileMd5(videoPath);
                if (videoUploadInfo != null) {
                    videoUploadInfo.partAmount = getChunkCount(MediaType.VIDEO, bigImgTask);
                    // Example: a 12 MiB file gives partAmount 3 and multipart true; a 4 MiB file
                    // gives 1 and a single-part upload.
                    videoUploadInfo.multipart = videoUploadInfo.partAmount > 1;
                    // This sets the retry limit of this helper only. It is twice the chunk count:
                    // for example, 4 chunks give 8 retries. When videoUploadInfo is null, the
                    // previous value, initially 2, stays.
                    maxRetryCount = (int) videoUploadInfo.partAmount * 2;
                    if (videoUploadInfo.multipart) {
                        UploadUtils.log(TAG, "[prepareUploadMediaVideo] Enable Multipart size=" + videoUploadInfo.partAmount + " and Max retry count=" + maxRetryCount);
                    }
                }
                bigImgTask.displayName = videoItem != null ? videoItem.getDisplayName() : "";
                bigImgTask.fileName = videoItem != null ? videoItem.getDisplayName() : "";
            } else {
                ret = false;
                String reason = "error";
                if (!(new File(videoPath).exists())) {
                    reason = String.format("[prepareUploadMediaVideo] Video path dose not exist!! (%s)", videoPath);
                } else if (!(new File(smallPath).exists())) {
                    reason = String.format("[prepareUploadMediaVideo] Video thumbnail path dose not exist!! (%s)", smallPath);
                } else if (!hasVideo) {
                    reason = "[prepareUploadMediaVideo] No video item";
                }

                UploadUtils.log(TAG, "[prepareUploadMediaVideo] Prepare upload video failed: " + reason);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaVideo] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaVideo]: ==== smfPrepareVideoSync.release(1) ==== ");
        // Released in every case, as in the voice preparation.
        videoPrepareSync.release(1);
        UploadUtils.log(TAG, "[prepareUploadMediaVideo]: ==== done !!!!");
        return ret;
    }

    /**
     * Prepare the small and big size images of the photo
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMediaPhoto() {
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMediaPhoto]: ==== start");
        try {
            if (hasPhoto && imageItem != null) {
                String imageId = String.valueOf(imageItem.getMediaId());
                String imagePath = imageItem.getFilePath();

                long start = System.currentTimeMillis();
                UploadUtils.log(TAG, "[prepareUploadMediaPhoto] CLUtility.obtainImages() ==== enter");
                // obtainImages gives the small and big upload files for the photo. A null result
                // fails the preparation, and the permit below is still released.
                Pair<String, String> paths = CLUtility.obtainImages(imageId, imagePath, -1, false);
                UploadUtils.log(TAG, "[prepareUploadMediaPhoto] CLUtility.obtainImages() ==== leave (" + (System.currentTimeMillis() - start) + " ms)");

                if (paths == null) {
                    UploadUtils.log(TAG, "[prepareUploadMediaPhoto]: ==== obtain images fail !!!!");
                    ret = false;
                } else {
                    smallPath = paths.first;
                    bigPath = paths.second;
                    // Upload small size image initial
                    if (voiceTask == null) {
                        voiceTask = new UploadUtils.UploadItem();
                    }

                    // Read into memory
                    Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                    voiceTask.width = imageSize.first;
                    voiceTask.height = imageSize.second;
                    voiceTask.displayName = imageItem.getName();
                    voiceTask.fileName = new File(smallPath).getName();
                    // The whole file is read into memory, and the PUT length later comes from this
                    // array.
                    voiceTask.data = UploadUtils.readFileBytes(smallPath);

                    // Calculate image md5
                    voiceTask.md5 = getBytesMd5(voiceTask.data);

                    // Upload big size image initial
                    if (thumbInfo == null) {
                        thumbInfo = new UploadUtils.UploadItem();
                    }

                    // Read into memory
                    imageSize = CLUtility.getImageSize(bigPath);
                    thumbInfo.width = imageSize.first;
                    thumbInfo.height = imageSize.second;
                    thumbInfo.displayName = imageItem.getName();
                    thumbInfo.fileName = new File(bigPath).getName();
                    thumbInfo.data = UploadUtils.readFileBytes(bigPath);

                    // Calculate image md5
                    thumbInfo.md5 = getBytesMd5(thumbInfo.data);
                }
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaPhoto] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaPhoto]: ==== smfPreparePhotoSync.release(1) ==== ");
        photoPrepareSync.release(1);
        UploadUtils.log(TAG, "[prepareUploadMediaPhoto]: ==== done !!!!");
        return ret;
    }

    /**
     * Prepare the small and big size images of the doodle
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMediaDoodle() {
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== start");
        try {
            if (hasDoodle && doodleInfo != null) {
                // A photo and a doodle cannot both be sent. The false result reports the conflict,
                // but the doodle still overwrites the image fields the photo had set.
                if (hasPhoto) {
                    ret = false;
                    UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== already had photo to upload, cannot upload doodle !!!!");
                }

                smallPath = doodleInfo.thumb;
                bigPath = doodleInfo.path;

                // Upload small size image initial
                if (voiceTask == null) {
                    voiceTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                voiceTask.width = imageSize.first;
                voiceTask.height = imageSize.second;
                voiceTask.displayName = new File(smallPath).getName();
                voiceTask.fileName = new File(smallPath).getName();
                voiceTask.data = UploadUtils.readFileBytes(smallPath);

                // Calculate image md5
                voiceTask.md5 = getBytesMd5(voiceTask.data);

                // Upload big size image initial
                if (thumbInfo == null) {
                    thumbInfo = new UploadUtils.UploadItem();
                }

                // Read into memory
                imageSize = CLUtility.getImageSize(bigPath);
                thumbInfo.width = imageSize.first;
                thumbInfo.height = imageSize.second;
                thumbInfo.displayName = new File(bigPath).getName();
                thumbInfo.fileName = new File(bigPath).getName();
                thumbInfo.data = UploadUtils.readFileBytes(bigPath);

                // Calculate image md5
                thumbInfo.md5 = getBytesMd5(thumbInfo.data);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaDoodle] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== smfPreparePhotoSync.release(1) ==== ");
        photoPrepareSync.release(1);
        UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== done !!!!");
        return ret;
    }

    /**
     * Prepare the Location snapshot image
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMediaLocationSnap() {
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMediaLocationSnap]: ==== start");
        try {
            if (hasLocationSnap && locationSnapPath != null) {
                // Same conflict rule as for a doodle: with a photo the result is false, and the
                // snapshot still replaces the small image fields.
                if (hasPhoto) {
                    ret = false;
                    UploadUtils.log(TAG, "[prepareUploadMediaLocationSnap]: ==== already had photo to upload, cannot upload Location snapshot image !!!!");
                }

                smallPath = locationSnapPath;
                // A location snapshot has only a small image. thumbInfo is cleared below, so no
                // big image from an earlier prepare stays attached.
                bigPath = null;

                // Upload small size image initial
                if (voiceTask == null) {
                    voiceTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                voiceTask.width = imageSize.first;
                voiceTask.height = imageSize.second;
                voiceTask.displayName = new File(smallPath).getName();
                voiceTask.fileName = new File(smallPath).getName();
                voiceTask.data = UploadUtils.readFileBytes(smallPath);

                // Calculate image md5
                voiceTask.md5 = getBytesMd5(voiceTask.data);
                // This is reached only after the snapshot was read. If an exception occurs
                // earlier, thumbInfo keeps its previous value.
                thumbInfo = null;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaLocationSnap] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaLocationSnap]: ==== smfPreparePhotoSync.release(1) ==== ");
        photoPrepareSync.release(1);
        UploadUtils.log(TAG, "[prepareUploadMediaLocationSnap]: ==== done !!!!");
        return ret;
    }

    /**
     * Prepare upload media V2.0.
     * Prepares the voice, video, photo, doodle and location snapshot items that are present.
     *
     * @return Success or fail of preparing to upload media.
     */
    public boolean prepareUploadMedia() {
        // The items are prepared in a fixed order. Video, photo, doodle and location snapshot all
        // write smallPath and voiceTask, and the last three also write bigPath and
        // thumbInfo. When several are present, the one prepared last decides those fields.
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMedia]: ==== start");

        // ############# Process Voice Item #############
        if (hasVoice) {
            // &= still calls every later preparation after a failure, so each one releases its
            // semaphore and no waiter blocks.
            ret &= prepareUploadMediaVoice();
        }

        // ############# Process Video Item #############
        if (hasVideo) {
            ret &= prepareUploadMediaVideo();
        }

        // ############# Process Photo Item #############
        if (hasPhoto) {
            ret &= prepareUploadMediaPhoto();
        }

        // ############# Process Doodle Item #############
        if (hasDoodle) {
            ret &= prepareUploadMediaDoodle();
        }

        // ############# Process LocationSnap Item #############
        if (hasLocationSnap) {
            ret &= prepareUploadMediaLocationSnap();
        }

        UploadUtils.log(TAG, "[prepareUploadMedia]: ==== done !!!!");
        return ret;
    }

    // =========================================================================
    // UploadMediaHelper V2.0 Setter Methods
    // =========================================================================


    public void resetRetryCount() {
        // retryCount and maxRetryCount both belong to this instance.
        this.retryCount = 0;
    }

    // =========================================================================
    // UploadMediaHelper V2.0 Getter Methods
    // =========================================================================

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Any count above zero makes the next UploadTasks build fresh connections instead of waiting
     * for the ones from step 1.
     */
    public void incrementRetryCount() {
        this.retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUploadId() {
        return this.messageId;
    }

    public String getUploadTaskId() {
        return this.chatId;
    }

    public MessageObj getMessage() {
        return message;
    }

    public MediaDatabase getPhotoMediaObj() {
        return photoMediaObj;
    }

    public MediaDatabase getVideoMediaObj() {
        return videoMediaObj;
    }

    /**
     * Adds the four progress percentages, giving 0 to 400 in total. A finished voice clip and a
     * half-sent video give 100 + 50 = 150.
     */
    public int getTotalFailCount() {
        return smallImageProgress + bigImageProgress + voiceProgress + videoProgress;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public UploadUtils.UploadResultType getVideoResult() {
        return videoResult;
    }



    /**
     * Completes the video upload with the thumbnail and video information.
     */
    private void completeVideoUpload() {
        UploadUtils.log("Upload Performance", "P3.1 uploadVideo_complete(); ======== start");
        UploadUtils.log(TAG, "[uploadVideo_complete]: ==== start");
        if (checkToAbort()) {
            return;
        }
        String thumbMd5 = smallImageUrl;
        if (thumbMd5 != null) {
            UploadUtils.UploadItem thumbTask = voiceTask;
            // A thumbnail MD5 mismatch is only logged. The upload still completes with the stored
            // smallImageUrl.
            if (thumbTask != null && !thumbMd5.equals(thumbTask.md5)) {
                UploadUtils.log(TAG, "[uploadVideo_complete]: ==== video thumbnail MD5 mismatch !!! [" + smallImageUrl + "] vs [" + voiceTask.md5 + "]");
            }
        }
        if (smallPath == null) {
            smallPath = "";
        }
        String thumbnailInfo = UploadUtils.buildSmallPayload(voiceTask, smallPath, smallImageUrl);
        // A null videoSize is sent as 0.
        String size = videoSize == null ? "0" : videoSize;
        if (StringUtils2.isEmpty(bigImgTask.md5)) {
            UploadUtils.log(TAG, "[uploadVideo_complete]: ==== there is no video file MD5 in mVideoUploadMedia  !!!");
        } else if (!videoUrl.equals(bigImgTask.md5)) {
            UploadUtils.log(TAG, "[uploadVideo_complete]: ==== video file MD5 mismatch !!! [" + videoUrl + "] vs [" + bigImgTask.md5 + "]");
        }
        VideoItem item = videoItem;
        long duration;
        long fileSize;
        // Duration and size come from the VideoItem metadata; without metadata both are sent as 0.
        if (item != null && item.hasMetadata()) {
            duration = videoItem.getDuration();
            fileSize = videoItem.getSize();
        } else {
            duration = 0L;
            fileSize = 0L;
        }
        doPhase3Video(thumbnailInfo, UploadUtils.buildVideoInfo(bigImgTask, videoPath, videoUrl, size, "None", duration, fileSize));
        UploadUtils.log(TAG, "[uploadVideo_complete]: ==== done !!!");
        UploadUtils.log("Upload Performance", "P3.1 uploadVideo_complete(); ======== end");
    }

    /**
     * One PUT upload of one media kind, run on the helper's executor. doInBackground waits for
     * preparation, takes or builds the connection, and writes the bytes or runs the multipart
     * upload. It then calls uploadCallback.onComplete on the same background thread and returns
     * the result. Progress goes out through publishProgress and onProgressUpdate, and setCallback
     * must be called before execution.
     */
    private class UploadTask extends AsyncTask<String, Integer, Boolean> {
        private MediaType mediaType = null;
        private byte[] data = null;
        private String fileName = null;
        private long fileSize = 0;
        private HttpURLConnection connection = null;
        private DataOutputStream output = null;
        /**
         * First ETag header of a successful response, read by uploadCallback. In a multipart
         * upload each successful part writes it, so the part that finishes last decides the value.
         */
        private String eTag = null;
        private UploadCallback callback = null;

        public UploadTask(MediaType type)
        {
            mediaType = type;
        }

        // Uploads one segment of a multi-part upload over its own connection.
        private class UploadDataRunnable implements Runnable {
            private UploadUtils.UploadBatch.BatchSegment mSegment = null;
            public UploadDataRunnable(UploadUtils.UploadBatch.BatchSegment input) {
                this.mSegment = input;
            }

            @Override
            public void run() {
                UploadUtils.log("Upload Performance", "U.2 upload data thread ======== start");
                if (mSegment == null)
                    return;
                boolean success = false;
                UploadUtils.log("Upload Performance", "Running task index = " + mSegment.index);
                // If the connection cannot be built, the segment ends as done without success, so
                // uploadMultiPart stops waiting for it and reports the failure.
                if (buildSinglePartConnection(mSegment.mediaType, mSegment.index) && mSegment.output != null) {
                    FileInputStream input = null;
                    try {
                        UploadUtils.log("Upload Performance", "U.2 upload data thread ======== start uploading");
                        // Some file names are opened through a content URI rather than as a plain
                        // file.
                        if (AppContext.needsContentResolver(fileName)) {
                            Uri uri = UriUtils.toContentUri(Uri.fromFile(new File(fileName)));
                            input = (FileInputStream) AppContext.get().getContentResolver().openInputStream(uri);
                        } else {
                            input = new FileInputStream(fileName);
                        }
                        // skip moves to the part's first byte; part 3 of a 12 MiB file starts at
                        // 10 MiB.
                        input.skip(mSegment.offset);

                        final long uploadBufferSize = 10 * 1024;
                        int read = 0;
                        byte[] buf = new byte[(int)uploadBufferSize];
                        // Writes at most 10 KiB per pass until the part's size is sent, storing
                        // the count in the segment so getProgressPercent can read it from the
                        // polling thread. A 2 MiB part takes 205 passes, the last of them 8,192
                        // bytes.
                        while (mSegment.getUploadedBytes() < mSegment.size) {
                            long bytesToWrite = mSegment.size - mSegment.getUploadedBytes();
                            if (bytesToWrite > uploadBufferSize)
                                bytesToWrite = uploadBufferSize;
                            if ((read = input.read(buf)) != -1) {
                                if (read != bytesToWrite) {
                                    android.util.Log.w("UploadMediaHelperV2", "write: " + read + " vs " + bytesToWrite);
                                }
                                mSegment.output.write(buf, 0, (int) bytesToWrite);

                                // A cancelled task stops here. The exception leads to the finally
                                // block, which closes the stream and reads the response.
                                if (isCancelled()) {
                                    input.close();
                                    throw new SocketException("connection abort !!!");
                                }
                                mSegment.setUploadedBytes(mSegment.getUploadedBytes() + bytesToWrite);
                            } else {
                                android.util.Log.e("UploadMediaHelperV2", "inputStream.read() read fail");
                                break;
                            }
                        }
                        input.close();
                        mSegment.output.flush();
                    } catch (SocketException se) {
                        se.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] SocketException =", se.getMessage());
                    } catch (EOFException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] EOFException =", e.getMessage());
                    } catch (SSLException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] SSLException =", e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] IOException =", e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] Exception =", e.getMessage());
                    } finally {
                        UploadUtils.log("Upload Performance", "U.2 upload data ======== finally: task(" + mSegment.index + ")");
                        // Starts at 400, so a failure to read the response counts as a failed
                        // part.
                        int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                        try {
                            if (mSegment.output != null) {
                                mSegment.output.close();
                            }
                            UploadUtils.log("Upload Performance", "U.2 upload data ======== outputStream.close()");
                            if (mSegment.connection != null)
                                responseCode = mSegment.connection.getResponseCode();
                            UploadUtils.log("Upload Performance", "U.2 upload data ======== connection.getResponseCode()");
                        } catch (EOFException e) {
                            e.printStackTrace();
                            UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] finally EOFException =", e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            UploadUtils.logError("UploadMediaHelperV2", "[UploadDataRunnable] finally IOException =", e.getMessage());
                        }
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (mSegment.connection != null)
                            mSegment.connection.disconnect();
                        UploadUtils.log("Upload Performance", "U.2 upload data ======== connection.disconnect()");
                        // A part succeeds only with a 200 answer that carries an ETag header.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            List<String> eTagField = mSegment.connection.getHeaderFields().get("ETag");
                            if (eTagField != null && eTagField.size() >= 1) {
                                eTag = eTagField.get(0);
                                UploadUtils.log("UploadMediaHelperV2", "[UploadDataRunnable]: ==== done !!!! success: task(" + mSegment.index + ")");
                                success = true;
                            }
                        }
                        // Clearing the fields makes buildSinglePartConnection open a new
                        // connection if this part is tried again.
                        mSegment.connection = null;
                        mSegment.output = null;
                        UploadUtils.log("UploadMediaHelperV2", "[UploadDataRunnable]: ==== done #### responseCode = " + responseCode);
                        UploadUtils.log("Upload Performance", "U.2 upload data ======== end: task(" + mSegment.index + ")");
                    }
                    // done is set last, so the polling loop sees the final success value.
                    mSegment.success = success;
                    mSegment.done = true;
                } else {
                    UploadUtils.log("Upload Performance", "Error!! buildSinglePartConnection failed");
                    mSegment.success = false;
                    mSegment.done = true;
                }
            }
        }

        /**
         * Starts a worker thread for every part not yet uploaded and waits until all parts are finished.
         * @return whether all parts were uploaded successfully
         */
        private boolean uploadMultiPart() {
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); ======== start");
            UploadUtils.log("UploadMediaHelperV2", "[do_uploadMultiPart]: "+ "==== start");

            // Parts are numbered from 1 through getSegmentCount() inclusive, and null entries are
            // skipped.
            for (int i = 1; i <= videoUploadInfo.getSegmentCount(); ++i) {
                UploadUtils.UploadBatch.BatchSegment part = videoUploadInfo.getSegment(i);
                if (part == null) {
                    continue;
                }

                // Parts that already succeeded are kept, so a retry with the same segment list
                // sends only the missing ones. Each pending part is reset and gets its own thread,
                // so all pending parts upload at once; a 12 MiB file starts with three threads.
                if (!part.success) {
                    part.done = false;
                    part.setUploadedBytes(0L);

                    /*
                        Start uploading for each part
                     */
                    Thread worker = new Thread(new UploadDataRunnable(part));
                    worker.start();

                } // if: task not done
                else {
                    UploadUtils.log("UploadMediaHelperV2", String.format("[do_uploadMultiPart]: task(%d) is already successfully", i));
                }
            } // for: all parts

            // report the current progress, then poll until all parts are finished
            publishProgress(getProgressPercent());

            // Polls every 100 ms and publishes progress each time. An interrupt is ignored, and
            // the loop keeps waiting until every part reports done.
            while (!videoUploadInfo.isAllFinished()) {
                try {
                    Thread.sleep(100);
                    publishProgress(getProgressPercent());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Success needs every part to have succeeded, so one failed part fails the whole video
            // upload.
            boolean result = videoUploadInfo.isAllSucceeded();
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); result = " + result);
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); ======== end");
            return result;
        }

        /**
         * Label for the log line only; VIDEO and VIDEO_IMG log as unknown.
         */
        private String getTypeLabel() {
            switch (mediaType) {
                case BIG_IMG:
                    return "big";
                case SMALL_IMG:
                    return "small";
                case VOICE:
                    return "voice";
                default:
                    return "unknown";
            }
        }

        private void setCallback(UploadCallback callback) {
            this.callback = callback;
        }

        /**
         * For each type it waits for the prepare gate and builds a connection when step 1 started
         * none or when retrying. It then waits for the connection gate and takes the shared
         * connection, stream and data. Each early return skips uploadCallback.onComplete, so a
         * failure before the upload stores no result and leaves the step states as they were.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== start");

            boolean ret = false;
            String threadLabel = "Upload_Small_Thread";
            switch (mediaType) {
                case VOICE:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== enter ");
                        voicePrepareSync.acquire(1);
                        voicePrepareSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== leave ");

                        // An existing gate means step 1 already started a build. With retryCount
                        // above 0 a fresh build replaces it, because the earlier upload closed
                        // that stream.
                        if (voiceConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (voice) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection(voiceUploadUrl, MediaType.VOICE);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (voice) !!! === Fail ###");
                                return false;
                            }
                        }

                        // Voice data missing after preparation fails the task before any
                        // connection is used.
                        if (imageUploadTask != null  && imageUploadTask.data != null) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVoiceSync.acquire(1) + release(1) ==== enter ");
                            voiceConnSync.acquire(1);
                            voiceConnSync.release(1);// 將增加的許可權還給  Semaphore
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVoiceSync.acquire(1) + release(1) ==== leave ");

                            connection = voiceConnection;
                            output = voiceOutput;
                            data = imageUploadTask.data;
                            threadLabel = "Upload_Voice_Thread";
                        }
                        else {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== byteArr in VoiceUploadMedia is null");
                            return false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVoiceSync or smfConnVoiceSync .acquire(1) + release(1) ==== fail !!!! ");
                        return false;
                    }
                    break; // for Voice
                case VIDEO:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                        videoPrepareSync.acquire(1);
                        videoPrepareSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");

                        if (videoConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (Video) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok;
                            // A multipart video opens one connection per part later, in
                            // UploadDataRunnable, so no connection is built here.
                            if (videoUploadInfo.multipart) {
                                ok = true;
                            } else {
                                UploadUtils.UploadBatch.BatchSegment part = videoUploadInfo.getSegment(1);
                                ok = part != null? buildConnection(part.url, MediaType.VIDEO) : false;
                            }
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (video) !!! === Fail ###");
                                return false;
                            }
                        }

                        // A single-part video waits on the gate of the build started in step 1 or
                        // just above. When no such build has run, the gate is null and the wait is
                        // skipped.
                        if (videoUploadInfo.multipart) {
                            data = bigImgTask.data;
                        } else {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== enter ");
                            if (videoConnSync != null) {
                                videoConnSync.acquire(1);
                                videoConnSync.release(1);// 將增加的許可權還給  Semaphore
                            }
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== leave ");

                            connection = videoConnection;
                            output = videoOutput;
                            data = bigImgTask.data;
                        }
                        // bigImgTask holds no data in memory, so do_upload streams the file using
                        // this name and size.
                        fileName = bigImgTask.filePath;
                        fileSize = bigImgTask.fileSize;
                        threadLabel = "Upload_Video_Thread";
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync or smfConnVideoSync .acquire(1) + release(1) ==== fail !!!! ");
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync or smfConnVideoSync .acquire(1) + release(1) ==== fail !!!! ");
                        return false;
                    }
                    break; //for video upload
                // The video thumbnail reuses the small image fields: mediaPath, smallImgConnection,
                // smallImageOutput and voiceTask. It also keeps the "Upload_Small_Thread" label.
                case VIDEO_IMG:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                        videoPrepareSync.acquire(1);
                        videoPrepareSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");

                        // Same rule as for voice: build when no gate exists yet or when retrying.
                        if (videoImgConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (small) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection(mediaPath, MediaType.VIDEO_IMG);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (smal) !!! === Fail ###");
                                return false;
                            }
                        }

                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== enter ");
                        videoImgConnSync.acquire(1);
                        videoImgConnSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== leave ");

                        connection = smallImgConnection;
                        output = smallImageOutput;
                        // No null check here, unlike SMALL_IMG; a null voiceTask lands in the
                        // general Exception handler.
                        data = voiceTask.data;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync or smfConnVideoSync .acquire(1) + release(1) ==== fail !!!! ");
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync or smfConnVideoSync .acquire(1) + release(1) ==== fail !!!! ");
                        return false;
                    }
                    break;
                case SMALL_IMG:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync.acquire(1) + release(1) (small) ==== enter ");
                        photoPrepareSync.acquire(1);
                        photoPrepareSync.release(1);
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync.acquire(1) + release(1) (smal) ==== leave ");

                        // Same rule for the small image; the gate normally comes from
                        // uploadPhotoStep1.
                        if (smallConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (small) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection(mediaPath, MediaType.SMALL_IMG);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (smal) !!! === Fail ###");
                                return false;
                            }
                        }

                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnSmallSync.acquire(1) + release(1) ==== enter ");
                        smallConnSync.acquire(1);
                        smallConnSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnSmallSync.acquire(1) + release(1) ==== leave ");

                        connection = smallImgConnection;
                        output = smallImageOutput;
                        if (voiceTask != null && voiceTask.data != null) {
                            data = voiceTask.data;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync or smfConnSmallSync .acquire(1) + release(1) (smal) ==== fail !!!! ");
                        return false;
                    }
                    break; // for small image
                case BIG_IMG:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync.acquire(1) + release(1) (big) ==== enter ");
                        photoPrepareSync.acquire(1);
                        photoPrepareSync.release(1);
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync.acquire(1) + release(1) (big) ==== leave ");

                        // Same rule for the big image, using the bigConnSync gate from
                        // uploadPhotoStep1.
                        if (bigConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (big) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection(thumbPath, MediaType.BIG_IMG);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (big) !!! === Fail ###");
                                return false;
                            }
                        }

                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnBigSync.acquire(1) + release(1) ==== enter ");
                        bigConnSync.acquire(1);
                        bigConnSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnBigSync.acquire(1) + release(1) ==== leave ");

                        connection = bigConnection;
                        output = bigImageOutput;
                        if (thumbInfo != null && thumbInfo.data != null) {
                            data = thumbInfo.data;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPreparePhotoSync or smfConnBigSync .acquire(1) + release(1) (big) ==== fail !!!! ");
                        return false;
                    }
                    threadLabel = "Upload_Big_Thread";
                    break;
                default:
                    UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== " + "MediaType unknown ==== return fail");
                    return false;
            }

            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== upload " + getTypeLabel());

            Thread.currentThread().setName(threadLabel);
            // Only a multipart video uses the part path; everything else writes through the single
            // stream taken above.
            if (shouldTrackProgress())
                ret = uploadMultiPart();
            else {
                if (output == null) {
                    UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== done #### mOut == null");
                    ret = false;
                } else {
                    ret = do_upload();
                }
            }

            UploadUtils.log("Upload Performance", "U.3 " + "UploadTask.doInBackground()==> " + "callback.onComplete(); ======== start");
            // onComplete runs on this thread and may block it during the completion request and,
            // for the big image, during the small step's hand-off.
            callback.onComplete(this, ret);
            UploadUtils.log("Upload Performance", "U.3 " + "UploadTask.doInBackground()==> " + "callback.onComplete(); ======== end");

            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== done !!! success = " + ret);
            return ret;
        }

        /**
         * Writes the data (or the file) to the open connection in chunks, then reads the response code and keeps the
         * returned ETag. Returns true only when the server answered 200 with an ETag.
         */
        private boolean do_upload() {
            UploadUtils.log("Upload Performance", "U.2 do_upload(); ======== start");
            UploadUtils.log("UploadMediaHelperV2", "[do_upload]: ==== start");

            if (output == null)
                return false;
            int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            boolean success = false;
            FileInputStream inputStream = null;
            try {
                UploadUtils.log("Upload Performance", "U.2 upload data ======== start");
                if (data != null) {
                    // In-memory data goes out in 10 KiB pieces, with progress reported after each
                    // one. A 25,000-byte image is sent as 10,240, 10,240 and 4,520 bytes,
                    // reporting 40, 81 and 100 percent.
                    long myUploadbufSize = 10240L;
                    long currentSize = 0;

                    while (currentSize < data.length) {
                        if ((data.length - currentSize) > myUploadbufSize) { // need split
                            output.write(data, (int) currentSize, (int) myUploadbufSize);
                            currentSize += myUploadbufSize;
                        } else { // last part, small enough to be written in one call
                            myUploadbufSize = data.length - currentSize;
                            output.write(data, (int) currentSize, (int) (myUploadbufSize));
                            currentSize += myUploadbufSize;
                        }

                        // check uploading status for the task
                        if (isCancelled()) {
                            throw new SocketException("connection abort !!!");
                        }

                        publishProgress((int) (currentSize * 100 / data.length));
                    }
                } else {
                    // With no data in memory, as for a single-part video, the file is read and
                    // written in 10 KiB pieces up to fileSize.
                    if (AppContext.needsContentResolver(fileName)) {
                        Uri contentUri = Uri.fromFile(new File(fileName));
                        contentUri = UriUtils.toContentUri(contentUri);
                        inputStream = (FileInputStream) AppContext.get().getContentResolver().openInputStream(contentUri);
                    } else {
                        inputStream = new FileInputStream(fileName);
                    }
                    byte[] b = new byte[(int) 10240L];
                    long myUploadbufSize = 10240L;
                    long currentSize = 0;
                    while (currentSize < fileSize) {
                        if ((fileSize - currentSize) > myUploadbufSize) { // need split
                            int count = inputStream.read(b);
                            if (count != -1) {
                                if (count != myUploadbufSize) {
                                    android.util.Log.w(TAG, "write: " + count + " vs " + myUploadbufSize);
                                }
                                output.write(b, 0, (int) myUploadbufSize);
                            } else {
                                android.util.Log.e(TAG, "inputStream.read() read fail");
                                break;
                            }
                            currentSize += myUploadbufSize;
                        } else { // last part, small enough to be written in one call
                            myUploadbufSize = fileSize - currentSize;
                            int count = inputStream.read(b);
                            if (count != -1) {
                                if (count != myUploadbufSize) {
                                    android.util.Log.w(TAG, "write: " + count + " vs " + myUploadbufSize);
                                }
                                output.write(b, 0, (int) myUploadbufSize);
                            } else {
                                android.util.Log.e(TAG, "inputStream.read() read fail");
                                break;
                            }
                            currentSize += myUploadbufSize;
                        }

                        if (isCancelled()) { // check uploading status for the task
                            if (inputStream != null)
                                inputStream.close();
                            throw new SocketException("connection abort !!!");
                        }

                        publishProgress((int) (currentSize * 100 / fileSize));
                    }
                    if (inputStream != null)
                        inputStream.close();
                }
                output.flush();

            } catch (java.net.SocketException e1) {
                e1.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_upload] SocketException =", e1.getMessage());
            } catch (EOFException e2) {
                e2.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_upload] EOFException =", e2.getMessage());
            } catch (javax.net.ssl.SSLException e3) {
                e3.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_upload] SSLException =", e3.getMessage());
            } catch (java.io.IOException e4) {
                e4.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_upload] IOException =", e4.getMessage());
            } catch (Exception e5) {
                e5.printStackTrace();
                UploadUtils.logError("UploadMediaHelperV2", "[do_upload] Exception =", e5.getMessage());
            } finally {
                UploadUtils.log("UploadMediaHelperV2", "[do_upload] ======== finally");
                // Closing the stream ends the fixed-length body; getResponseCode then waits for
                // the server's answer.
                try {
                    if (output != null)
                        output.close();

                    UploadUtils.log("UploadMediaHelperV2", "[do_upload] ======== mOut.close()");

                    if (connection != null) {
                        responseCode = connection.getResponseCode();
                    }

                    UploadUtils.log("UploadMediaHelperV2", "[do_upload] ======== mConn.getResponseCode()");
                } catch (EOFException e) {
                    e.printStackTrace();
                    UploadUtils.logError("UploadMediaHelperV2", "[do_upload] finally EOFException =", e.getMessage());
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    UploadUtils.logError("UploadMediaHelperV2", "[do_upload] finally IOException =", e.getMessage());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    UploadUtils.logError("UploadMediaHelperV2", "[do_upload] finally IllegalStateException =", e.getMessage());
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();

                UploadUtils.log("UploadMediaHelperV2", "[do_upload] ======== mConn.disconnect()");

                // now response return
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Map<String, List<String>> header;
                    if (connection != null) {
                        header = connection.getHeaderFields();
                    } else {
                        header = Collections.emptyMap();
                    }

                    if (!CollectionUtils.isMapEmpty(header)) {
                        List<String> eTagList = header.get("ETag");
                        if (!CollectionUtils.isEmpty(eTagList)) {
                            eTag = eTagList.get(0);
                            UploadUtils.log("UploadMediaHelperV2", "[do_upload]: ==== done !!!! success");
                            success = true;
                        }
                    }
                }

                connection = null;
                output = null;

                UploadUtils.log("UploadMediaHelperV2", "[do_upload]: ==== done #### responseCode = " + responseCode);
                UploadUtils.log("Upload Performance", "U.2 upload data ======== end");
            }

            UploadUtils.log("Upload Performance", "U.2 do_upload(); ======== end");
            return success;
        }

        /**
         * Uploaded share of all video parts; for example, 7 MiB of 12 MiB gives 700 / 12 = 58.
         * Other types return 0, since they report progress from do_upload.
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
                            uploadSize += segment.getUploadedBytes();
                        }
                    }
                    return totalSize > 0 ? (int) (uploadSize * 100 / totalSize) : 0;
                default:
                    return 0;
            }
        }

        /**
         * Decides in doInBackground between uploadMultiPart and do_upload; it is true only for a
         * multipart video.
         */
        private boolean shouldTrackProgress() {
             return mediaType == MediaType.VIDEO && videoUploadInfo != null && videoUploadInfo.multipart;
        }

        /**
         * AsyncTask runs this on the main thread, and it hands the first value to
         * uploadCallback.onProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                callback.onProgress(mediaType, values[0]);
            }
        }
    }
}
