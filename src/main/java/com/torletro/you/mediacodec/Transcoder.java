/*
 * Transcodes one media file on its own thread into an MPEG-4 file: MediaExtractor reads samples,
 * video is decoded onto a surface and redrawn into an H.264 ("video/avc") encoder's input surface,
 * and audio is decoded and re-encoded as AAC ("audio/mp4a-latm"). Callers set the paths (and
 * optionally a size and a callback) and then start the thread. run() sets up every codec and then
 * drives all stages from one polling loop, handing buffer indices from stage to stage through
 * bounded queues. Progress lives in volatile duration and written-time fields read by
 * getProgress(), and the outcome is left in status for getStatus() and onFinished.
 */
package com.torletro.you.mediacodec;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.torletro.you.mediacodec.CodecFrames.AudioFrame;
import com.torletro.you.mediacodec.CodecFrames.Frame;
import com.torletro.you.mediacodec.CodecFrames.SampleBuffer;
import com.torletro.you.mediacodec.CodecFrames.VideoFrame;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Lint's API-level warnings are suppressed for the whole class; run() instead checks SDK_INT
 * against JELLY_BEAN_MR2 itself and returns early with STATUS_ERROR_UNSUPPORTED_SDK_VERSION below
 * it.
 */
@SuppressLint("NewApi")
public class Transcoder extends Thread {
    // === Constants ================================================================

    private static final String TAG = Transcoder.class.getSimpleName();

    /**
     * transcoder status
     */
    public enum TRANSCODER_STATUS {
        /**
         * run() moves status from STATUS_PENDING to STATUS_TRANSCODING and then to STATUS_SUCCESS
         * or to one error constant. Most errors arrive through MyRuntimeException. The RELEASING
         * constants are set in the finally block, after the loop, so they replace whatever status
         * the transcode itself produced, even STATUS_SUCCESS.
         */
        STATUS_SUCCESS,                         /* Successful */

        STATUS_PENDING,                         /* Thread init */
        STATUS_TRANSCODING,                     /* The transcoder is not finished yet */

        /**
         * When this status is set, run() returns before its try block. finished therefore stays
         * false, elapsedMs and statusMessage keep their earlier values, and onFinished is not
         * called.
         */
        STATUS_ERROR_UNSUPPORTED_SDK_VERSION,   /* SDK version < JellyBean 4.3 (API Level 18) */
        STATUS_ERROR_INVALID_INPUT,             /* Input video file is not a valid video clip */
        STATUS_ERROR_CREATING_EXTRACTOR,        /* Media extractor errors (create data source) */
        STATUS_ERROR_SETTING_EXTRACTOR_SOURCE,  /* Media extractor errors (set data source) */
        STATUS_ERROR_RELEASING_EXTRACTOR,       /* Media extractor errors (releasing data source) */
        STATUS_ERROR_CREATING_MUXER,            /* Media muxer errors (create muxer) */
        STATUS_ERROR_CONFIGURING_MUXER,         /* Media muxer errors (configure muxer) */
        STATUS_ERROR_RELEASING_MUXER,           /* Media muxer errors (releasing muxer) */
        STATUS_ERROR_CREATING_VIDEO_DECODER,    /* Video decoder errors (create decoder) */
        STATUS_ERROR_CONFIGURING_VIDEO_DECODER, /* Video decoder errors (configure decoder) */
        STATUS_ERROR_FORMAT_CHANGED_VIDEO_DECODER,  /* Video decoder errors (output format changed) */
        STATUS_ERROR_RELEASING_VIDEO_DECODER,   /* Video decoder errors (releasing decoder) */
        STATUS_ERROR_CREATING_AUDIO_DECODER,    /* Audio decoder errors (create decoder) */
        STATUS_ERROR_CONFIGURING_AUDIO_DECODER, /* Audio decoder errors (configure decoder) */
        STATUS_ERROR_FORMAT_CHANGED_AUDIO_DECODER,  /* Audio decoder errors (output format changed) */
        STATUS_ERROR_RELEASING_AUDIO_DECODER,   /* Audio decoder errors (releasing decoder) */
        STATUS_ERROR_CREATING_VIDEO_ENCODER,    /* Video encoder errors (create encoder) */
        STATUS_ERROR_CONFIGURING_VIDEO_ENCODER, /* Video encoder errors (configure encoder) */
        STATUS_ERROR_FORMAT_CHANGED_VIDEO_ENCODER,  /* Video encoder errors (output format changed) */
        STATUS_ERROR_RELEASING_VIDEO_ENCODER,   /* Video encoder errors (releasing encoder) */
        STATUS_ERROR_CREATING_AUDIO_ENCODER,    /* Audio encoder errors (create encoder) */
        STATUS_ERROR_CONFIGURING_AUDIO_ENCODER, /* Audio encoder errors (configure encoder) */
        STATUS_ERROR_FORMAT_CHANGED_AUDIO_ENCODER,  /* Audio encoder errors (output format changed) */
        STATUS_ERROR_RELEASING_AUDIO_ENCODER,   /* Audio encoder errors (releasing encoder) */

        STATUS_ERROR_INSUFFICIENT_LICENSE,
        /**
         * Set in the muxer stage when the output file's parent directory reports zero usable
         * bytes, which is checked right after a progress callback.
         */
        STATUS_ERROR_STORAGE_FULL,
        /**
         * Covers every RuntimeException other than MyRuntimeException, for example an
         * IllegalStateException thrown by a codec call inside the loop.
         */
        STATUS_ERROR_RUNTIME_EXCEPTION,
        /**
         * Covers checked exceptions that reach the outer catch, such as the IOException that
         * MediaCodec.createEncoderByType and createDecoderByType declare.
         */
        STATUS_ERROR_UNKNOWN,
    };

    // === Callback Definition ======================================================

    public interface TranscodeCallback {
        /**
         * Called on the transcoding thread, only after a pass wrote at least one sample, and only
         * when the whole percent (getProgress() times 100, truncated) rose above the last value
         * reported, so the reported values strictly increase and never exceed 100.
         */
        void onProgress(int progress);

        /**
         * Called from the finally block of run() on the transcoding thread, after every codec,
         * surface and the muxer have been released, on success, on error and on interrupt alike.
         * The argument is the transcoder itself, so getStatus() can be read from it.
         */
        void onFinished(Transcoder ec);
    }

    /**
     * Carries the TRANSCODER_STATUS from the point of failure to the catch in run(), which copies
     * it into status; the message becomes statusMessage.
     */
    private class MyRuntimeException extends RuntimeException {

        private static final long serialVersionUID = -7937496186704722188L;
        private TRANSCODER_STATUS mStatus;

        /**
         * Logs the message as it is built, so every thrown error is logged once before the catch
         * block prints its stack trace.
         */
        public MyRuntimeException(String string, TRANSCODER_STATUS status) {
            super(string);
            logError(string);
            mStatus = status;
        }

        public TRANSCODER_STATUS getErrorStatus() {
            return mStatus;
        }

        /**
         * Appends the cause's message in braces, for example "Cannnot create muxer! (output file:
         * /x/out.mp4) {reason}", so the cause's text reaches statusMessage; the cause's message is
         * also logged on its own.
         */
        public MyRuntimeException(String string, TRANSCODER_STATUS e_status, Exception ex) {
            super(string + " {" + ex.getMessage() + "}");
            logError(string);
            logError("Extra information: %s", ex.getMessage());
            mStatus = e_status;
        }
    }


    /**
     * With false, a configure failure of the video decoder throws
     * STATUS_ERROR_CONFIGURING_VIDEO_DECODER at once. With true, the failure is only logged, and a
     * second decoder of the same MIME type is created and configured before giving up.
     */
    private boolean useFallbackDecoder = false;
    // === Default Internal Details =================================================
    private String inputPath = null;
    /**
     * The extractor, codecs and muxer live in fields only while run() executes; its finally block
     * releases each non-null one and sets it back to null.
     */
    private MediaExtractor extractor = null;
    private MediaCodec videoDecoder = null;
    /**
     * Set in run() when the video decoder's name contains "SEC". While true, decoded frames whose
     * presentation time is lower than the previous one are released without being rendered.
     */
    private boolean dropAbnormalFrames = false; // drop abnormal decoded frames for SEC codecs
    private MediaCodec audioDecoder = null;
    private String outputPath = null;
    private File outputDir = null;
    private MediaMuxer muxer = null;
    private MediaCodec videoEncoder = null;
    private MediaCodec audioEncoder = null;
    /**
     * A duration of -1 means the input has no track of that kind; getProgress() uses that to
     * decide which track to report on.
     */
    private volatile long audioDurationUs = -1; // microseconds, the duration of input audio
    private volatile long videoDurationUs = -1; // microseconds. the duration of input video
    /**
     * -1 until the muxer writes the first sample of the track. On success both are set to the
     * durations so progress reads 1.0; on error both are set to 0.
     */
    private volatile long audioWrittenUs = -1; // microseconds. based on audio samples written to muxer
    private volatile long videoWrittenUs = -1; // microseconds. based on video frames written to muxer
    /**
     * Source frame rate, read from the track format or from MediaMetadataRetriever; it stays 30
     * when neither gives one. It is passed to every decoded VideoFrame and is not used for the
     * encoder settings.
     */
    private float frameRate = 30;
    /**
     * Sample rate and channel count are replaced by the audio decoder's output format before the
     * audio encoder is built; audioBitsPerSample keeps 16 and is only passed on to AudioFrame.
     */
    private int audioSampleRate = 48000;
    private int audioBitsPerSample = 16;
    private int audioChannelCount = 2;

