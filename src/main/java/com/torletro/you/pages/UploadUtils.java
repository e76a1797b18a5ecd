package com.torletro.you.pages;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared pieces of the media upload: the result of each upload step, the files being uploaded
 * (UploadItem), the parts of a video uploaded in several pieces (UploadBatch), the descriptions of
 * uploaded files sent with the "complete" request, and the upload log.
 */
public class UploadUtils {
    /**
     * Outcome of the upload steps: step 1 registers the upload with the server, step 2 uploads
     * the thumbnail (message uploads), step 3 uploads the original and completes the upload.
     */
    public enum UploadResultType {
        STEP_1_FAIL,
        STEP_1_SUCCESS,
        STEP_2_SMALL_FAIL,
        STEP_2_VOICE_FAIL,
        STEP_2_VIDEO_FAIL,
        STEP_2_SUCCESS,
        STEP_3_SMALL_FAIL,
        STEP_3_BIG_FAIL,
        STEP_3_VOICE_FAIL,
        STEP_3_VIDEO_FAIL,
        STEP_3_SUCCESS
    }

    /**
     * One file to upload: its bytes when it is sent from memory (images, voice), else its path and
     * size (video), its names, MD5 and, for images, its size in pixels. Saved (without the bytes)
     * as the JSON of toString().
     */
    public static class UploadItem {
        public byte[] data;
        public String displayName;
        public String fileName;
        public String filePath;
        public long fileSize;
        public String md5;
        public int width;
        public int height;

        public UploadItem() {
        }

        public UploadItem(JSONObject json) {
            displayName = json.optString("displayName", null);
            fileName = json.optString("fileName", null);
            filePath = json.optString("filePath", null);
            fileSize = json.optLong("fileSize");
            md5 = json.optString("md5", null);
            width = json.optInt("width");
            height = json.optInt("height");
        }

