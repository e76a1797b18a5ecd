package com.torletro.youcammakeup.jniproxy;

public class UICurvePoints {
}