    /**
     * The override applies only when both values differ from -1; otherwise the encoder takes the
     * source track's width and height.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    /**
     * Frame rate given to the encoder and used to pick its bitrate; it is independent of the
     * source frameRate.
     */
    private int targetFrameRate = 30;
    /**
     * Second input source, read only when inputPath is null; the extractor and the retriever both
     * open it by descriptor, start offset and length.
     */
    private AssetFileDescriptor inputAsset = null;

    /**
     * Volatile because isFinished() is polled from other threads; it becomes true at the start of
     * the finally block.
     */
    private volatile boolean finished = false;
    /**
     * Last percent passed to onProgress; a new percent is reported only when it is higher, so
     * repeats are suppressed.
     */
    private int lastProgressPercent = -1;
    private volatile TRANSCODER_STATUS status = TRANSCODER_STATUS.STATUS_PENDING;

    /**
     * Human-readable outcome that accompanies status; on success the elapsed time is appended to
     * it in the finally block.
     */
    private String statusMessage = "Pending.";
    private long elapsedMs = -1;
    private boolean callbackNotified = false;

    // === External Details =========================================================

    private TranscodeCallback callback = null;

    // === Internal Methods =========================================================

    private static void copyBuffer(ByteBuffer dstBuffer, ByteBuffer srcBuffer) {
        // Rewinding first copies the source from index 0 to its limit no matter where its position
        // was, and rewinding again lets the same sample be copied once more. The final flip leaves
        // dst readable from 0 to the copied length: a 1200-byte source ends with dst at position 0
        // and limit 1200. dst needs room for the whole sample from its current position.
        srcBuffer.rewind();
        dstBuffer.put(srcBuffer);
        srcBuffer.rewind();
        dstBuffer.flip();
    }

    // === Common Methods ===========================================================

