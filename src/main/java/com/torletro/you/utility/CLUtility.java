package com.torletro.you.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Pair;

import androidx.exifinterface.media.ExifInterface;

import com.pf.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers of the chat media upload: the size of an image file and the two JPEG copies of a
 * picked photo that are uploaded (a small one for the chat bubble, a big one for viewing).
 */
public final class CLUtility {
    /** Longest side of the small copy. */
    private static final int SMALL_LONG_SIDE = 320;
    /** Longest side of the big copy unless the caller names one. */
    private static final int BIG_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 90;

    private CLUtility() {
    }

    /** (width, height) of the image file, as stored (EXIF rotation not applied); (0, 0) if unreadable. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Pair.create(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /**
     * Writes the small and the big upload copy of the image (turned upright by its EXIF
     * orientation) into the app's cache folder, named by imageId, and answers (small path, big
     * path); null when the image cannot be read or written. bigLongSide is the longest side of the
     * big copy, -1 for the default; with keepOriginalSize the big copy is never scaled down.
     */
    public static Pair<String, String> obtainImages(String imageId, String imagePath, int bigLongSide, boolean keepOriginalSize) {
        if (imagePath == null || !new File(imagePath).exists()) {
            return null;
        }
        File folder = new File(AppContext.get().getCacheDir(), "u_upload");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        int bigSide = bigLongSide > 0 ? bigLongSide : BIG_LONG_SIDE;
        Bitmap source = decodeUpright(imagePath, keepOriginalSize ? Integer.MAX_VALUE : bigSide);
        if (source == null) {
            return null;
        }
        try {
            File small = new File(folder, imageId + "_small.jpg");
            File big = new File(folder, imageId + "_big.jpg");
            Bitmap bigBitmap = keepOriginalSize ? source : scaleToLongSide(source, bigSide);
            Bitmap smallBitmap = scaleToLongSide(source, SMALL_LONG_SIDE);
            write(bigBitmap, big);
            write(smallBitmap, small);
            if (smallBitmap != source) {
                smallBitmap.recycle();
            }
            if (bigBitmap != source) {
                bigBitmap.recycle();
            }
            return Pair.create(small.getAbsolutePath(), big.getAbsolutePath());
        } catch (IOException e) {
            android.util.Log.w("CLUtility", "[obtainImages] " + e);
            return null;
        } finally {
            source.recycle();
        }
    }

    private static Bitmap decodeUpright(String path, int maxLongSide) {
        Pair<Integer, Integer> size = getImageSize(path);
        int longSide = Math.max(size.first, size.second);
        if (longSide <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxLongSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            android.util.Log.w("CLUtility", "[decodeUpright] " + e);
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

    private static Bitmap scaleToLongSide(Bitmap bitmap, int longSide) {
        int current = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (current <= longSide) {
            return bitmap;
        }
        float ratio = (float) longSide / current;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("compress failed: " + file);
            }
        } finally {
            out.close();
        }
    }
}
