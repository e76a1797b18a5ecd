package com.torletro.you.pages;

import android.util.Pair;

import com.torletro.you.database.MessageObj;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.CLUtility;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils2;
import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * This helper class is for uploading photo, video and voice media
 */
public class UploadMediaHelper {
    private static final String TAG = "UploadMediaHelperV2";

    public static enum MediaType {
        VOICE, VIDEO, BIG_IMG, SMALL_IMG, VIDEO_IMG,
    }

    private static int maxRetryCount = 2;
    private Executor executor = Executors.newFixedThreadPool(2);
    // Small size image, also used for the video thumbnail
    private UploadUtils.UploadItem smallImageTask = null;
    private UploadUtils.UploadItem bigImageTask = null;
    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem videoTask = null;
    private String mediaPath = null;
    private UploadUtils.UploadBatch videoUploadInfo = null;// multipart settings for the video upload
    private String uploadUrl = null;
    private Date photoTimeout = null;
    private Date voiceTimeout = null;
    private Date videoTimeout = null;
    private String videoThumbMd5 = null;
    private String imageMd5 = null;
    private String videoMd5 = null;
    private ImageItem imageItem = null;    // Only for Photo (ImageItem object)
    private String smallPath = null;
    private String bigPath = null;
    private String voicePath = null;
    private VideoItem videoItem = null;    // Only for Video (VideoItem object)
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;
    private String videoPath = null;
    private MediaDatabase photoMediaObj = null;
    private MediaDatabase voiceMediaObj = null;
    private MediaDatabase videoMediaObj = null;
    private HelperListener callback;
    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType videoResult;
    private MessageObj message;
    private String chatId;
    private String videoSize;
    private int smallImageProgress;
    private int bigImageProgress;
    private int voiceProgress;
    private int videoProgress;
    private String messageId;
    private String serializedState;
    private boolean hasPhoto;
    private boolean hasVoice;
    private boolean hasVideo;
    private boolean hasMessage;
    private boolean hasDoodle;
    private boolean hasLocationSnap;
    private FailReason failReason;
    // Released when the voice, video and photo items are prepared
    final Semaphore voicePrepareSync;
    final Semaphore videoPrepareSync;
    final Semaphore photoPrepareSync;
    private int retryCount;
    private final Object syncLock;
    private boolean abortRequested;
    private UploadCallback uploadCallback;

    public static interface HelperListener {
        public void onStart(UploadMediaHelper helper);

        public void onStep3Complete(UploadMediaHelper helper);

        public void onProgress(UploadMediaHelper helper);

