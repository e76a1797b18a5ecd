/*
 * Retry action for the download-failed dialog: it replays the panel's itemClickListener for the
 * same item, group position and child index.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

class RetryRunnable implements Runnable {
    final ErrorRunnable error;

    RetryRunnable(ErrorRunnable error) {
        this.error = error;
    }

    @Override
    public void run() {
        error.callback.panel.itemClickListener.onGroupLongClick(error.callback.item, error.tag.position, error.tag.index);
    }
}
