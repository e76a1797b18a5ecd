/*
 * Downloads a URI with HTTP GET into a given file when run, streaming the body and reporting the
 * outcome through a Listener: onResult with the file, onError with a TaskFailure, or onCancel with
 * null. Cancellation is checked before connecting, after opening the connection, after reading the
 * response code and before each read of the body.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.ProgressCallback;
import com.pf.common.io.IO;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class DownloadUriTask extends CancellableTask
{
    /**
     * Read only when run builds the request from it.
     */
    protected URI uri;
    private final Listener listener;
    private final File file;

    public DownloadUriTask(URI uri, File fileSaveTo, Listener listener)
    {
        this.uri = uri;
        this.file = fileSaveTo;
        this.listener = listener;
    }

    private HttpRequest getUrlUtils()
    {
        return new HttpRequest(uri.toString());
    }

    /**
     * A null file, a null request or a null built URL are each reported through onError before any
     * connection is made.
     */
    private void download(final HttpRequest httpRequest, final File fileSaveTo)
    {
        if(isCancelled()) {
            notifyFinished();
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try
        {
            if (fileSaveTo == null)
            {
                onError(new TaskFailure(null, new RuntimeException("Save file is null")));
                return;
            }

            if (httpRequest == null)
            {
                onError(new TaskFailure(null, new RuntimeException("Input URLUtils is null")));
                return;
            }

            String url = httpRequest.buildUrl();
            if (url == null)
            {
                onError(new TaskFailure(null, new RuntimeException("Bad request url.")));
                return;
            }

            URL downloadUrl = new URL(url);

            Log.i("DownloadUriTask", "GET URL:" + downloadUrl);

            // The connection is wrapped by Firebase Performance monitoring before it is used.
            HttpURLConnection outCon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(downloadUrl.openConnection());
            if(isCancelled()) {
                notifyFinished();
                return;
            }

            outCon.setRequestMethod("GET");
            outCon.setRequestProperty("User-Agent", "Mozilla/5.0");

            // Reading the response code is what sends the request and waits for the reply.
            final int code = outCon.getResponseCode();

            if(isCancelled()) {
                notifyFinished();
                outCon.disconnect();
                return;
            }

            // 300–599 is treated as failure and reported with the response message, as a redirect
            // not followed by the connection has no file body. Every other code streams the body.
            if(code < 300 || code >= 600)
            {
                is = outCon.getInputStream();
                final int contentLength = outCon.getContentLength();
                // The buffer is contentLength/100 held between 512 and 4096 bytes: 200000 gives
                // 2000, 1000000 gives 4096, and an unknown length of -1 gives 512.
                final byte[] buffer = new byte[Math.max(Math.min(4096, contentLength / 100), 512)];

                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);

                int totalRead = 0;
                while (!isCancelled())
                {
                    final int read = is.read(buffer);
                    // A read of -1 (end of stream) skips the write, flushes and hands the file to
                    // onResult; the streams are closed in finally only after onResult returns.
                    if (read >= 0)
                    {
                        bos.write(buffer, 0, read);
                        totalRead += read;
                        // With an unknown length no progress is reported.
                        ImmutableFraction progress = new ImmutableFraction(totalRead, contentLength);
                        if (listener != null && contentLength > 0)
                        {
                            listener.onProgress(progress);
                        }

                        if (read > 0) {
                            continue;
                        }
                    }

                    bos.flush();
                    if (listener != null)
                    {
                        listener.onResult(file);
                    }
                    return;
                }

                // The loop exits this way only after a cancel, which leaves the partly written
                // file and reports onCancel.
                notifyFinished();
                outCon.disconnect();
            }
            else
            {
                // The HTTP status message becomes the failure text, tagged with
                // ResponseStatus.ERROR.
                onError(new TaskFailure(NetworkManager.ResponseStatus.ERROR, new RuntimeException(outCon.getResponseMessage())));
                outCon.disconnect();
            }
        }
        catch (IOException e)
        {
            Log.e("DownloadUriTask", "requestDownload", e);
            onError(new TaskFailure(null, e));
        }
        finally
        {
            IO.closeAllArrayQuietly(bos, fos, is);
        }
    }

    @Override
    public void onError(TaskFailure error)
    {
        if (listener != null)
        {
            listener.onError(error);
        }
    }

    /**
     * Reports a cancellation as onCancel with a null token.
     */
    public void notifyFinished() {
        if (listener != null)
        {
            listener.onCancel(null);
        }
    }

    @Override
    public void run()
    {
        // Runtime exceptions are passed to the listener's onError here, including ones thrown by
        // its own callbacks, such as during onResult.
        try {
            final HttpRequest httpRequest = getUrlUtils();
            download(httpRequest, this.file);
        } catch (final Exception e) {
            listener.onError(new TaskFailure(null, e));
        }
    }

    /**
     * Fixes the callback types: File result, TaskFailure error, Void cancel token and
     * ImmutableFraction progress.
     */
    public interface Listener extends ProgressCallback<File, TaskFailure, Void, ImmutableFraction>
    {
    }
}
