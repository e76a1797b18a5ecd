package com.renvivel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * Bitmap helpers of the community pages: decoding pictures and video frames picked by the user,
 * loading a picture from the net, and drawing a view into a bitmap for upload.
 */
public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    /** How a picture is compressed before upload (NetworkFile reads the size and quality of each). */
    public enum CompressSetting {
        PostPhoto,
        FeedbackSnapshot,
        NoResize
    }

    private ImageUtils() {
    }

    /**
     * A new, not yet existing file path in the app's cache folder, for a picture written there before
     * it is copied to its destination; ext is the extension without the dot (null gives "jpg").
     */
    public static String getTempSavePath(Context context, String ext) {
        File folder = new File(context.getCacheDir(), "temp_save");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.i(TAG, "cannot create " + folder);
        }
        return new File(folder, UUID.randomUUID() + "." + (ext == null ? "jpg" : ext)).getAbsolutePath();
    }

    /** A frame of the video near its start, or null when the video cannot be read. */
    public static Bitmap loadVideoThumbnail(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.w(TAG, "loadVideoThumbnail " + uri, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The picture behind the uri (content or file), or null when it cannot be read. */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "decodeBitmap " + uri, e);
            return null;
        }
    }

    /** Loads the picture at the address; blocks, so it runs off the main thread. Null on failure. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            return Glide.with(context).asBitmap().load(uri).submit().get();
        } catch (Exception e) {
            Log.w(TAG, "loadBitmap " + uri, e);
            return null;
        }
    }

    /** The view as it is laid out now, drawn into a bitmap; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Measures and lays out a view that is not on screen at its own wanted size, then draws it;
     * null when it wants no size.
     */
    public static Bitmap renderView(View view) {
        if (view == null) {
            return null;
        }
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