        /** Size of what is uploaded: the bytes in memory, else the file. */
        public long getSize() {
            return data != null ? data.length : fileSize;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("displayName", displayName);
                json.put("fileName", fileName);
                json.put("filePath", filePath);
                json.put("fileSize", fileSize);
                json.put("md5", md5);
                json.put("width", width);
                json.put("height", height);
            } catch (JSONException e) {
                Log.e("UploadUtils", "[UploadItem.toString] " + e);
            }
            return json.toString();
        }
    }

    /**
     * The parts of a video upload. partAmount is the number of parts the server is asked for;
     * with multipart set each part (1-based index) is sent over its own connection.
     */
    public static class UploadBatch {
        public long partAmount = 1;
        public boolean multipart;
        private final List<BatchSegment> segments = new ArrayList<>();

        /** One part: where it goes, which bytes of the file it holds, and how far it got. */
        public static class BatchSegment {
            public int index;
            public UploadMediaHelper.MediaType mediaType;
            public String url;
            public long size;
            public long offset;
            public volatile boolean success;
            public volatile boolean done;
            public HttpURLConnection connection;
            public DataOutputStream output;
            private volatile long uploadedBytes;

            public long getUploadedBytes() {
                return uploadedBytes;
            }

            public void setUploadedBytes(long uploadedBytes) {
                this.uploadedBytes = uploadedBytes;
            }

            JSONObject toJson() throws JSONException {
                JSONObject json = new JSONObject();
                json.put("index", index);
                json.put("mediaType", mediaType != null ? mediaType.name() : null);
                json.put("url", url);
                json.put("size", size);
                json.put("offset", offset);
                json.put("success", success);
                return json;
            }
        }

        public UploadBatch() {
        }

        /** Reads a batch saved with toJson(); parts that had succeeded stay succeeded. */
        public UploadBatch(JSONObject json) throws JSONException {
            partAmount = json.optLong("partAmount", 1);
            multipart = json.optBoolean("multipart");
            JSONArray parts = json.optJSONArray("segments");
            if (parts != null) {
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.getJSONObject(i);
                    String type = part.optString("mediaType", null);
                    addChunk(type != null ? UploadMediaHelper.MediaType.valueOf(type) : UploadMediaHelper.MediaType.VIDEO,
                            part.getInt("index"), part.optString("url", null), part.optLong("size"),
                            part.optLong("offset"), part.optBoolean("success"));
                }
            }
        }

        /** Drops the parts of an earlier answer before the parts of a new one are added. */
        public synchronized void prepareChunks() {
            release();
            segments.clear();
        }

        public synchronized void addChunk(UploadMediaHelper.MediaType type, int index, String url, long size, long offset, boolean success) {
            BatchSegment segment = new BatchSegment();
            segment.mediaType = type;
            segment.index = index;
            segment.url = url;
            segment.size = size;
            segment.offset = offset;
            segment.success = success;
            segment.done = success;
            if (success) {
                segment.uploadedBytes = size;
            }
            segments.add(segment);
        }

        /** The part of the given 1-based index; null when there is none. */
        public synchronized BatchSegment getSegment(int index) {
            for (BatchSegment segment : segments) {
                if (segment.index == index) {
                    return segment;
                }
            }
            return null;
        }

        public synchronized int getSegmentCount() {
            return segments.size();
        }

        public synchronized boolean isAllFinished() {
            for (BatchSegment segment : segments) {
                if (!segment.done) {
                    return false;
                }
            }
            return true;
        }

        /** True when there are parts and every one of them was uploaded. */
        public synchronized boolean isAllSucceeded() {
            if (segments.isEmpty()) {
                return false;
            }
            for (BatchSegment segment : segments) {
                if (!segment.success) {
                    return false;
                }
            }
            return true;
        }

        /** Closes the connections the parts still hold. */
        public synchronized void release() {
            for (BatchSegment segment : segments) {
                try {
                    if (segment.output != null) {
                        segment.output.close();
                    }
                } catch (IOException e) {
                    Log.w("UploadUtils", "[UploadBatch.release] " + e);
                }
                if (segment.connection != null) {
                    segment.connection.disconnect();
                }
                segment.output = null;
                segment.connection = null;
            }
        }

        public synchronized String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("partAmount", partAmount);
                json.put("multipart", multipart);
                JSONArray parts = new JSONArray();
                for (BatchSegment segment : segments) {
                    parts.put(segment.toJson());
                }
                json.put("segments", parts);
            } catch (JSONException e) {
                Log.e("UploadUtils", "[UploadBatch.toJson] " + e);
            }
            return json.toString();
        }
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, String detail) {
        Log.e(tag, message + detail);
    }

    /** The whole file in memory. */
    public static byte[] readFileBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** The MD5 the storage server reported (its ETag, without the quotes it may carry). */
    private static String reportedMd5(String eTag) {
        if (eTag == null) {
            return null;
        }
        return eTag.replace("\"", "");
    }

    private static String fileName(UploadItem item, String path) {
        if (item != null && item.fileName != null) {
            return item.fileName;
        }
        return path != null && !path.isEmpty() ? new File(path).getName() : "";
    }

    private static JSONObject describe(UploadItem item, String path, String eTag) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fileName", fileName(item, path));
        json.put("fileSize", item != null ? item.getSize() : (path != null ? new File(path).length() : 0));
        json.put("md5", reportedMd5(eTag) != null ? reportedMd5(eTag) : (item != null ? item.md5 : null));
        return json;
    }

    /** Description of an uploaded small image (or video thumbnail) for the complete request. */
    public static String buildSmallPayload(UploadItem item, String path, String eTag) {
        try {
            JSONObject json = describe(item, path, eTag);
            if (item != null) {
                json.put("width", item.width);
                json.put("height", item.height);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e("UploadUtils", "[buildSmallPayload] " + e);
            return buildEmptyPayload();
        }
    }

    /**
     * Description of an uploaded big image: like the small one, plus the local thumbnail it was
     * made with and, for a doodle, its colour (null for none).
     */
    public static String buildBigPayload(UploadItem item, String path, String eTag, String thumbUrl, String color) {
        try {
            JSONObject json = describe(item, path, eTag);
            if (item != null) {
                json.put("width", item.width);
                json.put("height", item.height);
            }
            if (thumbUrl != null) {
                json.put("thumbnail", thumbUrl);
            }
            if (color != null) {
                json.put("color", color);
            }
            return json.toString();
        } catch (JSONException e) {
            Log.e("UploadUtils", "[buildBigPayload] " + e);
            return buildEmptyPayload();
        }
    }

    /** The thumbnail of a big image: the given source when there is one, else the image itself. */
    public static String buildThumbUrl(String source, String bigPath) {
        return source != null && !source.isEmpty() ? source : bigPath;
    }

    /** Description of a file that is not there (no thumbnail, no big image). */
    public static String buildEmptyPayload() {
        return "{}";
    }

    /** Description of an uploaded voice clip (or other single medium) with its duration. */
    public static String buildMediaObject(UploadItem item, String path, String eTag, String duration, String mediaType) {
        try {
            JSONObject json = describe(item, path, eTag);
            json.put("duration", duration);
            json.put("mediaType", mediaType);
            return json.toString();
        } catch (JSONException e) {
            Log.e("UploadUtils", "[buildMediaObject] " + e);
            return buildEmptyPayload();
        }
    }

    /**
     * Description of an uploaded video: its size as text, the encoding it was sent in ("None" when
     * sent as recorded), its duration in milliseconds and its file size.
     */
    public static String buildVideoInfo(UploadItem item, String path, String eTag, String size, String encoding, long duration, long fileSize) {
        try {
            JSONObject json = describe(item, path, eTag);
            if (fileSize > 0) {
                json.put("fileSize", fileSize);
            }
            json.put("size", size);
            json.put("encoding", encoding);
            json.put("duration", duration);
            json.put("mediaType", "Video");
            return json.toString();
        } catch (JSONException e) {
            Log.e("UploadUtils", "[buildVideoInfo] " + e);
            return buildEmptyPayload();
        }
    }
}
