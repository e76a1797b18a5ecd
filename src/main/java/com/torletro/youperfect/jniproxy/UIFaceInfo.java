package com.torletro.youperfect.jniproxy;

public class UIFaceInfo {
}
