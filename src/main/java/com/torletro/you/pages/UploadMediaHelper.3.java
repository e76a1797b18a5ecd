package com.torletro.you.pages;

import com.torletro.you.FriendRepository;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.MediaObjectParser;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.AppContext;
import com.pf.common.glide.GlideUtils;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one pending send, which may combine photo, doodle, location snapshot, voice,
 * video and text. toStateJson turns that state into a JSON snapshot.
 */
public class UploadMediaHelper {
    /**
     * A fixed pool, so no more than two submitted tasks run at the same time.
     */
    private Executor executor = Executors.newFixedThreadPool(2);
    private UploadUtils.UploadInfo voiceTask = null;
    private UploadUtils.UploadInfo thumbInfo = null;
    private UploadUtils.UploadInfo imageUploadTask = null;
    private UploadUtils.UploadInfo bigImgTask = null;
    private String mediaPath = null;
    private String thumbPath = null;
    private String voiceUploadUrl = null;
    private UploadUtils.MediaSet videoUploadInfo = null;
    private String uploadUrl = null;
    private String voiceCompleteUrl = null;
    private String videoCompleteUrl = null;
    private Date startTime = null;
    private Date voiceTimeout = null;
    private Date videoTimeout = null;
    private String bigImageUrl = null;
    private ImageItem imageItem = null;
    private String smallPath = null;
    private String bigPath = null;
    private String voicePath = null;
    private VideoItem videoItem = null;
    private DoodleItem doodleInfo = null;
    private String locationSnapPath = null;
    private String videoPath = null;
    private String albumId = null;
    private String voiceAlbumId = null;
    private String videoAlbumId = null;
    private MediaDatabase photoMediaObj = null;
    private MediaDatabase voiceMediaObj = null;
    private MediaDatabase videoMediaObj = null;
    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType videoResult;
    private String messageId;
    private String commentText;
    private String voiceDuration;
    private String videoDuration;
    private String chatId;
    private String serializedState;
    private boolean hasPhoto;
    private boolean hasVoice;
    private boolean hasVideo;
    private boolean hasMessage;
    private boolean hasDoodle;
    private boolean hasLocationSnap;
    private FailReason failReason;
    private UploadCallback uploadCallback;
    private final Object lock;

