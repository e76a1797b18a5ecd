package com.torletro.youperfect.jniproxy;

public enum UIImageOrientation {
}
