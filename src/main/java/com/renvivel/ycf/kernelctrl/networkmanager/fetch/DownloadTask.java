/*
 * Downloads a request's URI to its file path by way of a temporary ".tmp" file beside it, and
 * renames that file to the target once the inner FileDownloadTask succeeds. An existing target is
 * reused unless the request asks for a refresh. Progress from the inner task is passed on to this
 * task's listeners, and cancel reaches the inner task through currentTask.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.FileUtils2;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;

import java.io.File;
import java.net.URI;

public class DownloadTask extends ProgressTask<File> {
    private final NetworkManager.CacheableRequest request;
    private final URI uri;
    /**
     * Set in run and read in cancel, which may be called from another thread.
     */
    private FileDownloadTask currentTask;

    public DownloadTask(final NetworkManager.CacheableRequest request) {
        this.uri = request.getUri();
        this.request = request;
    }

    @Override
    public void cancel() {
        super.cancel();
        // A local copy makes the null check and the call use the same reference.
        final BaseFutureTask currentTask = this.currentTask;
        if (null != currentTask) {
            currentTask.cancel();
        }
    }

    @Override
    public void run() {
        onStateChanged(new DownloadingState(DownloadingState.State.Running, DownloadingState.ZERO));
        if (future.isCancelled()) {
            return;
        }

        try {
            final String filePath = request.getFilePath();
            final String tempFilePath = filePath + ".tmp";

            final File tmpFile = new File(tempFilePath);
            final File targetFile = new File(filePath);

            // When the file is already on disk and shouldRefresh is false, the future completes
            // with the existing file and no request is made.
            if (targetFile.exists() && !request.shouldRefresh()) {
                future.set(targetFile);
                return;
            }

            final File dirFile = tmpFile.getParentFile();
            dirFile.mkdirs();
            FileUtils2.createNoMediaFile(dirFile);
            tmpFile.createNewFile();

            currentTask = new FileDownloadTask(uri, tmpFile);
            // Each inner update is passed straight to a snapshot of this task's listeners, without
            // this task's own throttle.
            currentTask.addListener(new ProgressListener() {
                @Override
                public void onProgress(final double progress) {
                    for (final ProgressListener listener : getListeners()) {
                        listener.onProgress(progress);
                    }
                }
            });
            // On success the temporary file is renamed to the target and the future completes with
            // the target. On failure the inner exception is passed through unchanged.
            FutureUtils.addCallback(currentTask.getFuture(), new FutureCallback<File>() {
                @Override
                public void onSuccess(final File result) {
                    final File targetFile = new File(filePath);
                    tmpFile.renameTo(targetFile);
                    future.set(targetFile);
                }

                @Override
                public void onFailure(final Throwable t) {
                    future.setException(t);
                }
            }, CallingThread.ANY);
            // The download runs on the current thread instead of being scheduled elsewhere.
            currentTask.run();
        } catch (final Throwable e) {
            future.setException(e);
        }
    }
}
