/*
 * Sends a form-encoded HTTP POST for a BaseFutureTask subclass and returns the response body as
 * one string. The shared future's cancellation is checked before connecting, before writing, while
 * reading and after reading, and each check throws CancellationException. An HttpLogEntry builder
 * is stored in NetTask's cache under a per-request id at the start, after connecting and in
 * finally. Any failure is passed to SneakyThrow.propagate.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import android.net.Uri;

import com.torletro.uma.internal.SneakyThrow;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.android.DeveloperMode;
import com.pf.common.io.IO;
import com.pf.common.utility.HttpLogEntry;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

public abstract class PostRequestTask<Result> extends BaseFutureTask<Result> {
    /**
     * Subclasses build the request here; post uses its URL for the connection and its raw query
     * string as the body.
     */
    public abstract HttpRequest buildParams();

    protected final String post(HttpRequest request) {
        if (this.future.isCancelled())
            throw new CancellationException();

        InputStream is = null;

        final int requestId = HttpLogEntry.nextRequestId();
        HttpLogEntry.HttpLogEntryBuilder logBuilder = new HttpLogEntry.HttpLogEntryBuilder(requestId);
        DataOutputStream dos = null;
        try {
            if (request == null)
                throw new RuntimeException("Input URLUtils is null");
            String urlString = request.getUrl();
            if (urlString == null)
                throw new RuntimeException("Bad post url");
            // The log records request.buildUrl(), while the connection below opens
            // request.getUrl() and sends the parameters in the body.
            logBuilder.setUri(Uri.parse(request.buildUrl()));
            logBuilder.setBufferSize(0);
            logBuilder.setMethod("POST");
            logBuilder.markStart();
            NetTask.putCache(requestId, logBuilder);

            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            // Both the connect timeout and the read timeout are 30 000 ms.
            int KEEP_ALIVE_INTERVAL = 1000 * 30;
            urlConnection.setConnectTimeout(KEEP_ALIVE_INTERVAL);
            urlConnection.setReadTimeout(KEEP_ALIVE_INTERVAL);
            System.setProperty("http.maxConnections", "10");

            if (this.future.isCancelled()) {
                throw new CancellationException();
            } else {
                String USER_AGENT = "Mozilla/5.0";
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoOutput(true);

                String nestParams = request.getRawQueryString();

                dos = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the query string must
                // already be URL-encoded ASCII.
                dos.writeBytes(nestParams);
                dos.flush();
                // The response code is read only after the body is flushed, because reading it
                // ends the request phase of the connection.
                logBuilder.setResponseCode(urlConnection.getResponseCode());
                logBuilder.setProtocol(urlConnection.getHeaderField("X-Android-Response-Source"));
                logBuilder.markConnected();
                NetTask.putCache(requestId, logBuilder);

                if (DeveloperMode.isDeveloperMode()) {
                    Log.d("RequestPostTask", "POST URL:" + request.buildUrl());
                }

                is = urlConnection.getInputStream();
                // Lines are decoded as UTF-8 and joined without their line breaks. Reading stops
                // early once the future is cancelled.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while (((inputStr = reader.readLine()) != null) && (!future.isCancelled())) {
                    responseStrBuilder.append(inputStr);
                }
                reader.close();

                // A partial body read before cancellation is thrown away, not returned.
                if (this.future.isCancelled()) {
                    throw new CancellationException();
                } else {
                    return responseStrBuilder.toString();
                }
            }
        } catch (Throwable throwable) {
            SneakyThrow.propagate(throwable);
            throw null;
        } finally {
            // The log entry is finished only when a request was given. Both streams are closed
            // quietly whether the call succeeded or failed.
            if (request != null) {
                logBuilder.finish();
                NetTask.putCache(requestId, logBuilder);
            }
            IO.closeQuietly(is);
            IO.closeQuietly(dos);
        }
    }

}
