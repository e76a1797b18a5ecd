/*
 * Records the camera feed into one MP4 with paused spans cut out. Its recording state is guarded
 * by a single lock, shared by the camera thread, the audio thread and the callers of start, pause,
 * resume and stop. start() builds the Muxer, the video Encoder and the AudioCapture thread in that
 * order, and marks recording only when the first two succeed. The Muxer holds encoded samples
 * until both the video and the audio stream have added or dropped their track. Every recorded
 * frame and sound chunk is stamped with getRecordedTimeUs(), so both streams share one clock that
 * stands still while paused. stop() detaches the three parts under the lock and finishes them
 * outside it: video first, then audio, then the file.
 */
package com.renvivel.ycf.funcam;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.pf.common.utility.Log;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The last filter of the fun cam's filter group: it records the camera frames that reach it (NV21,
 * as the recording sink gets them) into an MP4 file. start() opens a MediaMuxer on the config's
 * path (turned by the config's rotation) and an H.264 MediaCodec encoder of the config's size, bit
 * rate and frame rate, and starts a thread that records the microphone into an AAC encoder at the
 * config's audio bit rate. Each frame is cut to the config's size, handed to the video encoder and
 * what the encoders put out is written by the muxer. Paused time is left out of the recording: its
 * frames and sound are dropped, and timestamps run on the recorded time, which every camera frame
 * reports to the progress listener. stop() ends both streams, finishes the file and hands its path
 * and the recorded duration to the end listener. Failures reach the error listener; a recording
 * whose sound cannot be recorded keeps its video.
 */
public class LiveRecordingFilter extends GPUImageFilter
        implements GPUImageRenderer.FrameInputListener<GPUImageRenderer.YuvFrame>,
        GPUImageRenderer.FrameSink<GPUImageRenderer.Frame> {
    private static final String TAG = "LiveRecordingFilter";
    /**
     * How long one dequeue of an input or output buffer may wait; with END_TRIES this bounds the
     * wait for a stream's end at about 100 × 10 ms, one second, of empty polls.
     */
    private static final long TIMEOUT_US = 10_000L;
    private static final int END_TRIES = 100;
    private static final int AUDIO_SAMPLE_RATE = 44_100;
    /**
     * One AAC frame of 16-bit mono samples.
     */
    private static final int AUDIO_CHUNK_BYTES = 2048;

    /**
     * Encoders need sides that are multiples of 16.
     */
    public static int alignDimension(int value) {
        // Rounds down: 1080 gives 67 × 16 = 1072, 720 stays 720, and anything below 16 gives 0,
        // which makes isReady() false.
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
        /**
         * The path starts empty and the sides at -1, so a config built without setOutputPath and
         * setSize is not ready.
         */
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
            // Normalizes into 0..359, negatives included: -90 gives (-90 + 360) % 360 = 270, and
            // 450 gives 90.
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

    /**
     * Guards every recording field below; the audio thread also takes it to read the pause state
     * and the recorded time.
     */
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
    /**
     * The nanoTime at which the current unpaused span began; recordedNs sums every span already
     * closed by pause or stop.
     */
    private long segmentStartNs = -1L;
    private long recordedNs;
    private long startTimeMs;
    private int frameCount;
    private Muxer muxer;
    private Encoder videoEncoder;
    private AudioCapture audioCapture;
    /**
     * Output buffer for one converted frame, allocated at start and reused for every frame.
     */
    private byte[] nv12;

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
            // A zero rotation in the config counts as none given, so the value last passed to
            // setRotation is used and stays fixed for this recording.
            recordingRotation = config.getRotation() != 0 ? config.getRotation() : rotation;
            recordedNs = 0L;
            frameCount = 0;
            paused = false;
            discardPending = false;
            startTimeMs = System.currentTimeMillis();
            // The clock starts here, before the muxer and encoder exist, so setup time counts as
            // recorded time.
            segmentStartNs = System.nanoTime();
            try {
                // Parent folders are created so MediaMuxer can open the file; a bare file name has
                // no parent and is used as is.
                final File dir = new File(config.getFilePath()).getParentFile();
                if (dir != null) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                // Two tracks: the Muxer starts only once both the video and the audio encoder have
                // added or dropped theirs.
                muxer = new Muxer(config.getFilePath(), recordingRotation, 2);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "start", e);
                if (errorListener != null) {
                    errorListener.onMuxerError(e);
                }
                // Recording stays false on failure, so pause, resume and stop do nothing and
                // frames are ignored.
                return;
            }
            try {
                final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        config.getWidth(), config.getHeight());
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.getVideoBitRate());
                format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
                // A key frame every second.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                videoEncoder = new Encoder(format, muxer);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "start", e);
                // This muxer never started, so finish() only releases it.
                muxer.finish();
                muxer = null;
                if (errorListener != null) {
                    errorListener.onVideoEncoderError(e);
                }
                return;
            }
            // The Y plane plus a half-size interleaved chroma plane: 1280×720 gives 921,600 +
            // 460,800 = 1,382,400 bytes.
            nv12 = new byte[config.getWidth() * config.getHeight() * 3 / 2];
            audioCapture = new AudioCapture(muxer, config.getAudioBitRate());
            audioCapture.start();
            // Set last, so frames and audio chunks are accepted only once every part exists.
            recording = true;
        }
        // Listeners are called outside the lock, so their work does not hold up the camera and
        // audio threads that wait on it.
        CameraUtils.Video.setRecording(true);
        notifyState(true);
    }

    public void pause() {
        synchronized (lock) {
            if (!recording || paused) {
                return;
            }
            // Closes the current span; the clock then stands still until resume() opens a new one.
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
        final Encoder video;
        final AudioCapture audio;
        final Muxer output;
        synchronized (lock) {
            if (!recording) {
                return;
            }
            // A paused recording already closed its last span in pause().
            if (!paused) {
                recordedNs += System.nanoTime() - segmentStartNs;
            }
            recording = false;
            paused = false;
            path = config.getFilePath();
            // Reported to the end listener and used as the end-of-stream time. For example, 2 s
            // recorded, a pause, then 1.5 s more gives 3,500,000 µs.
            durationUs = TimeUnit.NANOSECONDS.toMicros(recordedNs);
            video = videoEncoder;
            audio = audioCapture;
            output = muxer;
            // Cleared under the lock, so a frame that arrives during the finish sees recording
            // false and never touches the encoders being ended.
            videoEncoder = null;
            audioCapture = null;
            muxer = null;
        }
        // Finished outside the lock: AudioCapture.finish() joins the audio thread, which takes the
        // lock for every chunk, so joining while holding it would never return.
        try {
            video.finish(durationUs);
        } catch (RuntimeException e) {
            Log.e(TAG, "stop", e);
            if (errorListener != null) {
                errorListener.onVideoBufferError(e);
            }
        }
        // Audio ends after video and before the muxer, so both streams have written their last
        // samples before the file is closed.
        audio.finish();
        try {
            output.finish();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop", e);
            if (errorListener != null) {
                errorListener.onMuxerError(e);
            }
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
            // Without a config, isReady() is false and getFilePath() is empty until the next
            // start.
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
            // Closed spans plus the running one: 2 s before a pause and 1.5 s into the span after
            // resume give 3,500,000 µs. While paused or stopped, only the closed spans count.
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

    /**
     * Cuts the NV21 frame to the recording's size and hands it as NV12 (YUV420SemiPlanar) to the
     * video encoder at the recorded time.
     */
    private boolean encodeFrame(GPUImageRenderer.YuvFrame frame) {
        synchronized (lock) {
            if (!recording || paused || discardPending) {
                return false;
            }
            // The crop keeps the top-left width × height of the frame; frame.width is the row
            // stride of both planes.
            final int width = config.getWidth();
            final int height = config.getHeight();
            int out = 0;
            for (int row = 0; row < height; ++row) {
                System.arraycopy(frame.data, row * frame.width, nv12, out, width);
                out += width;
            }
            // NV21 stores chroma as V,U pairs after the full Y plane; swapping each pair gives the
            // U,V order of NV12.
            final int uvStart = frame.width * frame.height;
            // Half as many chroma rows as luma rows, each one width bytes of interleaved pairs.
            for (int row = 0; row < height / 2; ++row) {
                final int in = uvStart + row * frame.width;
                for (int x = 0; x < width; x += 2) {
                    nv12[out++] = frame.data[in + x + 1];
                    nv12[out++] = frame.data[in + x];
                }
            }
            try {
                // out is now width × height × 3 / 2, the filled size; the time comes from the
                // recorded clock shared with the audio stream.
                videoEncoder.encode(nv12, out, getRecordedTimeUs());
            } catch (RuntimeException e) {
                Log.e(TAG, "encodeFrame", e);
                if (errorListener != null) {
                    errorListener.onVideoBufferError(e);
                }
                return false;
            }
            // Counted once encode() returns without an exception.
            ++frameCount;
        }
        return true;
    }

    @Override
    public void onFrameInput(GPUImageRenderer.YuvFrame frame) {
        // Only frames that went into the recording reach the frame callback; paused, discarded or
        // failed ones do not.
        if (encodeFrame(frame) && frameCallback != null) {
            frameCallback.onFrame(frame);
        }
    }

    /**
     * A camera frame with its pixels is recorded; the camera's tick for each frame (null) reports
     * the recorded time.
     */
    @Override
    public void onFrame(GPUImageRenderer.Frame frame) {
        if (frame instanceof GPUImageRenderer.YuvFrame) {
            onFrameInput((GPUImageRenderer.YuvFrame) frame);
            return;
        }
        final long us;
        synchronized (lock) {
            if (!recording || paused || discardPending) {
                return;
            }
            us = getRecordedTimeUs();
        }
        if (progressListener != null) {
            progressListener.onProgress(us);
        }
    }

    /**
     * Writes the encoders' streams into one MP4 file: it starts once every stream has its format
     * (samples that come before are held) and a stream that cannot be recorded is dropped.
     */
    private static final class Muxer {
        private final MediaMuxer muxer;
        private final List<Sample> held = new ArrayList<>();
        private int tracksLeft;
        private boolean started;

        /**
         * The orientation hint has to be set before the muxer starts, so it is set here as the
         * file is opened.
         */
        Muxer(String path, int rotation, int trackCount) throws IOException {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            tracksLeft = trackCount;
        }

        synchronized int addTrack(MediaFormat format) {
            final int track = muxer.addTrack(format);
            // Each added track counts down, and the last one starts the muxer.
            --tracksLeft;
            startWhenReady();
            return track;
        }

        /**
         * Counts a failed stream as done, so the muxer can start and keep the video when the audio
         * cannot be recorded.
         */
        synchronized void dropTrack() {
            --tracksLeft;
            startWhenReady();
        }

        private void startWhenReady() {
            if (tracksLeft > 0 || started) {
                return;
            }
            // Samples held so far are written in arrival order right after start, then the list is
            // emptied.
            muxer.start();
            started = true;
            for (Sample sample : held) {
                muxer.writeSampleData(sample.track, sample.data, sample.info);
            }
            held.clear();
        }

        synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (started) {
                muxer.writeSampleData(track, data, info);
                return;
            }
            // Before start the sample is copied, because the caller releases the codec buffer as
            // soon as write returns.
            held.add(new Sample(track, data, info));
        }

        synchronized void finish() {
            try {
                // MediaMuxer.stop() may only follow start(); a muxer that never got all its tracks
                // is only released.
                if (started) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }
        }
    }

    /**
     * A copy of one encoded sample.
     */
    private static final class Sample {
        final int track;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(int track, ByteBuffer source, MediaCodec.BufferInfo sourceInfo) {
            this.track = track;
            // A direct buffer holding exactly the sample's bytes, which is why the copied info has
            // offset 0.
            data = ByteBuffer.allocateDirect(sourceInfo.size);
            // Position and limit frame the sample inside the codec buffer, so put() copies only
            // its bytes.
            source.position(sourceInfo.offset);
            source.limit(sourceInfo.offset + sourceInfo.size);
            data.put(source).flip();
            info.set(0, sourceInfo.size, sourceInfo.presentationTimeUs, sourceInfo.flags);
        }
    }

    /**
     * One MediaCodec encoder whose output goes to the muxer as one stream.
     */
    private static final class Encoder {
        private final MediaCodec codec;
        private final Muxer muxer;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Stays -1 until the encoder reports its output format; AudioCapture checks it to learn
         * whether its track was ever added.
         */
        private int track = -1;

        Encoder(MediaFormat format, Muxer muxer) throws IOException {
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // A codec that fails to configure or start is released before the error reaches
                // the caller.
                codec.start();
            } catch (RuntimeException e) {
                codec.release();
                throw e;
            }
            this.muxer = muxer;
        }

        /**
         * Input that finds no free input buffer in time is dropped.
         */
        void encode(byte[] data, int size, long timeUs) {
            final int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                final ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                input.put(data, 0, size);
                codec.queueInputBuffer(index, 0, size, timeUs, 0);
            }
            // Pulls whatever output is ready without waiting, so encoding never blocks the caller
            // on output.
            drain(false);
        }

        /**
         * Ends the stream, writes what is left of it and releases the codec.
         */
        void finish(long timeUs) {
            try {
                final int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    // An empty buffer flagged end-of-stream. If no input buffer frees up in time,
                    // drain(true) still polls until END_TRIES empty tries.
                    codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                drain(true);
                codec.stop();
            } finally {
                codec.release();
            }
        }

        private void drain(boolean toEnd) {
            int tries = 0;
            while (true) {
                // While ending, each poll waits TIMEOUT_US; otherwise it returns at once.
                final int index = codec.dequeueOutputBuffer(info, toEnd ? TIMEOUT_US : 0L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The format arrives before the first data, and the track index it yields is
                    // used for every later sample.
                    track = muxer.addTrack(codec.getOutputFormat());
                } else if (index >= 0) {
                    // Codec config data is skipped, because MediaMuxer takes it from the track
                    // format; empty buffers have nothing to write.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        muxer.write(track, codec.getOutputBuffer(index), info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (!toEnd || ++tries >= END_TRIES)) {
                    return;
                }
            }
        }
    }

    /**
     * Records the microphone (16-bit mono) into the AAC stream until finish(); sound of paused
     * time is dropped.
     */
    private final class AudioCapture extends Thread {
        private final Muxer output;
        private final int bitRate;
        private volatile boolean ending;

        AudioCapture(Muxer output, int bitRate) {
            super("LiveRecordingAudio");
            this.output = output;
            this.bitRate = bitRate;
        }

        void finish() {
            // Volatile, so the audio loop sees it at its next check, which may come after one more
            // blocking read.
            ending = true;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            // The recorder buffer is twice the larger of the platform minimum and one chunk.
            final int minSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, AUDIO_CHUNK_BYTES) * 2);
            } catch (RuntimeException e) {
                Log.e(TAG, "AudioRecord", e);
            }
            // A recorder that threw or did not initialize has its track dropped, so the file can
            // still start with video alone.
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                if (record != null) {
                    record.release();
                }
                output.dropTrack();
                if (errorListener != null) {
                    errorListener.onAudioNotInitialized();
                }
                return;
            }
            final Encoder encoder;
            try {
                final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        AUDIO_SAMPLE_RATE, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AUDIO_CHUNK_BYTES);
                encoder = new Encoder(format, output);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "audio encoder", e);
                record.release();
                output.dropTrack();
                if (errorListener != null) {
                    errorListener.onAudioEncoderError(e);
                }
                return;
            }
            final byte[] chunk = new byte[AUDIO_CHUNK_BYTES];
            try {
                record.startRecording();
                while (!ending) {
                    // The chunk is read even when it will be dropped, so sound from paused time is
                    // consumed rather than encoded after resume.
                    final int read = record.read(chunk, 0, chunk.length);
                    final long timeUs;
                    synchronized (lock) {
                        // The recorded time is read under the lock, so both streams share one
                        // clock; -1 marks a chunk to drop.
                        timeUs = !recording || paused || discardPending || read <= 0 ? -1L : getRecordedTimeUs();
                    }
                    if (timeUs >= 0L) {
                        encoder.encode(chunk, read, timeUs);
                    }
                }
                record.stop();
                // By now stop() has frozen the clock, so this end time equals the duration stop()
                // reported.
                encoder.finish(getRecordedTimeUs());
            } catch (RuntimeException e) {
                Log.e(TAG, "audio", e);
                encoder.codec.release();
                // A track that was never added is dropped, so the muxer can still start and keep
                // the video.
                if (encoder.track < 0) {
                    output.dropTrack();
                }
                if (errorListener != null) {
                    errorListener.onAudioEncoderError(e);
                }
            } finally {
                record.release();
            }
        }
    }
}
