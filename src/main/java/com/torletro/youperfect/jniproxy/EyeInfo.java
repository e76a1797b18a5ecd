package com.torletro.youperfect.jniproxy;

/**
 * One detected eye: its region and whether it is closed.
 */
public class EyeInfo {
    private final EyeRect eyeRect;
    private final boolean eyeClosed;

    public EyeInfo(EyeRect eyeRect, boolean eyeClosed) {
        this.eyeRect = eyeRect;
        this.eyeClosed = eyeClosed;
    }

    public EyeRect getEyeRect() {
        return eyeRect;
    }

    public boolean isEyeClosed() {
        return eyeClosed;
    }
}
