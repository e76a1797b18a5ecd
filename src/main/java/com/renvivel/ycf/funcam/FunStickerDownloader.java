/*
 * Puts the shared sticker download machinery behind static methods: one lazily built TaskExecutor,
 * task builders and priority drawn from it, cancellation by tag, and unzipping on one background
 * thread. The enum has no constants and serves only to hold these statics.
 */
package com.renvivel.ycf.funcam;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.Priority;
import com.pf.common.downloader.TaskExecutor;
import com.pf.common.downloader.UnzipHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

enum FunStickerDownloader {
    ;

    /**
     * A single thread, so unzip jobs run one after another in the order they were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getDownloader() {
        return DownloaderHolder.instance;
    }

    public static void cancelTask(Object tag) {
        getDownloader().cancel(tag);
    }

    /**
     * Builds the path base/download/stickerFolder/templateExtraInfoId, creates any missing parent
     * folders, then creates an empty file. An existing file is returned unchanged, and a failure
     * to create the file throws IOException.
     */
    public static File createDownloadFile(String stickerFolder, String templateExtraInfoId) throws IOException {
        final String templateFile = DownloadFolderHelper.getBaseFolder() + "/download/" + stickerFolder + "/" + templateExtraInfoId;

        File targetCube = new File(templateFile);
        targetCube.getParentFile().mkdirs();
        targetCube.createNewFile();

        return targetCube;
    }

    public static MultiPartTaskBuilder getDownloadQueue() {
        return getDownloader().newTaskBuilder();
    }

    public static void setPriority(Priority priority) {
        getDownloader().setPriority(priority);
    }

    public static ListenableFuture<File> unzipAsync(ListenableFuture<File> fileFuture, File destPath) {
        return UnzipHelper.unzipAsync(fileFuture, destPath, executor);
    }
	
    /**
     * Holder class, so the TaskExecutor is built on the first getDownloader call, with thread-safe
     * initialization guaranteed by class loading.
     */
    private static final class DownloaderHolder {
        static final TaskExecutor instance = new TaskExecutor(8, NamedThreadFactory.fixedNamed("FunStickerDownloader"));
    }
}
