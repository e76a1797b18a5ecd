/*
 * Fetches one native ad off the main thread: doInBackground passes the placement id to fetchAd,
 * which has AdRequestBuilder build the URL, issues a GET, reads the body on HTTP 200 and lets
 * AdXmlParser turn it into a NativeAd2. The ad or an error code goes to the FetchListener straight
 * from the worker thread, so the listener must move results to the UI thread itself. Once
 * clearListener has run, later reports do nothing, because each report checks the listener for
 * null first.
 */
package com.applovin;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdFetchTask extends AsyncTask<String, Void, Void> {

	interface FetchListener {
        public void onAdReady(NativeAd2 ad);
        public void onError(int errCode);
    }
    
    AdRequestBuilder requestBuilder;
    Context context;
    FetchListener listener;
    
    public AdFetchTask(Context ctx) {
    	super();
    	this.context = ctx;
    }
    
    public void setListener(FetchListener listener) {
    	this.listener = listener;
    }
    
    public void clearListener() {
    	this.listener = null;
    }
    
    @Override
    protected Void doInBackground(String... params) {
    	return fetchAd(params);
    }
    
    /**
     * Only params[0] is read, as the placement id. A build failure or an I/O or URL error reports
     * 302, HTTP 204 reports 300, and any other non-200 status reports 301. Only a 200 reaches
     * parsing and onAdReady.
     */
    protected Void fetchAd(String... params) {
        try {
			requestBuilder = new AdRequestBuilder(context);	
	        requestBuilder.buildAdUrl(params[0]);		
		} catch (Exception e) {
			notifyError(302);
			return null;
		}

        int responseCode = 0;
        HttpURLConnection urlConnection = null;
        String responseBody = "";
        
        try {
			URL url = new URL(requestBuilder.getAdUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            responseCode = urlConnection.getResponseCode();
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            	responseBody = readResponseBody(urlConnection);
            	break;
            case HttpURLConnection.HTTP_NO_CONTENT:
            	notifyError(300);
            	return null;
			default:
				notifyError(301);
				return null;
			}
		} catch (MalformedURLException e) {
			notifyError(302);
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			notifyError(302);
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        
        AdXmlParser xmlParser = new AdXmlParser();
        xmlParser.parseXml(responseBody);
        if (listener != null) {
        	listener.onAdReady(xmlParser.getAssets());
        }
        
        return null;
    }
    
    /**
     * Lines are joined without their terminators, so a body of "a", newline, "b" comes back as
     * "ab". The stream closes even if reading throws, and the IOException then reaches fetchAd's
     * catch.
     */
    private String readResponseBody(HttpURLConnection connection) throws IOException {

    	// Read response.
        StringBuffer buffer = new StringBuffer(); 
        InputStream stream = new BufferedInputStream(connection.getInputStream());
        String result;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            while ((line = reader.readLine()) != null) {
            	buffer.append(line);
            }
            result = buffer.toString();
        } finally {
            stream.close();
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
    }
    
    private void notifyError(int code) {
    	if (listener != null) {
    		listener.onError(code);
    	}
    }
}
