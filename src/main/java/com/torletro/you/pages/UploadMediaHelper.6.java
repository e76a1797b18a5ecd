package com.torletro.you.pages;

import android.util.Pair;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.UserSession;
import com.torletro.you.pages.photoimport.ImageItem;

import java.io.DataOutputStream;
import java.io.File;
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
 * This class drives uploads of photo, doodle, location snap, voice and video media. Connections
 * are opened on background threads: the prepare semaphores say when a connection may be built, and
 * the conn semaphores say that an attempt has finished.
 */
public class UploadMediaHelper {

    private static final String TAG = "UploadMediaHelperV2";
    private static final String TAG_PERFORMANCE = "Upload Performance";

    // For uploading voice, photo
    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;
    private UploadUtils.UploadItem bigImgTask = null;
    private String mediaPath = null;
    private String thumbPath = null;

    // For uploading video
    private UploadUtils.UploadBatch videoUploadInfo = null;

    // For uploading data to URL
    private String uploadUrl = null;

    private Date date = null;

    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType videoResult;
    private FailReason failReason;

    private boolean hasPhoto;
    private boolean hasMessage;
    private boolean hasDoodle;
    private boolean hasLocationSnap;

    private String albumId = null;

    // 1st step response information
    private String smallImageUrl = null;
    private String bigImageUrl = null;
    private String thumbUrl = null;
    private ImageItem imageItem = null;
    private String smallPath = null;
    private String bigPath = null;
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;

    private HttpURLConnection voiceConnection;
    private DataOutputStream voiceOutput;
    private HttpURLConnection videoConnection;
    private DataOutputStream videoOutput;
    /**
     * SMALL_IMG and VIDEO_IMG builds both close and replace this one pair, so building one drops
     * whatever connection the other had made.
     */
    private HttpURLConnection imgConnection;   // used for small image & video image
    private DataOutputStream imgStream;
    private HttpURLConnection bigConnection;
    private DataOutputStream bigImageOutput;

    private FriendsClient friendsClient;

    /**
     * These are used as gates, not locks. Each builder takes a permit and hands it straight back,
     * so it blocks until preparation has released one, then leaves it for every other waiter on
     * the same semaphore. For example, small and big image builds both pass through
     * photoPrepareSync.
     */
    final Semaphore voicePrepareSync;
    final Semaphore videoPrepareSync;
    final Semaphore photoPrepareSync;

    /**
     * These are recreated with zero permits on each connection build and released once when that
     * build's connect attempts end, whether or not they succeeded.
     */
    Semaphore voiceConnSync = null;
    Semaphore videoConnSync = null;
    Semaphore smallConnSync = null;
    Semaphore bigConnSync = null;
    Semaphore videoImgConnSync = null;

    private int retryCount;

    private UploadTask bigUploadTask;

    private final Object lock;
    private final Object mediaLock;

    private boolean bigDone;
    private boolean bigImgComplete;

    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;

