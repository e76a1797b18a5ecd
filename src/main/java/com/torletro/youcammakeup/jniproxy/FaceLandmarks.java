package com.torletro.youcammakeup.jniproxy;

public class FaceLandmarks {
}
