/*
 * Base for tasks that send one form-encoded POST and return the reply body as a string; subclasses
 * supply onCancelled and may override onError, which does nothing here. post checks for
 * cancellation before connecting, before writing and after reading. Each stage of the request is
 * recorded in an HttpLogEntry builder that is cached under a fresh request id through
 * NetTask.putCache.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public abstract class PostTask extends CancellableTask {

    @Override
    public void onError(TaskFailure c) {
    }

    public abstract void onCancelled();

    /**
     * Returns the body, or null after reporting the failure through onError or the cancellation
     * through onCancelled, so a null result means a callback has already run. The connection goes
     * to getUrl and the body is getRawQueryString; buildUrl is used only for the log entry and the
     * developer-mode log line.
     */
    public String post(com.pf.common.utility.HttpRequest req) {
        if (isCancelled()) {
            onCancelled();
            return null;
        }
        final int requestId = com.pf.common.utility.HttpLogEntry.nextRequestId();
        final com.pf.common.utility.HttpLogEntry.HttpLogEntryBuilder builder = new com.pf.common.utility.HttpLogEntry.HttpLogEntryBuilder(requestId);

        String result = null;
        InputStream is = null;
        HttpURLConnection con = null;
        try {
            // A null request is reported before any log entry starts, and the finally block then
            // skips finishing the builder.
            if (req == null) {
                onError(new TaskFailure(null, new RuntimeException("Input URLUtils is null")));
                return null;
            }

            final String url = req.getUrl();
            if (url == null) {
                onError(new TaskFailure(null, new RuntimeException("Bad post url")));
                return null;
            }

            {
                builder.setUri(Uri.parse(req.buildUrl()));
                builder.setBufferSize(0);
                builder.setMethod("POST");
                builder.markStart();
                com.pf.common.utility.NetTask.putCache(requestId, builder);
            }

            final StringBuilder responseRawData = new StringBuilder();
            URL obj = new URL(url);
            // Connect and read timeouts are 30 seconds each; a timeout surfaces as an IOException
            // handled by the catch below.
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            // Sets the JVM-wide http.maxConnections property on every call, so it applies to all
            // HttpURLConnection use in the process.
            System.setProperty("http.maxConnections", "10");

            if (isCancelled()) {
                onCancelled();
                return null;
            }

            // add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Send post request
            con.setDoOutput(true);


            final String requestUrl = req.getRawQueryString();
            DataOutputStream wr;
            try {
                // UnknownHostException is also an IOException; catching it here returns at once
                // after one onError call, and the finally block still finishes the log entry and
                // disconnects.
                wr = new DataOutputStream(con.getOutputStream());
            } catch (UnknownHostException e) {
                onError(new TaskFailure(null, e));
                return null;
            }

            wr.writeBytes(requestUrl);
            wr.flush();
            wr.close();

            // getResponseCode completes the exchange, so the status code and the response-source
            // header are recorded before the body is read.
            builder.setResponseCode(con.getResponseCode());
            builder.setProtocol(con.getHeaderField("X-Android-Response-Source"));
            builder.markConnected();
            com.pf.common.utility.NetTask.putCache(requestId, builder);

            if (DeveloperMode.isDeveloperMode()) {
                Log.i("BC_LOG", "YCP POST URL:" + req.buildUrl());
            }
            is = con.getInputStream();

            // For status codes of 400 or more, getInputStream above throws IOException, which
            // reaches onError below; otherwise the body is read as UTF-8 with readLine, which
            // drops line terminators, so "a\nb" becomes "ab".
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is, "utf-8"));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                // A cancellation seen mid-read stops appending; the check after the loop then
                // reports it and discards the partial body.
                if (isCancelled()) {
                    break;
                }
                responseRawData.append(inputLine);
            }
            in.close();

            if (isCancelled()) {
                onCancelled();
                return null;
            }

            result = responseRawData.toString();

        } catch (IOException e) {
            // Any IOException leaves result null, so the method returns null after onError.
            e.printStackTrace();

            onError(new TaskFailure(null, e));

        } finally {
            // Finishes and re-caches the log entry on every exit past the null-request check,
            // including cancellation and errors.
            if (req != null) {
                builder.finish();
                com.pf.common.utility.NetTask.putCache(requestId, builder);
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }


}
