package app.core.support.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.torletro.roma.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

/**
 * Ids and image files of scene templates. A template's id is a base id plus its position in its category;
 * each catalog parse takes a new random seven-digit base (ResourceUtils.randomId).
 */
public final class IdGenerator {

    private static int baseId = ResourceUtils.randomId();

    private IdGenerator() {
    }

    /** Takes a new base id and returns it. */
    public static synchronized int next() {
        baseId = ResourceUtils.randomId();
        return baseId;
    }

    /** The base id last taken. */
    public static synchronized int getBaseId() {
        return baseId;
    }

    /** Decodes a template image file (overlay, thumbnail); null when it is missing or unreadable. */
    public static Bitmap loadImage(String path) {
        return path == null ? null : ResourceUtils.loadBitmap(path);
    }

    /** Decodes the user's photo and turns it upright by its EXIF orientation; null when it is missing or unreadable. */
    public static Bitmap loadPhoto(String path) {
        Bitmap bitmap = loadImage(path);
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** The last path segment: "frames/summer/frame.png" gives "frame.png". */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }
}
