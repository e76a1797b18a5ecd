/*
 * Tracks a recording's state on top of a LiveRecordingFilter and turns user actions into filter
 * calls. Status starts as UNKNOWN. onShotClick and toggle move it through START, PAUSE and RESUME,
 * and stop, restart and discard end it. Each state change is made before the matching filter call.
 * The config from setConfig supplies the file path, size and frame rate, with fixed fallbacks
 * while none is set. Filter event listeners go straight to the filter, while onStart and onStop
 * are raised here.
 */
package com.renvivel.ycf.funcam;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.pf.common.utility.Log;

public final class RecordingCtrl
{
    /**
     * This one filter also serves as the frame input listener and the recording sink, so every
     * returned handle shares its state.
     */
    private final LiveRecordingFilter filter = new LiveRecordingFilter();

    private LiveRecordingFilter.RecordingConfig config;
    private Status status ;

    /**
     * Only startRecording and stop notify it; restart and discard never call onStop.
     */
    private RecordingListener listener;

    public interface RecordingListener {

        void onStart();
        
        void onStop();
    }

    public static enum Status {
        START,
        PAUSE,
        RESUME,
        STOP,
        UNKNOWN;

        public boolean isUnknown() {
            return this == UNKNOWN;
        }

        /**
         * PAUSE counts as neither running nor idle.
         */
        public boolean isRunning() {
            return this == START || this == RESUME;
        }

        /**
         * Nothing is being recorded: never started, discarded, or stopped.
         */
        public boolean isIdle() {
            return this == UNKNOWN || this == STOP;
        }
    }

    public RecordingCtrl()
    {
        reset();
    }

    private void pauseRecording() {
        status = Status.PAUSE;
        filter.pause();
    }

    private void resumeRecording() {
        status = Status.RESUME;
        filter.resume();
    }

    private void startRecording() {
        status = Status.START;
        filter.start(config);
        if (listener != null) listener.onStart();
    }

    private void stopRecording() {
        status = Status.STOP;
        filter.stop();
    }

    public int getFrameRate() {
        // 90 is returned until a config is set.
        return config == null ? 90 : config.getFrameRate();
    }

    public LiveRecordingFilter getFilter() {
        return filter;
    }

    public GPUImageRenderer.FrameInputListener<? super GPUImageRenderer.YuvFrame> getFrameInputListener() {
        return filter;
    }

    public String getFilePath() {
        return config == null ? "" : config.getFilePath();
    }

    public int getWidth() {
        // A width or height of -1 means no config has been set.
        return config == null ? -1 : config.getWidth();
    }

    public int getHeight() {
        return config == null ? -1 : config.getHeight();
    }

    public Status getStatus() {
        return status;
    }

    public void flush() {
        filter.flush();
    }

    public void setConfig(LiveRecordingFilter.RecordingConfig config) {
        this.config = config;
    }

    public boolean isReady() {
        return filter.isReady();
    }

    /**
     * Ends the recording without notifying the listener and leaves status at UNKNOWN rather than
     * STOP.
     */
    public void restart() {
        stopRecording();
        reset();
    }

    public void discardFrames() {
        filter.discardFrames();
    }

    public void stop() {
        stopRecording();
        if (listener != null) listener.onStop();
    }

    public void onShotClick() {
        Log.d("RecordingCtrl", "onShotClick status=" + status);
        // UNKNOWN has no case, so a click before the first start changes nothing; toggle handles
        // that case.
        switch (status)
        {
            case STOP:
                startRecording();
                break;

                case START:
                case RESUME:
                    pauseRecording();
                    break;

             case PAUSE:
                 resumeRecording();
                 break;
        }
    }

    public void reset() {
        status = Status.UNKNOWN;
    }

    public void setStateListener(LiveRecordingFilter.StateListener stateListener) {
        filter.setStateListener(stateListener);
    }

    public void setEndListener(LiveRecordingFilter.EndListener endListener) {
        filter.setEndListener(endListener);
    }

    public void release() {
        filter.release();
    }

    /**
     * Like onShotClick, but an idle recorder (UNKNOWN or STOP) starts.
     */
    public void toggle() {
        Log.d("RecordingCtrl", "toggle status=" + status);
        if (status.isIdle()) {
            startRecording();
        } else if (status.isRunning()) {
            pauseRecording();
        } else {
            // Only PAUSE reaches this branch.
            resumeRecording();
        }
    }

    /**
     * Drops the frames of the last recording and returns to UNKNOWN. The file of a recording still
     * running or paused is deleted; a stopped recording is finished and its file, handed to the
     * result screen, stays.
     */
    public void discard() {
        // Status must be read before stopRecording, which sets STOP and would make the recording
        // look finished.
        final boolean unfinished = !status.isIdle();
        if (unfinished) {
            stopRecording();
        }
        filter.discardFrames();
        final String path = getFilePath();
        if (unfinished && !path.isEmpty()) {
            //noinspection ResultOfMethodCallIgnored
            new java.io.File(path).delete();
        }
        reset();
    }

    /**
     * Started and not yet stopped, paused included.
     */
    public boolean isBusy() {
        return !status.isIdle();
    }

    public GPUImageRenderer.FrameSink<? super GPUImageRenderer.Frame> getRecordingSink() {
        return filter;
    }

    public void setProgressListener(LiveRecordingFilter.ProgressListener listener) {
        filter.setProgressListener(listener);
    }

    public void setErrorListener(LiveRecordingFilter.ErrorListener listener) {
        filter.setErrorListener(listener);
    }

    public void startVideoPreview() {
        filter.setPreviewing(true);
    }

    public void stopVideoPreview() {
        filter.setPreviewing(false);
    }

    /**
     * Called for every camera frame; reports the recorded time to the progress listener while recording.
     */
    public void onFrame() {
        filter.onFrame(null);
    }

    /**
     * Recorded milliseconds, paused spans left out.
     */
    public long getDuration() {
        // The filter counts microseconds, so 2,500,000 becomes 2500.
        return filter.getRecordedTimeUs() / 1000L;
    }

    public long getStartTime() {
        return filter.getStartTime();
    }

    public long getFileSize() {
        // With no config the path is empty, and File.length gives 0 for a file that does not
        // exist.
        return new java.io.File(getFilePath()).length();
    }
}
