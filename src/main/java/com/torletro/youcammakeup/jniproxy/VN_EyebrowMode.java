package com.torletro.youcammakeup.jniproxy;

public enum VN_EyebrowMode {
}
