/*
 * Holds one HTTP request: a base URL, an ordered list of parameters, file parts, headers, flags
 * such as cache, retry and redirect following, and the cache policies and listener used by the
 * code that sends it. Building from a builder or a URL string splits the URL at "?" into the base
 * URL plus decoded parameters and records the host. Parameters can be rendered onto the URL with
 * encoded values, as a fully encoded query string, or raw. writeBody instead writes parameters and
 * files as a multipart form and reports file write failures through a flag it resets on each call.
 */
package com.pf.common.utility;

import android.text.TextUtils;
import android.util.Pair;

import com.pf.common.cache.CachePolicy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest
{
    /**
     * Collects settings for a new HttpRequest. build hands the builder to the HttpRequest
     * constructor, which parses url and copies the other fields. cache, errorHandler, listener and
     * headers have no builder setter, so they reach the request as false or null.
     */
    public static class HttpRequestBuilder
    {
        private String url;
        private String method;
        private CachePolicy responseHandler;
        private CachePolicy errorHandler;
        private boolean retry;
        private boolean cache;
        private boolean followRedirects;
        private ResponseListener listener;
        /**
         * An empty overrideUrl means no override: getRequestUrl then falls back to buildUrl.
         */
        private String overrideUrl = "";

        private Map<String, String> headers;

        public HttpRequestBuilder(String url)
        {
            this.url = url;
        }

        public HttpRequest build()
        {
            return new HttpRequest(this);
        }

        public HttpRequestBuilder followRedirects(boolean val)
        {
            this.followRedirects = val;
            return this;
        }

        public HttpRequestBuilder overrideUrl(String val)
        {
            this.overrideUrl = val;
            return this;
        }

        public HttpRequestBuilder responseHandler(CachePolicy val)
        {
            this.responseHandler = val;
            return this;
        }

        public HttpRequestBuilder method(String val)
        {
            this.method = val;
            return this;
        }

        public HttpRequestBuilder retry(boolean b)
        {
            this.retry = b;
            return this;
        }
    }

    /**
     * Holds one upload's bytes, content type and file name. As a non-static inner class, each
     * instance also keeps a reference to the HttpRequest that created it. The copy constructor
     * shares these objects rather than duplicating them.
     */
    private class FilePart
    {
        public FilePart(byte[] data, String contentType, String fileName)
        {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }

        public byte[] data;
        public String contentType;
        public String fileName;
    }

    /** Counts kept by the code that sends requests: GETs and POSTs sent, and requests still pending. */
    public static final class RequestStats
    {
        public static int getCount;
        public static int postCount;
        public static int pendingCount;

        private RequestStats()
        {
        }
    }

    public static interface ResponseListener
    {
        public void onResponse(NetTask.HttpResponse response);
    }

    /**
     * Writes one multipart part. The "--" delimiter line built from lineEnd, a Content-Disposition
     * line with the field and file name, a Content-Type line and a blank line go through the
     * writer. The raw bytes go straight to outputStream. The writer is flushed first so that
     * buffered header text cannot land after the file data if both feed the same stream. A null
     * fileName or contentType is written as the text "null".
     */
    private void writeFilePart(PrintWriter writer, String field, FilePart filePart, OutputStream outputStream, String lineEnd)
    {
        try
        {
            writer.append("--" + lineEnd).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + filePart.fileName + "\"").append("\r\n");
            writer.append("Content-Type: " + filePart.contentType).append("\r\n");
            writer.append("\r\n");
            writer.flush();

            // Only a failure writing the bytes sets fileWriteFailed, which makes writeBody return
            // false. Failures while writing the header lines are logged and leave the result
            // unchanged.
            try
            {
                outputStream.write(filePart.data);
                outputStream.write("\r\n".getBytes());
                outputStream.flush();
            }
            catch (IOException e)
            {
                fileWriteFailed = true;
                Log.e("HttpRequest", "addFilePart", e);
            }
        }
        catch (Exception e)
        {
            Log.e("HttpRequest", "addFilePart", e);
        }
    }

    /**
     * Writes one text part: the delimiter, a Content-Disposition naming the field, a blank line,
     * then the value. Any exception is only logged, so a part may be left half written.
     */
    private void writeFormField(PrintWriter writer, String name, String value, String lineEnd)
    {
        try
        {
            writer.append("--").append(lineEnd).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
            writer.append("\r\n");
            writer.append(value).append("\r\n");
            writer.flush();
        }
        catch (Exception e)
        {
            Log.e("HttpRequest", "addFormField", e);
        }
    }

    private void parseUrl(String url)
    {
        try
        {
            if (url.length() == 0)
                return;

            String[] tokens = url.split("\\?");
            // A URL made only of "?" splits into an empty array, so this guard returns before
            // tokens[0] is read.
            if (tokens.length == 0)
                return;

            this.url = tokens[0];
            if (tokens.length > 1)
            {
                String query = tokens[1];
                String[] queryParts = query.split("&");

                for (int i = 0; i < queryParts.length; i++)
                {
                    String[] pair = queryParts[i].split("=");
                    String key = pair[0];
                    String value = "";
                    if (pair.length == 2)
                        value = UrlDecoder.decode(pair[1]);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                        params.add(new Pair<>(key, value));
                }
            }

            this.host = new URL(tokens[0]).getHost();
        }
        catch (Exception e)
        {
            Log.e("HttpRequest", "init", e);
        }
    }

    /**
     * The empty string is the "no URL" state that buildUrl checks for.
     */
    private String url = "";
    private String host = "";
    private String method = "";
    private boolean cache;
    private boolean followRedirects;
    private boolean retry;
    private CachePolicy responseHandler;
    private CachePolicy errorHandler;
    private String overrideUrl = "";
    private ResponseListener listener;

    /**
     * An ordered list that keeps duplicate keys: getParam returns the first match and removeParam
     * deletes every match. All three renderers emit the entries in insertion order.
     */
    private final ArrayList<Pair<String, String>> params = new ArrayList<>();

    private final ArrayList<Pair<String, FilePart>> fileParts = new ArrayList<>();

    private boolean fileWriteFailed;

    /**
     * May be null. The builder passes its map by reference, while the copy constructor copies into
     * a new HashMap.
     */
    private Map<String, String> headers;

    public void setCache(boolean val)
    {
        this.cache = val;
    }

    public void setFollowRedirects(boolean val)
    {
        this.followRedirects = val;
    }

    public void setRetry(boolean val)
    {
        this.retry = val;
    }

    public void setResponseHandler(CachePolicy responseHandler)
    {
        this.responseHandler = responseHandler;
    }

    public void setErrorHandler(CachePolicy errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    /**
     * Stores value.toString() and appends even when the key already exists. An empty key or a null
     * value is ignored. An empty string value is kept here, although parseUrl and the copy
     * constructor drop empty values.
     */
    public <T> HttpRequest addParam(String key, T value)
    {
        if (!TextUtils.isEmpty(key) && value != null)
        {
            params.add(new Pair<>(key, value.toString()));
        }
        return this;
    }

    /**
     * The part is skipped only for an empty field or null data. A null contentType or filename is
     * stored as given.
     */
    public void addFile(String field, byte[] data, String contentType, String filename)
    {
        if (!TextUtils.isEmpty(field) && data != null)
        {
            FilePart filePart = new FilePart(data, contentType, filename);
            fileParts.add(new Pair<>(field, filePart));
        }
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public String getUrl()
    {
        return url;
    }

    public ResponseListener getListener()
    {
        return listener;
    }

    public void setListener(ResponseListener val)
    {
        this.listener = val;
    }

    /**
     * A non-empty override is returned verbatim, without the parameters. Otherwise the URL is
     * rebuilt from url and params.
     */
    public String getRequestUrl()
    {
        return TextUtils.isEmpty(overrideUrl) ? buildUrl() : overrideUrl;
    }

    public CachePolicy getResponseHandler()
    {
        return responseHandler;
    }

    public String getMethod()
    {
        return method;
    }

    public String getHost2()
    {
        return host;
    }

    /**
     * Keys and values are both UTF-8 URL-encoded, and "+" is then rewritten to "%20". A space
     * therefore becomes %20, while a literal plus, already encoded as %2B, is untouched. For
     * example, ("a b","x+y") gives "a%20b=x%2By". Entries with an empty key are skipped without
     * adding a separator.
     */
    public String getQueryString()
    {
        String query = "";
        if (hasParams())
        {
            boolean first = true;
            for (Pair<String, String> pair : params)
            {
                String key = pair.first;
                String value = pair.second;
                if (key.isEmpty())
                {
                    continue;
                }
                if (first)
                {
                    first = false;
                }
                else
                {
                    query += "&";
                }
                try
                {
                    query += URLEncoder.encode(key, "UTF-8").replaceAll("\\+", "%20") + "=" + URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
                }
                catch (Throwable t)
                {
                    // Failures are passed to SneakyThrow.sneakyThrow here, whereas buildUrl only
                    // logs them.
                    SneakyThrow.sneakyThrow(t);
                }
            }
        }
        return query;
    }

    public String getParam(String key)
    {
        for (Pair<String, String> pair : params)
        {
            if (pair.first.equals(key))
            {
                return pair.second;
            }
        }
        return null;
    }

    /**
     * Joins the same pairs as getQueryString but without encoding, so an "&" or "=" inside a value
     * appears as is.
     */
    public String getRawQueryString()
    {
        String query = "";
        if (hasParams())
        {
            boolean first = true;
            for (Pair<String, String> pair : params)
            {
                String key = pair.first;
                String value = pair.second;
                if (key.isEmpty())
                {
                    continue;
                }
                if (first)
                {
                    first = false;
                }
                else
                {
                    query += "&";
                }
                query += key + "=" + value;
            }
        }
        return query;
    }

    public CachePolicy getErrorHandler()
    {
        return errorHandler;
    }

    public String buildUrl()
    {
        String requestUrl = "";
        if (!"".equals(getUrl()))
            requestUrl = getUrl();
        if (hasParams())
        {
            boolean first = true;

            for (Pair<String, String> pair : params)
            {
                String key = pair.first;
                String value = pair.second;
                if (key.isEmpty())
                {
                    continue;
                }
                if (first)
                {
                    first = false;
                    requestUrl += "?";
                }
                else
                {
                    requestUrl += "&";
                }
                try
                {
                    value = URLEncoder.encode(value, "UTF-8");
                    value = value.replaceAll("\\+", "%20");
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.e("HttpRequest", "getRequestURL", e);
                }
                requestUrl += key + "=" + value;
            }
        }
        return requestUrl;
    }

    public boolean hasFiles()
    {
        return !CollectionUtils.isEmpty(fileParts);
    }

    /**
     * True when there is at least one parameter or file part, the same condition writeBody uses to
     * decide what to write.
     */
    public boolean hasBody()
    {
        return hasParams() || hasFiles();
    }

    public boolean hasParams()
    {
        return !CollectionUtils.isEmpty(params);
    }

    public boolean isCache()
    {
        return cache;
    }

    public boolean isFollowRedirects()
    {
        return followRedirects;
    }

    public boolean isRetry()
    {
        return retry;
    }

    /**
     * Form fields are written first, then files, then the closing "--" + lineFeed + "--"
     * delimiter. The writer is closed here, so it cannot be reused. The method returns false if
     * writing a file's bytes failed, and true otherwise.
     */
    public boolean writeBody(PrintWriter writer, OutputStream outputStream, String lineFeed)
    {
        // Reset before writing so a failure from an earlier call does not change this call's
        // result.
        fileWriteFailed = false;
        if (hasParams())
        {
            for (Pair<String, String> param : params)
            {
                writeFormField(writer, param.first, param.second, lineFeed);
            }
        }
        if (hasFiles())
        {
            for (Pair<String, FilePart> file : fileParts)
            {
                String field = file.first;
                FilePart filePart = file.second;

                // Skips entries with an empty field or a null part. Form fields above are written
                // without a key check.
                if (!field.isEmpty() && filePart != null)
                {
                    writeFilePart(writer, field, filePart, outputStream, lineFeed);
                }
            }
        }

        // lineFeed plays the same delimiter role as lineEnd in the part writers, so the body ends
        // with "--" + lineFeed + "--".
        writer.append("--").append(lineFeed).append("--").append("\r\n").flush();
        writer.close();

        return !fileWriteFailed;
    }

    /**
     * Uses the iterator's remove so entries can be deleted while walking the list. Every pair with
     * the key is removed.
     */
    public void removeParam(String key)
    {
        Iterator<Pair<String, String>> iterator = params.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().first.equals(key))
            {
                iterator.remove();
            }
        }
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    /**
     * parseUrl also fills params from the builder URL's query string. A null builder leaves every
     * field at its default.
     */
    public HttpRequest(HttpRequestBuilder builder)
    {
        if (builder != null)
        {
            parseUrl(builder.url);
            this.method = builder.method;
            this.cache = builder.cache;
            this.followRedirects = builder.followRedirects;
            this.responseHandler = builder.responseHandler;
            this.overrideUrl = builder.overrideUrl;
            this.listener = builder.listener;
            this.retry = builder.retry;
            this.errorHandler = builder.errorHandler;
            this.headers = builder.headers;
        }
    }

    /**
     * Copies the settings. Params and fileParts are rebuilt into this object's own lists, so
     * adding to the copy leaves the source unchanged. FilePart objects and their byte arrays are
     * shared. Params with an empty value are dropped. An empty headers map becomes null here.
     */
    public HttpRequest(HttpRequest src)
    {
        if (src != null)
        {
            this.url = src.url;
            this.host = src.host;
            this.method = src.method;
            this.cache = src.cache;
            this.followRedirects = src.followRedirects;
            this.responseHandler = src.responseHandler;
            this.overrideUrl = src.overrideUrl;
            this.listener = src.listener;
            this.retry = src.retry;
            this.errorHandler = src.errorHandler;

            if (src.headers != null && !src.headers.isEmpty())
                this.headers = new HashMap<>(src.headers);
            if (!CollectionUtils.isEmpty(src.params))
            {
                for (Pair<String, String> param : src.params)
                {
                    if (!TextUtils.isEmpty(param.first) && !TextUtils.isEmpty(param.second))
                    {
                        this.params.add(new Pair<>(param.first, param.second));
                    }
                }
            }

            if (!CollectionUtils.isEmpty(src.fileParts))
            {
                for (Pair<String, FilePart> filePart : src.fileParts)
                {
                    if (!TextUtils.isEmpty(filePart.first) && filePart.second != null)
                    {
                        this.fileParts.add(new Pair<>(filePart.first, filePart.second));
                    }
                }
            }
        }
    }

    /**
     * Only url, host and params are set from the string. method stays "" and every flag false.
     */
    public HttpRequest(String url)
    {
        parseUrl(url);
    }
}
