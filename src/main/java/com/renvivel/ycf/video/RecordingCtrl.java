/*
 * Wraps a LiveRecordingFilter in a small state machine. A path setter builds the output config,
 * toggleRecording cycles START, PAUSE, RESUME, PAUSE and so on, and stop, reset and finish end the
 * recording. Status starts as UNKNOWN, and toggling does nothing in that state, so stop must be
 * called once before the first toggle can start recording. Only startRecording and finish notify
 * the recording listener; pause and resume just forward to the filter.
 */
package com.renvivel.ycf.video;

import com.renvivel.ycf.funcam.LiveRecordingFilter;

public class RecordingCtrl
{
    public enum RecordingStatus
    {
        START, PAUSE, RESUME, STOP, UNKNOWN
    };

    public interface RecordingListener
    {
        void onRecordingStarted();

        void onRecordingStopped();
    }

    /**
     * Stays null until a path setter runs. Until then the size getters report -1, and
     * startRecording hands this value to the filter as is.
     */
    private LiveRecordingFilter.RecordingConfig config = null;
    private RecordingStatus status;
    private RecordingListener listener;
    private LiveRecordingFilter filter = new LiveRecordingFilter();

    public RecordingCtrl()
    {
        resetStatus();
    }

    public void setVideoPath(String path)
    {
        config = new LiveRecordingFilter.Builder().setOutputPath(path).build();
    }

    public void setVideoPathWithSize(String path, int w, int h)
    {
        config = new LiveRecordingFilter.Builder().setOutputPath(path).setSize(w, h).build();
    }

    public int getWidth()
    {
        return config == null ? -1 : config.getWidth();
    }

    public int getHeight()
    {
        return config == null ? -1 : config.getHeight();
    }

    public void resetStatus()
    {
        status = RecordingStatus.UNKNOWN;
    }

    /**
     * From UNKNOWN no branch matches, so the call is ignored. From STOP it starts, from START or
     * RESUME it pauses, and from PAUSE it resumes.
     */
    public void toggleRecording()
    {
        if (status == RecordingStatus.STOP)
        {
            startRecording();
        }
        else if (status == RecordingStatus.START || status == RecordingStatus.RESUME)
        {
            pauseRecording();
        }
        else if (status == RecordingStatus.PAUSE)
        {
            resumeRecording();
        }
    }

    public void finish()
    {
        stopRecording();
        if (listener != null)
            listener.onRecordingStopped();
    }

    /**
     * Unlike stop, this leaves status at UNKNOWN, so later toggles are ignored until stop is
     * called again.
     */
    public void reset()
    {
        stopRecording();
        resetStatus();
    }

    public void stop()
    {
        stopRecording();
    }

    private void startRecording()
    {
        // Status is set before the filter call, so getStatus reports START even if filter.start
        // throws.
        status = RecordingStatus.START;
        filter.start(config);

        if(listener != null)
            listener.onRecordingStarted();
    }

    private void pauseRecording()
    {
        status = RecordingStatus.PAUSE;
        filter.pause();
    }

    private void resumeRecording()
    {
        status = RecordingStatus.RESUME;
        filter.resume();
    }

    private void stopRecording()
    {
        status = RecordingStatus.STOP;
        filter.stop();
    }

    public RecordingStatus getStatus()
    {
        return status;
    }

    public LiveRecordingFilter getFilter()
    {
        return filter;
    }

    public void setOutputListener(LiveRecordingFilter.ProgressListener outputListener)
    {
        filter.setProgressListener(outputListener);
    }

    public void setRecordingListener(RecordingListener listener)
    {
        this.listener = listener;
    }
}
