package com.torletro.you.mediacodec;

public class FrameQueue {
}
