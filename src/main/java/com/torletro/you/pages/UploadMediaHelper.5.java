package com.torletro.you.pages;
import android.util.Log;
import android.util.Pair;

import com.torletro.you.ChatProvider;
import com.torletro.you.database.MediaObj;
import com.torletro.you.database.MessageObj;
import com.torletro.you.pages.UploadUtils.UploadResultType;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMediaHelper {
    private static final String TAG = "UploadMediaHelperV2";
    private static final String QUEUE_NAME = "UploadMediaHelperQueue";

    private HelperListener callback;

    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }

    /**
     * Ordinals of this enum are persisted under "failReason", so the order of these constants must
     * not change.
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
     * Two threads are available for UploadTask instances.
     */
    private Executor executor = Executors.newFixedThreadPool(2);

    private UploadUtils.UploadItem smallUploadMedia = null;
    private UploadUtils.UploadItem bigUploadMedia = null;
    private UploadUtils.UploadItem voiceUploadMedia = null;
    private String thumbPath = null;
    private String mediaPath = null;
    private String voiceUploadUrl = null;
    private UploadUtils.UploadBatch videoUploadInfo = null;
    private String photoCompleteUrl = null;
    private String voiceCompleteUrl = null;
    private String videoCompleteUrl = null;
    private Date photoTimeout = null;
    private Date voiceTimeout = null;
    private Date videoTimeout = null;
    private String smallImageMd5 = null;
    private String bigImageMd5 = null;
    private String voiceMd5 = null;
    private String videoMd5 = null;
    private String thumbUrl = null;

    private ImageItem imageItem = null;
    private String smallPath = null;
    private String bigPath = null;
    private String voicePath = null;
    private String voiceDuration;
    private int voiceProgress;
    private VideoItem videoItem = null;
    private String videoPath = null;
    private String videoDuration;
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;

    private String messageId;
    private String albumId = null;
    private String voiceAlbumId = null;
    private String videoAlbumId = null;
    private String chatId;
    private String commentText;
    private String serializedState;
    private MediaObj photoMediaObj = null;
    private MediaObj voiceMediaObj = null;
    private MediaObj videoMediaObj = null;

    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType videoResult;

    private boolean hasPhoto;
    private boolean hasVoice;
    private boolean hasVideo;
    private boolean hasMessage;
    private boolean hasDoodle;
    private boolean hasLocationSnap;

    private FailReason failReason;
    private MessageObj message;
    private UploadTask currentTask;

    Semaphore uploadSemaphore;

    /**
     * lock guards messageSent and mediaLock guards bigImgComplete. Both are read and waited on
     * while holding their own lock.
     */
    private final Object lock;
    private final Object mediaLock;
    private boolean messageSent;
    private boolean bigImgComplete;

    private UploadCallback uploadCallback;

    private void startUploadVoice() {
        UploadUtils.logInfo("Upload Performance", "2.1 UploadMediaHelper.startUploadVoice(); ======== start");

        UploadUtils.logInfo(TAG, "[startUploadVoice]: Reason =" + failReason + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);

        if (checkToAbort()) {
            return;
        }

        // The upload runs on a separate thread so this method returns at once. The thread then
        // blocks on the task running in the executor.
        new Thread() {
            @Override
            public void run() {

                // Checked again because state may change between start() and run().
                if (checkToAbort()) {
                    return;
                }

                // FAIL_VOICE_COMPLETE means the voice bytes were already uploaded. The upload is
                // skipped, progress is forced to 100, and the flow goes straight to completion.
                if (failReason == FailReason.FAIL_VOICE_COMPLETE) {
                    voiceProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    onVoiceUploaded();
                } else {
                    UploadUtils.logInfo("Upload Performance", "P2.1 startUploadVoice()==> UploadTask(); ======== start");

                    currentTask = new UploadTask(MediaType.VOICE);
                    currentTask.setCallback(uploadCallback);
                    try {
                        // get() blocks this worker thread until the task ends. Any exception is
                        // only logged, and the flow below still runs with whatever voiceResult the
                        // task left.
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
                    UploadUtils.logInfo("Upload Performance", "P2.1 startUploadVoice()==> UploadTask(); ======== end");
                }

                // The upload may have been aborted while this thread was blocked in get().
                if (checkToAbort()) {
                    return;
                }

                // With a message, any voice result other than STEP_2_SUCCESS (failures included)
                // reports step 2. On success with no photo or doodle to follow, voice is the last
                // part, so step 2 and step 3 both fire here.
                if (callback != null) {
                    if (hasMessage) {
                        if(voiceResult != UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.logInfo("Upload Performance", "2.3 mCallback.onStep2Complete(); ======== start");
                            callback.onStep2Complete(UploadMediaHelper.this);
                            UploadUtils.logInfo("Upload Performance", "2.3 mCallback.onStep2Complete(); ======== end");
                        } else if (!hasPhoto && !hasDoodle) {
                            UploadUtils.logInfo("Upload Performance", "2.3 mCallback.onStep2Complete(); ======== start");
                            callback.onStep2Complete(UploadMediaHelper.this);
                            UploadUtils.logInfo("Upload Performance", "2.3 mCallback.onStep2Complete(); ======== end");
                            voiceResult = UploadResultType.STEP_3_SUCCESS;

                            // hasMessage == true and voiceOnly case
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.logInfo("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        }
                    } else {
                        // Without a message, step 3 fires for every result except STEP_3_SUCCESS,
                        // failures included. When STEP_3_SUCCESS is reached and a photo or doodle
                        // follows, step 3 is left to the photo upload.
                        if (voiceResult != UploadResultType.STEP_3_SUCCESS) {
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.logInfo("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        } else if(!hasPhoto && !hasDoodle) {
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== start");
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.logInfo("Upload Performance", "3.2 mCallback.onStep3Complete(); ======== end");
                            UploadUtils.logInfo("Upload Performance", "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End");
                        }
                    }
                }

                // A voice failure ends the chain here, so the photo upload never starts.
                if (voiceResult == UploadResultType.STEP_2_VOICE_FAIL || voiceResult == UploadResultType.STEP_3_VOICE_FAIL) {
                    return;
                }

                if(checkToAbort()){
                    return;
                }
                // The photo upload is chained after voice, so voice always finishes before photo
                // begins.
                if (hasPhoto || hasDoodle) {
                    startUploadPhoto();
                }
            }
        }.start();


        UploadUtils.logInfo("Upload Performance", "2.1 UploadMediaHelper.startUploadVoice(); ======== end");
    }

    /**
     * Returns a PUT connection whose body stream is already open, or null if any step failed. The
     * caller must write exactly length bytes.
     */
    private Pair<HttpURLConnection, DataOutputStream> tryConnect2(String uploadUrl, int length) {
        UploadUtils.logInfo(TAG, "[tryConnect] ======== start");

        HttpURLConnection conn1 = null;
        DataOutputStream os1 = null;

        try {
            // Open a HTTP connection to the URL
            conn1 = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(uploadUrl).openConnection());
            UploadUtils.logInfo(TAG, "[tryConnect] Use Default HttpURLConnection");
            // set the timeout
            conn1.setReadTimeout(30000);
            conn1.setConnectTimeout(30000);
            // Set HTTP method to PUT
            conn1.setRequestMethod("PUT");
            conn1.setRequestProperty("Accept-Encoding", "");
            conn1.setRequestProperty("User-Agent", "");
            conn1.setRequestProperty("Content-Type", "");
            // Asks the server to close the socket after this request instead of keeping it alive.
            conn1.setRequestProperty("Connection", "close");
            // Allow Inputs
            conn1.setDoInput(true);
            // Allow Outputs
            conn1.setDoOutput(true);
            // The body streams without buffering. Writing more or fewer than length bytes fails
            // the request.
            conn1.setFixedLengthStreamingMode(length);

            // getOutputStream opens the connection, so connect and TLS errors surface in the
            // catches below.
            os1 = new DataOutputStream(conn1.getOutputStream());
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

        // Both must be set. A connection without a stream is reported as failure.
        if (os1 != null && conn1 != null) {
            return Pair.create(conn1, os1);
        }

        return null;
    }

    /**
     * Final step for the photo. With a message, it waits for the message to be sent and then marks
     * the photo STEP_3_SUCCESS. Without one, it builds completion parameters and calls
     * doPhase3Big.
     */
    private void uploadBigComplete() {

        UploadUtils.logInfo("Upload Performance", "P3.3 uploadBig_complete(); ======== start");
        UploadUtils.logInfo(TAG, "[uploadBig_complete]: ==== start");

        if (checkToAbort()) {
            return;
        }

        Log.d(QUEUE_NAME, "[uploadBig_complete] in");

        if(hasMessage) {
            Log.d(QUEUE_NAME, "[uploadBig_complete] wait for mMessageSentSync");
            synchronized (lock) {

                Log.d(QUEUE_NAME, "[uploadBig_complete] get mMessageSentSync");
                if (!messageSent) {
                    try {

                        Log.d(QUEUE_NAME, "[uploadBig_complete] wait for sending message");
                        // Blocks until another thread calls notify on lock. If interrupted,
                        // photoResult and failReason stay unchanged and the method still returns
                        // normally.
                        lock.wait();
                        Log.d(QUEUE_NAME, "[uploadBig_complete] message sent");
                        photoResult = UploadResultType.STEP_3_SUCCESS;
                        failReason = FailReason.FAIL_NONE;
                        Log.d(QUEUE_NAME, "[uploadBig_complete] end, mPhotoStatus = " + photoResult);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.d(QUEUE_NAME, "[uploadBig_complete] message sent before big img complete");
                    photoResult = UploadResultType.STEP_3_SUCCESS;
                    failReason = FailReason.FAIL_NONE;
                }
            }
        }else {

            // An MD5 mismatch is only logged and the upload continues.
            if (smallImageMd5 != null && smallUploadMedia != null && !smallImageMd5.equals(smallUploadMedia.md5)) {
                UploadUtils.logInfo(TAG, "[uploadBig_complete]: ==== small image MD5 mismatch !!! [" + smallImageMd5 + "] vs [" + smallUploadMedia.md5 + "]");
            }
            if (bigImageMd5 != null && bigUploadMedia != null && !bigImageMd5.equals(bigUploadMedia.md5)) {
                UploadUtils.logInfo(TAG, "[uploadBig_complete]: ==== big image MD5 mismatch !!! [" + bigImageMd5 + "] vs [" + bigUploadMedia.md5 + "]");
            }

            String smallTargetPath = null;
            if (smallPath != null) {
                smallTargetPath = UploadUtils.resolveSmallUrl(smallUploadMedia, smallPath, smallImageMd5);
            }

            // thumbUrl may already come from a restored imageItem, so it is derived only when
            // missing. With no bigUploadMedia, "" is passed as the source.
            if (thumbUrl == null || thumbUrl.isEmpty()) {
                String thumbImageSrc = (bigUploadMedia == null) ? "" : bigUploadMedia.url;
                thumbUrl = UploadUtils.resolveThumbUrl(thumbImageSrc, bigPath);
            }

            // doodleInfo must be non-null whenever hasDoodle is true.
            String targetPath = UploadUtils.buildCompleteParams(bigUploadMedia, bigPath, bigImageMd5, thumbUrl,
                    hasDoodle ? doodleInfo.color : null);

            // Ensure upload big task complete before sending message.
            synchronized (mediaLock) {
                // Waits for the big image upload to finish before sending completion. doPhase3Big
                // runs while mediaLock is held. If the wait is interrupted, doPhase3Big still
                // runs.
                if(!bigImgComplete) {
                    try {
                        mediaLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                doPhase3Big(smallTargetPath, targetPath);
            }
        }

        UploadUtils.logInfo(TAG, "[uploadBig_complete]: ==== done !!!");
        UploadUtils.logInfo("Upload Performance", "P3.3 uploadBig_complete(); ======== end");
    }

    /**
     * Restores fields from serializedState. Missing or null keys leave the current value. Returns
     * false when the state is null, unparsable, or a value has the wrong type. Fields read before
     * a bad key keep their new values.
     */
    private boolean applyUploadContext() {
        boolean ok = true;

        if (serializedState != null) {
            JSONObject object;
            try {
                object = new JSONObject(serializedState);
            } catch (JSONException e) {
                UploadUtils.logError(TAG, "[applyUploadContext] Parse error. Upload Context=" + ((serializedState == null) ? "NULL" : serializedState), e.getMessage());
                return false;
            }
            if (object == JSONObject.NULL) {
                UploadUtils.logInfo(TAG, "[applyUploadContext] Upload Context = null");
                return false;
            }

            try {

                if (!object.isNull("albumId"))
                    albumId = object.getString("albumId");

                if (!(object.isNull("imageItem"))) {
                    // Overwrites any thumbUrl already set.
                    imageItem = new ImageItem(new JSONObject(object.getString("imageItem")));
                    thumbUrl = imageItem.getThumbnailUrl();
                }

                if (!object.isNull("bigPath"))
                    bigPath = object.getString("bigPath");

                if (!object.isNull("smallPath"))
                    smallPath = object.getString("smallPath");

                if (!object.isNull("voiceAlbumId"))
                    voiceAlbumId = object.getString("voiceAlbumId");

                if (!object.isNull("voicePath"))
                    voicePath = object.getString("voicePath");

                if (!object.isNull("hasVoice"))
                    hasVoice = object.getBoolean("hasVoice");

                if (!object.isNull("hasPhoto"))
                    hasPhoto = object.getBoolean("hasPhoto");

                if (!object.isNull("hasMessage"))
                    hasMessage = object.getBoolean("hasMessage");

                if (!object.isNull("intent_commentText"))
                    commentText = object.getString("intent_commentText");

                if (!object.isNull("voiceDuration"))
                    voiceDuration = object.getString("voiceDuration");

                if (!object.isNull("thumbnailURL"))
                    thumbPath = object.getString("thumbnailURL");

                if (!object.isNull("originalURL"))
                    mediaPath = object.getString("originalURL");

                if (!object.isNull("photoTimeout"))
                    photoTimeout = new Date(object.getLong("photoTimeout"));

                if (!object.isNull("photoCompleteURL"))
                    photoCompleteUrl = object.getString("photoCompleteURL");

                if (!object.isNull("voiceUploadURL"))
                    voiceUploadUrl = object.getString("voiceUploadURL");

                if (!object.isNull("voiceTimeout"))
                    voiceTimeout = new Date(object.getLong("voiceTimeout"));

                if (!object.isNull("voiceCompleteURL"))
                    voiceCompleteUrl = object.getString("voiceCompleteURL");

                if (!object.isNull("photoMediaObj")) {
                    photoMediaObj = new MediaObj(new JSONObject(object.getString("photoMediaObj")));
                    // The MD5s come from the persisted media object and are compared against the
                    // upload items in uploadBigComplete.
                    if (photoMediaObj.getThumbnail() != null) {
                        smallImageMd5 = photoMediaObj.getThumbnail().md5;
                    }
                    if (photoMediaObj.getOriginal() != null) {
                        bigImageMd5 = photoMediaObj.getOriginal().md5;
                    }
                }

                if (!object.isNull("voiceMediaObj")) {
                    voiceMediaObj = new MediaObj(new JSONObject(object.getString("voiceMediaObj")));
                    if (voiceMediaObj.getOriginal() != null) {
                        voiceMd5 = voiceMediaObj.getOriginal().md5;
                    }
                }

                // Statuses are stored as enum ordinals. Reordering UploadResultType changes what
                // saved data means. An index out of range throws ArrayIndexOutOfBoundsException,
                // which the JSONException handler below does not catch.
                if (!object.isNull("photoStatus"))
                    photoResult = UploadResultType.values()[object.getInt("photoStatus")];

                if (!object.isNull("voiceStatus"))
                    voiceResult = UploadResultType.values()[object.getInt("voiceStatus")];

                // Same ordinal rule as above, so new FailReason constants must be appended at the
                // end.
                if (!object.isNull("failReason"))
                    failReason = FailReason.values()[object.getInt("failReason")];

                if (!object.isNull("messageID")) {
                    messageId = object.getString("messageID");

                    message = ChatProvider.getMessageDao().getMessage(messageId);
                }

                if (!object.isNull("smallUploadMedia"))
                    smallUploadMedia = new UploadUtils.UploadItem(new JSONObject(object.getString("smallUploadMedia")));

                if (!object.isNull("bigUploadMedia"))
                    bigUploadMedia = new UploadUtils.UploadItem(new JSONObject(object.getString("bigUploadMedia")));

                if (!object.isNull("voiceUploadMedia"))
                    voiceUploadMedia = new UploadUtils.UploadItem(new JSONObject(object.getString("voiceUploadMedia")));

                if (!object.isNull("chatId"))
                    chatId = object.getString("chatId");

                if (!object.isNull("hasVideo"))
                    hasVideo = object.getBoolean("hasVideo");

                if (!object.isNull("videoItem")) {
                    videoItem = new VideoItem(new JSONObject(object.getString("videoItem")));
                    // videoPath is always taken from videoItem, never stored separately.
                    videoPath = videoItem.getPath();
                }

                if (!object.isNull("videoAlbumId"))
                    videoAlbumId = object.getString("videoAlbumId");

                if (!object.isNull("videoDuration"))
                    videoDuration = object.getString("videoDuration");

                if (!object.isNull("videoTimeout"))
                    videoTimeout = new Date(object.getLong("videoTimeout"));

                if (!object.isNull("videoCompleteURL"))
                    videoCompleteUrl = object.getString("videoCompleteURL");

                if (!object.isNull("videoMediaObj")) {
                    videoMediaObj = new MediaObj(new JSONObject(object.getString("videoMediaObj")));
                    if (videoMediaObj.getOriginal() != null) {
                        videoMd5 = videoMediaObj.getOriginal().md5;
                    }
                }

                if (!object.isNull("videoStatus"))
                    videoResult = UploadResultType.values()[object.getInt("videoStatus")];

                // The previous batch is released before it is replaced.
                if (!object.isNull("videoUploadInfo")) {
                    if(videoUploadInfo != null) {
                        videoUploadInfo.release();
                        videoUploadInfo = null;
                    }
                    videoUploadInfo = new UploadUtils.UploadBatch(new JSONObject(object.getString("videoUploadInfo")));
                }

                if (!object.isNull("hasDoodle"))
                    hasDoodle = object.getBoolean("hasDoodle");

                if (!object.isNull("doodleItem")) {
                    doodleInfo = new DoodleItem(new JSONObject(object.getString("doodleItem")));
                }

                if (!object.isNull("hasLocationSnap"))
                    hasLocationSnap = object.getBoolean("hasLocationSnap");

                if (!object.isNull("locationSnapPath"))
                    locationSnapPath = object.getString("locationSnapPath");

            } catch (JSONException e) {
                ok = false;
                e.printStackTrace();
                UploadUtils.logError(TAG, "[applyUploadContext] JSONException =", e.getMessage());
            }
        } else {
            ok = false;
        }

        return ok;
    }

    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;
        /**
         * getString throws on the first missing key, so later fields stay null. For example, a
         * missing "thumb" leaves both thumb and color null.
         */
        public DoodleItem(JSONObject json) {
            try {
                path = json.getString("path");
                thumb = json.getString("thumb");
                color = json.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns "" if serialization fails.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            String jsonStr = "";
            try {
                json.put("path", path);
                json.put("thumb", thumb);
                json.put("color", color);
                jsonStr = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonStr;
        }
    }

    /**
     * onStep2Complete and onStep3Complete are called from a background thread. onStep3Complete can
     * also fire after a failed upload.
     */
    public interface HelperListener {
        void onStep2Complete(UploadMediaHelper self);
        void onStep3Complete(UploadMediaHelper self);
        void onProgress(UploadMediaHelper self);
        void onError(UploadMediaHelper self);
    }

    /**
     * Progress and completion reports from a single UploadTask.
     */
    private interface UploadCallback {
        void onProgress(MediaType type, int progress);
        void onComplete(UploadTask task, boolean ok);
    }

}
