package com.pf.common.utility;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pf.common.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uri helpers: file Uris to MediaStore content Uris (for scoped storage and for sharing), query
 * parsing, hosts, and a short history of the web pages the app loads.
 */
public final class UriUtils {
    private static final String TAG = "UriUtils";
    private static final int MAX_RECORDED_URLS = 20;
    private static final Deque<String> recordedUrls = new ArrayDeque<>();

    private UriUtils() {
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || Uri.EMPTY.equals(uri) || TextUtils.isEmpty(uri.toString());
    }

    public static String encode(String s) {
        return Uri.encode(s);
    }

    /** The host of url, without a leading "www." when stripWww is set; null if it has none. */
    public static String getHost(String url, boolean stripWww) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (host != null && stripWww && host.toLowerCase(Locale.US).startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /** The query parameters of url, decoded, in their order; an empty map when it has none. */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    /** Plain text made ready for Html.fromHtml: its line breaks survive as &lt;br&gt;. */
    public static String toHtmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** The Uri with a lower-case scheme, so "FILE://" and "file://" compare equal. */
    public static Uri normalize(Uri uri) {
        return uri == null ? null : uri.normalizeScheme();
    }

    // history of loaded web pages

    public static void recordUrl(String url) {
        synchronized (recordedUrls) {
            recordedUrls.addLast(url);
            while (recordedUrls.size() > MAX_RECORDED_URLS) {
                recordedUrls.removeFirst();
            }
        }
        Log.d(TAG, "load url: " + url);
    }

    // content Uris

    private static String mimeTypeOf(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new java.io.File(path)).toString());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return mime != null ? mime : "";
    }

    private static Uri collectionFor(String path) {
        String mime = mimeTypeOf(path);
        if (mime.startsWith("image/")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mime.startsWith("video/")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mime.startsWith("audio/")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    private static Uri queryMediaStore(ContentResolver resolver, String path) {
        Uri collection = collectionFor(path);
        try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "queryMediaStore " + path, e);
        }
        return null;
    }

    /**
     * The MediaStore content Uri of a file Uri; any other Uri, or a file that MediaStore does not
     * know, is returned as it is.
     */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        Uri content = queryMediaStore(AppContext.get().getContentResolver(), uri.getPath());
        return content != null ? content : uri;
    }

    /** What an ImageView or another app can open: the content Uri where one is needed. */
    public static Uri resolveFileUri(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && AppContext.needsContentResolver(uri.getPath())) {
            return toContentUri(uri);
        }
        return uri;
    }

    /**
     * A Uri that a camera app may write its picture to: the file's MediaStore entry, made when
     * MediaStore has none yet.
     */
    public static Uri toOutputUri(Uri uri) {
        Uri content = toContentUri(uri);
        if (content == null || !ContentResolver.SCHEME_FILE.equals(content.getScheme())) {
            return content;
        }
        String path = uri.getPath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new java.io.File(path).getName());
        String mime = mimeTypeOf(path);
        if (!mime.isEmpty()) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }
        try {
            Uri inserted = AppContext.get().getContentResolver().insert(collectionFor(path), values);
            return inserted != null ? inserted : uri;
        } catch (RuntimeException e) {
            Log.w(TAG, "toOutputUri " + path, e);
            return uri;
        }
    }

    /** Lets the app that receives intent read (and with write, write) uri. */
    public static void grantUriPermission(Intent intent, Uri uri, boolean write) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (write) {
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        intent.addFlags(flags);
        intent.setClipData(ClipData.newRawUri("", uri));
    }

    /** The file path behind uri: its path for a file Uri, MediaStore's DATA column otherwise. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "getFilePath " + uri, e);
            }
        }
        return null;
    }
}
