/*
 * Downloads a request's URI into a cache file under the primary download folder. It then unzips
 * that file into a matching directory under the secondary download folder and reports the outcome
 * through a DownloadCallback. The constructor creates the cache file before the parent task gets
 * it. An anonymous listener turns the parent's result, cancel, error and progress events into
 * callback calls. Both path builders use the layout download/fileName/timestamp_guid and differ
 * only in the root folder.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FileDownloadTask extends DownloadUriTask
{
    public FileDownloadTask(final NetworkManager manager, final DownloadItem request, final DownloadPaths.DownloadListener listener, final DownloadCallback callback) throws IOException
    {
        super(request.getUri(), createCacheFile(request), new Listener()
        {
            @Override
            public void onResult(File file)
            {
                // A null return from unzip means failure, which is reported as a TaskFailure with
                // no status and an "unzip failed" exception.
                File unzipFile = ZipUtil.unzip(new File(getDownloadDir(request)), file);
                // The downloaded archive is removed whether or not unzipping worked, but only when
                // NetworkManager reports no download folder.
                if(!NetworkManager.hasDownloadFolder()) file.delete();
                if (unzipFile == null) {
                    TaskFailure error = new TaskFailure(null, new Exception("unzip failed"));
                    callback.onError(error);
                } else {
                    // The listener is optional, but callback is used without a null check, so
                    // callers must always pass one.
                    if (listener != null) {
                        listener.onFileReady(unzipFile, request);
                        listener.onTaskSuccess(manager, request);
                    }
                    callback.onSuccess(unzipFile.getAbsolutePath());
                }
            }

            // Cancellation reaches the callback as onComplete, not as an error.
            @Override
            public void onCancel(Void nothing){
                callback.onComplete();
            }
            @Override
            public void onError(TaskFailure error){
                callback.onError(error);
            }
            @Override
            public void onProgress(ImmutableFraction fraction){
                callback.onProgress(fraction);
            }
        });
    }

    /**
     * The path is the buildCacheDir path plus the last segment of the URI path. For example, URI
     * path /a/b/pack.zip, fileName "sticker", timestamp 5 and guid g give
     * <primary>/download/sticker/5_g/pack.zip. An IOException is logged and rethrown, so the
     * constructor fails.
     */
    private static File createCacheFile(DownloadItem request) throws IOException
    {
        File uri = new File(request.getUri().getPath());

        StringBuilder sb = buildCacheDir(request);

        sb.append(Globals.fileSeparator);
        sb.append(uri.getName());

        File f = new File(sb.toString());

        // The result of mkdirs is ignored; if the directory cannot be made, createNewFile throws
        // below.
        f.getParentFile().mkdirs(); // make directory

        try{
            // createNewFile returns false rather than throwing when the file already exists, so an
            // existing cache file is reused.
            f.createNewFile();
        }catch (IOException e){
            Log.i("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Failed to create cache file: ", f.getAbsolutePath())));
            throw e;
        }
        Log.d("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Cache file created: ", f.getAbsolutePath())));
        return f;
    }

    /**
     * Returns the builder instead of a string so createCacheFile can append the file name.
     */
    private final static StringBuilder buildCacheDir(DownloadItem request)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(NetworkManager.getPrimaryDownloadFolder());
        sb.append(Globals.fileSeparator);
        sb.append("download");
        sb.append(Globals.fileSeparator);
        sb.append(request.getFileName());
        sb.append(Globals.fileSeparator);
        sb.append(request.getTimestamp());
        sb.append("_");
        sb.append(request.getGuid());

        return sb;
    }

    /**
     * Uses the same layout as buildCacheDir under the secondary folder, and serves as the unzip
     * target in onResult.
     */
    public final static String getDownloadDir(DownloadItem request)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(NetworkManager.getSecondaryDownloadFolder());
        sb.append(Globals.fileSeparator);
        sb.append("download");
        sb.append(Globals.fileSeparator);
        sb.append(request.getFileName());
        sb.append(Globals.fileSeparator);
        sb.append(request.getTimestamp());
        sb.append("_");
        sb.append(request.getGuid());

        return sb.toString();
    }

    public interface DownloadCallback
    {
        void onProgress(ImmutableFraction fraction);
        void onError(TaskFailure error);
        void onComplete();
        void onSuccess(String path);
    }

    /**
     * A listener that ignores both events, for callers that need no file notifications.
     */
    public static class NoOpDownloadListener implements DownloadPaths.DownloadListener
    {
        @Override
        public void onTaskSuccess(NetworkManager manager, DownloadItem request)
        {
        }

        @Override
        public void onFileReady(File unzipFile, DownloadItem request)
        {
        }
    }
}
