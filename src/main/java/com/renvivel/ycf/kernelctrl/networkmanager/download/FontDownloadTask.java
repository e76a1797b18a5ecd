/*
 * Fetches one font for a FontCache.FontRequest. run() reports success at once when FontCache
 * already holds the font. Otherwise postRequest sends a form-encoded POST to the fonts URL, the
 * reply is parsed as a GetFontsResponse, and the first font's URI is stored in the inherited uri
 * field before DownloadUriTask.run takes over with the cache file made by the constructor. The
 * constructor's listener then copies that file into the fonts folder and reports the request to
 * the SkuDownloadCallback. Cancellation is checked between the steps.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.common.base.Joiner;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetFontsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.Versioned;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;

public class FontDownloadTask extends DownloadUriTask implements Versioned{

    /**
     * Kept for run() and postRequest, which talk to the callback directly alongside the
     * constructor's listener.
     */
    private FontCache.FontRequest request;
    private NetworkManager.SkuDownloadCallback callback;

    /**
     * createCacheFile runs while the super() arguments are built, so a failure to create the cache
     * file throws IOException from this constructor and no task is created. The anonymous listener
     * uses the constructor parameters, because the fields are assigned only after super() returns.
     */
    public FontDownloadTask(FontCache.FontRequest request, NetworkManager.SkuDownloadCallback callback) throws IOException {
        super(request.getUri(), createCacheFile(request), new DownloadUriTask.Listener() {
            @Override
            public void onCancel(Void result) {
                callback.onCancel(result);
            }

            @Override
            public void onResult(File file) {
                // copyToCache returns null when there is no fonts folder or when the copy fails.
                final File copied = copyToCache(request, file);
                // When NetworkManager.hasDownloadFolder() is false, the downloaded cache file is
                // deleted after copying; otherwise it is kept.
                if (!NetworkManager.hasDownloadFolder()) {
                    file.delete();
                }
                // Success needs a copy that exists on disk. Anything else becomes a TaskFailure
                // with a null status and a "file not exists" exception.
                if (copied != null && copied.exists()) {
                    callback.onResult(request);
                } else {
                    Exception exception = new Exception("file not exists");
                    callback.onError(new TaskFailure(null, exception));
                }
            }

            @Override
            public void onError(TaskFailure error) {
                callback.onError(error);
            }

            @Override
            public void onProgress(ImmutableFraction progress) {
                callback.onProgress(progress);
            }
        });
        this.request = request;
        this.callback = callback;
    }

    /**
     * Starts from the fonts URL plus the parameters NetworkManager.addAllParams adds, then repeats
     * a "fonts" parameter once per entry of request.getUrls(). For example, {"A","B"} adds fonts=A
     * and fonts=B, and an empty array adds none.
     */
    private HttpRequest getUrlUtils() {
        HttpRequest urlUtils = new HttpRequest(getPostUrl());
        NetworkManager.addAllParams(urlUtils);

        final String[] names = request.getUrls();
        for (String name : names) {
            urlUtils.addParam("fonts", name);
        }

        return urlUtils;
    }

    /**
     * The path is the per-font cache directory plus the name and extension joined directly; e.g.
     * name "Sans", extension ".ttf" and id 7 give ".../Sans_7/Sans.ttf". Parent directories are
     * created first, and createNewFile leaves an existing file in place. Only an IOException,
     * which is logged and then rethrown, stops the process.
     */
    private static File createCacheFile(FontCache.FontRequest request) throws IOException {
        final String pathname = getCacheDirPath(request)
                + File.separator + request.getName() + request.getExtension();
        final File file = new File(pathname);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
            Log.v("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            "Cache file created: ", file.getAbsolutePath())));
        } catch (IOException e) {
            Log.i("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            "Failed to create cache file: ", file.getAbsolutePath())));
            throw e;
        }
        return file;
    }

    /**
     * Example with separator "/": primary folder "/data/f", name "Sans" and id 7 give
     * "/data/f/download/font/Sans_7", so each font id gets its own directory.
     */
    private static String getCacheDirPath(FontCache.FontRequest request) {
        final String pathname = NetworkManager.getPrimaryDownloadFolder()
            + Globals.fileSeparator
            + "download"
            + Globals.fileSeparator
            + "font" + Globals.fileSeparator
            + request.getName() + "_" + request.getId();

        return pathname;
    }


    /**
     * Returns "" when Android provides no external files directory, which copyToCache treats as
     * failure. Otherwise the result is that directory plus "/fonts", e.g. "/ext/files/fonts".
     */
    public static String getFontsFolderPath(FontCache.FontRequest request) {
        if (Globals.getInstance().getExternalFilesDir(null) == null) {
            return "";
        }

        final StringBuilder fontsFolderPath = new StringBuilder();
        final File appExternalFilesDir =  Globals.getInstance().getExternalFilesDir(null);
        if (appExternalFilesDir == null) {
            return fontsFolderPath.toString();
        }

        fontsFolderPath.append(appExternalFilesDir.getAbsolutePath());

        final File externalFilesDir = new File(fontsFolderPath.toString());
        // If the external directory's path does not exist on disk, the builder is emptied and
        // refilled with the secondary download folder plus "/download", so the result becomes
        // ".../download/fonts".
        if (!externalFilesDir.exists()) {
            fontsFolderPath.delete(0, fontsFolderPath.length());
            fontsFolderPath.append(NetworkManager.getSecondaryDownloadFolder());
            fontsFolderPath.append(Globals.fileSeparator).append("download");
        }

        fontsFolderPath.append(Globals.fileSeparator).append("fonts");
        return fontsFolderPath.toString();
    }

    private String getPostUrl() {
        return NetworkManager.getFontsUrl();
    }


    /**
     * Copies src into the fonts folder as name plus extension and returns the new File. It returns
     * null when the folder path is empty or when any exception occurs during creation or copying;
     * both streams are closed in finally.
     */
    private static File copyToCache(FontCache.FontRequest request, File src) {
        String path = getFontsFolderPath(request);
        if (path == null || path.isEmpty()) {
            Log.i("BC_LOG", "getFilesFolderPath is null");
            return null;
        }

        final File dst = new File(path + File.separator + request.getName() + request.getExtension());
        dst.getParentFile().mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            dst.createNewFile();
            Log.v("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            "Cache file created: ", dst.getAbsolutePath())));

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            //copy the file content in bytes
            byte[] buffer = new byte[1024 * 1024];
            int length;
            // read returns -1 at end of file, which ends the loop; each pass moves at most 1 MiB
            // (1024 * 1024 bytes).
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return dst;
        } catch (Exception e) {
            Log.i("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            "Font download Failed  with exception: ", e.getMessage())));
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.i("BC_LOG", "Failed to close file");
            }
        }
    }

    /**
     * Returns the response body, or null after reporting why. Each of these reaches the callback:
     * a cancel before or during the request, a null post URL or HttpRequest, or an IOException. An
     * UnknownHostException while opening the output stream goes to this task's own onError
     * instead.
     */
    private String postRequest(final HttpRequest urlUtils) {
        if (isCancelled()) {
            if (callback != null) {
                callback.onCancel(null);
            }
            return null;
        }
        InputStream inputStream = null;
        String postUrl;
        BufferedReader bufferedReader;
        DataOutputStream dataOutputStream;
        try {

            if (urlUtils != null) {
                postUrl = urlUtils.getUrl();

                if(postUrl == null)
                {
                    if (callback != null) {
                        callback.onError(new TaskFailure(null, new RuntimeException("Bad post url")));

                    }
                    return null;
                }

                StringBuilder sb = new StringBuilder();
                HttpURLConnection httpURLConnection = (HttpURLConnection)  FirebasePerfUrlConnection.instrument(new URL(postUrl).openConnection());

                // 30000 ms, that is 30 seconds, applies both to connecting and to each read.
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);

                // System.setProperty is process-wide, so this keep-alive connection limit applies
                // to every HttpURLConnection in the app, not just this one.
                System.setProperty("http.maxConnections", "10");

                if (isCancelled()) {
                    if (callback != null) {
                        callback.onCancel(null);
                    }
                    return null;
                }

                httpURLConnection.setRequestMethod("POST");

                //add request header
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setDoOutput(true);

                // writeBytes sends only the low eight bits of each char, so the query string must
                // already be ASCII, as URL encoding produces.
                String urlParameters = urlUtils.getRawQueryString();
                try {
                    dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                }
                catch (UnknownHostException e) {
                    onError(new TaskFailure(null, e));
                    return null;
                }
                try {
                    dataOutputStream.writeBytes(urlParameters);
                    dataOutputStream.flush();
                } catch (IOException e) {
                    // On a write failure the connection is dropped and the IOException is rethrown
                    // to the outer catch, which reports it to the callback; the finally block
                    // still closes the stream.
                    httpURLConnection.disconnect();
                    throw e;
                } finally {
                    dataOutputStream.close();
                }

                //for production not print post url to Logcat
                if (DeveloperMode.isDeveloperMode()) {
                    Log.d("BC_LOG", "YCP POST URL:" + urlUtils.buildUrl());
                }
                inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line;

                // readLine strips line terminators and the lines are appended with nothing between
                // them, so a multi-line body arrives as one joined string. A cancel during reading
                // only stops the loop; the check after the loop then reports it.
                while ((line = bufferedReader.readLine()) != null) {
                    // check cancelled in loop
                    if (isCancelled()) {
                        break;
                    }
                    sb.append(line);
                }
                bufferedReader.close();

                if (isCancelled()) {
                    if (callback != null) {
                        callback.onCancel(null);
                    }
                    return null;
                }

                return sb.toString();
            } else {
                if (callback != null) {
                    callback.onError(new TaskFailure(null, new RuntimeException("Input URLUtils is null")));

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new TaskFailure(null, e));

            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after the null-HttpRequest branch or the IOException branch has reported to the
        // callback.
        return null;
    }


    /**
     * Example: id 42 gives "Task_Font_42".
     */
    public static String buildTaskName(long id) {
        return "Task_Font_" + Long.toString(id);
    }

    /**
     * The request's font id also serves as the task version.
     */
    @Override
    public long getVersion() {
        return request.getId();
    }

    /**
     * The order matters. The cache check comes first, so a cached font needs no network and no
     * cancellation check. Then come cancellation, the POST, the response status, the choice of
     * URI, a final cancel check and the hand-off to super.run().
     */
    @Override
    public void run() {
        if (FontCache.getInstance().isCached(request.getName())) {
            if (callback != null) {
                callback.onResult(request);
            }
            return;
        }

        if (isCancelled()) {
            Log.d("BC_LOG", "call mCallback.cancel()");
            if (callback != null) {
                callback.onCancel(null);
            }
            return;
        }
        try {

            String ret = postRequest(getUrlUtils());
            // Null means postRequest has already reported a cancel or an error, so nothing more is
            // sent here.
            if (ret == null) {
                return;
            }
            GetFontsResponse response = new GetFontsResponse(ret);
            NetworkManager.ResponseStatus status = response.getStatus();
            // Any status other than OK becomes a TaskFailure that carries that status and no
            // exception.
            if (status != NetworkManager.ResponseStatus.OK) {
                Log.i("BC_LOG", "call mCallback.error");
                if (callback != null) {
                    callback.onError(new TaskFailure(status, null));

                }
            } else {
                // Only the first font's URI is used, because the loop breaks after one pass; an
                // empty list leaves uri unchanged.
                for (GetFontsResponse.Font item : response.getFonts()) {
                    uri = item.getUri();
                    break;
                }
                if (isCancelled()) {
                    Log.d("BC_LOG", "call mCallback.cancel()");
                    if (callback != null) {
                        callback.onCancel(null);
                    }
                    return;
                }
                // Hands off to DownloadUriTask.run with the uri chosen above and with the cache
                // file and listener given to the constructor.
                super.run();
            }
        } catch (Exception e) {
            // Any exception from parsing or from the download is logged and reported as a
            // TaskFailure with a null status.
            Log.i("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            e)));
            if (callback != null) {
                callback.onError(new TaskFailure(null, e));
            }
        } finally {
            Log.d("BC_LOG", "finally");
        }
    }
}
