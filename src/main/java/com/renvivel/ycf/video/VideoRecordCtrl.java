package com.renvivel.ycf.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torletro.clgpuimage.GPUImageRenderer;

import java.util.concurrent.TimeUnit;

/**
 * Keeps one video take of the video camera: the recorder filter hands it every recorded frame
 * (getFrameCallback), start() and pause() open and close a segment, and the take's duration is the
 * time between the first and the last frame of each segment. The callback hears onReady() when the
 * first frame of a segment arrives and onFinished() once a paused take is complete; it is busy in
 * between.
 */
public class VideoRecordCtrl
{
    public abstract static class Callback
    {
        public abstract void onReady();

        public abstract void onFinished();
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private Callback callback;
    private boolean recording;
    private boolean busy;
    private boolean waitingFirstFrame;
    private long segmentStartNs = -1L;
    private long lastFrameNs = -1L;
    private long recordedNs;
    private int frameCount;

    private final GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> frameCallback = new GPUImageRenderer.FrameSink<GPUImageRenderer.Frame>()
    {
        @Override
        public void onFrame(GPUImageRenderer.Frame frame)
        {
            onRecordedFrame(frame.timestampNs > 0 ? frame.timestampNs : System.nanoTime());
        }
    };

    public VideoRecordCtrl(Activity activity)
    {
        this.activity = activity;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> getFrameCallback()
    {
        return frameCallback;
    }

    /**
     * Opens a segment of the take; the frames that follow are counted into it.
     */
    public void start()
    {
        synchronized (lock)
        {
            recording = true;
            busy = true;
            waitingFirstFrame = true;
            segmentStartNs = -1L;
            lastFrameNs = -1L;
        }
    }

    /**
     * Closes the segment; the take is complete and the callback hears onFinished() on the main
     * thread.
     */
    public void pause()
    {
        synchronized (lock)
        {
            if (!recording)
            {
                return;
            }
            closeSegment();
            recording = false;
        }
        post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    busy = false;
                }
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Drops the take: no segment open, duration and frame count back to 0.
     */
    public void reset()
    {
        synchronized (lock)
        {
            recording = false;
            busy = false;
            waitingFirstFrame = false;
            segmentStartNs = -1L;
            lastFrameNs = -1L;
            recordedNs = 0L;
            frameCount = 0;
        }
    }

    /**
     * True from start() until a paused take has been handed on.
     */
    public boolean isBusy()
    {
        synchronized (lock)
        {
            return busy;
        }
    }

    /**
     * The duration of the take so far, in milliseconds.
     */
    public long getDuration()
    {
        synchronized (lock)
        {
            long ns = recordedNs;
            if (recording && segmentStartNs >= 0 && lastFrameNs >= segmentStartNs)
            {
                ns += lastFrameNs - segmentStartNs;
            }
            return TimeUnit.NANOSECONDS.toMillis(ns);
        }
    }

    public int getFrameCount()
    {
        synchronized (lock)
        {
            return frameCount;
        }
    }

    private void closeSegment()
    {
        if (segmentStartNs >= 0 && lastFrameNs >= segmentStartNs)
        {
            recordedNs += lastFrameNs - segmentStartNs;
        }
        segmentStartNs = -1L;
        lastFrameNs = -1L;
    }

    private void onRecordedFrame(long timestampNs)
    {
        final boolean first;
        synchronized (lock)
        {
            if (!recording)
            {
                return;
            }
            if (segmentStartNs < 0)
            {
                segmentStartNs = timestampNs;
            }
            lastFrameNs = timestampNs;
            ++frameCount;
            first = waitingFirstFrame;
            waitingFirstFrame = false;
        }
        if (first)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callback != null)
                    {
                        callback.onReady();
                    }
                }
            });
        }
    }

    private void post(Runnable runnable)
    {
        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(runnable);
        }
        else
        {
            mainHandler.post(runnable);
        }
    }
}
