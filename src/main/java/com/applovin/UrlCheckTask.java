package com.applovin;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * GETs args[0]. The optional args[1] carries the chain count.
 */
public class UrlCheckTask extends AsyncTask<String, Void, String> {

    boolean reachable = false;
    int retryCount;
    final int maxRetries = 2;

    @Override
    protected String doInBackground(String... args) {
        return probeUrl(args);
    }

    @Override
    protected void onPostExecute(String url) {
        retryIfNeeded(url);
    }

    /**
     * An IOException, a malformed URL or a non-200 response clears reachable.
     */
    protected String probeUrl(String... args) {
        HttpURLConnection connection = null;
        try {
            retryCount = args.length == 2 ? Integer.parseInt(args[1]) : 0;
            URL url = new URL(args[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            reachable = false;
        } catch (IOException e) {
            reachable = false;
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return args[0];


    }

    /**
     * When not reachable, starts a new task with the count increased by one. The chain stops once the
     * count passes maxRetries, so one execute sends at most three requests.
     */
    protected void retryIfNeeded(String url) {
        super.onPostExecute(url);
        if (!reachable) {
            retryCount = retryCount + 1;
            if (retryCount <= maxRetries) {
                new UrlCheckTask().execute(url, String.valueOf(retryCount));
            }
        }
    }


}
