/*
 * Sends an ApiRequest as a form-encoded HTTP POST and returns the response body as a single
 * string, or null when it is cancelled or fails. postToUrl checks isCancelled before it starts,
 * before it writes the body, while it reads and after it reads, and calls the subclass's
 * onCancelled each time it gives up. Errors go to onError, which is empty here unless a subclass
 * overrides it. One RequestRecord id ties the recorded request, response and end together.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.RequestRecord;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public abstract class HttpPostTask extends CancellableTask {

    @Override
    public void run() {

    }

    @Override
    public void onError(TaskFailure error) {

    }

    /**
     * Posts the request and returns the response body, or null if it failed or was cancelled.
     */
    public String postToUrl(ApiRequest urls) {
        // Cancellation at entry returns before a record id is taken, so nothing is recorded and
        // onError is not called.
        if (isCancelled()) {
            onCancelled();
            return null;
        }

        int id = RequestRecord.nextId();
        RequestRecord.Builder builder = new RequestRecord.Builder(id);
        // These are declared outside the try block so the finally block can end the record and
        // release the connection and stream.
        String post_url = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // A null request is reported through onError, and the finally block then skips
            // builder.end because urls is null.
            if (urls == null) {
                onError(new TaskFailure(null, new RuntimeException("Input URLUtils is null")));
                return null;
            }
            // get post urls
            post_url = urls.getUrl();
            if (post_url == null) {
                onError(new TaskFailure(null, new RuntimeException("Bad post url")));
                return null;
            }

            NetTask.record(id, builder.setUri(Uri.parse(urls.getUrl()))
                    .setRetryCount(0)
                    .setMethod("POST")
                    .buildRequest());

            String answer;
            URL url;
            url = new URL(post_url);
            URLConnection urlConnection = url.openConnection();
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConnection);
            // Both timeouts are 30 000 ms. A timeout raises an IOException, which the outer catch
            // reports.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // This sets a process-wide system property again on every call.
            System.setProperty("http.maxConnections", "10");

            // Checked after the connection is opened but before any body bytes are sent.
            if (isCancelled()) {
                onCancelled();
                return null;
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            // DataOutputStream.writeBytes keeps only the low byte of each char, so the query
            // string is sent byte for byte only if it holds single-byte characters.
            String requestData = urls.getQueryString();

            DataOutputStream wr;
            try {
                wr = new DataOutputStream(connection.getOutputStream());
            } catch (UnknownHostException e) {
                onError(new TaskFailure(null, e));
                return null;
            }
            wr.writeBytes(requestData);
            wr.flush();
            wr.close();

            // getResponseCode waits for the response. The status is recorded before the body is
            // read, and the source header may be null.
            NetTask.record(id, builder.setResponseCode(connection.getResponseCode())
                    .setResponseSource(connection.getHeaderField("X-Android-Response-Source"))
                    .buildResponse());

            if (DeveloperMode.isDeveloperMode()) {
                Log.d("BC_LOG", "YCP POST URL:" + urls.getUrl());
            }

            // HttpURLConnection throws an IOException here for error status codes, so those
            // responses end in the catch block and return null.
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            StringBuilder responseOutput = new StringBuilder();
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab". The loop
            // also stops early on cancellation.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                responseOutput.append(line);
            }

            reader.close();
            // A body that was only partly read is discarded when the task is cancelled.
            if (isCancelled()) {
                onCancelled();
                return null;
            }

            answer = responseOutput.toString();

            return answer;

        } catch (IOException e) {
            // An IOException from any step is passed to onError, and control falls through to the
            // final return null.
            e.printStackTrace();
            onError(new TaskFailure(null, e));
        } finally {
            // This runs on every exit after the null check, including the failure paths, so each
            // started record is ended.
            if (urls != null) {
                NetTask.record(id, builder.end());
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Subclasses handle cancellation here. onError is not called on that path.
     */
    public abstract void onCancelled();

}
