package com.pf.common.utility;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pf.common.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset utilities.
 */
public enum AssetUtils {
    ;

    private static final String TAG = "AssetUtils";

    public static Bitmap loadBitmap(final AssetManager assets, final String path) {
        // Null options decodes with default settings.
        return loadBitmapWithOptions(assets, path, null);
    }

    /**
     * Load an image from the assets folder.
     * @param assets the asset manager
     * @param path the image path
     * @param options the bitmap options
     * @return the image.
     */
    public static Bitmap loadBitmapWithOptions(final AssetManager assets, final String path, final BitmapFactory.Options options) {
        // Any failure, including opening the stream, is logged and yields null, so callers must
        // check for null. The stream is closed after decoding.
        try (final InputStream in = openStream(assets, path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Throwable cause) {
            Log.e(TAG, "loadImage", cause);
        }
        return null;
    }

    /**
     * Load an image from the assets folder.
     * @param path the image path
     * @return the image
     */
    public static Bitmap loadAssetBitmap(final String path) {
        return loadBitmap(AppContext.get().getAssets(), path);
    }

    /**
     * Open an asset stream.
     * @param assets the asset manager
     * @param path the asset path
     * @return the stream
     * @throws IOException if the stream cannot be opened
     */
    public static InputStream openStream(final AssetManager assets, final String path) throws IOException {
        if (path.startsWith("assets://")) {
            return assets.open(path.substring(9));
        }
        else if (path.startsWith("file:///android_asset/")) {
            return assets.open(path.substring(22));
        }
        else if (path.startsWith("asset://")) {
            return assets.open(path.substring(8));
        }
        else if (AppContext.needsContentResolver(path)) {
            final ContentResolver contentResolver = AppContext.get().getContentResolver();
            // Paths that need the content resolver are opened through a content URI built from the
            // file path.
            return contentResolver.openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(path))));
        }
        else {
            // Anything without a recognised prefix is read as a plain filesystem path.
            return new FileInputStream(path);
        }
    }

    /**
     * Open an asset stream.
     * @param path the asset path
     * @return the stream
     * @throws IOException if the stream cannot be opened
     */
    public static InputStream openAssetStream(final String path) throws IOException {
        final AssetManager assets = AppContext.get().getAssets();
        return openStream(assets, path);
    }
}
