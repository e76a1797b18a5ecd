/*
 * Defines integer codes for sticker animation styles: none, jitter, spring-in, slide-in and
 * cut-in.
 */
package com.torletro.mumph2;

public class ICStickerAnimationObject {
    static final int kICStickerAnimStyleNone = 0;
    static final int kICStickerAnimStyleJitter = 1;
    static final int kICStickerAnimStyleSpringIn = 2;
    static final int kICStickerAnimStyleSlideIn = 3;
    static final int kICStickerAnimStyleCutIn = 4;
}
