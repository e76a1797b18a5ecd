package com.torletro.you.pages;
import android.net.Uri;
import android.os.AsyncTask;
import com.pf.common.AppContext;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.CollectionUtils;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UploadMediaHelper {

    private static final String TAG = "UploadMediaHelperV2";

    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private UploadUtils.UploadItem imageUploadTask = null;
    private UploadUtils.UploadItem bigImgTask = null;

    private String mediaPath = null;
    private String thumbPath = null;

    private UploadUtils.UploadBatch videoUploadInfo = null;

    private DoodleItem doodleInfo = null;

    /**
     * Background upload of one body to an already opened connection. The String parameters are
     * ignored, and the source and target come from the fields, which must be set before execution.
     * When data is non-null it is sent and fileName is not read.
     */
    private class UploadTask extends AsyncTask<String, Integer, Boolean> {

        private byte[] data = null;
        private String fileName = null;
        private long fileSize = 0;
        private HttpURLConnection connection = null;
        private DataOutputStream output = null;
        private String eTag = null;

        @Override
        protected Boolean doInBackground(String... params) {
            return do_upload();
        }

        /**
         * Writes the data (or the file) to the open connection in chunks, then reads the response code and keeps the
         * returned ETag. Returns true only when the server answered 200 with an ETag.
         */
        private boolean do_upload() {
            UploadUtils.logDebug("Upload Performance", "U.2 do_upload(); ======== start");
            UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload]: ==== start");

            // Without an output stream nothing is sent and the connection is left untouched.
            if (output == null)
                return false;
            // Stays 400 when there is no connection or reading the status fails, so the result is
            // false.
            int responseCode = 400;
            boolean success = false;
            try {
                UploadUtils.logDebug("Upload Performance", "U.2 upload data ======== start");
                if (data != null) {
                    // Chunks of 10240 bytes. For 25000 bytes the writes are 10240, 10240 and 4520,
                    // with progress 40, 81 and 100.
                    long myUploadbufSize = 10240L;
                    long currentSize = 0;

                    while (currentSize < data.length) {
                        if ((data.length - currentSize) > myUploadbufSize) { // need split
                            output.write(data, (int) currentSize, (int) myUploadbufSize);
                            currentSize += myUploadbufSize;
                        } else { // last part, small enough to be written in one call
                            // The chunk size shrinks to the remainder, so the last write never
                            // runs past the array.
                            myUploadbufSize = data.length - currentSize;
                            output.write(data, (int) currentSize, (int) (myUploadbufSize));
                            currentSize += myUploadbufSize;
                        }

                        // check uploading status for the task
                        if (isCancelled()) {
                            // Cancellation is raised as a SocketException so that it is caught
                            // below and the finally block still closes and disconnects.
                            throw new SocketException("connection abort !!!");
                        }

                        // The product is computed in long, so large sizes do not overflow before
                        // the division. An empty array skips the loop, so there is no division by
                        // zero.
                        publishProgress((int) (currentSize * 100 / data.length));
                    }
                } else {
                    FileInputStream inputStream;
                    if (AppContext.needsContentResolver(fileName)) {
                        Uri contentUri = Uri.fromFile(new File(fileName));
                        contentUri = UriUtils.toContentUri(contentUri);
                        inputStream = (FileInputStream) AppContext.getContext().getContentResolver().openInputStream(contentUri);
                    } else {
                        inputStream = new FileInputStream(fileName);
                    }
                    byte[] b = new byte[(int) 10240L];
                    long myUploadbufSize = 10240L;
                    long currentSize = 0;
                    // The loop is bounded by the declared fileSize, not by the end of the stream.
                    // A zero size sends nothing, and an early end of stream stops the loop with a
                    // log entry.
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

                        // This is reached only while currentSize < fileSize, so fileSize is at
                        // least 1 here.
                        publishProgress((int) (currentSize * 100 / fileSize));
                    }
                    if (inputStream != null)
                        inputStream.close();
                }
                // Every failure above is caught and only logged. The outcome is decided solely by
                // the response code and ETag in the finally block.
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
                UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload] ======== finally");
                // The body stream is closed before asking for the status, so the response code is
                // read only after the whole body has been written.
                try {
                    if (output != null)
                        output.close();

                    UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload] ======== mOut.close()");

                    if (connection != null) {
                        responseCode = connection.getResponseCode();
                    }

                    UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload] ======== mConn.getResponseCode()");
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

                if (connection != null)
                    connection.disconnect();

                UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload] ======== mConn.disconnect()");

                // now response return
                if (responseCode == 200) {
                    // With no connection the map is empty, so success stays false.
                    Map<String, List<String>> header;
                    if (connection != null) {
                        header = connection.getHeaderFields();
                    } else {
                        header = Collections.emptyMap();
                    }

                    if (!CollectionUtils.isMapEmpty(header)) {
                        List<String> eTagList = header.get("ETag");
                        if (!CollectionUtils.isEmpty(eTagList)) {
                            // Only the first ETag value is kept. A 200 without an ETag still
                            // counts as failure.
                            eTag = eTagList.get(0);
                            UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload]: ==== done !!!! success");
                            success = true;
                        }
                    }
                }

                // The fields are cleared so that a second run of this task returns false at the
                // start instead of reusing a closed connection.
                connection = null;
                output = null;

                UploadUtils.logDebug("UploadMediaHelperV2", "[do_upload]: ==== done #### responseCode = " + responseCode);
                UploadUtils.logDebug("Upload Performance", "U.2 upload data ======== end");
            }

            UploadUtils.logDebug("Upload Performance", "U.2 do_upload(); ======== end");
            return success;
        }
    }

}
