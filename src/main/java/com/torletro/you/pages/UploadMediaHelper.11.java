package com.torletro.you.pages;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class UploadMediaHelper {

    public enum MediaType {
        VOICE, VIDEO, BIG_IMG, SMALL_IMG, VIDEO_IMG
    }

    private Executor executor = Executors.newFixedThreadPool(2);

    /**
     * Any value above zero makes every task rebuild its connection, even if its connection
     * semaphore is already set.
     */
    private int retryCount = 0;

    private UploadUtils.UploadInfo smallImageInfo = null;
    private UploadUtils.UploadInfo bigImageInfo = null;
    private UploadUtils.UploadInfo voiceInfo = null;
    private UploadUtils.UploadInfo videoInfo = null;

    private String mediaPath = null;
    private String thumbPath = null;

    private String voiceUploadUrl = null;
    private UploadUtils.MediaSet videoUploadInfo = null;
    private String uploadUrl = null;
    private String voiceCompleteUrl = null;
    private Date startTime = null;
    private String thumbUrl = null;

    private int bigImageProgress;

    /*
        Voice Upload Fields
     */
    private HttpURLConnection voiceConnection;
    private DataOutputStream voiceOutput;
    /**
     * The prepare semaphores are final and shared by several media types: VIDEO and VIDEO_IMG both
     * wait on videoPrepareSync, and SMALL_IMG and BIG_IMG both wait on photoPrepareSync.
     */
    final Semaphore voicePrepareSync;
    /**
     * A null connection semaphore means no connection has been built yet for that type, and
     * doInBackground then builds one before waiting on it.
     */
    Semaphore voiceConnSync;

    /*
        Video Upload Fields
     */
    private HttpURLConnection videoConnection;
    private DataOutputStream videoOutput;
    final Semaphore videoPrepareSync;
    Semaphore videoConnSync;

    /*
        Image Upload Fields
     */
    private HttpURLConnection imgConnection;
    private DataOutputStream imgStream;
    final Semaphore photoPrepareSync;
    Semaphore smallConnSync;

    /*
        Big Image Fields
     */
    private HttpURLConnection bigConnection;
    private DataOutputStream bigImageOutput;
    Semaphore bigConnSync;
    Semaphore videoImgConnSync;

    /**
     * onProgress is delivered on the UI thread through onProgressUpdate, while onComplete is
     * called on the worker thread.
     */
    private interface UploadCallback {
        void onProgress(MediaType uploadTaskType, int progress);
        void onComplete(UploadTask uploadTask, boolean ret);
    }

    /**
     * One task uploads one media type. It first waits for that type's prepare gate, then builds
     * the connection if needed, waits for the connection gate, and finally uploads as one part or
     * many.
     */
    private class UploadTask extends AsyncTask<String, Integer, Boolean> {
        private MediaType mediaType = null;
        private byte[] data = null;
        private String fileName = null;
        private long fileSize = 0;
        private HttpURLConnection connection = null;
        private DataOutputStream output = null;
        private String eTag = null;
        private UploadCallback callback = null;

        /**
         * Starts a worker thread for every part not yet uploaded and waits until all parts are finished.
         * @return whether all parts were uploaded successfully
         */
        private boolean uploadMultiPart() {
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); ======== start");
            UploadUtils.log("UploadMediaHelperV2", "[do_uploadMultiPart]: "+ "==== start");

            // Parts are numbered from 1 through getPartCount() inclusive, and null entries are
            // skipped.
            for (int i = 1; i <= videoUploadInfo.getPartCount(); ++i) {
                UploadUtils.MediaSet.MediaPart part = videoUploadInfo.getPart(i);
                if (part == null) {
                    continue;
                }

                // Parts that already succeeded are kept on a retry, so only failed or unfinished
                // parts are sent again.
                if (!part.isSuccess) {
                    // Resetting the finished flag and byte count restarts that part's progress
                    // from zero. Without it, a retried part would report stale bytes and could
                    // count as finished at once.
                    part.isFinished = false;
                    part.setUploadedBytes(0L);

                    /*
                        Start uploading for each part
                     */
                    Thread worker = new Thread(new UploadWorker(part));
                    worker.start();

                } // if: task not done
                else {
                    UploadUtils.log("UploadMediaHelperV2", String.format("[do_uploadMultiPart]: task(%d) is already successfully", i));
                }
            } // for: all parts

            // report the current progress, then poll until all parts are finished
            publishProgress(getUploadProgress());

            while (!videoUploadInfo.isAllFinished()) {
                try {
                    // The loop re-reports progress every 100 ms until every part is finished. For
                    // example, 10 seconds of upload produces about 100 progress updates.
                    Thread.sleep(100);
                    publishProgress(getUploadProgress());
                } catch (InterruptedException e) {
                    // An interrupt is swallowed and the loop keeps polling, so the method returns
                    // only once all parts report finished.
                    e.printStackTrace();
                }
            }

            // Finishing and succeeding are separate: a part can finish with a failure, which makes
            // the whole result false.
            boolean result = videoUploadInfo.isAllSucceeded();
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); result = " + result);
            UploadUtils.log("Upload Performance", "U.2 do_" + "uploadMultiPart(); ======== end");
            return result;
        }

        /**
         * VIDEO and VIDEO_IMG fall into the default and log as "unknown".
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
                        // Acquiring and at once releasing one permit makes the semaphore a gate:
                        // the task blocks until the prepare step has made a permit available, then
                        // gives it back so other tasks waiting on the same semaphore also pass.
                        voicePrepareSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVoiceSync.acquire(1) + release(1) ==== leave ");

                        // The acquire below dereferences voiceConnSync, so it must be non-null by
                        // then; this case catches only InterruptedException.
                        if (voiceConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (voice) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection2(voiceUploadUrl, MediaType.VOICE);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (voice) !!! === Fail ###");
                                return false;
                            }
                        }

                        // Voice is the only type that fails outright when its data is missing;
                        // SMALL_IMG and BIG_IMG leave data null and carry on.
                        if (voiceInfo != null  && voiceInfo.data != null) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVoiceSync.acquire(1) + release(1) ==== enter ");
                            voiceConnSync.acquire(1);
                            voiceConnSync.release(1);// 將增加的許可權還給  Semaphore
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVoiceSync.acquire(1) + release(1) ==== leave ");

                            connection = voiceConnection;
                            output = voiceOutput;
                            data = voiceInfo.data;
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
                            // Multipart video builds no single connection here, because each part
                            // is sent by its own worker.
                            if (videoUploadInfo.isMultiPart) {
                                ok = true;
                            } else {
                                UploadUtils.MediaSet.MediaPart part = videoUploadInfo.getPart(1);
                                // Single-part video sends everything to the URL of part 1, and a
                                // missing part 1 counts as a failed build.
                                ok = part != null? buildConnection2(part.url, MediaType.VIDEO) : false;
                            }
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (video) !!! === Fail ###");
                                return false;
                            }
                        }

                        if (videoUploadInfo.isMultiPart) {
                            data = videoInfo.data;
                        } else {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== enter ");
                            // Unlike the other types, the video connection semaphore is
                            // null-checked, so a null one skips the wait rather than failing.
                            if (videoConnSync != null) {
                                videoConnSync.acquire(1);
                                videoConnSync.release(1);// 將增加的許可權還給  Semaphore
                            }
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== leave ");

                            connection = videoConnection;
                            output = videoOutput;
                            data = videoInfo.data;
                        }
                        fileName = videoInfo.fileName;
                        fileSize = videoInfo.fileSize;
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
                // The video thumbnail reuses the small image fields: mediaPath, imgConnection,
                // imgStream and smallImageInfo. It also keeps the "Upload_Small_Thread" label.
                case VIDEO_IMG:
                    try {
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== enter ");
                        videoPrepareSync.acquire(1);
                        videoPrepareSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== smfPrepareVideoSync.acquire(1) + release(1) ==== leave ");

                        if (videoImgConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (small) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection2(mediaPath, MediaType.VIDEO_IMG);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (smal) !!! === Fail ###");
                                return false;
                            }
                        }

                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== enter ");
                        videoImgConnSync.acquire(1);
                        videoImgConnSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnVideoSync.acquire(1) + release(1) ==== leave ");

                        connection = imgConnection;
                        output = imgStream;
                        // No null check here, unlike SMALL_IMG; a null smallImageInfo lands in the
                        // general Exception handler.
                        data = smallImageInfo.data;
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

                        if (smallConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (small) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            boolean ok = buildConnection2(mediaPath, MediaType.SMALL_IMG);
                            if (!ok) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (smal) !!! === Fail ###");
                                return false;
                            }
                        }

                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnSmallSync.acquire(1) + release(1) ==== enter ");
                        smallConnSync.acquire(1);
                        smallConnSync.release(1);// 將增加的許可權還給  Semaphore
                        UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== smfConnSmallSync.acquire(1) + release(1) ==== leave ");

                        connection = imgConnection;
                        output = imgStream;
                        if (smallImageInfo != null && smallImageInfo.data != null) {
                            data = smallImageInfo.data;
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

                        if (bigConnSync == null || retryCount > 0) {
                            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== build connection (big) !!!");
                            if (retryCount > 0) {
                                UploadUtils.log("UploadMediaHelperV2", "[UploadTask.UploadTask()]: ==== fail count ="+retryCount);
                            }
                            // The big image connection is built from thumbPath, while the small
                            // image and the video thumbnail use mediaPath.
                            boolean ok = buildConnection2(thumbPath, MediaType.BIG_IMG);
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
                        if (bigImageInfo != null && bigImageInfo.data != null) {
                            data = bigImageInfo.data;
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

            // The name stays on the pooled AsyncTask thread after this task ends, until another
            // task renames it.
            Thread.currentThread().setName(threadLabel);
            if (isMultiPartUpload())
                ret = uploadMultiPart();
            else {
                // Only the single-part path writes through output, so a null stream fails just
                // that path.
                if (output == null) {
                    UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== done #### mOut == null");
                    ret = false;
                } else {
                    ret = uploadSinglePart();
                }
            }

            UploadUtils.log("Upload Performance", "U.3 " + "UploadTask.doInBackground()==> " + "callback.onComplete(); ======== start");
            // onComplete runs on the background thread, before onPostExecute. Unlike
            // onProgressUpdate, it is not null-guarded, so setCallback must be called before the
            // task runs.
            callback.onComplete(this, ret);
            UploadUtils.log("Upload Performance", "U.3 " + "UploadTask.doInBackground()==> " + "callback.onComplete(); ======== end");

            UploadUtils.log("UploadMediaHelperV2", "[UploadTask.doInBackground]: ==== done !!! success = " + ret);
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                // Only the first value is forwarded; publishProgress is always called with a
                // single value here.
                callback.onProgress(mediaType, values[0]);
            }
        }
    }

}
