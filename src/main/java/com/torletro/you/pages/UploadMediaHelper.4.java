package com.torletro.you.pages;

import com.pf.common.utility.Log;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Uploads a message's media in stages (thumbnail or small image, then video or big image). Each
 * stage starts its own thread, which blocks on an UploadTask run on the shared executor.
 * checkToAbort() is checked before the thread starts, when it begins and after the upload, so an
 * aborted helper makes no further callbacks.
 */
public class UploadMediaHelper {
    public enum MediaType{
        VOICE,
        VIDEO,
        BIG_IMG,
        SMALL_IMG,
        VIDEO_IMG
    }
    /**
     * Records the step where an earlier attempt stopped. The start methods read it to resume, e.g.
     * FAIL_SMALL_COMPLETE skips the small upload and only reruns uploadSmallComplete().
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
     * Two threads, so the small and big image tasks started together by startUploadSmall2() can
     * run at the same time. A third task queues until one finishes.
     */
    private Executor executor  = Executors.newFixedThreadPool(2);

    private UploadUtils.UploadItem voiceTask = null;
    private UploadUtils.UploadItem thumbInfo = null;
    private String mediaPath = null;
    private String thumbPath = null;
    private boolean hasLocationSnap;

    private UploadUtils.UploadBatch videoUploadInfo = null;

    private String uploadUrl = null;

    private Date startTime = null;

    private String extraInfo = null;

    private FailReason failReason;
    private UploadUtils.UploadResultType voiceResult;
    private UploadUtils.UploadResultType photoResult;
    private UploadUtils.UploadResultType videoResult;

    private boolean hasVoice;
    private boolean hasMessage;

    private int bigImageProgress;
    private int smallImageProgress;
    private int voiceProgress;
    private int videoProgress;
    private boolean active;
    private boolean bigDone;
    /**
     * Guards the bigDone handoff in startUploadSmall2(); bigDone is set inside the lock before
     * notify(), so a waiter that checks it under the same lock cannot miss the signal.
     */
    private final Object lock;

    private HelperListener callback;

    private UploadTask currentTask;
    /**
     * Holds the big image task only while its get() is pending; cleared once get() returns or
     * throws.
     */
    private UploadTask bigUploadTask;

    private UploadTaskListener uploadCallback;


