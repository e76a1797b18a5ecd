/*
 * Runnable posted to the UI thread that shows the opposite of the pre-tap like state, with the
 * scale pulse.
 */
package com.torletro.beautycircle.controller.activity;

class LikeUiUpdateTask implements Runnable {
    final LikeTokenCallback tokenCallback;

    LikeUiUpdateTask(LikeTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void run() {
        tokenCallback.clickListener.activity.setLikeState(tokenCallback.view, !tokenCallback.wasLiked, true);
    }
}
