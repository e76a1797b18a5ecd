package com.renvivel.ycf.funcam;

import com.pf.common.utility.Log;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The last filter of the fun cam's filter group: while recording it counts the rendered frames and
 * keeps the recording's clock. Paused time is left out of the recorded duration, and every frame
 * reports the recorded time to the progress listener. No encoder or muxer is behind it (GPU and
 * media codecs are hosts that are not rebuilt here): start() creates the output file, which stays
 * empty, and stop() hands that path and the recorded duration to the end listener.
 */
public class LiveRecordingFilter extends GPUImageFilter
        implements GPUImageRenderer.FrameInputListener<GPUImageRenderer.YuvFrame>,
        GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> {
    private static final String TAG = "LiveRecordingFilter";

    /**
     * Encoders need sides that are multiples of 16.
     */
    public static int alignDimension(int value) {
        return value / 16 * 16;
    }

    public interface StateListener {
        void onStateChanged(boolean recording);
    }

    public interface EndListener {
        void onEnd(String filePath, long durationUs);
    }

    public interface ProgressListener {
        void onProgress(long microsecond);
    }

    public interface ErrorListener {
        void onMuxerError(Exception e);

        void onAudioEncoderError(Exception e);

        void onAudioNotInitialized();

        void onVideoEncoderError(Exception e);

        void onVideoBufferError(Exception e);
    }

    /**
     * What one recording is made with: file, size, bit rates, frame rate and rotation.
     */
    public static final class RecordingConfig {
        private final String filePath;
        private final int width;
        private final int height;
        private final int videoBitRate;
        private final int audioBitRate;
        private final int frameRate;
        private final int rotation;
        private final int orientation;

        private RecordingConfig(Builder builder) {
            filePath = builder.filePath;
            width = builder.width;
            height = builder.height;
            videoBitRate = builder.videoBitRate;
            audioBitRate = builder.audioBitRate;
            frameRate = builder.frameRate;
            rotation = builder.rotation;
            orientation = builder.orientation;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getVideoBitRate() {
            return videoBitRate;
        }

        public int getAudioBitRate() {
            return audioBitRate;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public int getRotation() {
            return rotation;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    public static final class Builder {
        private String filePath = "";
        private int width = -1;
        private int height = -1;
        private int videoBitRate = 3_000_000;
        private int audioBitRate = 64_000;
        private int frameRate = 30;
        private int rotation;
        private int orientation;

        public Builder setOutputPath(String path) {
            filePath = path;
            return this;
        }

        /**
         * Both sides are aligned for the encoder.
         */
        public Builder setSize(int width, int height) {
            this.width = alignDimension(width);
            this.height = alignDimension(height);
            return this;
        }

        public Builder setBitRate(int videoBitRate, int audioBitRate) {
            this.videoBitRate = videoBitRate;
            this.audioBitRate = audioBitRate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = (rotation % 360 + 360) % 360;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecordingConfig build() {
            return new RecordingConfig(this);
        }
    }

    private final Object lock = new Object();
    private RecordingConfig config;
    private StateListener stateListener;
    private EndListener endListener;
    private ProgressListener progressListener;
    private ErrorListener errorListener;
    private GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> frameCallback;
    private int rotation;
    private int recordingRotation;
    private boolean recording;
    private boolean paused;
    private boolean previewing;
    private boolean discardPending;
    private long segmentStartNs = -1L;
    private long recordedNs;
    private long startTimeMs;
    private int frameCount;

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Receives every frame that goes into the recording.
     */
    public void setFrameCallback(GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> callback) {
        frameCallback = callback;
    }

    /**
     * Rotation in degrees for the next recording whose config names none; a running recording keeps its own.
     */
    public void setRotation(int rotation) {
        synchronized (lock) {
            this.rotation = (rotation % 360 + 360) % 360;
        }
    }

    /**
     * Rotation in degrees of the current (or last) recording.
     */
    public int getRotation() {
        synchronized (lock) {
            return recordingRotation;
        }
    }

    /**
     * Ready once a config with an output path and a size is set.
     */
    public boolean isReady() {
        synchronized (lock) {
            return config != null && config.getWidth() > 0 && config.getHeight() > 0 && !config.getFilePath().isEmpty();
        }
    }

    public void start(RecordingConfig config) {
        synchronized (lock) {
            this.config = config;
            recordingRotation = config.getRotation() != 0 ? config.getRotation() : rotation;
            recordedNs = 0L;
            frameCount = 0;
            paused = false;
            discardPending = false;
            startTimeMs = System.currentTimeMillis();
            segmentStartNs = System.nanoTime();
            try {
                final File out = new File(config.getFilePath());
                final File dir = out.getParentFile();
                if (dir != null) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                if (!out.exists() && !out.createNewFile()) {
                    throw new IOException("cannot create " + out);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "start", e);
                if (errorListener != null) {
                    errorListener.onMuxerError(e instanceof Exception ? (Exception) e : new IOException(e));
                }
                return;
            }
            recording = true;
        }
        CameraUtils.Video.setRecording(true);
        notifyState(true);
    }

    public void pause() {
        synchronized (lock) {
            if (!recording || paused) {
                return;
            }
            recordedNs += System.nanoTime() - segmentStartNs;
            paused = true;
        }
        notifyState(false);
    }

    public void resume() {
        synchronized (lock) {
            if (!recording || !paused) {
                return;
            }
            segmentStartNs = System.nanoTime();
            paused = false;
        }
        notifyState(true);
    }

    public void stop() {
        final String path;
        final long durationUs;
        synchronized (lock) {
            if (!recording) {
                return;
            }
            if (!paused) {
                recordedNs += System.nanoTime() - segmentStartNs;
            }
            recording = false;
            paused = false;
            path = config.getFilePath();
            durationUs = TimeUnit.NANOSECONDS.toMicros(recordedNs);
        }
        CameraUtils.Video.setRecording(false);
        notifyState(false);
        if (endListener != null) {
            endListener.onEnd(path, durationUs);
        }
    }

    /**
     * Frames that arrive before the next start are dropped.
     */
    public void discardFrames() {
        synchronized (lock) {
            discardPending = true;
        }
    }

    public void flush() {
        synchronized (lock) {
            discardPending = false;
        }
    }

    public void release() {
        stop();
        synchronized (lock) {
            config = null;
        }
    }

    public void setPreviewing(boolean previewing) {
        synchronized (lock) {
            this.previewing = previewing;
        }
    }

    public boolean isPreviewing() {
        synchronized (lock) {
            return previewing;
        }
    }

    public boolean isRecording() {
        synchronized (lock) {
            return recording && !paused;
        }
    }

    /**
     * Recorded time in microseconds, paused spans left out.
     */
    public long getRecordedTimeUs() {
        synchronized (lock) {
            long ns = recordedNs;
            if (recording && !paused) {
                ns += System.nanoTime() - segmentStartNs;
            }
            return TimeUnit.NANOSECONDS.toMicros(ns);
        }
    }

    public long getStartTime() {
        synchronized (lock) {
            return startTimeMs;
        }
    }

    public int getFrameCount() {
        synchronized (lock) {
            return frameCount;
        }
    }

    public String getFilePath() {
        synchronized (lock) {
            return config == null ? "" : config.getFilePath();
        }
    }

    private void notifyState(boolean running) {
        if (stateListener != null) {
            stateListener.onStateChanged(running);
        }
    }

    private boolean onRecordedFrame() {
        final long us;
        synchronized (lock) {
            if (!recording || paused || discardPending) {
                return false;
            }
            ++frameCount;
            us = getRecordedTimeUs();
        }
        if (progressListener != null) {
            progressListener.onProgress(us);
        }
        return true;
    }

    @Override
    public void onFrameInput(GPUImageRenderer.YuvFrame frame) {
        onRecordedFrame();
    }

    @Override
    public void onFrame(GPUImageRenderer.Frame frame) {
        if (onRecordedFrame() && frameCallback != null) {
            frameCallback.onFrame(frame);
        }
    }
}