    public interface HelperListener {
        void onStart(UploadMediaHelper helper);
        void onStep3Complete(UploadMediaHelper helper);
        void onProgress(UploadMediaHelper helper);
        void onError(UploadMediaHelper helper);
    }
    /**
     * Runs or resumes the big image step on a new thread and returns at once; onStep3Complete()
     * fires only if no abort is seen after the upload.
     */
    private void startUploadBig2() {
        UploadUtils.logTrace("Upload Performance" , "3.1 UploadMediaHelper.startUploadBig(); ======== start" );
        UploadUtils.logTrace("UploadMediaHelperV2", "[startUploadBig]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadBig = new Thread() {
            public void run() {
                Thread.currentThread().setName("startUploadBig thread");
                if(checkToAbort())
                    return;

                // A failure at the complete or update step, or a location snapshot, means the file
                // needs no upload: only uploadBigComplete() runs and progress is forced to 100.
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
                    // Here onProgress() fires before the upload even when voice progress did not
                    // change.
                    callback.onProgress(UploadMediaHelper.this);

                    UploadUtils.logTrace("Upload Performance" , "P2.3 startUploadBig()==> UploadTask(); ======== start" );
                    bigUploadTask = new UploadTask(MediaType.BIG_IMG);
                    bigUploadTask.setCallback(uploadCallback);
                    try {
                        // get() blocks this worker thread until the task ends, so the abort check
                        // and callbacks below always see the finished task.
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
                    UploadUtils.logTrace("Upload Performance" , "P2.3 startUploadBig()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                    callback.onStep3Complete(UploadMediaHelper.this);
                    UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                    UploadUtils.logTrace("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                }
            }
        };
        threadUploadBig.start();
        UploadUtils.logTrace("Upload Performance" , "3.1 UploadMediaHelper.startUploadBig(); ======== end" );
    }

    /**
     * Runs or resumes the small image step on a new thread. When active is set, the big image step
     * is started right after, in parallel.
     */
    private void startUploadSmall2() {
        UploadUtils.logTrace("Upload Performance" , "2.2 UploadMediaHelper.startUploadSmall(); ======== start" );
        UploadUtils.logTrace("UploadMediaHelperV2", "[startUploadSmall]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                Thread.currentThread().setName("startUploadSmall thread");
                if(checkToAbort())
                    return;

                boolean smallComplete = failReason == FailReason.FAIL_SMALL_COMPLETE;

                //finish picture or upload work
                if(smallComplete){
                    if( hasVoice )
                        voiceProgress = 100;
                    smallImageProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    uploadSmallComplete();
                } else {
                    // onProgress() fires before the upload only when voice progress changed.
                    if( hasVoice ) {
                        voiceProgress = 100;
                        callback.onProgress(UploadMediaHelper.this);
                    }

                    UploadUtils.logTrace("Upload Performance" , "P2.2 startUploadSmall()==> UploadTask(); ======== start" );
                    // An initializer error while building the task is logged instead of ending the
                    // thread.
                    try {
                        currentTask = new UploadTask(MediaType.SMALL_IMG);
                        currentTask.setCallback(uploadCallback);
                    } catch (ExceptionInInitializerError e){
                        e.printStackTrace();
                        UploadUtils.logError("UploadMediaHelperV2", "[startUploadSmall] ExceptionInInitializerError =", e.getMessage());
                    }
                    try {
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
                    UploadUtils.logTrace("Upload Performance" , "P2.2 startUploadSmall()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    // With a message, this step reports onStart() rather than completion, and
                    // wakes the waiter on lock only after a step 2 success.
                    if (hasMessage) {
                        UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                        callback.onStart(UploadMediaHelper.this);

                        synchronized (lock) {
                            if (photoResult == UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                                bigDone = true;
                                lock.notify();
                            }
                        }
                        UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                    } else if (photoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS){
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.logTrace("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                    }
                }

                if (photoResult == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL || photoResult == UploadUtils.UploadResultType.STEP_3_SMALL_FAIL){
                } else if(checkToAbort())
                        return;
            }
        };
        threadUploadSmall.start();
        UploadUtils.logTrace("Upload Performance" , "2.2 UploadMediaHelper.startUploadSmall(); ======== end" );

        // The big step starts once the small thread is started, not once it has finished. active
        // is cleared so the big step is started once per activation, even if startUploadBig2()
        // returned early on abort.
        if(active) {
            startUploadBig2();
            active = false;
        }
    }

    // Start to upload video file
    private void startUploadVideo2() {
        UploadUtils.logTrace("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideo(); ======== start" );
        UploadUtils.logTrace("UploadMediaHelperV2", "[startUploadVideo]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        Log.f("UploadMediaHelperV2", "[startUploadVideo]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                if(checkToAbort())
                    return;

                // With FAIL_VIDEO_COMPLETE the file is already uploaded, so only
                // completeVideoUpload() reruns.
                boolean videoComplete = failReason == FailReason.FAIL_VIDEO_COMPLETE;

                //finish picture or upload work
                if(videoComplete){
                    // Small image progress is set too because the thumbnail step always precedes
                    // this one.
                    videoProgress = 100;
                    smallImageProgress = 100;
                    if (callback != null) {
                        callback.onProgress(UploadMediaHelper.this);
                    }
                    completeVideoUpload();
                } else {
                    // The thumbnail finished before this method was called, so its share is shown
                    // as done before the video upload starts.
                    smallImageProgress = 100;
                    if (callback != null) {
                        callback.onProgress(UploadMediaHelper.this);
                    }

                    UploadUtils.logTrace("Upload Performance" , "P2.1 startUploadVideo()==> UploadTask(); ======== start" );
                    currentTask = new UploadTask(MediaType.VIDEO);
                    currentTask.setCallback(uploadCallback);
                    try {
                        // Blocks until the video task ends; the result is read from videoResult
                        // below, not from get().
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
                    UploadUtils.logTrace("Upload Performance" , "P2.1 startUploadVideo()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    if (hasMessage) {
                        // With a message, onStart() fires in both branches. Only a step 2 success
                        // is promoted to STEP_3_SUCCESS and reported as complete here.
                        if (videoResult != UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                        } else  {
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );

                            videoResult = UploadUtils.UploadResultType.STEP_3_SUCCESS;
                            UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                            callback.onStep3Complete(UploadMediaHelper.this);
                            UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                            UploadUtils.logTrace("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                        }
                    } else {
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.logTrace("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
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
        UploadUtils.logTrace("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideo(); ======== end" );
    }

    // Start to upload video thumb file, then the video file
    private void startUploadVideoThumb2() {
        UploadUtils.logTrace("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideoThumb(); ======== start" );
        UploadUtils.logTrace("UploadMediaHelperV2", "[startUploadVideoThumb]: Reason =" + failReason + " Video = " + videoResult + " Voice = " + voiceResult + " Photo = " + photoResult + " Video = " + videoResult);
        if(checkToAbort())
            return;

        Thread threadUploadSmall = new Thread() {
            public void run() {
                if(checkToAbort())
                    return;

                // A video that failed only at the complete step needs no thumbnail upload;
                // completeVideoUpload() runs and the video step still follows below.
                boolean videoComplete = failReason == FailReason.FAIL_VIDEO_COMPLETE;

                //finish picture or upload work
                if(videoComplete){
                    videoProgress = 100;
                    smallImageProgress = 100;
                    callback.onProgress(UploadMediaHelper.this);
                    completeVideoUpload();
                } else {
                    UploadUtils.logTrace("Upload Performance" , "P2.1 startUploadVideoThumb()==> UploadTask(); ======== start" );
                    // VIDEO_IMG gets mediaPath as its first parameter.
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
                    UploadUtils.logTrace("Upload Performance" , "P2.1 startUploadVideoThumb()==> UploadTask(); ======== end" );
                }

                if(checkToAbort())
                    return;

                if (callback != null) {
                    // With a message and STEP_2_SUCCESS nothing is reported here;
                    // startUploadVideo2() reports onStart() and completion.
                    if (hasMessage) {
                        if (videoResult != UploadUtils.UploadResultType.STEP_2_SUCCESS) {
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== start" );
                            callback.onStart(UploadMediaHelper.this);
                            UploadUtils.logTrace("Upload Performance" , "2.3 mCallback.onStep2Complete(); ======== end" );
                        }
                    } else if (videoResult != UploadUtils.UploadResultType.STEP_3_SUCCESS){
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== start" );
                        callback.onStep3Complete(UploadMediaHelper.this);
                        UploadUtils.logTrace("Upload Performance" , "3.2 mCallback.onStep3Complete(); ======== end" );
                        UploadUtils.logTrace("Upload Performance" , "Trace upload proccess <<<<<<<<<<<<<<<<<<<<<<<<<<< End" );
                    }
                }

                // the video file is uploaded only when the thumb upload did not fail
                if (videoResult != UploadUtils.UploadResultType.STEP_2_SMALL_FAIL && videoResult != UploadUtils.UploadResultType.STEP_3_SMALL_FAIL){
                    // Checked again because the callbacks above may have aborted the helper.
                    if(checkToAbort())
                        return;

                    // Runs on this worker thread but starts its own thread, so this thread ends
                    // without waiting for the video upload.
                    startUploadVideo2();
                }
            }
        };
        threadUploadSmall.start();
        UploadUtils.logTrace("Upload Performance" , "2.1 UploadMediaHelper.startUploadVideoThumb(); ======== end" );
    }

}
