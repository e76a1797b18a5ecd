package com.renvivel.ycf.activity;

/**
 * Runs when the video screen's thread dies of an uncaught exception: the preview is stopped and
 * the camera let go, so it is not left locked for the next process.
 */
final class ExceptionGuardHandler implements Runnable {
    private final VideoActivity activity;

    ExceptionGuardHandler(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.stopCamera();
    }
}
