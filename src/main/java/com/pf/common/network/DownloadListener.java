/*
 * Callback contract for download lifecycle events. NO_OP is an instance that ignores every event,
 * and DownloadTaskBuilder uses it when no listener is set.
 */
package com.pf.common.network;

import com.pf.common.downloader.MultiPartTaskManager;

public interface DownloadListener {
    DownloadListener NO_OP = new DownloadListener() {
        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPartDone(MultiPartTaskManager.DownloadResult result) {
        }

        @Override
        public void onError(Throwable t) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
        }
    };

    void onCancel();

    void onComplete();

    void onError(Throwable t);

    /**
     * DownloadTask calls this with the multipart result on success, and also on failure when the
     * error carries a partial result.
     */
    void onPartDone(MultiPartTaskManager.DownloadResult result);

    void onPause();

    void onStart();
}
