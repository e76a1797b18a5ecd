package com.torletro.clgpuimage;

public class CLStickerLiveFilter {
}