        /**
         * On a missing key, the fields read before it keep their values and the rest stay null.
         * For example, with no "thumb", path is set while thumb and color are null.
         */
        public DoodleItem(JSONObject obj) {
            try {
                this.path = obj.getString("path");
                this.thumb = obj.getString("thumb");
                this.color = obj.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * This returns an empty string if building the JSON fails.
         */
        public String toJson() {
            String json = "";
            JSONObject output = new JSONObject();
            try {
                output.put("path", this.path);
                output.put("thumb", this.thumb);
                output.put("color", this.color);
                json = output.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private Executor executor = Executors.newFixedThreadPool(2);

    private interface UploadCallback {
        public void onProgress(MediaType type, int progress);
        public void onComplete(UploadTask task, boolean result);
    }

    public static enum MediaType {
        VOICE, VIDEO, BIG_IMG, SMALL_IMG, VIDEO_IMG;
    }

    public enum FailReason {
        FAIL_NONE,
        FAIL_VOICE_UPLOAD, FAIL_VOICE_COMPLETE,
        FAIL_VIDEO_UPLOAD, FAIL_VIDEO_COMPLETE,
        FAIL_SMALL_UPLOAD, FAIL_SMALL_COMPLETE,
        FAIL_BIG_UPLOAD, FAIL_BIG_UPDATE, FAIL_BIG_COMPLETE;
    }

// ====================================================================================================

    private UploadUtils.UploadResultType uploadPhotoStep1() {

        // Early exits return STEP_1_FAIL. Once the request has been issued, the method returns
        // STEP_1_SUCCESS, and the server's verdict is left in photoResult, which only the callback
        // sets to success.
        UploadUtils.log(TAG_PERFORMANCE, "P1.1 UploadMediaHelper.uploadPhoto_step1(); ======== start");

        // We will get response information at this callback
        FriendsClient.FriendsResponseCallback myRespCB;
        boolean ok;

        UploadUtils.log(TAG, "[uploadPhoto_step1]: Reason =" + failReason + " Video = " + videoResult + " Voice = "
                + voiceResult + " Photo = " + photoResult + " Video = " + videoResult );

        // ------ Sent Request
        UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 start");

        // This is set before the abort check so that an abort leaves the photo marked as failed.
        photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        if ( checkToAbort()) {
            return UploadUtils.UploadResultType.STEP_1_FAIL;
        }

        if (!hasPhoto && !hasDoodle && !hasLocationSnap) {
            UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 done ===== no photo or doodle or location snap");
            return UploadUtils.UploadResultType.STEP_1_FAIL;
        }

        String token = UserSession.current().getToken();
        String mediaTypeStr = "Photo";
        // A location snap with no photo or doodle is still sent as "Photo".
        if (!hasPhoto && hasDoodle) {
            mediaTypeStr = "Doodle";
        }
        String mediaName = "";
        if (hasPhoto) {
            mediaName = this.imageItem.getName();
        } else if (hasDoodle) {
            mediaName = "Doodle";
        } else {
            // Only the file name of the location snap is sent, so locationSnapPath must be set
            // whenever hasPhoto and hasDoodle are both false.
            File f_location = new File(this.locationSnapPath);
            mediaName = f_location.getName();
        }

        List<RequestParam> reqParam = new ArrayList<RequestParam>();
        reqParam.add(new RequestParam("token", token));
        reqParam.add(new RequestParam("albumId", albumId));
        reqParam.add(new RequestParam("mediaType", mediaTypeStr));
        reqParam.add(new RequestParam("mediaName", mediaName));

        photoResult = UploadUtils.UploadResultType.STEP_1_FAIL;

        myRespCB = new FriendsClient.FriendsResponseCallback() {

            @Override
            public void onResponse(String service, String method, String statuscode, String msg) {

                // On a null or non-200 status, or when parsing fails, photoResult stays
                // STEP_1_FAIL and no connection threads start.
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
                        Thread th = new Thread() {
                            @Override
                            public void run() {
                                UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); small image ======== start");
                                // This runs off the callback thread because buildConnection2
                                // blocks on photoPrepareSync until preparation releases a permit.
                                boolean ok = buildConnection2(mediaPath, MediaType.SMALL_IMG);
                                UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); small image ======== end == " + (ok ? "OK" : "NG"));
                            }
                        };
                        th.start();

                        // ----- Create new background thread to prepare big image stream
                        if (hasPhoto || hasDoodle) {
                            // A location snap alone gets only the small connection; the big one is
                            // opened only for a photo or doodle, on thumbPath.
                            th = new Thread() {
                                @Override
                                public void run() {
                                    UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); big image ======== start");
                                    boolean ok = buildConnection2(thumbPath, MediaType.BIG_IMG);
                                    UploadUtils.log(TAG_PERFORMANCE, "U.2 uploadPhoto_step1 ==> buildConnection(); big image ======== end == " + (ok ? "OK" : "NG"));
                                }
                            };
                            th.start();
                        }
                    }
                } // Response == 200

                // Notify main thread
                synchronized (friendsClient) {
                    // This runs on every response path, including null and non-200 status, so the
                    // waiting thread is woken even when the request failed.
                    friendsClient.notify();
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
                // The wait is entered only when sendRequest accepted the request; the callback's
                // notify is what ends it.
                if (ok) {
                    friendsClient.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method carries on as if the response had
            // arrived.
            e.printStackTrace();
            UploadUtils.logError(TAG, "[uploadPhoto_step1] InterruptedException =", e.getMessage());
        }

        UploadUtils.log(TAG, "[uploadPhoto_step1]: ==== (Photo) STEP-1 done");

        UploadUtils.log(TAG_PERFORMANCE, "P1.1 UploadMediaHelper.uploadPhoto_step1(); ======== end");

        return UploadUtils.UploadResultType.STEP_1_SUCCESS;
    }

// ====================================================================================================
    // Create the upload connection for the given media type
    private boolean buildConnection2(String uploadURL, MediaType type) {

        // This blocks until the type's prepare semaphore is open, closes any earlier connection
        // and stream of that type, then calls tryConnect2 up to three times. It returns true only
        // when a connection was made.
        UploadUtils.log(TAG, "[buildConnection] ======== start");

        boolean result = false;
        boolean ok;
        int size = 0;
        HttpURLConnection connection = null;
        DataOutputStream stream = null;
        Pair<HttpURLConnection, DataOutputStream> pair;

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
                // An interrupt returns here before the conn semaphore is created or released.
                return result;
            }

            // The semaphore starts with zero permits, so anyone acquiring it blocks until the
            // release after the connect attempts.
            voiceConnSync = new Semaphore(0, true);

            connection = voiceConnection;
            stream = voiceOutput;
            if (imageUploadTask != null && imageUploadTask.data != null) {
                // The size stays 0 when the task or its data is null.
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
            size = (int) bigImgTask.size;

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

            connection = imgConnection;
            stream = imgStream;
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

            smallConnSync = new Semaphore(0, true);

            connection = imgConnection;
            stream = imgStream;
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

            bigConnSync = new Semaphore(0, true);

            connection = bigConnection;
            stream = bigImageOutput;
            if (thumbInfo != null && thumbInfo.data != null)
                size = thumbInfo.data.length;

        }

        // The previous connection is closed before reconnecting. Close errors are only logged, so
        // the new attempt still goes ahead.
        try {
            if(stream != null)
                stream.close();
            if(connection != null)
                connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            UploadUtils.logError(TAG, "[buildConnection] Exception =", e.getMessage());
        }

        // This makes three attempts in total: one plus two retries.
        pair = tryConnect2(uploadURL, size);
        if (pair == null) {
            UploadUtils.log(TAG, "[buildConnection]: ==== retry tryConnect() 1 ##### ");
            pair = tryConnect2(uploadURL, size);  // 1st retry
        }
        if (pair == null) {
            UploadUtils.log(TAG, "[buildConnection]: ==== retry tryConnect() 2 ##### ");
            pair = tryConnect2(uploadURL, size);  // 2nd retry
        }

        // The fields are replaced only when a connection was made, but the release always runs, so
        // a waiter is never left blocked after a failed attempt.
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
                imgConnection = pair.first;
                imgStream = pair.second;
            }
            UploadUtils.log(TAG, "[buildConnection]: ==== smfConnVideoImgSync.release(1) ==== ");
            videoImgConnSync.release(1);
        } else if (type == MediaType.SMALL_IMG) {
            if (pair != null) {
                imgConnection = pair.first;
                imgStream = pair.second;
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

        // An abort returns without running phase 3 or notifying mediaLock.
        if ( checkToAbort()) {
            return;
        }

        String smallPayload, bigPayload;

        // With a message, phase 3 always runs; an MD5 mismatch is only logged and does not stop
        // it.
        if(hasMessage) {
            // log a mismatch between the expected and the computed small image MD5
            if(smallImageUrl != null && (voiceTask != null) && !smallImageUrl.equals(voiceTask.md5)) {
                UploadUtils.log(TAG, "[uploadSmall_complete]: ==== small image MD5 mismatch !!! ["
                        + smallImageUrl + "] vs [" + voiceTask.md5 + "]");
            }

            // Step-3
            smallPayload = UploadUtils.buildSmallPayload(voiceTask, smallPath, smallImageUrl);

            if(thumbInfo != null) {

                // bigImageUrl is replaced by the thumb item's MD5, whatever the step-1 response
                // set.
                bigImageUrl = thumbInfo.md5;
                // A thumbUrl from the response is kept; one is built only when it is null or
                // empty.
                if(thumbUrl == null || thumbUrl.isEmpty()) {
                    thumbUrl = UploadUtils.buildThumbUrl(thumbInfo.path, bigPath);
                }
                String drawPath = null;
                // drawPath carries the doodle colour and is set only for doodles; otherwise it
                // stays null.
                if(hasDoodle) {
                    drawPath = doodleInfo.color;
                }
                bigPayload = UploadUtils.buildBigPayload(thumbInfo, bigPath, bigImageUrl, thumbUrl, drawPath);

            } else {
                // With no thumbInfo, phase 3 still runs, with an empty big payload.
                bigPayload = UploadUtils.buildEmptyPayload();
            }

            doPhase3Small(smallPayload, bigPayload);

        } else {  // media only

            // This is the media-only path. The flags are set under mediaLock, and notify wakes one
            // thread waiting on it.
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


// ====================================================================================================

    private boolean buildSinglePartConnection(MediaType type, int nIndex) {

        // This reopens the connection for segment nIndex of videoUploadInfo. Only VIDEO selects a
        // segment, and the method returns false when there is none at that index. Unlike
        // buildConnection2, it releases no conn semaphore.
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

            // The segment's current connection and stream are closed below, then replaced only if
            // a new connection is made.
            connection = uploadSegment.connection;
            stream = uploadSegment.output;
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

        pair = tryConnect2(uploadURL, size);
        if (pair == null) {
            UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== retry tryConnect() 1 ##### ");
            pair = tryConnect2(uploadURL, size);  // 1st retry
        }
        if (pair == null) {
            UploadUtils.log(TAG, "[buildSinglePartConnection]: ==== retry tryConnect() 2 ##### ");
            pair = tryConnect2(uploadURL, size);  // 2nd retry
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
// ====================================================================================================
}
