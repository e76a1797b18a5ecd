/*
 * Runs one download, plus optional unpacking, as a chain of futures. submit configures and submits
 * a DownloadTask. execute then chains an unzip step and a move step, both applied only when
 * destDir is set, and a final callback that removes the temporary unzip folder and, on failure,
 * the downloaded file unless keepOnFailure is set. The resulting future goes to the completion
 * inherited from DownloadUnit, and task progress is relayed through notifyProgress.
 */
package com.pf.common.network;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.FileUtils2;

import java.io.File;
import java.net.URI;

final class FileDownloadHandle  extends DownloadUnit {
    private final URI uri;
    private final File file;
    private final File destDir;
    private final int parallelism;
    private final int speedLimit;
    private final NetworkTaskManager.TaskPriority priority;
    private final DownloadTask.DownloadIdentity key2;
    private final DownloadListener policy;
    private final boolean keepOnFailure;
    private final boolean resumable;

    /**
     * Volatile because getProgress can be read from other threads; it stays null until submit
     * runs, so progress reads as 0 before that.
     */
    private volatile DownloadTask download;
    /**
     * Set by the unzip step and read by cleanup, so cleanup deletes it only once unzipping has
     * started.
     */
    private File tmpDir;

    private ListenableFuture<File> submit(NetworkTaskManager downloader)
    {
        DownloadTask.DownloadTaskBuilder builder = new DownloadTask.DownloadTaskBuilder(uri, file);
        builder.setPriority(priority);
        builder.setThreads(parallelism);
        builder.setKey(key2);
        builder.setListener(policy);
        builder.setResumable(resumable);
        // The same keepOnFailure flag drives both the task's cache setting and the failure cleanup
        // in execute.
        builder.setCacheEnabled(keepOnFailure);
        if (speedLimit != Integer.MAX_VALUE) {
            builder.setMaxSize(speedLimit);
        }

        download = builder.build();
        download.addListener(new ProgressListener() {
            @Override
            public void onProgress(double progress) {
                notifyProgress(progress);
            }
        });

        return downloader.submit(download);
    }

    @Override
    public double getProgress() {
        return download != null ? download.getProgress(): 0;
    }



    public void execute(NetworkTaskManager downloader){

        ListenableFuture<File> submitted = submit(downloader);
        ChainedFuture<File> future = ChainedFuture.wrap(submitted).transform(new Function<File, File>() {
            @Override
            public File apply(File file) {
                if  (destDir != null && file != null) {
                    // Example: for a downloaded file d/a.zip, the archive is unpacked into d/tmp/
                    // followed by String.valueOf of the key; the archive is then deleted and that
                    // folder flows on to the next step.
                    tmpDir = new File(file.getParent() + "/tmp/" + String.valueOf(key2));
                    UnzipHelper.unzipFile(file, tmpDir);
                    FileUtils2.deleteRecursive(file);
                    file = tmpDir;
                }
                return file;
            }
        });
        future = future.transform(new Function<File, File>() {
            @Override
            public File apply(File file) {
                if  (destDir  != null && file != null) {
                    if (!destDir .exists()) {
                        destDir.mkdirs();
                    }

                    File[] children  = file.listFiles();
                    // Each top-level entry is moved by rename, and an existing entry with the same
                    // name in destDir is deleted first. A failed rename throws, which fails the
                    // future and reaches the failure callback.
                    for (File from : children) {
                        File to = new File(destDir.getPath() + "/" + from.getName());
                        if (to.exists()) {
                            FileUtils2.deleteRecursive(to);
                        }
                        if (!from.renameTo(to)){
                            throw new RuntimeException("rename failed");
                        }
                    }
                    file = destDir;
                }
                return file;
            }
        });

        future = future.addCallback(new FutureCallback<File>(){
            private void cleanup(){
                if (FileDownloadHandle.this.tmpDir != null){
                    FileUtils2.deleteRecursive(tmpDir);
                }
            }
            @Override
            public void onSuccess(File result) {
                cleanup();
            }

            @Override
            public void onFailure(Throwable t) {
                if (!keepOnFailure){
                    // On failure the target file is removed unless keepOnFailure was requested;
                    // the temporary folder is removed in both outcomes.
                    FileUtils2.deleteRecursive(file);
                }

                cleanup();
            }
        }, CallingThread.ANY);

        this.getCompletion().setFuture(future);
    }

    FileDownloadHandle(FileDownloadBuilder builder){
        // The unit is keyed by the builder's key and points at destDir when one is set, otherwise
        // at the download file. uri must be non-null, while file is not checked here.
        super(builder.key, builder.destDir == null? builder.file: builder.destDir);
        uri = ObjectHelper.checkNotNull(builder.uri);
        file = builder.file;
        destDir = builder.destDir;
        this.parallelism = builder.parallelism;
        this.speedLimit = builder.speedLimit;
        this.priority = builder.priority;
        this.key2 = builder.key;
        this.policy = builder.policy;
        this.keepOnFailure = builder.keepOnFailure;
        this.resumable = builder.resumable;
    }
}
