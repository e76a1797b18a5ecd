package com.torletro.you.mediacodec;

public class CodecFrames {
    public static class AudioFrame {
    }
    public static class Frame {
    }
    public static class SampleBuffer {
    }
    public static class VideoFrame {
    }
}
