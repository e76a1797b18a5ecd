package com.torletro.youcammakeup.jniproxy;

public enum UIImageCodecErrorCode {
}
