package com.torletro.youcammakeup.jniproxy;

public class ImageResizeOptions {
}
