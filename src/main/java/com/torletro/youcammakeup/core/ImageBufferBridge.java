package com.torletro.youcammakeup.core;

public class ImageBufferBridge {
}