    public static class DoodleItem {
        public String path;
        public String thumb;
        public String color;
        /**
         * Keys are read in order. If one is missing, it and every later field stay null, and the
         * exception is not rethrown.
         */
        public DoodleItem (JSONObject jsonObject) {
            try {
                path = jsonObject.getString("path");
                thumb = jsonObject.getString("thumb");
                color = jsonObject.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Returns "" if serializing fails, so callers cannot tell a failure from a result by null.
         */
        public String toJson() {
            String json = "";
            JSONObject root = new JSONObject();
            try {
                root.put("path", path);
                root.put("thumb", thumb);
                root.put("color", color);
                json = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Only VIDEO is ever split into more than one chunk by getChunkCount.
     */
    public enum MediaType {
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }

    /**
     * The key strings, not the field names, define the snapshot. "thumbnailURL" holds mediaPath
     * and "originalURL" holds thumbPath. Absent objects and dates are written as "", not left out.
     */
    private String toStateJson() {
        String json = null;
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("albumId", albumId);
        stateMap.put("imageItem", (imageItem != null) ? imageItem.toJson() : "");
        stateMap.put("bigPath", bigPath);
        stateMap.put("smallPath", smallPath);
        stateMap.put("voiceAlbumId", voiceAlbumId);
        stateMap.put("voicePath", voicePath);
        stateMap.put("hasVoice", hasVoice);
        stateMap.put("hasPhoto", hasPhoto);
        stateMap.put("hasMessage", hasMessage);
        stateMap.put("intent_commentText", commentText);
        stateMap.put("voiceDuration", voiceDuration);
        stateMap.put("thumbnailURL", mediaPath);
        stateMap.put("originalURL", thumbPath);
        stateMap.put("photoTimeout", (startTime != null) ? startTime.getTime() : "");
        stateMap.put("photoCompleteURL", uploadUrl);
        stateMap.put("voiceUploadURL", voiceUploadUrl);
        stateMap.put("voiceTimeout", (voiceTimeout != null) ? voiceTimeout.getTime() : "");
        stateMap.put("voiceCompleteURL", voiceCompleteUrl);
        stateMap.put("photoMediaObj", (photoMediaObj != null) ? photoMediaObj.toJson() : "");
        stateMap.put("voiceMediaObj", (voiceMediaObj != null) ? voiceMediaObj.toJson() : "");
        // Results and failReason are stored by ordinal, so reordering those enums changes what
        // stored numbers mean. All four must be non-null here, or ordinal() throws.
        stateMap.put("photoStatus", photoResult.ordinal());
        stateMap.put("voiceStatus", voiceResult.ordinal());
        stateMap.put("failReason", failReason.ordinal());
        stateMap.put("messageID", messageId);
        stateMap.put("smallUploadMedia", (voiceTask != null) ? voiceTask.toString() : "");
        stateMap.put("bigUploadMedia", (thumbInfo != null) ? thumbInfo.toString() : "");
        stateMap.put("voiceUploadMedia", (imageUploadTask != null) ? imageUploadTask.toString() : "");
        stateMap.put("chatId", chatId);
        stateMap.put("hasVideo", hasVideo);
        stateMap.put("videoItem", (videoItem != null) ? videoItem.toJson() : "");

        stateMap.put("videoAlbumId", videoAlbumId);
        stateMap.put("videoDuration", videoDuration);
        stateMap.put("videoTimeout", (videoTimeout != null) ? videoTimeout.getTime() : "");
        stateMap.put("videoCompleteURL", videoCompleteUrl);
        stateMap.put("videoMediaObj", (videoMediaObj != null) ? videoMediaObj.toJson() : "");
        stateMap.put("videoStatus", videoResult.ordinal());
        stateMap.put("videoUploadInfo", (videoUploadInfo != null) ? videoUploadInfo.toJson() : "");

        stateMap.put("hasDoodle", hasDoodle);
        stateMap.put("doodleItem", (doodleInfo != null) ? doodleInfo.toJson() : "");
        stateMap.put("hasLocationSnap", hasLocationSnap);
        stateMap.put("locationSnapPath", locationSnapPath);

        JSONObject root = new JSONObject(stateMap);
        json = root.toString();
        // Keeps the last snapshot on the helper as well as returning it.
        serializedState = json;
        return json;
    }



    /**
     * Runs the first step as photo, then voice, then video. It stops at the first one that does
     * not report STEP_1_SUCCESS and returns that result.
     */
    private UploadUtils.UploadResultType uploadStep1() {
        UploadUtils.log("Upload Performance", "1. UploadMediaHelper.upload_step1(); ======== start");
        UploadUtils.log("UploadMediaHelperV2", "[upload_step1]: ==== STEP-1 start");

        UploadUtils.UploadResultType ret = UploadUtils.UploadResultType.STEP_1_SUCCESS;

        // A doodle or a location snapshot goes through the photo path.
        if (hasPhoto || hasDoodle || hasLocationSnap) {
            ret = uploadPhotoStep1();
        }

        if (ret == UploadUtils.UploadResultType.STEP_1_SUCCESS && hasVoice) {
            this.uploadVoiceStep1();

            // uploadVoiceStep1 reports only through the voiceResult field, which is read right
            // after the call.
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
     * Returns "" when the file cannot be read, so compare against "" before using the hash.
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
     * Null input gives null, not the hash of an empty array.
     */
    private String getBytesMd5(byte[] bytes) {
        if (bytes == null) return null;
        return Hashing.md5().hashBytes(bytes).toString();
    }

    // Total chunk count for the file size; 1 when no file is given or the type is not video
    private long getChunkCount(MediaType type, UploadUtils.UploadInfo info) {
        if (info == null) return 1;

        if (info.file == null && (info.path == null || info.path.isEmpty())) {
            return 1;
        }

        long size = info.size;
        // 5 MiB per chunk, rounded up. A 12 MiB video gives ceil(12 / 5) = 3 chunks. A size of 0
        // gives 0.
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
        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== start");

        // On abort, returns before any field is touched.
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
            // The response value is multiplied by 1000 because Date takes epoch milliseconds, so
            // the value is read as epoch seconds.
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
     * isSmall chooses whether the thumbnail or the original record gets its local path. Any
     * exception after "result" is parsed yields false instead of propagating.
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
            photoMediaObj = MediaObjectParser.parse(albumId, result);
            if (photoMediaObj != null) {
                // Size comes from thumbInfo when present. Otherwise it comes from voiceTask,
                // scaled so the long side is 1280.
                if (thumbInfo != null) {
                    photoMediaObj.setWidth(thumbInfo.width);
                    photoMediaObj.setHeight(thumbInfo.height);
                } else if (voiceTask != null) {
                    int MAX_LONG_SIZE = 1280;
                    int maxSize = voiceTask.width > voiceTask.height ? voiceTask.width : voiceTask.height;
                    // For a 4000x3000 source the ratio is 1280 / 4000 = 0.32, giving 1280x960. A
                    // square source takes the else branch and becomes 1280x1280.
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
                    // Cleared so that later snapshots do not point at the deleted temporary file.
                    smallPath = null;
                    // The thumbnail falls back in this order: doodle thumb, then location
                    // snapshot, then the picked image.
                    photoMediaObj.getThumb().localPath = hasDoodle ? doodleInfo.thumb : hasLocationSnap ? locationSnapPath : imageItem.getPath();
                } else {
                    String downloadURL = photoMediaObj.getOriginal().url;

                    //Image download
                    GlideUtils.cacheInBackground(AppContext.get(), downloadURL, bigPath);

                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhotoComplete]: ==== big = downloadURL = " + downloadURL);
                    AppUtils.deleteFile(bigPath);
                    bigPath = null;
                    // Unlike the thumbnail, the original has no location-snapshot branch. Without
                    // a doodle it uses imageItem, which must be non-null.
                    photoMediaObj.getOriginal().localPath = hasDoodle ? doodleInfo.path : imageItem.getPath();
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
            // In chunked mode "original" must hold exactly chunkCount URLs, keyed "1" to
            // chunkCount.
            if (videoUploadInfo.chunked){
                if (originalUrl.length() != videoUploadInfo.chunkCount) {
                    UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVideo]: ==== done ==== Url size is no expected: " + originalUrl.length());
                    return false;
                }

                // Done only after the count check, so a mismatched response leaves the chunk list
                // untouched.
                videoUploadInfo.prepareChunks();

                // Chunk indexes are 1-based and match the URL keys.
                for (long offset = 1; offset <= videoUploadInfo.chunkCount; ++offset) {
                    try {
                        // Fails with NumberFormatException if the index exceeds the int range, and
                        // that ends the parse.
                        int i = Integer.parseInt(String.valueOf(offset));
                        final long defaultChunkSize = 5*1024*1024;
                        // Every chunk is 5 MiB except a non-aligned last one. For 12 MiB that
                        // gives sizes 5, 5 and 2 MiB at byte offsets 0, 5 and 10 MiB. Size comes
                        // from bigImgTask while the count comes from videoUploadInfo, so the two
                        // must describe the same file.
                        long size = (offset == videoUploadInfo.chunkCount && (bigImgTask.size % defaultChunkSize) != 0) ?
                                bigImgTask.size % defaultChunkSize : defaultChunkSize;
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
                    // A non-chunked upload is a single chunk: URL key "1", the whole size, offset
                    // 0.
                    int i = Integer.parseInt("1");
                    videoUploadInfo.addChunk(MediaType.VIDEO, i,
                            originalUrl.getString("1"),
                            bigImgTask.size,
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
            // Seconds to milliseconds, the same as for the photo timeout.
            long timeout = item.getLong("timeout")*1000;

            videoTimeout = new Date(timeout);

        } catch (JSONException e) {

            UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadPhoto]: ==== done ==== 'complete' missing. JSONstr=" + jsonStr);

            return false;
        }

        UploadUtils.log("UploadMediaHelperV2", "[parseMediaUploadVoice]: ==== done !!!");
        return true;
    }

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
            // The stored video keeps videoPath as its local copy.
            videoMediaObj = MediaObjectParser.parse(videoAlbumId, result);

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
            voiceMediaObj = MediaObjectParser.parse(voiceAlbumId, result);
            if (voiceMediaObj != null) {
                // The local path is the app directory plus the file name of voicePath, not
                // voicePath itself. A null voicePath throws here, the catch swallows it and the
                // method returns false.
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

}
