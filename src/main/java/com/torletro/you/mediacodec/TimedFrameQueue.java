package com.torletro.you.mediacodec;

import com.torletro.you.mediacodec.CodecFrames.AudioFrame;
import com.torletro.you.mediacodec.CodecFrames.Frame;

/**
 * A FrameQueue of decoded audio that times its frames by their PCM length: the first frame keeps
 * its presentation time, each later one starts where the previous one ended, so the encoder gets
 * gap-free, increasing times even when the decoder's times jitter.
 */
public class TimedFrameQueue<T extends Frame> extends FrameQueue<T> {
    private long nextTimeUs = -1L;

    public TimedFrameQueue(String name) {
        super(name);
    }

    @Override
    public void add(T frame) {
        if (nextTimeUs < 0) {
            nextTimeUs = frame.presentationTimeUs;
        }
        frame.frameTimeUs = nextTimeUs;
        if (frame instanceof AudioFrame) {
            nextTimeUs += ((AudioFrame) frame).getDurationUs();
        }
        super.add(frame);
    }
}
