package com.torletro.you.sticker;

public class StickerPack {
}
