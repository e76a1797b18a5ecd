/*
 * Sends a form-encoded HTTP POST for a given request and returns the whole response body as one
 * string. The future's cancel state is checked before connecting, before writing, on each response
 * line and after reading, so a cancelled task ends with a CancellationException rather than a
 * partial result. Any failure goes through ExceptionHelper.propagate, and both streams are closed
 * in every case.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.torletro.uma.internal.ExceptionHelper;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.IOUtils;

public abstract class PostTask<Result> extends com.renvivel.ycf.kernelctrl.networkmanager.fetch.BaseFutureTask<Result> {
    /**
     * Subclass hook for the request to send; postRequest takes its request as a parameter instead
     * of calling this.
     */
    public abstract ApiRequest getRequest();

    protected final String postRequest(ApiRequest request) {
        String body;
        DataOutputStream wr = null;
        InputStream is = null;

        if (future.isCancelled())
            throw new CancellationException();

        try {
            if (request == null)
                throw new RuntimeException("Input URLUtils is null");

            final String postUrl = request.getUrl();
            if (postUrl == null)
                throw new RuntimeException("Bad post url");
            StringBuilder result = new StringBuilder();
            HttpURLConnection connection = (HttpURLConnection) new URL(postUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // This sets a JVM-wide system property, so it reaches every later HTTP connection in
            // the process, not only this one.
            System.setProperty("http.maxConnections", "10");

            if (future.isCancelled())
                throw new CancellationException();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            body = request.getQueryString();
            wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the query string must already be
            // URL-encoded ASCII.
            wr.writeBytes(body);
            wr.flush();

            if (Log.debugEnabled) Log.d("POST URL:" + request.buildUrl());
            is = connection.getInputStream();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
            // Lines are appended with no separator, so line breaks in the response are lost; a
            // cancel breaks out here and is thrown just below.
            while ((line = rd.readLine()) != null) {
                if (future.isCancelled())
                    break;

                result.append(line);
            }
            rd.close();

            if (future.isCancelled())
                throw new CancellationException();

            return result.toString();

        } catch (Throwable e) {
            throw ExceptionHelper.propagate(e);
        } finally {
            // closeQuietly accepts null, so a stream that was never opened causes no error here.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(wr);
        }
    }
}
