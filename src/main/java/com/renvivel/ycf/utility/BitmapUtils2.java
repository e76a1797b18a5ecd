/*
 * Static bitmap helpers that wrap Android Bitmap creation, cropping and scaling so that an
 * OutOfMemoryError is rethrown with a message giving the requested size, config, estimated bytes
 * and heap figures, which describeOutOfMemory also logs. Drawing helpers build on these: copying,
 * tinting, drawable conversion, blurred alpha shadows and mirroring. A face-crop path has
 * renderCroppedBitmap reshape the face rect through adjustRectToRatio before copying that region
 * out. File saving logs and swallows its errors, and an EXIF lookup has getExifLocation build on
 * loadExif.
 */
package com.renvivel.ycf.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Joiner;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.MediaFileInfo;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.venus.VenusHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BitmapUtils2 {

    /**
     * The copy is always RGB_565, so any alpha in src is dropped. With forceEven each odd
     * dimension grows by one, e.g. 101x50 becomes 102x50, and src is stretched over the whole copy
     * rather than padded.
     */
    public static Bitmap copyBitmap(Bitmap src, boolean forceEven) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (forceEven) {
            if (w % 2 == 1) {
                w++;
            }
            if (h % 2 == 1) {
                h++;
            }
        }
        Bitmap copy = createBitmap(w, h, Config.RGB_565);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, copy.getWidth(), copy.getHeight()), createDefaultPaint());
        return copy;
    }

    /**
     * Behaves like Bitmap.createBitmap, except that an OutOfMemoryError is replaced by a new one
     * whose message describes the request; the original error is not attached as its cause.
     */
    public static Bitmap createBitmap(int width, int height, Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(width, height, config));
        }
    }

    /** A copy of the bitmap in one color, keeping its alpha (its shape). */
    public static Bitmap tintBitmap(Bitmap source, int color) {
        Bitmap tinted = createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the filter color only where the source has alpha, scaled by that alpha, so
        // fully transparent pixels stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /** The drawable drawn at its own size (1x1 when it has none) into a new bitmap. */
    public static Bitmap toBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy, so recycling the result also breaks the
        // drawable; every other drawable is rendered into a fresh bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, which the clamp raises to 1 so that
        // createBitmap gets a valid size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** An empty (transparent) bitmap of the size and config of the given one, e.g. the target of a filter. */
    public static Bitmap createSameSizeBitmap(Bitmap src) {
        // getConfig returns null for pixel formats that have no public Config value; ARGB_8888 is
        // used in that case.
        return createBitmap(src.getWidth(), src.getHeight(), src.getConfig() != null ? src.getConfig() : Config.ARGB_8888);
    }

    /**
     * Bitmap.createBitmap(Bitmap) returns an immutable bitmap that may be the very same object as
     * the argument, so a caller should not recycle one of them while still using the other.
     */
    public static Bitmap cloneBitmap(Bitmap bitmap) {
        try {
            return Bitmap.createBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
        }
    }

    /**
     * The region must lie inside source or the platform throws IllegalArgumentException; the
     * result may be source itself, as with cloneBitmap.
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(width - x, height - y, source.getConfig()));
        }
    }

    /**
     * The matrix is applied to the cut-out region, so the result's size follows the transformed
     * region rather than width and height; filter smooths the resampling when the matrix scales or
     * rotates.
     */
    public static Bitmap cropBitmapWithMatrix(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(width - x, height - y, source.getConfig()));
        }
    }

    /**
     * pixels are ARGB ints read row by row with a stride equal to width, so the array needs at
     * least width*height entries.
     */
    public static Bitmap createBitmapFromPixels(int[] pixels, int width, int height, Config config) {
        try {
            return Bitmap.createBitmap(pixels, width, height, config);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(width, height, config));
        }
    }

    /**
     * When width and height already match src, the platform returns src itself instead of a new
     * bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(src, width, height, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(describeOutOfMemory(width, height, src.getConfig()));
        }
    }

    /**
     * Builds an alpha-only mask of width x height. The source is fitted, centered and with its
     * aspect kept, into (width - blurX) x (height - blurY), shifted by blurX and blurY, and drawn
     * blurred by blurRadius. For example, a 100x50 source with width 120, height 70 and both
     * offsets 10 is fitted into 110x60 at scale 1.1 as 110x55, centered 2.5 down, then moved 10
     * right and 10 down. An ALPHA_8 target stores only alpha, so only the alpha part of color has
     * an effect.
     */
    public static Bitmap createShadowBitmap(Bitmap src, int width, int height, float blurRadius, float blurX, float blurY, int color) {
        Bitmap result;
        {
            Bitmap mask = createBitmap(width, height, Config.ALPHA_8);
            Matrix transform = new Matrix();
            transform.setRectToRect(new RectF(0, 0, src.getWidth(), src.getHeight()), // src rect
                    new RectF(0, 0, width - blurX, height - blurY), // destination rect
                    ScaleToFit.CENTER);
            Matrix blurMatrix = new Matrix(transform);
            blurMatrix.postTranslate(blurX, blurY);

            BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, Blur.NORMAL);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(color);
            paint.setMaskFilter(blurFilter);

            Bitmap alphaChannel = src.extractAlpha();
            Canvas canvas = new Canvas(mask);

            // Draw the alpha channel blurred
            canvas.drawBitmap(alphaChannel, blurMatrix, paint);

            // The extracted alpha copy is needed only for the draw above, so it is freed at once;
            // src stays with the caller.
            alphaChannel.recycle();
            result = mask;
        }
        return result;
    }

    /**
     * Compresses at quality 100, which PNG ignores, and FileOutputStream overwrites any existing
     * file. With directory set, Exporter.prepareFile runs on the path first. Failures are logged
     * and swallowed, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap bmp, CompressFormat format, String path, boolean directory) {
        if (directory) {
            Exporter.prepareFile(path, new Exporter.DefaultCallback());
        }

        File file = new File(path);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(format, 100, out);
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("dumpBitmap", e.getMessage())));
        } finally {
            // Flushes and closes even after a failed compress, so the file descriptor is released
            // in every case where the stream was opened.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("dumpBitmap", e.getMessage())));
                }
            }
        }
    }

    public static Bitmap flipHorizontal(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors left to right, and the whole source region is passed, so the
        // full image is mirrored.
        matrix.preScale(-1, 1);
        return Bitmaps.createTransformedBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Mirrors a block of pixels in place through a temporary bitmap. That bitmap is exactly width
     * x height, so x and y must be 0 for setPixels to fit. The mirrored rows are then read back
     * packed, from index 0 with stride width, whatever offset and stride were given.
     */
    public static void flipPixels(int[] pixels, int width, int height, Config config, int offset, int stride, int x, int y) {
        Bitmap source = Bitmaps.createBitmap(width, height, config);
        source.setPixels(pixels, offset, stride, x, y, width, height);
        Bitmap flipped = flipHorizontal(source);
        flipped.getPixels(pixels, 0, flipped.getWidth(), 0, 0, flipped.getWidth(), flipped.getHeight());
        // Both temporaries are recycled only after their pixels have been copied out.
        recycleBitmap(flipped);
        recycleBitmap(source);
    }

    /**
     * Mutates rect in place and returns the same object. With full_face the rect is first widened
     * on both sides and its top raised by half its height, bottom unchanged. It is then reshaped
     * to targetW:targetH. A rect that is too narrow is widened about its center; one that is too
     * wide is made taller by moving only the bottom. With 172x211 (ratio about 0.815), a 100x200
     * rect gets newW 163 with left moved by -31, and a 200x100 rect gets newH 245.
     */
    public static Rect adjustRectToRatio(Rect rect, int targetW, int targetH, boolean full_face) {

        if (full_face) {
            rect.left -= rect.width() / 4;
            rect.right += rect.width() / 4;
            rect.top -= rect.height() / 2;
            rect.bottom -= 0;
        }

        float ratio = (float) targetW / (float) targetH;

        int rectW = rect.right - rect.left;
        int rectH = rect.bottom - rect.top;
        float rectRatio = (float) rectW / (float) rectH;
        if (rectRatio < ratio) {
            int newW = (int) ((float) rectH * ratio);
            rect.left += (int) (((double) (rectW - newW)) / 2);
            rect.right = rect.left + newW;
        } else if (rectRatio > ratio) {
            int newH = (int) ((float) rectW / ratio);
            rect.bottom = rect.top + newH;
        }
        return rect;
    }

    /**
     * Works on a FaceRegion copy whose faceRect is passed through VenusHelper.mapRect at the
     * source size with no rotation. That rect is reshaped to 172:211, and that region of source is
     * drawn into a new bitmap of exactly the rect's size, in the source's config.
     */
    public static Bitmap renderCroppedBitmap(Bitmap source, VenusHelper.FaceRegion info, UIImageOrientation preprocessingOrientation, boolean full_face) {
        VenusHelper.FaceRegion region = new VenusHelper.FaceRegion(info);
        region.faceRect = VenusHelper.mapRect(source.getWidth(), source.getHeight(), info.faceRect, UIImageOrientation.ImageRotate0);

        Rect faceRect = new Rect(region.faceRect.getLeft(), region.faceRect.getTop(), region.faceRect.getRight(), region.faceRect.getBottom());

        adjustRectToRatio(faceRect, 172, 211, full_face);

        Canvas canvas = new Canvas();
        int width = faceRect.right - faceRect.left;
        int height = faceRect.bottom - faceRect.top;
        RectF rectF = new RectF(0, 0, width, height);
        Bitmap faceBitmap = createBitmap(width, height, source.getConfig());
        canvas.setBitmap(faceBitmap);
        canvas.drawBitmap(source, faceRect, rectF, new Paint());

        return faceBitmap;
    }

    public static final boolean isBitmapValid(Bitmap bitmap) {
        return (bitmap != null) && !bitmap.isRecycled();
    }

    /**
     * Tries decodeResource a second time if the first throws, and gives null if the retry also
     * throws. OutOfMemoryError is an Error, not an Exception, so it passes through uncaught.
     */
    public static Bitmap decodeResourceSafely(Resources r, int v) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(r, v);
        } catch (Exception e1) {
            try {
                bitmap = BitmapFactory.decodeResource(r, v);
            } catch (Exception e2) {
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Builds, logs twice and returns the message for the rethrown error. The long cast keeps
     * width*height from overflowing int; e.g. 1000x800 ARGB_8888 gives 800000 pixels shifted left
     * by 2 = 3200000 bytes.
     */
    private static String describeOutOfMemory(int width, int height, Config config) {
        StringBuilder sb = new StringBuilder();
        sb.append("[createBitmap][OutOfMemoryError] width(").append(width).append("), height(").append(height).append("), config(").append(config.name()).append("), memNeeded(");
        long memNeeded = (long) width * height;
        // Counts 2 bytes per pixel for RGB_565 and ARGB_4444, 4 for ARGB_8888, and leaves every
        // other config at 1 byte per pixel.
        if (config == Config.RGB_565 || config == Config.ARGB_4444) {
            memNeeded <<= 1;
        } else if (config == Config.ARGB_8888) {
            memNeeded <<= 2;
        }
        sb.append(memNeeded).append("), mem(");
        Runtime runtime = Runtime.getRuntime();
        // Free, total and max are the Java heap figures from Runtime, written as free/total/max.
        sb.append(runtime.freeMemory()).append('/').append(runtime.totalMemory()).append('/').append(runtime.maxMemory()).append(')');

        String text = sb.toString();
        Log.i("BC_LOG", text);
        Globals.logWithCaller(text);

        return text;
    }

    public static Paint createDefaultPaint() {
        // Dither Flag: Enables or disables dithering of the paint. Dithering affects how colors with higher-precision than the device are down-sampled. 
        // Anti Aliasing Flag: Enables or disables anti-aliasing of the paint. 
        // Filter-Bitmap Flag: Enables or disables bitmap filtering of the paint. Filtering may be used when scaling or skewing bitmaps. 
        // Linear-Text Flag: Enables or disables linear text of the paint. Linear text improves horizontal text layout on the device by using linear interpolation to position the glyphs. 
        // Subpixel-Text Flag: Enables or disables subpixel rendering of the paint. Not all displays are organized as RGB stripes. Subpixel rendering may improve text quality on those displays. 
        return new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
    }

    /**
     * Resolves the image id to a file path through the media store, then reads its EXIF. Gives
     * null when the store is unavailable, the id is unknown, the path is null, the file is
     * missing, or reading throws IOException.
     */
    public static androidx.exifinterface.media.ExifInterface loadExif(long imageId) {
        ImageDatabase imageDatabase = DatabaseManager.getMediaStore();
        if (imageDatabase == null) {
            return null;
        }
        MediaFileInfo mediaFileInfo = imageDatabase.getMediaFileInfo(imageId);
        if (mediaFileInfo == null) {
            return null;
        }
        String path = mediaFileInfo.getPath();
        if (path == null) {
            return null;
        }
        Log.v("BC_LOG", path);
        if (!new File(path).exists()) {
            return null;
        }

        try {
            return com.renvivel.ycf.pages.librarypicker.photozoompage.ExifUtils.Reader.read(path);
        } catch (IOException ex) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(ex)));
        }

        return null;
    }

    public static Location getExifLocation(long imageId) {
        androidx.exifinterface.media.ExifInterface exif = loadExif(imageId);
        if (exif == null) {
            return null;
        }

        // getLatLong fills the array as latitude then longitude and returns false when the GPS
        // tags are absent.
        float[] latLong = new float[2];
        if (exif.getLatLong(latLong)) {
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("image(", imageId, ") has EXIF with GEO location. latitude(", latLong[0], "), longitude(", latLong[1], ")")));

            // The provider string only labels the fix with the image id; the float values from
            // EXIF are widened to double.
            Location exifLocation = new Location("EXIF(" + imageId + ")");
            exifLocation.setLatitude(latLong[0]);
            exifLocation.setLongitude(latLong[1]);

            return exifLocation;
        } else {
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("image(", imageId, ") doesn't have EXIF with GEO location.")));
        }
        return null;
    }

    /**
     * Accepts null or already recycled bitmaps and does nothing for them; any exception from
     * recycle is swallowed.
     */
    public static final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }
    }
}
