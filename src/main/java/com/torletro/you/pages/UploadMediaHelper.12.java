package com.torletro.you.pages;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import com.pf.common.AppContext;
import com.pf.common.utility.UriUtils;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMediaHelper {
    private int bigImageProgress;
    private UploadTask bigUploadTask;
    /**
     * At most two tasks submitted to this pool run at the same time; further ones wait in its
     * queue.
     */
    private Executor executor = Executors.newFixedThreadPool(2);

    private UploadUtils.UploadItem voiceTask = null;

    /**
     * Runs the upload of one media item off the main thread. Its segment runnables share fileName
     * and write the ETag back into this task.
     */
    private class UploadTask extends AsyncTask<String, Integer, Boolean>{
        private MediaType mediaType = null;
        private byte[] data = null;
        private String fileName = null;
        private long fileSize = 0;
        private HttpURLConnection connection = null;
        private DataOutputStream output = null;
        private String eTag = null;

        // Uploads one segment of a multi-part upload over its own connection.
        private class UploadDataRunnable implements Runnable {
            private UploadUtils.UploadBatch.BatchSegment mSegment = null;
            public UploadDataRunnable(UploadUtils.UploadBatch.BatchSegment input) {
                this.mSegment = input;
            }

            @Override
            public void run() {
                UploadUtils.log("Upload Performance", "U.2 upload data thread ======== start");
                // A null segment returns at once and is never marked done.
                if (mSegment == null)
                    return;
                boolean success = false;
                UploadUtils.log("Upload Performance", "Running task index = " + mSegment.index);
                // If the connection cannot be built, success and done are left as they were, so a
                // caller waiting on done must handle that case itself.
                if (buildSinglePartConnection(mSegment.mediaType, mSegment.index) && mSegment.output != null) {
                    try {
                        UploadUtils.log("Upload Performance", "U.2 upload data thread ======== start uploading");
                        FileInputStream input;
                        if (AppContext.isContentUri(fileName)) {
                            Uri uri = UriUtils.getContentUri(Uri.fromFile(new File(fileName)));
                            input = (FileInputStream) AppContext.getContext().getContentResolver().openInputStream(uri);
                        } else {
                            input = new FileInputStream(fileName);
                        }
                        // Positions the stream at this segment's offset so each runnable reads
                        // only its own slice of the same file.
                        input.skip(mSegment.offset);

                        final long uploadBufferSize = 10 * 1024;
                        int read = 0;
                        byte[] buf = new byte[(int)uploadBufferSize];
                        while (mSegment.getUploadedBytes() < mSegment.size) {
                            // Each write is capped at the 10 KiB buffer. For example, a
                            // 25,000-byte segment is sent as 10,240 + 10,240 + 4,520 bytes.
                            long bytesToWrite = mSegment.size - mSegment.getUploadedBytes();
                            if (bytesToWrite > uploadBufferSize)
                                bytesToWrite = uploadBufferSize;
                            if ((read = input.read(buf)) != -1) {
                                if (read != bytesToWrite) {
                                    Log.w("UploadMediaHelperV2", "write: " + read + " vs " + bytesToWrite);
                                }
                                mSegment.output.write(buf, 0, (int) bytesToWrite);

                                // Cancellation is checked after each chunk. Throwing here goes
                                // through the catch and finally blocks, so the stream and
                                // connection are still closed and the segment ends with success
                                // false.
                                if (isCancelled()) {
                                    input.close();
                                    throw new SocketException("connection abort !!!");
                                }
                                // Progress is added only after the cancel check, so an aborted
                                // chunk is never counted.
                                mSegment.setUploadedBytes(mSegment.getUploadedBytes() + bytesToWrite);
                            } else {
                                Log.e("UploadMediaHelperV2", "inputStream.read() read fail");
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
                        // Starts as 400 so that any exception before the response is read counts
                        // as a failure.
                        int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                        try {
                            if (mSegment.output != null) {
                                // The request body is closed before the response code is
                                // requested, so the full segment is sent before the reply is
                                // awaited.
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
                        if (mSegment.connection != null)
                            mSegment.connection.disconnect();
                        UploadUtils.log("Upload Performance", "U.2 upload data ======== connection.disconnect()");
                        // A segment succeeds only on HTTP 200 with at least one ETag header. A 200
                        // without an ETag leaves success false.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            List<String> eTagField = mSegment.connection.getHeaderFields().get("ETag");
                            if (eTagField != null && eTagField.size() >= 1) {
                                // This is stored on the enclosing task, so segments running at the
                                // same time all write to the same field.
                                eTag = eTagField.get(0);
                                UploadUtils.log("UploadMediaHelperV2", "[UploadDataRunnable]: ==== done !!!! success: task(" + mSegment.index + ")");
                                success = true;
                            }
                        }
                        // Both references are dropped after disconnect, so the segment keeps no
                        // link to a closed connection or stream.
                        mSegment.connection = null;
                        mSegment.output = null;
                        UploadUtils.log("UploadMediaHelperV2", "[UploadDataRunnable]: ==== done #### responseCode = " + responseCode);
                        UploadUtils.log("Upload Performance", "U.2 upload data ======== end: task(" + mSegment.index + ")");
                    }
                    mSegment.success = success;
                    mSegment.done = true;
                } else {
                    UploadUtils.log("Upload Performance", "Error!! buildSinglePartConnection failed");
                }
            }
        }
    }
    private String mediaPath = null;
    private String thumbPath = null;

    private UploadUtils.UploadBatch videoUploadInfo = null;

    private String uploadUrl = null;
    private Date startTime = null;

    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;

    private UploadUtils.UploadItem bigImgTask = null;

    private String bigImageUrl = null;
    private String voiceUrl = null;
    private String thumbUrl = null;
    private String bigPath = null;

    private DoodleItem doodleInfo = null;

    public interface HelperListener{
        public void onStart(UploadMediaHelper helper);
        public void onProgress(UploadMediaHelper helper);
        public void onStep3Complete(UploadMediaHelper helper);
        public void onError(UploadMediaHelper helper);
    }

    private interface UploadCallback{
        public void onProgress(MediaType type, int progress);

        public void onComplete(UploadTask task, boolean isSuccess);
    }

    public enum MediaType{
        VOICE, VIDEO, BIG_IMG, SMALL_IMG, VIDEO_IMG
    }

    public static class DoodleItem {
        public String path = null;
        public String thumb = null;
        public String color = null;
        /**
         * getString throws at the first missing key, so every field after it stays null. For
         * example, if "thumb" is missing, both thumb and color remain null.
         */
        public DoodleItem(JSONObject doodleInfo) {
            try {
                path = doodleInfo.getString("path");
                thumb = doodleInfo.getString("thumb");
                color = doodleInfo.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns an empty string if building the JSON fails.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("path", path);
                json.put("thumb", thumb);
                json.put("color", color);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public enum FailReason{
        FAIL_NONE, FAIL_VOICE_UPLOAD, FAIL_VOICE_COMPLETE,
        FAIL_VIDEO_UPLOAD, FAIL_VIDEO_COMPLETE, FAIL_SMALL_UPLOAD,
        FAIL_SMALL_COMPLETE, FAIL_BIG_UPLOAD, FAIL_BIG_UPDATE,
        FAIL_BIG_COMPLETE
    }
}
