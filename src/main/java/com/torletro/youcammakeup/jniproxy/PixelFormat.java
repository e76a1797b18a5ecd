package com.torletro.youcammakeup.jniproxy;

public enum PixelFormat {
}
