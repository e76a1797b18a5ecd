package com.renvivel.ycf.activity;

/**
 * OK on the "storage full" message leaves the video camera: nothing can be recorded.
 */
final class DiskSpaceDialogListener implements Runnable {
    private final VideoActivity activity;

    DiskSpaceDialogListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onPanelRefresh();
    }
}