        public void onStep1Complete(UploadMediaHelper helper);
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
            // voiceTask keeps whatever it held before.
            if (hasVoice && (new File(voicePath).exists())) {
                // Upload voice item initial
                if (voiceTask == null) {
                    voiceTask = new UploadUtils.UploadItem();
                }
                // Read into memory
                voiceTask.data = UploadUtils.readFileBytes(voicePath);
                // The file name is used for both the display name and the upload file name.
                voiceTask.displayName = new File(voicePath).getName();
                voiceTask.fileName = new File(voicePath).getName();
                // Calculate voice md5
                voiceTask.md5 = getBytesMd5(voiceTask.data);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaVoice] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaVoice]: ==== smfPrepareVoiceSync.release(1) ==== ");
        // This release runs whether the voice was prepared, skipped or failed, so a thread waiting
        // on voicePrepareSync is not left blocked by this method.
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
            // This read comes before the hasVideo check. A null videoItem therefore throws here
            // and ends in the catch below with false.
            smallPath = videoItem.getThumbnailPath();
            if (hasVideo && (new File(videoPath).exists()) && (new File(smallPath).exists())) {
                // Upload video thumbnail initial
                if (smallImageTask == null) {
                    smallImageTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                smallImageTask.width = imageSize.first;
                smallImageTask.height = imageSize.second;
                smallImageTask.displayName = videoItem.getName();
                smallImageTask.fileName = videoItem.getName();
                smallImageTask.data = UploadUtils.readFileBytes(smallPath);
                // Calculate image md5
                smallImageTask.md5 = getBytesMd5(smallImageTask.data);
                // Upload video item initial
                if (videoTask == null) {
                    videoTask = new UploadUtils.UploadItem();
                }
                // Any bytes left from an earlier prepare are dropped, so only the file path is
                // used.
                videoTask.data = null;    // The video is uploaded from its file, not from memory
                videoTask.filePath = videoPath;
                videoTask.fileSize = new File(videoPath).length();

                // The video MD5 is computed from the file, because the video is not read into
                // memory the way the thumbnail is.
                videoTask.md5 = getFileMd5(videoPath);
                if (videoUploadInfo != null) {
                    videoUploadInfo.chunkCount = getChunkCount(MediaType.VIDEO, videoTask);
                    // The multipart upload is used only when there is more than one chunk. A
                    // single chunk is sent as one part.
                    videoUploadInfo.multipartEnabled = videoUploadInfo.chunkCount > 1;
                    // maxRetryCount is static, so this assignment sets the retry limit for every
                    // UploadMediaHelper, not only this one. It is twice the chunk count: for
                    // example, 4 chunks give 8 retries. When videoUploadInfo is null, the previous
                    // value, initially 2, stays.
                    maxRetryCount = (int) videoUploadInfo.chunkCount * 2;
                    if (videoUploadInfo.multipartEnabled) {
                        UploadUtils.log(TAG, "[prepareUploadMediaVideo] Enable Multipart size=" + videoUploadInfo.chunkCount + " and Max retry count=" + maxRetryCount);
                    }
                }
                videoTask.displayName = videoItem != null ? videoItem.getName() : "";
                videoTask.fileName = videoItem != null ? videoItem.getName() : "";
            } else {
                ret = false;
                String reason = "error";
                // The checks run in order and the first match sets the reason. A missing video
                // file is reported even when hasVideo is false, and "error" remains only when both
                // files exist and hasVideo is true.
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
            // When imageItem is null, nothing is prepared and the result stays true.
            if (hasPhoto && imageItem != null) {
                String imageId = String.valueOf(imageItem.getId());
                String imagePath = imageItem.getPath();

                long start = System.currentTimeMillis();
                UploadUtils.log(TAG, "[prepareUploadMediaPhoto] CLUtility.obtainImages() ==== enter");
                Pair<String, String> paths = CLUtility.obtainImages(imageId, imagePath, -1, false);
                UploadUtils.log(TAG, "[prepareUploadMediaPhoto] CLUtility.obtainImages() ==== leave (" + (System.currentTimeMillis() - start) + " ms)");

                // When no images are obtained, both tasks keep their earlier contents. The
                // semaphore below is still released.
                if (paths == null) {
                    UploadUtils.log(TAG, "[prepareUploadMediaPhoto]: ==== obtain images fail !!!!");
                    ret = false;
                } else {
                    smallPath = paths.first;
                    bigPath = paths.second;
                    // Upload small size image initial
                    if (smallImageTask == null) {
                        smallImageTask = new UploadUtils.UploadItem();
                    }

                    // Read into memory
                    Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                    smallImageTask.width = imageSize.first;
                    smallImageTask.height = imageSize.second;
                    smallImageTask.displayName = imageItem.getDisplayName();
                    smallImageTask.fileName = new File(smallPath).getName();
                    smallImageTask.data = UploadUtils.readFileBytes(smallPath);

                    // Calculate image md5
                    smallImageTask.md5 = getBytesMd5(smallImageTask.data);

                    // Upload big size image initial
                    if (bigImageTask == null) {
                        bigImageTask = new UploadUtils.UploadItem();
                    }

                    // Read into memory
                    imageSize = CLUtility.getImageSize(bigPath);
                    bigImageTask.width = imageSize.first;
                    bigImageTask.height = imageSize.second;
                    bigImageTask.displayName = imageItem.getDisplayName();
                    bigImageTask.fileName = new File(bigPath).getName();
                    bigImageTask.data = UploadUtils.readFileBytes(bigPath);

                    // Calculate image md5
                    bigImageTask.md5 = getBytesMd5(bigImageTask.data);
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
                if (hasPhoto) {
                    // The false result does not stop the steps below.
                    ret = false;
                    UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== already had photo to upload, cannot upload doodle !!!!");
                }

                smallPath = doodleInfo.thumb;
                bigPath = doodleInfo.path;

                // Upload small size image initial
                if (smallImageTask == null) {
                    smallImageTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                smallImageTask.width = imageSize.first;
                smallImageTask.height = imageSize.second;
                smallImageTask.displayName = new File(smallPath).getName();
                smallImageTask.fileName = new File(smallPath).getName();
                smallImageTask.data = UploadUtils.readFileBytes(smallPath);

                // Calculate image md5
                smallImageTask.md5 = getBytesMd5(smallImageTask.data);

                // Upload big size image initial
                if (bigImageTask == null) {
                    bigImageTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                imageSize = CLUtility.getImageSize(bigPath);
                bigImageTask.width = imageSize.first;
                bigImageTask.height = imageSize.second;
                bigImageTask.displayName = new File(bigPath).getName();
                bigImageTask.fileName = new File(bigPath).getName();
                bigImageTask.data = UploadUtils.readFileBytes(bigPath);

                // Calculate image md5
                bigImageTask.md5 = getBytesMd5(bigImageTask.data);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            UploadUtils.logError(TAG, "[prepareUploadMediaDoodle] Exception =", e.getMessage());
        }
        UploadUtils.log(TAG, "[prepareUploadMediaDoodle]: ==== smfPreparePhotoSync.release(1) ==== ");
        // Doodle, photo and location snapshot all release the same photoPrepareSync. If more than
        // one of them is present, it receives more than one permit.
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
                if (hasPhoto) {
                    // The false result does not stop the steps below.
                    ret = false;
                    UploadUtils.log(TAG, "[prepareUploadMediaLocationSnap]: ==== already had photo to upload, cannot upload Location snapshot image !!!!");
                }

                smallPath = locationSnapPath;
                // A location snapshot has only a small image. bigImageTask is cleared below, so no
                // big image from an earlier prepare stays attached.
                bigPath = null;

                // Upload small size image initial
                if (smallImageTask == null) {
                    smallImageTask = new UploadUtils.UploadItem();
                }

                // Read into memory
                Pair<Integer, Integer> imageSize = CLUtility.getImageSize(smallPath);
                smallImageTask.width = imageSize.first;
                smallImageTask.height = imageSize.second;
                smallImageTask.displayName = new File(smallPath).getName();
                smallImageTask.fileName = new File(smallPath).getName();
                smallImageTask.data = UploadUtils.readFileBytes(smallPath);

                // Calculate image md5
                smallImageTask.md5 = getBytesMd5(smallImageTask.data);
                // This is reached only after the snapshot was read. If an exception occurs
                // earlier, bigImageTask keeps its previous value.
                bigImageTask = null;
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
        // write smallPath and smallImageTask, and the last three also write bigPath and
        // bigImageTask. When several are present, the one prepared last decides those fields.
        boolean ret = true;
        UploadUtils.log(TAG, "[prepareUploadMedia]: ==== start");

        // ############# Process Voice Item #############
        if (hasVoice) {
            // `&=` always evaluates its right side, so each present item is still prepared after
            // an earlier one has failed. The result is true only if every called step returned
            // true.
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
        // retryCount belongs to this instance, while maxRetryCount is shared by all instances.
        this.retryCount = 0;
    }

    public boolean setUploadTargetUrl(String targetUrl) {
        // A null target URL returns false and leaves serializedState unchanged.
        boolean ret = false;
        if (targetUrl != null) {
            // The value is stored as the serialized state, and applyUploadContext() decides the
            // result.
            serializedState = targetUrl;
            ret = applyUploadContext();
        }
        return ret;
    }

    // =========================================================================
    // UploadMediaHelper V2.0 Getter Methods
    // =========================================================================

    public String getUploadTargetUrl() {
        // This is called for its effect before serializedState is read. Its return value is
        // ignored.
        toStateJson();
        return this.serializedState;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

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

    public MediaDatabase getVoiceMediaObj() {
        return voiceMediaObj;
    }

    public int getTotalFailCount() {
        // This is the sum of the four per-item progress counters.
        return smallImageProgress + bigImageProgress + voiceProgress + videoProgress;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public UploadUtils.UploadResultType getVoiceResult() {
        return voiceResult;
    }

    public UploadUtils.UploadResultType getVideoResult() {
        return videoResult;
    }


    // =========================================================================
    // UploadMediaHelper V2.0 Run-Able Methods
    // =========================================================================


    /**
     * Completes the video upload with the thumbnail and video information.
     */
    private void uploadVideoComplete() {
        UploadUtils.log("Upload Performance", "P3.1 uploadVideo_complete(); ======== start");
        UploadUtils.log(TAG, "[uploadVideo_complete]: ==== start");
        // Nothing is posted once an abort has been requested.
        if (checkToAbort()) {
            return;
        }
        String thumbMd5 = videoThumbMd5;
        if (thumbMd5 != null) {
            UploadUtils.UploadItem thumbTask = smallImageTask;
            // A thumbnail MD5 mismatch is only logged. The upload still completes with the stored
            // videoThumbMd5.
            if (thumbTask != null && !thumbMd5.equals(thumbTask.md5)) {
                UploadUtils.log(TAG, "[uploadVideo_complete]: ==== video thumbnail MD5 mismatch !!! [" + videoThumbMd5 + "] vs [" + smallImageTask.md5 + "]");
            }
        }
        // A missing thumbnail path becomes an empty string before the image info is built.
        if (smallPath == null) {
            smallPath = "";
        }
        String thumbnailInfo = UploadUtils.buildImageInfo(smallImageTask, smallPath, videoThumbMd5);
        // An unknown video size is sent as "0".
        String size = videoSize == null ? "0" : videoSize;
        // A missing or mismatched video MD5 is only logged and does not stop completion.
        if (StringUtils2.isEmpty(videoTask.md5)) {
            UploadUtils.log(TAG, "[uploadVideo_complete]: ==== there is no video file MD5 in mVideoUploadMedia  !!!");
        } else if (!videoMd5.equals(videoTask.md5)) {
            UploadUtils.log(TAG, "[uploadVideo_complete]: ==== video file MD5 mismatch !!! [" + videoMd5 + "] vs [" + videoTask.md5 + "]");
        }
        VideoItem item = videoItem;
        long duration;
        long fileSize;
        // Without metadata, both duration and file size are sent as 0.
        if (item != null && item.hasMetadata()) {
            duration = videoItem.getDuration();
            fileSize = videoItem.getFileSize();
        } else {
            duration = 0L;
            fileSize = 0L;
        }
        postUploadComplete(thumbnailInfo, UploadUtils.buildVideoInfo(videoTask, videoPath, videoMd5, size, "None", duration, fileSize));
        UploadUtils.log(TAG, "[uploadVideo_complete]: ==== done !!!");
        UploadUtils.log("Upload Performance", "P3.1 uploadVideo_complete(); ======== end");
    }
}
