package com.torletro.beautycircle.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.io.InputStream;
import java.util.Locale;

/**
 * What a picked media file is, and the picture that stands for it: the frame at the start of a
 * video, the decoded image of a photo.
 */
public final class MediaUtility {

    private static final String TAG = "MediaUtility";

    private MediaUtility() {
    }

    /** The MIME type of the uri: the content resolver's, else the one of its file extension. */
    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mime = AppContext.get().getContentResolver().getType(uri);
        }
        if (TextUtils.isEmpty(mime)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(extension)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
        }
        return mime;
    }

    public static boolean isVideo(Uri uri) {
        String mime = getMimeType(uri);
        return mime != null && mime.startsWith("video/");
    }

    /** The cover of a video (its first frame) or the image of a photo; null when none can be read. */
    public static Bitmap getCoverImage(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isVideo(uri)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                return retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                Log.w(TAG, "no video frame: " + uri, e);
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            Log.w(TAG, "no image: " + uri, e);
            return null;
        }
    }
}