    protected static void logError(String format, Object... args) {
        // Formats with Locale.US so numbers are written the same way whatever the device locale
        // is; the message itself is used as the format string.
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    // Verbose logging below is disabled.
    protected static void logWarning(String format, Object... args) {
    }

    /**
     * Debug messages are formatted the same way and sent to Log.d under the class's simple name.
     */
    protected static void logDebug(String format, Object... args) {
        android.util.Log.d(TAG, String.format(Locale.US, format, args));
    }

    protected static void logExtractor(String format, Object... args) {
    }

    protected static void logMuxer(String format, Object... args) {
    }

    protected static void logVideoEncoder(String format, Object... args) {
    }

    protected static void logVideoDecoder(String format, Object... args) {
    }

    protected static void logAudioDecoder(String format, Object... args) {
    }

    protected static void logAudioEncoder(String format, Object... args) {
    }

    /**
     * Diagnostic only: it walks every codec from the static MediaCodecList API, keeps those whose
     * encoder or decoder role matches isEncoder, and for each one listing the MIME type (compared
     * case-insensitively) logs its name followed by all the types it supports.
     */
    private static void logCodecSupport(String mime, boolean isEncoder) {
        logDebug("Codecs that support %s %s:", mime, isEncoder ? "encoding" : "decoding");
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder() != isEncoder) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    logDebug("  Codec %s, supported %d types:", codecInfo.getName(), types.length);
                    for (int k = 0; k < types.length; k++)
                        logDebug("    Type %s : %s", k, types[k]);
                }
            }
        }
    }

    /**
     * Puts the progress and result fields back to their starting values before a run.
     * statusMessage becomes "Transcoding..." although status is set to STATUS_PENDING here; run()
     * sets STATUS_TRANSCODING right after calling this.
     */
    private void resetProgress() {
        audioDurationUs = -1;
        videoDurationUs = -1;
        audioWrittenUs = -1;
        videoWrittenUs = -1;
        finished = false;
        lastProgressPercent = -1;

        status = TRANSCODER_STATUS.STATUS_PENDING;
        statusMessage = "Transcoding...";
        elapsedMs = -1;
    }

    // === APIs =====================================================================
    public double getProgress() {

        double audioProgress = 0.0, videoProgress = 0.0;

        // A ratio is computed only when the track exists and something was written; otherwise it
        // stays 0.0. A written time past the duration is clamped, so 10.2 s written of a 10 s
        // track gives 1.0.
        if (audioDurationUs >= 0 && audioWrittenUs >= 0) {
            audioProgress = (double) audioWrittenUs / (double) audioDurationUs;
            if (audioProgress > 1.0) {
                audioProgress = 1.0;
            }
        }

        if (videoDurationUs >= 0 && videoWrittenUs >= 0) {
            videoProgress = (double) videoWrittenUs / (double) videoDurationUs;
            if (videoProgress > 1.0) {
                videoProgress = 1.0;
            }
        }

        double progress;
        // With one track missing, the other track's ratio is returned, and with no tracks at all
        // video's 0.0 is returned. With both tracks present the slower one rules: audio at 5 s of
        // 10 s (0.5) and video at 6 s of 10 s (0.6) give 0.5.
        if (audioDurationUs < 0 || videoDurationUs < 0) {
            if (audioDurationUs >= 0) {
                progress = audioProgress;
            } else {
                progress = videoProgress;
            }
        } else {
            progress = (videoProgress < audioProgress) ? videoProgress : audioProgress;
        }

        return progress;
    }

    /**
     * status is volatile, so another thread may poll this while run() is in progress.
     */
    public TRANSCODER_STATUS getStatus() {
        return status;
    }

    /**
     * Becomes true before the codecs and the muxer are released and before onFinished runs, so
     * true does not yet mean the output file is closed.
     */
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        // Each dequeue waits at most 1000 µs, which keeps the single loop moving round every
        // stage. After more than SAMPLE_STALL_THRESHOLD (5) passes in a row where a sample could
        // not be queued, the sample queue grows. After more than DECODER_EOS_WAIT_THRESHOLD (20)
        // timed-out output polls once EOS was sent, the video decoder's end is assumed.
        final long TIMEOUT_USEC = 1000;
        final int SAMPLE_STALL_THRESHOLD = 5;
        final int DECODER_EOS_WAIT_THRESHOLD = 20;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            status = TRANSCODER_STATUS.STATUS_ERROR_UNSUPPORTED_SDK_VERSION;
            statusMessage = "Unsupported SDK version " + Build.VERSION.SDK_INT;
            return;
        }
        // The reset and the status change happen before any setup, so a caller polling
        // getProgress() during setup sees 0.0 and STATUS_TRANSCODING.
        resetProgress();
        status = TRANSCODER_STATUS.STATUS_TRANSCODING;
        long programStartTimeMs = System.currentTimeMillis();

        // Declared outside the try so that the finally block can release whichever surfaces got
        // created before a failure.
        InputSurface inputSurface = null;
        OutputSurface outputSurface = null;

        // These flags record which objects reached start(): stop() is called only on started
        // codecs and on a started muxer, and anything merely configured is only released.
        boolean videoDecoderStarted = false;
        boolean audioDecoderStarted = false;
        boolean videoEncoderStarted = false;
        boolean audioEncoderStarted = false;
        boolean muxing = false;
        try {
            // && binds tighter than ||, so this reads (no inputPath and no inputAsset) or no
            // outputPath: an input of either kind plus an output path are required.
            if (inputPath == null && inputAsset == null || outputPath == null)
                throw new MyRuntimeException("Input/Output files are not set!", TRANSCODER_STATUS.STATUS_ERROR_INVALID_INPUT);

            // ==== Create the extractor ==============================================
            try {
                // When both inputs are set, inputPath wins and inputAsset is ignored, here and in
                // the retriever below.
                extractor = new MediaExtractor();
                if (inputPath != null) {
                    logDebug("Input: %s", inputPath);
                    extractor.setDataSource(inputPath);
                } else if (inputAsset != null) {
                    logDebug("Input: AssetFileDescriptor");
                    extractor.setDataSource(inputAsset.getFileDescriptor(), inputAsset.getStartOffset(), inputAsset.getLength());
                }
            } catch (Exception ex) {
                // Any exception from creating the extractor or setting its source ends up here and
                // is reported as STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, with the input named in
                // the message.
                if (inputPath != null)
                    throw new MyRuntimeException("Extractor, failed to set data source! (input file: " + inputPath + ")",
                            TRANSCODER_STATUS.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, ex);
                else if (inputAsset != null)
                    throw new MyRuntimeException("Extractor, failed to set data source! (input mAssetFileDescriptor: " + inputAsset + ")",
                            TRANSCODER_STATUS.STATUS_ERROR_SETTING_EXTRACTOR_SOURCE, ex);
            }

            if (extractor == null)
                throw new MyRuntimeException("Cannnot create extractor!", TRANSCODER_STATUS.STATUS_ERROR_CREATING_EXTRACTOR);

            // ==== Create the muxer ==================================================
            try {
                // MediaMuxer opens the output file right away, so a bad or unwritable path fails
                // here before any decoding starts.
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception ex) {
                throw new MyRuntimeException("Cannnot create muxer! (output file: " + outputPath + ")",
                        TRANSCODER_STATUS.STATUS_ERROR_CREATING_MUXER, ex);
            }
            if (muxer == null)
                throw new MyRuntimeException("Cannnot create muxer! (output file: " + outputPath + ")",
                        TRANSCODER_STATUS.STATUS_ERROR_CREATING_MUXER);

            // Kept for the free-space check in the muxer stage; a path without a parent gives
            // null, and the check is then skipped.
            outputDir = (new File(outputPath)).getParentFile();
            logDebug("Extractor, track count %d", extractor.getTrackCount());

            // ==== Select the tracks and create the codecs ===========================
            int videoTrackIndex = -1;
            int audioTrackIndex = -1;
            // Stays 0 when neither the track format nor the retriever supplies a rotation; once
            // the video track is added it is handed to muxer.setOrientationHint.
            int rotationDegrees = 0;
            for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
                MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    logDebug("Extractor, Video track %d, format: %s", trackIndex, trackFormat.toString());
                    logCodecSupport(mime, false);
                    extractor.selectTrack(trackIndex);
                    // The video duration in microseconds is the denominator of video progress.
                    videoDurationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);

                    boolean rotationUnknown = false;
                    if (trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotationDegrees = trackFormat.getInteger(MediaFormat.KEY_ROTATION);
                        // the rotation is given to the muxer as orientation hint instead
                        trackFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
                        logDebug("Video orientation (by %s): %d", MediaFormat.KEY_ROTATION, rotationDegrees);
                    } else if (trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotationDegrees = trackFormat.getInteger(MediaFormat.KEY_ROTATION);
                        logDebug("Video orientation (by %s): %d", MediaFormat.KEY_ROTATION, rotationDegrees);
                    } else {
                        rotationUnknown = true;
                    }

                    boolean frameRateUnknown = false;
                    // getFloat is tried first. When the value is stored as an integer, MediaFormat
                    // throws, and getInteger reads it instead; a second failure marks the rate
                    // unknown.
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        try {
                            frameRate = trackFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
                            logDebug("Video framerate (by %s, int): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                        } catch (Exception ex) {
                            // the frame rate may be stored as an integer
                            try {
                                frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                                logDebug("Video framerate (by %s, float): %f", MediaFormat.KEY_FRAME_RATE, frameRate);
                            } catch (Exception ex2) {
                                frameRateUnknown = true;
                            }
                        }
                    } else {
                        frameRateUnknown = true;
                    }

                    // The retriever is opened on the same input only when rotation or frame rate
                    // is still unknown, and it is released in the finally even if parsing throws.
                    // A non-numeric value raises NumberFormatException, which ends the run with
                    // STATUS_ERROR_RUNTIME_EXCEPTION.
                    if (rotationUnknown || frameRateUnknown) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            if (inputPath != null) {
                                retriever.setDataSource(inputPath);
                            } else if (inputAsset != null) {
                                retriever.setDataSource(inputAsset.getFileDescriptor(), inputAsset.getStartOffset(), inputAsset.getLength());
                            }
                            if (rotationUnknown) {
                                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                if (rotation != null) {
                                    rotationDegrees = Integer.parseInt(rotation);
                                    logDebug("Video orientation (by MediaMetadataRetriever) %d", rotationDegrees);
                                }
                            }
                            if (frameRateUnknown) {
                                String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                                if (rate != null) {
                                    frameRate = Float.parseFloat(rate);
                                    logDebug("Video framerate (by MediaMetadataRetriever) %f", frameRate);
                                }
                            }
                        } finally {
                            retriever.release();
                        }
                    }

                    // ==== Prepare the video encoder =========================================
                    videoEncoder = MediaCodec.createEncoderByType("video/avc");
                    logDebug("Using videoEncoder: %s", videoEncoder.getName());
                    if (videoEncoder == null)
                        throw new MyRuntimeException("Cannot create videoEncoder!", TRANSCODER_STATUS.STATUS_ERROR_CREATING_VIDEO_ENCODER);

                    // Both override values must be set for the override to apply;
                    // setOverrideSize(1280, -1) keeps the source size.
                    int width;
                    int height;
                    if (-1 != overrideWidth && -1 != overrideHeight) {
                        width = overrideWidth;
                        height = overrideHeight;
                    } else {
                        width = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                        height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    // The bitrate comes from the target size and frame rate, so 1280x720 at 30 fps
                    // gives 5,000,000 bits/s. COLOR_FormatSurface means the input arrives through
                    // a Surface rather than through input buffers, and the I-frame interval is 1
                    // second.
                    MediaFormat encoderFormat = MediaFormat.createVideoFormat("video/avc", width, height);
                    encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, getVideoBitrate(width, height, targetFrameRate));
                    encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, targetFrameRate);
                    encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    try {
                        logDebug("config VideoEncoder with format: %s", encoderFormat.toString());
                        videoEncoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    } catch (Exception ex) {
                        throw new MyRuntimeException("VideoEncoder, failed to configure!",
                                TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_VIDEO_ENCODER, ex);
                    }
                    // MediaCodec requires createInputSurface after configure and before start. The
                    // wrapper is made current on this thread, which also makes every later draw
                    // and swap call.
                    inputSurface = new InputSurface(videoEncoder.createInputSurface());
                    inputSurface.makeCurrent();

                    // ==== Prepare the video decoder =========================================
                    videoDecoder = MediaCodec.createDecoderByType(mime);
                    logDebug("Using videoDecoder: %s", videoDecoder.getName());
                    if (videoDecoder != null) {
                        // Configuring the decoder with the OutputSurface's Surface sends decoded
                        // frames to that surface instead of to readable buffers;
                        // releaseOutputBuffer(index, true) in the video encoder stage renders
                        // them.
                        outputSurface = new OutputSurface();
                        Surface surface = outputSurface.getSurface();
                        try {
                            logDebug("config VideoDecoder with format %s, using surface %b", trackFormat.toString(), surface != null);
                            videoDecoder.configure(trackFormat, surface, null, 0);
                        } catch (Exception ex) {
                            // Without the fallback flag a configure failure aborts the run. With
                            // it, the decoder and surface references are cleared so the block
                            // below builds a fresh decoder and surface.
                            if (!useFallbackDecoder)
                                throw new MyRuntimeException("VideoDecoder, failed to configure!",
                                        TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_VIDEO_DECODER, ex);
                            logDebug("VideoDecoder, failed to configure!");
                            videoDecoder = null;
                            outputSurface = null;
                        }
                    }
                    if (videoDecoder == null && useFallbackDecoder) {
                        videoDecoder = MediaCodec.createDecoderByType(mime);
                        logDebug("Using Extra videoDecoder: %s", videoDecoder.getName());
                        outputSurface = new OutputSurface();
                        Surface surface = outputSurface.getSurface();
                        try {
                            logDebug("config Extra VideoDecoder with format %s, using surface %b", trackFormat.toString(), surface != null);
                            videoDecoder.configure(trackFormat, surface, null, 0);
                        } catch (Exception ex) {
                            throw new MyRuntimeException("VideoDecoder (extra), failed to configure!",
                                    TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_VIDEO_DECODER, ex);
                        }
                    }
                    if (videoDecoder == null)
                        throw new MyRuntimeException("Cannot create videoDecoder!", TRANSCODER_STATUS.STATUS_ERROR_CREATING_VIDEO_DECODER);
                    // The video track index is recorded only after both codecs are ready;
                    // extractor samples are routed by comparing against it.
                    videoTrackIndex = trackIndex;
                } else if (mime.startsWith("audio/")) {
                    logDebug("Extractor, Audio track %d, format %s", trackIndex, trackFormat);
                    extractor.selectTrack(trackIndex);
                    // Only the audio decoder is built here; the encoder waits for the decoder's
                    // output format, because that format supplies the real PCM sample rate and
                    // channel count.
                    audioDurationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);

                    // ==== Prepare the audio decoder =========================================
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    logDebug("Using audioDecoder: %s", audioDecoder.getName());
                    if (audioDecoder == null)
                        throw new MyRuntimeException("Cannot create audioDecoder!", TRANSCODER_STATUS.STATUS_ERROR_CREATING_AUDIO_DECODER);
                    try {
                        logDebug("config AudioDecoder with format: %s", trackFormat.toString());
                        audioDecoder.configure(trackFormat, null, null, 0);
                    } catch (Exception ex) {
                        throw new MyRuntimeException("AudioDecoder, failed to configure!",
                                TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_AUDIO_DECODER, ex);
                    }
                    audioTrackIndex = trackIndex;
                } else {
                    logWarning("Extractor, Unknown track %d: %s", trackIndex, mime);
                }
            }

            // The input is rejected when neither a video nor an audio decoder was built, for
            // example a file that has only unknown tracks.
            if (videoDecoder == null && audioDecoder == null)
                throw new MyRuntimeException("Not a valid video clip", TRANSCODER_STATUS.STATUS_ERROR_INVALID_INPUT);

            // ==== Start the video decoder ===========================================
            ByteBuffer[] videoDecoderInputs = null;
            MediaCodec.BufferInfo videoDecodeInfo = null;
            FrameQueue videoDecodedQueue = null;
            FrameQueue videoSampleQueue = null;
            // Starts as true so that when there is no video track the decoder stage is skipped and
            // counts as finished for the end-of-run checks.
            boolean videoDecoderDone = true;
            if (videoDecoder != null) {
                videoDecoder.start();
                videoDecoderStarted = true;
                // The buffer arrays stay valid until the codec reports
                // INFO_OUTPUT_BUFFERS_CHANGED, after which the output array is fetched again.
                videoDecoderInputs = videoDecoder.getInputBuffers();

                logVideoDecoder("videoDecoder InputBuffer size %d, capacity %d", videoDecoderInputs.length, videoDecoderInputs.length > 0 && videoDecoderInputs[0] != null ? videoDecoderInputs[0].capacity() : 0);
                ByteBuffer[] videoDecoderOutputs = videoDecoder.getOutputBuffers();
                logVideoDecoder("videoDecoder OutputBuffer size %d, capacity %d", videoDecoderOutputs.length, videoDecoderOutputs.length > 0 && videoDecoderOutputs[0] != null ? videoDecoderOutputs[0].capacity() : 0);

                videoDecodeInfo = new MediaCodec.BufferInfo();
                // The decoded-frame queue is capped at the decoder's output buffer count, since
                // every queued frame holds a decoder output buffer that is not released until the
                // encoder stage takes it.
                videoDecodedQueue = new FrameQueue<>("VideoDecodedFrame");
                videoDecodedQueue.setCapacity(videoDecoderOutputs.length);

                // A substring match on the codec name turns on dropping of frames whose time goes
                // backward; every other decoder keeps all frames.
                if (videoDecoder.getName().contains("SEC")) {
                    dropAbnormalFrames = true;
                    logDebug("videoDecoder, drop abnormal video decoded frame for SEC codec");
                } else
                    dropAbnormalFrames = false;

                // Its capacity is not set here; the stall handling in the extractor stage raises
                // it by 2 at a time.
                videoSampleQueue = new FrameQueue<>("VideoSample");
                videoDecoderDone = false;
            }

            // ==== Start the video encoder ===========================================
            ByteBuffer[] videoEncoderOutputs = null;
            MediaCodec.BufferInfo videoEncodeInfo = null;
            FrameQueue videoEncodedQueue = null;
            boolean videoEncoderDone = true;
            if (videoEncoder != null) {
                videoEncoder.start();
                videoEncoderStarted = true;
                // The encoder's input buffers are fetched only for logging, since video reaches it
                // through the input surface.
                ByteBuffer[] videoEncoderInputs = videoEncoder.getInputBuffers();

                logVideoEncoder("videoEncoder InputBuffer size %d, capacity %d", videoEncoderInputs.length, videoEncoderInputs.length > 0 && videoEncoderInputs[0] != null ? videoEncoderInputs[0].capacity() : 0);
                videoEncoderOutputs = videoEncoder.getOutputBuffers();
                logVideoEncoder("videoEncoder OutputBuffer size %d, capacity %d", videoEncoderOutputs.length, videoEncoderOutputs.length > 0 && videoEncoderOutputs[0] != null ? videoEncoderOutputs[0].capacity() : 0);
                videoEncodeInfo = new MediaCodec.BufferInfo();

                videoEncodedQueue = new FrameQueue<>("VideoEncodedFrame");
                // The encoded-frame queue is capped at the encoder's output buffer count, because
                // each queued frame holds one encoder output buffer until the muxer writes it.
                videoEncodedQueue.setCapacity(videoEncoderOutputs.length);
                videoEncoderDone = false;
            }

            // ==== Start the audio decoder ===========================================
            ByteBuffer[] audioDecoderInputs = null;
            ByteBuffer[] audioDecoderOutputs = null;
            MediaCodec.BufferInfo audioDecodeInfo = null;
            TimedFrameQueue audioDecodedQueue = null;
            FrameQueue audioSampleQueue = null;
            boolean audioDecoderDone = true;
            if (audioDecoder != null) {
                audioDecoder.start();
                audioDecoderStarted = true;
                audioDecoderInputs = audioDecoder.getInputBuffers();
                logAudioDecoder("audioDecoder InputBuffer size %d, capacity %d", audioDecoderInputs.length, audioDecoderInputs.length > 0 && audioDecoderInputs[0] != null ? audioDecoderInputs[0].capacity() : 0);
                audioDecoderOutputs = audioDecoder.getOutputBuffers();
                logAudioDecoder("audioDecoder OutputBuffer size %d, capacity %d", audioDecoderOutputs.length, audioDecoderOutputs.length > 0 && audioDecoderOutputs[0] != null ? audioDecoderOutputs[0].capacity() : 0);
                audioDecodeInfo = new MediaCodec.BufferInfo();
                // The decoded-audio queue is likewise capped at the decoder's output buffer count,
                // since each entry keeps a decoder output buffer until it is copied into the
                // encoder.
                audioDecodedQueue = new TimedFrameQueue<>("AudioDecodedFrame");
                audioDecodedQueue.setCapacity(audioDecoderOutputs.length);
                audioSampleQueue = new FrameQueue<>("AudioSample");
                audioDecoderDone = false;
            }

            // Audio encoder related variables, the encoder is created once the decoder output format is known
            ByteBuffer[] audioEncoderInputs = null;
            ByteBuffer[] audioEncoderOutputs = null;
            MediaCodec.BufferInfo audioEncodeInfo = null;
            FrameQueue audioEncodedQueue = null;
            // Remains true, with the other audio encoder fields null, until the decoder's first
            // output format change creates the encoder.
            boolean audioEncoderDone = true;

            // Muxer related variables
            int videoMuxerTrack = -1;
            // A muxer track stays -1 until the matching encoder reports its output format and the
            // track is added.
            int audioMuxerTrack = -1;
            boolean muxerDone = false;

            // Loop variables
            boolean extractorDone = false;
            // These count consecutive passes in which a sample could neither go to the decoder nor
            // into the full queue.
            int videoSampleStalls = 0;
            int audioSampleStalls = 0;
            boolean videoDecoderEosSent = false;
            int videoDecoderEosWaitCount = 0;
            // These hold the last presentation time seen at each stage, so output whose time goes
            // backward can be detected.
            long videoDecoderOutputLastTimeUs = 0;
            long videoEncoderOutputLastTimeUs = 0;
            long audioEncoderOutputLastTimeUs = 0;

            // ==== Loop to transcode data ============================================
            while (!isInterrupted()) {
                // ---- Extractor ---------------------------------------------------------
                if (!extractorDone) {
                    // The extractor returns -1 for the track index once every selected track has
                    // run out of samples.
                    int sampleTrackIndex = extractor.getSampleTrackIndex();
                    long sampleTime = extractor.getSampleTime();
                    if (sampleTrackIndex == -1) {
                        // End of stream is signalled straight to a decoder when no samples are
                        // waiting and an input buffer is free. Otherwise a sentinel sample with
                        // timeUs -1 goes behind the waiting ones, and if the queue is full too,
                        // delivery is attempted again next pass. extractorDone is set only when
                        // both tracks took their marker in the same pass.
                        boolean videoEosDelivered = true;
                        if (videoDecoder != null) {
                            int inputIndex;
                            if (videoSampleQueue.isEmpty() && (inputIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                                videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                logDebug("Send EOS to VideoDecoder");
                                videoDecoderEosSent = true;
                                videoDecoderEosWaitCount = 0;
                            } else if (videoSampleQueue.hasRoom()) {
                                // timeUs -1 is the sentinel that the decoder stage recognises
                                // (timeUs < 0) and turns into a BUFFER_FLAG_END_OF_STREAM input.
                                SampleBuffer eosSample = new SampleBuffer(videoDecoderInputs[0]);
                                eosSample.size = 0;
                                eosSample.timeUs = -1L;
                                videoSampleQueue.add(eosSample);
                                videoSampleQueue.markEndOfStream();
                                logDebug("Queue EOS to videoSampleQueue");
                            } else {
                                videoEosDelivered = false;
                            }
                        }
                        boolean audioEosDelivered = true;
                        if (audioDecoder != null) {
                            int inputIndex;
                            if (audioSampleQueue.isEmpty() && (inputIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                                audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                logDebug("Send EOS to AudioDecoder");
                            } else if (audioSampleQueue.hasRoom()) {
                                SampleBuffer eosSample = new SampleBuffer(audioDecoderInputs[0]);
                                eosSample.size = 0;
                                eosSample.timeUs = -1L;
                                audioSampleQueue.add(eosSample);
                                audioSampleQueue.markEndOfStream();
                                logDebug("Queue EOS to audioSampleQueue");
                            } else {
                                audioEosDelivered = false;
                            }
                        }
                        if (videoEosDelivered && audioEosDelivered) {
                            logDebug("Extractor, EOS");
                            extractorDone = true;
                        } else {
                            logExtractor("Extractor, wainting for EOS delivery");
                        }
                    } else if (sampleTrackIndex == videoTrackIndex) {
                        int inputIndex;
                        // The decoder is fed directly only while nothing is queued, which keeps
                        // samples in order; with samples waiting, the new one goes behind them. A
                        // read that returns 0 or less is not queued, but the extractor still
                        // advances.
                        if (videoSampleQueue.isEmpty() && (inputIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                            // nothing is queued, feed the decoder directly
                            int size = extractor.readSampleData(videoDecoderInputs[inputIndex], 0);
                            if (size > 0)
                                videoDecoder.queueInputBuffer(inputIndex, 0, size, sampleTime, 0);
                            extractor.advance();
                        } else if (videoSampleQueue.hasRoom()) {
                            // The sample is read into the SampleBuffer's own buffer together with
                            // its time and flags, and the extractor advances only after the sample
                            // has been stored.
                            SampleBuffer sample = new SampleBuffer(videoDecoderInputs[0]);
                            sample.size = extractor.readSampleData(sample.buffer, 0);
                            sample.timeUs = sampleTime;
                            sample.flags = extractor.getSampleFlags();
                            videoSampleQueue.add(sample);
                            logExtractor("Video sample %d to Queue, VideoSampleQueue size %d", sampleTime, videoSampleQueue.size());
                            extractor.advance();
                            videoSampleStalls = 0;
                        } else {
                            // With the queue at capacity 8, for example, the sixth full pass in a
                            // row raises it to 10, and every further full pass adds 2 more until a
                            // sample fits and the counter resets to 0.
                            videoSampleStalls++;
                            if (videoSampleStalls > SAMPLE_STALL_THRESHOLD)
                                videoSampleQueue.setCapacity(videoSampleQueue.getCapacity() + 2);
                        }
                    } else if (sampleTrackIndex == audioTrackIndex) {
                        int inputIndex;
                        if (audioSampleQueue.isEmpty() && (inputIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                            // nothing is queued, feed the decoder directly
                            int size = extractor.readSampleData(audioDecoderInputs[inputIndex], 0);
                            if (size > 0)
                                audioDecoder.queueInputBuffer(inputIndex, 0, size, sampleTime, 0);
                            extractor.advance();
                        } else if (audioSampleQueue.hasRoom()) {
                            SampleBuffer sample = new SampleBuffer(audioDecoderInputs[0]);
                            sample.size = extractor.readSampleData(sample.buffer, 0);
                            sample.timeUs = sampleTime;
                            sample.flags = extractor.getSampleFlags();
                            audioSampleQueue.add(sample);
                            logExtractor("Audio sample %d to Queue, AudioSampleQueue size %d", sampleTime, audioSampleQueue.size());
                            extractor.advance();
                            audioSampleStalls = 0;
                        } else {
                            audioSampleStalls++;
                            if (audioSampleStalls > SAMPLE_STALL_THRESHOLD)
                                audioSampleQueue.setCapacity(audioSampleQueue.getCapacity() + 2);
                        }
                    } else {
                        // Samples from any other selected track are skipped by advancing past
                        // them.
                        logWarning("Extractor, Unknown track %d, sample time %d", sampleTrackIndex, sampleTime);
                        extractor.advance();
                    }
                }

                // ---- Video decoder -----------------------------------------------------
                if (!videoDecoderDone) {
                    // The inner loop keeps moving queued samples into the decoder as long as it
                    // accepts input. Once there is no sample or no free input buffer, it polls
                    // exactly one output and leaves.
                    while (true) {
                        if (videoSampleQueue.hasItems()) {
                            int inputIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                            if (inputIndex >= 0) {
                                SampleBuffer sample = (SampleBuffer) videoSampleQueue.poll();
                                // A negative time marks the sentinel, so an end-of-stream input
                                // with size 0 is queued in its place.
                                if (sample.timeUs < 0) {
                                    logDebug("Video sample EOS");
                                    videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    videoDecoderEosSent = true;
                                    videoDecoderEosWaitCount = 0;
                                } else {
                                    // The stored sample is copied into the decoder's own input
                                    // buffer before being queued, because the decoder reads only
                                    // from its input buffer array.
                                    copyBuffer(videoDecoderInputs[inputIndex], sample.buffer);
                                    videoDecoder.queueInputBuffer(inputIndex, 0, sample.size, sample.timeUs, 0);
                                }
                                continue;
                            }
                            logWarning("VideoDecoder, dequeueInputBuffer invalid index " + inputIndex);
                        }

                        int outputIndex = videoDecoder.dequeueOutputBuffer(videoDecodeInfo, TIMEOUT_USEC);
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            ByteBuffer[] videoDecoderOutputs = videoDecoder.getOutputBuffers();
                            logVideoDecoder("videoDecoder OutputBuffer size changed %d, capacity %d", videoDecoderOutputs.length, videoDecoderOutputs.length > 0 && videoDecoderOutputs[0] != null ? videoDecoderOutputs[0].capacity() : 0);
                            // The queue cap follows the decoder's new output buffer count.
                            videoDecodedQueue.setCapacity(videoDecoderOutputs.length);
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            logVideoDecoder("VideoDecoder, New output format %s", videoDecoder.getOutputFormat().toString());
                        } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            logWarning("videoDecoder, dequeueOutputBuffer timed out!");
                            // Only timeouts after EOS was sent are counted: on the 21st in a row,
                            // an EOS frame with index -1 is queued. Index -1 tells the encoder
                            // stage there is no decoder buffer to release, while the EOS flag
                            // still ends the encoder's input.
                            if (videoDecoderEosSent) {
                                videoDecoderEosWaitCount++;
                                if (videoDecoderEosWaitCount > DECODER_EOS_WAIT_THRESHOLD) {
                                    // the decoder did not report EOS in time, end the stream here
                                    logDebug("VideoDecoder EOS by waiting count");
                                    Frame eosFrame = new VideoFrame(-1, videoDecodeInfo, frameRate);
                                    eosFrame.presentationTimeUs = 0L;
                                    eosFrame.size = 0;
                                    eosFrame.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                    videoDecodedQueue.add(eosFrame);
                                    videoDecodedQueue.markEndOfStream();
                                    videoDecoderDone = true;
                                }
                            }
                        } else {
                            // Any real output resets the EOS wait count, so only an uninterrupted
                            // run of timeouts leads to the synthesized end.
                            if (videoDecoderEosSent)
                                videoDecoderEosWaitCount = 0;
                            if (videoDecodedQueue.hasRoom()) {
                                // The last time is updated before the check, so each frame is
                                // compared with the one just before it, kept or not. For example,
                                // 66733 µs after 100100 µs gives a delta of -33367; with dropping
                                // on, that frame is released unrendered, or, when it carries EOS,
                                // kept with size 0 so it is not drawn but still ends the stream.
                                long deltaUs = videoDecodeInfo.presentationTimeUs - videoDecoderOutputLastTimeUs;
                                videoDecoderOutputLastTimeUs = videoDecodeInfo.presentationTimeUs;
                                boolean eos = hasFlag(videoDecodeInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                if (deltaUs < 0L && dropAbnormalFrames) {
                                    if (!eos) {
                                        videoDecoder.releaseOutputBuffer(outputIndex, false);
                                    } else {
                                        Frame frame = new VideoFrame(outputIndex, videoDecodeInfo, frameRate);
                                        frame.presentationTimeUs = 0L;
                                        frame.size = 0;
                                        videoDecodedQueue.add(frame);
                                    }
                                } else {
                                    // A normal frame is queued with its output buffer index still
                                    // held; the video encoder stage releases and renders it.
                                    videoDecodedQueue.add(new VideoFrame(outputIndex, videoDecodeInfo, frameRate));
                                }
                                if (eos) {
                                    logDebug("VideoDecoder EOS");
                                    videoDecodedQueue.markEndOfStream();
                                    videoDecoderDone = true;
                                }
                            }
                        }
                        break;
                    }
                }

                // ---- Audio decoder -----------------------------------------------------
                if (!audioDecoderDone) {
                    // This follows the same pattern as the video decoder: feed queued samples
                    // while input buffers are free, then poll exactly one output per pass.
                    while (true) {
                        if (audioSampleQueue.hasItems()) {
                            int inputIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                            if (inputIndex >= 0) {
                                SampleBuffer sample = (SampleBuffer) audioSampleQueue.poll();
                                if (sample.timeUs < 0) {
                                    logDebug("Audio sample EOS");
                                    audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else {
                                    copyBuffer(audioDecoderInputs[inputIndex], sample.buffer);
                                    audioDecoder.queueInputBuffer(inputIndex, 0, sample.size, sample.timeUs, 0);
                                }
                                continue;
                            }
                            logWarning("AudioDecoder, dequeueInputBuffer invalid index " + inputIndex);
                        }

                        int outputIndex = audioDecoder.dequeueOutputBuffer(audioDecodeInfo, TIMEOUT_USEC);
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            audioDecoderOutputs = audioDecoder.getOutputBuffers();
                            logAudioDecoder("AudioDecoder, OutputBuffer size changed %d, capacity %d", audioDecoderOutputs.length, audioDecoderOutputs.length > 0 && audioDecoderOutputs[0] != null ? audioDecoderOutputs[0].capacity() : 0);
                            audioDecodedQueue.setCapacity(audioDecoderOutputs.length);
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The audio encoder is created lazily at the decoder's first format
                            // change, using the PCM sample rate and channel count from that
                            // format; a second change after the encoder has started aborts the
                            // run.
                            logDebug("AudioDecoder, New output format %s", audioDecoder.getOutputFormat().toString());
                            if (audioEncoderStarted)
                                throw new MyRuntimeException("AudioDecoder, format changed twice",
                                        TRANSCODER_STATUS.STATUS_ERROR_FORMAT_CHANGED_AUDIO_DECODER);
                            MediaFormat decoderOutputFormat = audioDecoder.getOutputFormat();
                            audioSampleRate = decoderOutputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            audioChannelCount = decoderOutputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                            // ==== Prepare the audio encoder =================================
                            audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                            logDebug("Using audioEncoder: %s", audioEncoder.getName());
                            if (audioEncoder == null)
                                throw new MyRuntimeException("Can't create audioEncoder!", TRANSCODER_STATUS.STATUS_ERROR_CREATING_AUDIO_ENCODER);
                            MediaFormat encoderFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", audioSampleRate, audioChannelCount);
                            // A sample rate of 22050 or lower gets 64000 bits/s and anything
                            // higher gets 128000, so a 44100 Hz stream is encoded at 128000.
                            int audioBitrate = getAudioBitrate(audioSampleRate, audioChannelCount);
                            encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                            encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
                            // The maximum input size is set to the decoder's output buffer
                            // capacity so that one whole decoded buffer fits into one encoder
                            // input buffer.
                            if (audioDecoderOutputs[0] != null)
                                encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioDecoderOutputs[0].capacity());
                            try {
                                logDebug("config AudioEncoder with format %s", encoderFormat.toString());
                                audioEncoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                            } catch (Exception ex) {
                                throw new MyRuntimeException("AudioEncoder, failed to configure!",
                                        TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_AUDIO_ENCODER, ex);
                            }
                            // The encoder is started here, in the loop, rather than with the
                            // others; audioEncoderDone becomes false only now, which turns on the
                            // audio encoder stage.
                            audioEncoder.start();
                            audioEncoderStarted = true;
                            audioEncoderInputs = audioEncoder.getInputBuffers();
                            logAudioEncoder("audioEncoder InputBuffer size %d, capacity %d", audioEncoderInputs.length, audioEncoderInputs.length > 0 && audioEncoderInputs[0] != null ? audioEncoderInputs[0].capacity() : 0);
                            audioEncoderOutputs = audioEncoder.getOutputBuffers();
                            logAudioEncoder("audioEncoder OutputBuffer size %d, capacity %d", audioEncoderOutputs.length, audioEncoderOutputs.length > 0 && audioEncoderOutputs[0] != null ? audioEncoderOutputs[0].capacity() : 0);
                            audioEncodeInfo = new MediaCodec.BufferInfo();
                            audioEncodedQueue = new FrameQueue<>("AudioEncodedFrame");
                            audioEncodedQueue.setCapacity(audioEncoderOutputs.length);
                            audioEncoderDone = false;
                        } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            logWarning("AudioDecoder, dequeueOutputBuffer timed out!");
                        } else if (audioDecodedQueue.hasRoom()) {
                            boolean eos = hasFlag(audioDecodeInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioDecodedQueue.add(new AudioFrame(outputIndex, audioDecodeInfo, audioSampleRate, audioBitsPerSample, audioChannelCount));
                            if (eos) {
                                logDebug("AudioDecoder, EOS");
                                audioDecodedQueue.markEndOfStream();
                                audioDecoderDone = true;
                            }
                        }
                        break;
                    }
                }

                // ---- Video encoder -----------------------------------------------------
                if (!videoEncoderDone) {
                    // At most one decoded frame moves per pass. Releasing with render true pushes
                    // it to the decoder's surface, where awaitNewImage and drawImage redraw it
                    // into the encoder's input surface. The presentation time is converted from µs
                    // to ns (33366 µs gives 33,366,000 ns) before swapBuffers submits the frame.
                    if (videoDecodedQueue.hasItems()) {
                        Frame frame = (VideoFrame) videoDecodedQueue.poll();
                        logVideoEncoder("Video frame (to Encoder) %d", frame.frameTimeUs);
                        boolean render = frame.size != 0;
                        if (frame.index >= 0) {
                            // render the decoded frame to the encoder input surface
                            videoDecoder.releaseOutputBuffer(frame.index, render);
                            if (render) {
                                outputSurface.awaitNewImage();
                                outputSurface.drawImage();
                            }
                            inputSurface.setPresentationTime(frame.frameTimeUs * 1000L);
                            inputSurface.swapBuffers();
                        }
                        // With surface input there is no input buffer to carry a flag, so the end
                        // is passed to the encoder through signalEndOfInputStream.
                        if (hasFlag(frame.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM))
                            videoEncoder.signalEndOfInputStream();
                    }

                    int outputIndex = videoEncoder.dequeueOutputBuffer(videoEncodeInfo, TIMEOUT_USEC);
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        videoEncoderOutputs = videoEncoder.getOutputBuffers();
                        logVideoEncoder("videoEncoder OutputBuffer size changed %d, capacity %d", videoEncoderOutputs.length, videoEncoderOutputs.length > 0 && videoEncoderOutputs[0] != null ? videoEncoderOutputs[0].capacity() : 0);
                        videoEncodedQueue.setCapacity(videoEncoderOutputs.length);
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        logDebug("VideoEncoder, New output format %s", videoEncoder.getOutputFormat().toString());
                        // MediaMuxer needs every track added before start(), so the video track
                        // and orientation hint are set on the first format change; a second change
                        // aborts the run.
                        if (-1 != videoMuxerTrack)
                            throw new MyRuntimeException("VideoEncoder, format changed twice",
                                    TRANSCODER_STATUS.STATUS_ERROR_FORMAT_CHANGED_VIDEO_ENCODER);
                        MediaFormat encoderOutputFormat = videoEncoder.getOutputFormat();
                        try {
                            videoMuxerTrack = muxer.addTrack(encoderOutputFormat);
                            muxer.setOrientationHint(rotationDegrees);
                        } catch (Exception ex) {
                            throw new MyRuntimeException("Muxer, failed to add video track!",
                                    TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_MUXER, ex);
                        }
                        logDebug("Muxer, Video track %d, format %s", videoMuxerTrack, encoderOutputFormat.toString());
                    } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        logWarning("videoEncoder, dequeueOutputBuffer timed out!");
                    } else if (videoEncodedQueue.hasRoom()) {
                        long presentationTimeUs = videoEncodeInfo.presentationTimeUs;
                        boolean eos = hasFlag(videoEncodeInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // Encoded output whose time is below the last accepted time is released at
                        // once and not muxed. The EOS flag is still honoured, so the stage ends
                        // even when that last buffer is dropped.
                        if (presentationTimeUs - videoEncoderOutputLastTimeUs >= 0L) {
                            videoEncodedQueue.add(new VideoFrame(outputIndex, videoEncodeInfo));
                            videoEncoderOutputLastTimeUs = presentationTimeUs;
                        } else {
                            videoEncoder.releaseOutputBuffer(outputIndex, false);
                        }
                        if (eos) {
                            logDebug("VideoEncoder, EOS");
                            videoEncodedQueue.markEndOfStream();
                            videoEncoderDone = true;
                        }
                    }
                }

                // ---- Audio encoder -----------------------------------------------------
                if (!audioEncoderDone) {
                    // Each decoded audio frame is copied from the decoder's output buffer into a
                    // free encoder input buffer: position and limit select bytes offset to offset
                    // plus size (for example 0 to 4096), the frame's time and flags are passed on,
                    // and only then is the decoder buffer released.
                    while (true) {
                        if (audioDecodedQueue.hasItems()) {
                            int inputIndex = audioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                            if (inputIndex >= 0) {
                                Frame frame = (AudioFrame) audioDecodedQueue.poll();
                                logAudioEncoder("Audio frame (to Encoder) %d, offset %d, size %d", frame.frameTimeUs, frame.offset, frame.size);
                                if (frame.index < 0)
                                    continue;
                                audioEncoderInputs[inputIndex].clear();
                                audioDecoderOutputs[frame.index].position(frame.offset);
                                audioDecoderOutputs[frame.index].limit(frame.offset + frame.size);
                                audioEncoderInputs[inputIndex].put(audioDecoderOutputs[frame.index]);
                                audioEncoder.queueInputBuffer(inputIndex, 0, frame.size, frame.frameTimeUs, frame.flags);
                                audioDecoder.releaseOutputBuffer(frame.index, true);
                                continue;
                            }
                            logWarning("AudioEncoder, dequeueInputBuffer invalid index " + inputIndex);
                        }

                        int outputIndex = audioEncoder.dequeueOutputBuffer(audioEncodeInfo, TIMEOUT_USEC);
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            audioEncoderOutputs = audioEncoder.getOutputBuffers();
                            logAudioEncoder("audioEncoder OutputBuffer size changed %d, capacity %d", audioEncoderOutputs.length, audioEncoderOutputs.length > 0 && audioEncoderOutputs[0] != null ? audioEncoderOutputs[0].capacity() : 0);
                            audioEncodedQueue.setCapacity(audioEncoderOutputs.length);
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            logDebug("AudioEncoder, New output format %s", audioEncoder.getOutputFormat().toString());
                            // The audio track is added on the encoder's first format change only;
                            // the muxer does not start until this is done whenever the input has
                            // an audio track.
                            if (-1 != audioMuxerTrack)
                                throw new MyRuntimeException("AudioEncoder, format changed twice",
                                        TRANSCODER_STATUS.STATUS_ERROR_FORMAT_CHANGED_AUDIO_ENCODER);
                            MediaFormat encoderOutputFormat = audioEncoder.getOutputFormat();
                            try {
                                audioMuxerTrack = muxer.addTrack(encoderOutputFormat);
                            } catch (Exception ex) {
                                throw new MyRuntimeException("Muxer, failed to add audio track!",
                                        TRANSCODER_STATUS.STATUS_ERROR_CONFIGURING_MUXER, ex);
                            }
                            logDebug("Muxer, Audio track %d, format %s", audioMuxerTrack, encoderOutputFormat.toString());
                        } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            logWarning("AudioEncoder, dequeueOutputBuffer timed out!");
                        } else if (audioEncodedQueue.hasRoom()) {
                            long presentationTimeUs = audioEncodeInfo.presentationTimeUs;
                            boolean eos = hasFlag(audioEncodeInfo.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // As with video, encoded audio that goes backward in time is released
                            // unwritten, while an EOS flag still marks the stage done.
                            if (presentationTimeUs - audioEncoderOutputLastTimeUs >= 0L) {
                                audioEncodedQueue.add(new AudioFrame(outputIndex, audioEncodeInfo));
                                audioEncoderOutputLastTimeUs = presentationTimeUs;
                            } else {
                                audioEncoder.releaseOutputBuffer(outputIndex, false);
                            }
                            if (eos) {
                                logDebug("AudioEncoder, EOS");
                                audioEncodedQueue.markEndOfStream();
                                audioEncoderDone = true;
                            }
                        }
                        break;
                    }
                }

                // ==== Muxer Handling ====================================================
                if (!muxerDone) {
                    // A track counts as ready if the input lacks it or its muxer track was added.
                    // An audio-only file therefore starts muxing as soon as the audio track is
                    // added, since videoTrackIndex is -1.
                    if (!muxing) {
                        // start once every existing track has been added
                        boolean audioTrackReady = -1 == audioTrackIndex || -1 != audioMuxerTrack;
                        boolean videoTrackReady = -1 == videoTrackIndex || -1 != videoMuxerTrack;
                        if (audioTrackReady && videoTrackReady) {
                            logMuxer("Muxer, start");
                            muxer.start();
                            muxing = true;
                        }
                    }
                    if (muxing) {
                        boolean written = false;
                        // Each pass writes at most one audio and one video sample. Codec-config
                        // buffers are given size 0 and not written, because the muxer takes
                        // codec-specific data from the format passed to addTrack. Every polled
                        // encoder buffer is released afterwards, written or not.
                        if (audioEncodedQueue != null && audioEncodedQueue.hasItems()) {
                            Frame frame = (Frame) audioEncodedQueue.poll();
                            if (frame != null) {
                                ByteBuffer buffer = audioEncoderOutputs[frame.index];
                                if (buffer == null) {
                                    logWarning("Muxer, audioEncoderOutputBuffer[" + frame.index + "] was null");
                                } else {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    info.set(frame.offset, frame.size, frame.presentationTimeUs, frame.flags);
                                    if (hasFlag(info.flags, MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                                        logWarning("Muxer, ignoring BUFFER_FLAG_CODEC_CONFIG from AudioEncodedFrame " + frame.presentationTimeUs);
                                        info.size = 0;
                                    }
                                    if (info.size != 0) {
                                        buffer.position(info.offset);
                                        buffer.limit(info.offset + info.size);
                                        muxer.writeSampleData(audioMuxerTrack, buffer, info);
                                        logMuxer("Muxer, write %d bytes of audio data, for time %d", info.size, info.presentationTimeUs);
                                        audioWrittenUs = info.presentationTimeUs;
                                        written = true;
                                    }
                                }
                                audioEncoder.releaseOutputBuffer(frame.index, false);
                            }
                        }
                        if (videoEncodedQueue != null && videoEncodedQueue.hasItems()) {
                            Frame frame = (Frame) videoEncodedQueue.poll();
                            if (frame != null) {
                                // The encoder output array is indexed by the frame's buffer index,
                                // and it is the array fetched most recently after
                                // INFO_OUTPUT_BUFFERS_CHANGED.
                                ByteBuffer buffer = videoEncoderOutputs[frame.index];
                                if (buffer == null) {
                                    logWarning("Muxer, videoEncoderOutputBuffer[%d] was null", frame.index);
                                } else {
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    info.set(frame.offset, frame.size, frame.presentationTimeUs, frame.flags);
                                    if (hasFlag(info.flags, MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                                        logWarning("Muxer, ignoring BUFFER_FLAG_CODEC_CONFIG from VideoEncodedFrame %d", frame.presentationTimeUs);
                                        info.size = 0;
                                    }
                                    if (info.size != 0) {
                                        buffer.position(info.offset);
                                        buffer.limit(info.offset + info.size);
                                        muxer.writeSampleData(videoMuxerTrack, buffer, info);
                                        logMuxer("Muxer, write %d bytes of video data, for time %d", info.size, info.presentationTimeUs);
                                        videoWrittenUs = info.presentationTimeUs;
                                    }
                                    written = true;
                                }
                                videoEncoder.releaseOutputBuffer(frame.index, false);
                            }
                        }
                        // The progress callback and the free-space check run only after a write
                        // and only when the percent rose, so for one transcode they run at most
                        // 101 times.
                        if (written) {
                            if (callback != null) {
                                int progressPercent = (int) (getProgress() * 100.0);
                                if (lastProgressPercent < progressPercent) {
                                    lastProgressPercent = progressPercent;
                                    callback.onProgress(progressPercent);
                                    if (outputDir != null && outputDir.getUsableSpace() <= 0L)
                                        throw new MyRuntimeException("Device ran out of storage space.",
                                                TRANSCODER_STATUS.STATUS_ERROR_STORAGE_FULL);
                                }
                            }
                        }
                    }
                    // Muxing ends when both encoders are done and their queues are drained; a
                    // queue that was never created counts as empty.
                    if (videoEncoderDone && (videoEncodedQueue == null || videoEncodedQueue.isEmpty())
                            && audioEncoderDone && (audioEncodedQueue == null || audioEncodedQueue.isEmpty())) {
                        logDebug("Muxer EOS");
                        muxerDone = true;
                    }
                }

                // On success the written times are set equal to the durations, so getProgress()
                // reports 1.0 for any track with a positive duration.
                if (muxerDone && audioEncoderDone && videoEncoderDone) {
                    logDebug("Overall EOS");
                    videoWrittenUs = videoDurationUs;
                    audioWrittenUs = audioDurationUs;
                    status = TRANSCODER_STATUS.STATUS_SUCCESS;
                    statusMessage = "Transcoded successfully.";
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception type decides the status: MyRuntimeException carries its own, other
            // runtime exceptions map to STATUS_ERROR_RUNTIME_EXCEPTION, and checked ones to
            // STATUS_ERROR_UNKNOWN. An interrupt leaves the loop without an exception, so status
            // stays STATUS_TRANSCODING.
            if (ex instanceof MyRuntimeException)
                status = ((MyRuntimeException) ex).getErrorStatus();
            else if (ex instanceof RuntimeException)
                status = TRANSCODER_STATUS.STATUS_ERROR_RUNTIME_EXCEPTION;
            else
                status = TRANSCODER_STATUS.STATUS_ERROR_UNKNOWN;
            statusMessage = ex.getMessage();
            // Zeroing the written times makes getProgress() report 0.0 after a failure.
            videoWrittenUs = 0;
            audioWrittenUs = 0;
        } finally {
            // The finally block runs on success, error and interrupt. It sets finished, appends
            // the elapsed time to a success message, releases the surfaces, extractor, decoders,
            // encoders and muxer in that order, and calls onFinished last.
            finished = true;
            elapsedMs = System.currentTimeMillis() - programStartTimeMs;
            if (TRANSCODER_STATUS.STATUS_SUCCESS == status) {
                statusMessage = statusMessage + " Spent " + elapsedMs + " ms.";
                logDebug(statusMessage);
            }

            // ==== Releasing resources ===============================================
            if (inputSurface != null)
                inputSurface.release();
            if (outputSurface != null)
                outputSurface.release();

            // Each release is wrapped on its own, so one failure does not skip the rest; a failure
            // overwrites status and statusMessage, so the last failing resource is the one
            // reported.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception ex) {
                    logError("Extractor, failed to stop/release Extractor");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_EXTRACTOR;
                    statusMessage = "Extractor, failed to stop/release Extractor";
                }
                extractor = null;
            }

            if (videoDecoder != null) {
                try {
                    if (videoDecoderStarted)
                        videoDecoder.stop();
                    videoDecoder.release();
                } catch (Exception ex) {
                    logError("VideoDecoder, failed to stop/release VideoDecoder");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_VIDEO_DECODER;
                    statusMessage = "VideoDecoder, failed to stop/release VideoDecoder";
                }
                videoDecoder = null;
            }

            if (audioDecoder != null) {
                try {
                    if (audioDecoderStarted)
                        audioDecoder.stop();
                    audioDecoder.release();
                } catch (Exception ex) {
                    logError("AudioDecoder, failed to stop/release AudioDecoder");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_AUDIO_DECODER;
                    statusMessage = "AudioDecoder, failed to stop/release AudioDecoder";
                }
                audioDecoder = null;
            }

            if (videoEncoder != null) {
                try {
                    if (videoEncoderStarted)
                        videoEncoder.stop();
                    videoEncoder.release();
                } catch (Exception ex) {
                    logError("VideoEncoder, failed to stop/release VideoEnocder");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_VIDEO_ENCODER;
                    statusMessage = "VideoEncoder, failed to stop/release VideoEnocder";
                }
                videoEncoder = null;
            }

            if (audioEncoder != null) {
                try {
                    if (audioEncoderStarted)
                        audioEncoder.stop();
                    audioEncoder.release();
                } catch (Exception ex) {
                    logError("AudioEncoder, failed to stop/release AudioEnocder");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_AUDIO_ENCODER;
                    statusMessage = "AudioEncoder, failed to stop/release AudioEnocder";
                }
                audioEncoder = null;
            }

            // stop() is called only if the muxer was started; stopping is what finishes the MP4
            // file. An output that never started muxing is only released.
            if (muxer != null) {
                try {
                    if (muxing)
                        muxer.stop();
                    muxer.release();
                } catch (Exception ex) {
                    logError("Muxer, failed to stop/release muxer");
                    status = TRANSCODER_STATUS.STATUS_ERROR_RELEASING_MUXER;
                    statusMessage = "Muxer, failed to stop/release muxer";
                }
                muxer = null;
            }

            // ==== Finishing remaining operations ========================================

            // make sure callback will be called
            if (callback != null)
                callback.onFinished(this);
        }
    }

    /**
     * The setters are meant for use before start(); Thread.start() makes the written values
     * visible to the transcoding thread.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Both values must differ from -1 for the override to replace the source size.
     */
    public void setOverrideSize(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
    }

    /**
     * The callback is read only on the transcoding thread, for onProgress during the loop and for
     * onFinished in the finally block.
     */
    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    /**
     * True only when every bit of flagToTest is set: flags 5 (bits 1 and 4) tested for 4 give
     * true, and tested for 2 give false.
     */
    private static boolean hasFlag(int flags, int flagToTest) {
        return ((flags & flagToTest) == flagToTest);
    }

    /**
     * Only the sample rate decides: 22050 Hz or lower gives 64000 bits/s, and higher rates such as
     * 44100 or 48000 give 128000.
     */
    private static int getAudioBitrate(int sampleRate, int numChannels) {

        if (sampleRate <= 22050)
            return 64000;
        else
            return 128000;
    }

    /**
     * Only height and frame rate pick the bitrate, in three height bands (up to 480, up to 720,
     * above) and three rate bands (up to 30, up to 60, above). For example, 640x480 at 60 fps
     * gives 4,000,000 and 1920x1080 at 30 fps gives 12,000,000.
     */
    private static int getVideoBitrate(int width, int height, int fps) {

        if (height <= 480) {
            if (fps <= 30)
                return 1500000;
            else if (fps <= 60)
                return 4000000;
            else
                return 8000000;
        } else if (height <= 720) {
            if (fps <= 30)
                return 5000000;
            else if (fps <= 60)
                return 9000000;
            else
                return 16000000;
        } else { // above 720p
            if (fps <= 30)
                return 12000000;
            else if (fps <= 60)
                return 20000000;
            else
                return 34000000;
        }
    }
}
