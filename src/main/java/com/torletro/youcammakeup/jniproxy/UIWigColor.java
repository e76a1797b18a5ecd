package com.torletro.youcammakeup.jniproxy;

public class UIWigColor {
}
