package com.torletro.you.mediacodec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The items the Transcoder queues between its stages: extractor samples copied out of the
 * decoder's input buffers, and decoded or encoded frames that point at a codec output buffer.
 */
public class CodecFrames {

    /** A codec output buffer held in a queue: its index and the codec's buffer info. */
    public static class Frame {
        public int index;
        public int offset;
        public int size;
        public long presentationTimeUs;
        public int flags;
        /** The time the frame is given to the next stage (microseconds). */
        public long frameTimeUs;

        public Frame(int index, MediaCodec.BufferInfo info) {
            this.index = index;
            this.offset = info.offset;
            this.size = info.size;
            this.presentationTimeUs = info.presentationTimeUs;
            this.flags = info.flags;
            this.frameTimeUs = info.presentationTimeUs;
        }
    }

    /** A video frame; the frame rate it was decoded at, 0 for encoded frames. */
    public static class VideoFrame extends Frame {
        public final float frameRate;

        public VideoFrame(int index, MediaCodec.BufferInfo info) {
            this(index, info, 0);
        }

        public VideoFrame(int index, MediaCodec.BufferInfo info, float frameRate) {
            super(index, info);
            this.frameRate = frameRate;
        }
    }

    /** A PCM (decoded) or encoded audio frame; its format gives the duration of decoded PCM. */
    public static class AudioFrame extends Frame {
        public final int sampleRate;
        public final int bitsPerSample;
        public final int channelCount;

        public AudioFrame(int index, MediaCodec.BufferInfo info) {
            this(index, info, 0, 0, 0);
        }

        public AudioFrame(int index, MediaCodec.BufferInfo info, int sampleRate, int bitsPerSample, int channelCount) {
            super(index, info);
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
            this.channelCount = channelCount;
        }

        /** How long the PCM of this frame plays; 0 when the format is not known. */
        public long getDurationUs() {
            int bytesPerFrame = channelCount * bitsPerSample / 8;
            if (bytesPerFrame <= 0 || sampleRate <= 0) {
                return 0L;
            }
            return (long) size / bytesPerFrame * 1000000L / sampleRate;
        }
    }

    /** An extractor sample copied into a buffer of the decoder's input size. */
    public static class SampleBuffer {
        public final ByteBuffer buffer;
        public int size;
        public long timeUs;
        public int flags;

        public SampleBuffer(ByteBuffer template) {
            buffer = ByteBuffer.allocate(template != null ? template.capacity() : 0);
        }
    }
}
