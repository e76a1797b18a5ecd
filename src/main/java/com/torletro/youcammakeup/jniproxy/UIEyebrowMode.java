package com.torletro.youcammakeup.jniproxy;

public enum UIEyebrowMode {
}
