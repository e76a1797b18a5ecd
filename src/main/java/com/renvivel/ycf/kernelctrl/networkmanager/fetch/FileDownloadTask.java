/*
 * Fetches a URI with a GET request, streams the body into a file and completes the future with
 * that file. Cancellation is checked after connecting, after the response code arrives and before
 * each read, and each check fails the future with a CancellationException. Progress goes through
 * publishProgress as bytes arrive, but only when the server reports a content length. An exception
 * deletes the partial file, and the finally block closes the streams and the connection.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.pf.common.io.IO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CancellationException;

public class FileDownloadTask extends ProgressTask<File> {
    private final URI url;
    private final File file;

    public FileDownloadTask(final URI url, final File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public void run() {
        onStateChanged(new DownloadingState(DownloadingState.State.Running, DownloadingState.ZERO));
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            final String urlStr = url.toString();
            if (null == urlStr) {
                future.setException(new RuntimeException("Bad request url."));
                return;
            }
            final URL url = new URL(urlStr);
            // The connection is wrapped by Firebase Performance instrumentation before use.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (future.isCancelled()) {
                future.setException(new CancellationException());
                return;
            }

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");

            // getResponseCode sends the request and waits for the status line.
            final int responseCode = conn.getResponseCode();

            if (future.isCancelled()) {
                future.setException(new CancellationException());
                return;
            }

            // 3xx, 4xx and 5xx fail, as a redirect not followed by the connection has no file body.
            if ((responseCode >= 300) && (responseCode < 600)) {
                future.setException(new RuntimeException(conn.getResponseMessage()));
                return;
            }

            is = conn.getInputStream();
            int bytesRead;

            // getContentLength returns -1 when the server gives no length.
            final int totalSize = conn.getContentLength();
            // The buffer is one hundredth of the content length, kept between 512 and 4096 bytes.
            // For example, 100000 bytes gives 1000, 10 MB gives 4096, and an unknown length of -1
            // gives 512.
            final int bufSize = Math.max(Math.min(4 * 1024, totalSize / 100), 512);
            byte[] buffer = new byte[bufSize];
            int total = 0;
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            while (true) {
                if (future.isCancelled()) {
                    future.setException(new CancellationException());
                    return;
                }
                final int bytesReceived = is.read(buffer);
                if (bytesReceived < 0) {
                    break;
                }
                bos.write(buffer, 0, bytesReceived);
                total += bytesReceived;
                // Progress is the ratio of bytes so far to the content length; none is published
                // when the length is unknown. Only exactly 1.0 bypasses the throttle.
                if (totalSize > 0) {
                    publishProgress((float) total / totalSize);
                }
                // A read of zero bytes ends the loop in the same way as end of stream.
                if (bytesReceived > 0) {
                    bytesRead = bytesReceived;
                    if (bytesRead > 0) {
                        continue;
                    }
                }
                break;
            }
            bos.flush();

            // Clears the throttle state and drops queued progress messages before the future
            // completes.
            cancelPendingUpdate();
            future.set(file);
        } catch (final Exception e) {
            // Only this exception path deletes the file; a return after cancellation leaves it in
            // place.
            file.delete();
            future.setException(e);
        } finally {
            IO.closeQuietly(is);
            IO.closeQuietly(bos);
            IO.closeQuietly(fos);

            if (null != conn) {
                conn.disconnect();
            }
            if (future.isCancelled()) {
                future.setException(new CancellationException());
            }
        }
    }
}
