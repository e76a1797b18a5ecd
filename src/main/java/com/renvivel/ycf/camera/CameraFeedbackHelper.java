/*
 * Loads three MediaActionSound clips at construction and plays one per request while sound is
 * enabled; the countdown tick reuses the start-recording clip. Every public method locks on this
 * instance, so a release cannot run in the middle of a play.
 */
package com.renvivel.ycf.camera;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * The sounds of the camera: shutter, focus and countdown ticks, when sound is enabled.
 */
public class CameraFeedbackHelper {
    private MediaActionSound sound;
    private boolean enabled = true;

    public CameraFeedbackHelper(Context context) {
        sound = new MediaActionSound();
        sound.load(MediaActionSound.SHUTTER_CLICK);
        sound.load(MediaActionSound.FOCUS_COMPLETE);
        sound.load(MediaActionSound.START_VIDEO_RECORDING);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void playShutter() {
        play(MediaActionSound.SHUTTER_CLICK);
    }

    public synchronized void playFocus() {
        play(MediaActionSound.FOCUS_COMPLETE);
    }

    public synchronized void playCountdown() {
        play(MediaActionSound.START_VIDEO_RECORDING);
    }

    /**
     * Reached only from the locked play methods; after release the null check keeps it silent.
     */
    private void play(int soundName) {
        if (enabled && sound != null) {
            sound.play(soundName);
        }
    }

    /**
     * No sound plays after this.
     */
    public synchronized void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }
}
