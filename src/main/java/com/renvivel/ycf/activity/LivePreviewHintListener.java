package com.renvivel.ycf.activity;

/**
 * Runs when the video live preview hint is closed.
 */
final class LivePreviewHintListener implements Runnable {
    private final VideoActivity activity;

    LivePreviewHintListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onLivePreviewHintShown();
    }
}
