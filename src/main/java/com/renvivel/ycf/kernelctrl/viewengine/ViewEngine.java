package com.renvivel.ycf.kernelctrl.viewengine;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pf.common.AppContext;
import com.renvivel.ycf.kernelctrl.ROI;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The view engine: keeps the source image of each image id and hands out buffers of it, scaled,
 * cut to a region, or developed with a DevelopSetting. Ids of pictures in the media store are
 * positive and are decoded from the media store on first use; the engine's own views (camera
 * shots, collages ...) have the negative ids of {@link ViewIdRange} and are put in by their
 * owners. The native develop step of the original engine is not rebuilt: a developed buffer is a
 * copy of the source.
 */
public class ViewEngine {

    /** Why a task was cancelled. */
    public enum TaskCancelType {
        TASK_CANCEL_BY_USER,
        TASK_CANCEL_BY_NEW_TASK,
        TASK_CANCEL_BY_RELEASE
    }

    /** Who asks for a render. */
    public enum TaskRole {
        ROLE_DEFAULT,
        ROLE_SV_VIEWER
    }

    /** Options of a render task. */
    public static class TaskOptions {
        public final TaskRole role;
        public boolean forceUpdate;
        /** Only the first (quick) update of a render is delivered; later refinements are skipped. */
        public boolean onlyFirstUpdate;

        public TaskOptions(TaskRole role) {
            this.role = role;
        }
    }

    /** Parameters of a render task: who asks, and the region of the image wanted (null: all). */
    public static class TaskParams {
        public final TaskRole role;
        public ROI roi;

        public TaskParams(TaskRole role) {
            this.role = role;
        }
    }

    /** The ids of the engine's own views (negative, so they never clash with media ids). */
    public static final class ViewIdRange {
        public static final long MIN = -1000L;
        public static final long MAX = -2L;

        public static boolean contains(long id) {
            return id >= MIN && id <= MAX;
        }
    }

    public static class ViewSize {
        public long width;
        public long height;

        public ViewSize(long width, long height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The size at which an image is shown. */
    public static class ViewInfo {
        public final ViewSize size;

        public ViewInfo(ViewSize size) {
            this.size = size;
        }
    }

    /** The size of the source of an image. */
    public static class ImageInfo {
        public final ViewSize size;

        public ImageInfo(ViewSize size) {
            this.size = size;
        }
    }

    /** No image. */
    public static final long NO_ID = -1L;

    private static final String CACHE_FILE_NAME = "viewengine_cache.bmp";
    private static final String CACHE_DATA_FILE_NAME = "viewengine_cache.dat";

    private static ViewEngine sInstance;

    private final Map<Long, ImageBufferWrapper> sources = new HashMap<>();
    private final Map<Long, RenderResult> results = new HashMap<>();
    private final Map<Long, byte[]> imageData = new HashMap<>();
    private long nextRegisteredId = ViewIdRange.MIN;
    private long currentViewId = NO_ID;
    private ImageBufferWrapper cachedImage;
    private ImageBufferWrapper cachedSource;
    private long cachedViewId = NO_ID;

    public static synchronized ViewEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ViewEngine();
        }
        return sInstance;
    }

    /** The range of ids that buffers are made for by default. */
    public static ViewIdRange getDefaultRange() {
        return new ViewIdRange();
    }

    /** The file in which the current camera image is kept while its activity is away. */
    public static String getCacheFilePath() {
        return new File(AppContext.get().getCacheDir(), CACHE_FILE_NAME).getAbsolutePath();
    }

    private static File getCacheDataFile() {
        return new File(AppContext.get().getCacheDir(), CACHE_DATA_FILE_NAME);
    }

    /** The extra data of the cached image, as written by {@link #setImageData(byte[])}; null if none. */
    public static byte[] loadCachedImageData() {
        File file = getCacheDataFile();
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read == data.length ? data : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Makes the given image the source of the current view. */
    public static void applyCachedImage(ImageBufferWrapper image) {
        if (image == null) {
            return;
        }
        ViewEngine engine = getInstance();
        engine.setImageBuffer(engine.currentViewId != NO_ID ? engine.currentViewId
                : StatusManager.getInstance().getCurrentImageId(), image);
    }

    // ---- sources ------------------------------------------------------------------------------

    private static Bitmap decodeMediaImage(long mediaId, int maxSize) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
        String path = null;
        try (Cursor cursor = AppContext.get().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            path = null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            if (path != null) {
                BitmapFactory.decodeFile(path, bounds);
            } else {
                try (InputStream in = AppContext.get().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (maxSize > 0) {
                int sample = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
            }
            if (path != null) {
                return BitmapFactory.decodeFile(path, options);
            }
            try (InputStream in = AppContext.get().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The source of an image, loaded on first use; null when the image is unknown. Not retained. */
    private synchronized ImageBufferWrapper source(long imageId) {
        ImageBufferWrapper source = sources.get(imageId);
        if (source == null && imageId > 0) {
            Bitmap bitmap = decodeMediaImage(imageId, 0);
            if (bitmap != null) {
                source = new ImageBufferWrapper();
                source.name = "source_" + imageId;
                source.attachBitmap(bitmap);
                sources.put(imageId, source);
            }
        }
        return source;
    }

    /** Makes the given buffer the source of the image (the engine keeps its own copy). */
    public synchronized void setImageBuffer(long imageId, ImageBufferWrapper buffer) {
        ImageBufferWrapper old = sources.remove(imageId);
        if (old != null) {
            old.release();
        }
        dropResult(imageId);
        if (buffer != null) {
            ImageBufferWrapper copy = new ImageBufferWrapper();
            copy.name = "source_" + imageId;
            copy.copyFrom(buffer);
            sources.put(imageId, copy);
        }
    }

    /** Keeps a rendered result of the image (the engine holds it until the image is cleared). */
    public synchronized void storeRenderResult(long imageId, RenderResult result) {
        dropResult(imageId);
        if (result != null) {
            result.retain();
            results.put(imageId, result);
        }
    }

    /**
     * Keeps a result under a new id of the engine's range and returns that id, or
     * {@link #NO_ID} for null.
     */
    public synchronized long registerBuffer(RenderResult result) {
        if (result == null) {
            return NO_ID;
        }
        long id = nextRegisteredId;
        nextRegisteredId = nextRegisteredId >= ViewIdRange.MAX - 100 ? ViewIdRange.MIN : nextRegisteredId + 1;
        setImageBuffer(id, result);
        return id;
    }

    /** The kept result of an image (retained for the caller), or null. */
    public synchronized RenderResult getResult(long imageId) {
        RenderResult result = results.get(imageId);
        if (result != null) {
            result.retain();
        }
        return result;
    }

    private void dropResult(long imageId) {
        RenderResult result = results.remove(imageId);
        if (result != null) {
            result.release();
        }
    }

    /** Keeps extra data of the current image in the cache file (read back by loadCachedImageData). */
    public synchronized void setImageData(byte[] data) {
        imageData.put(currentViewId, data);
        try (FileOutputStream out = new FileOutputStream(getCacheDataFile())) {
            out.write(data);
        } catch (IOException e) {
            getCacheDataFile().delete();
        }
    }

    /** The source of the current view, kept while the activity that shows it is away. */
    public synchronized ImageBufferWrapper getCachedImage() {
        if (currentViewId != NO_ID) {
            ImageBufferWrapper source = sources.get(currentViewId);
            if (source != null ? source != cachedSource : cachedViewId != currentViewId) {
                if (cachedImage != null) {
                    cachedImage.release();
                    cachedImage = null;
                }
                cachedSource = source;
                cachedViewId = currentViewId;
                if (source != null) {
                    cachedImage = new ImageBufferWrapper();
                    cachedImage.copyFrom(source);
                }
            }
        }
        return cachedImage;
    }

    public synchronized void setCurrentView(long viewId) {
        currentViewId = viewId;
    }

    // ---- buffers handed out -------------------------------------------------------------------

    /**
     * A new buffer with the image at the given scale, cut to the region (in source pixels) when
     * one is given; null when the image is unknown. The caller releases it.
     */
    private synchronized RenderResult makeBuffer(long imageId, double scale, ROI roi, String name) {
        ImageBufferWrapper source = source(imageId);
        Bitmap bitmap = source == null ? null : source.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap part = bitmap;
        if (roi != null) {
            int left = Math.max(0, roi.getLeft());
            int top = Math.max(0, roi.getTop());
            int width = Math.min(bitmap.getWidth() - left, roi.getWidth());
            int height = Math.min(bitmap.getHeight() - top, roi.getHeight());
            if (width <= 0 || height <= 0) {
                return null;
            }
            part = Bitmap.createBitmap(bitmap, left, top, width, height);
        }
        Bitmap scaled = part;
        if (scale > 0 && Math.abs(scale - 1.0) > 1e-6) {
            int w = Math.max(1, (int) Math.round(part.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(part.getHeight() * scale));
            scaled = Bitmap.createScaledBitmap(part, w, h, true);
        }
        RenderResult result = new RenderResult();
        result.name = name + "_" + imageId;
        result.initFromBitmap(scaled);
        if (scaled != part) {
            scaled.recycle();
        }
        if (part != bitmap) {
            part.recycle();
        }
        return result;
    }

    private long idOrCurrent(Long imageId) {
        return imageId != null ? imageId : StatusManager.getInstance().getCurrentImageId();
    }

    public RenderResult getImageBuffer(Long imageId, double scale, ROI roi) {
        return makeBuffer(idOrCurrent(imageId), scale, roi, "image");
    }

    public RenderResult getImageBuffer(Long imageId, ROI roi) {
        return makeBuffer(idOrCurrent(imageId), 1.0, roi, "image");
    }

    /** The image developed with the setting (the develop step itself is native: see the class). */
    public RenderResult getImageBuffer(long imageId, double scale, DevelopSetting setting, ROI roi) {
        return makeBuffer(imageId, scale, roi, "developed");
    }

    public RenderResult getBuffer(long imageId) {
        return getImageBuffer(imageId, 1.0, null);
    }

    /**
     * A buffer of the image at the given ratio of its source size; with fitToView the ratio is
     * applied as given, else the buffer has the source size.
     */
    public RenderResult createBuffer(long imageId, boolean fitToView, ViewIdRange range, float ratio) {
        return makeBuffer(imageId, fitToView ? ratio : 1.0, null, "created");
    }

    /** A scaled copy of the given buffer; null for an empty one. The caller releases it. */
    public RenderResult scaleBuffer(ImageBufferWrapper image, float scale) {
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap == null || bitmap.isRecycled() || scale <= 0) {
            return null;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        RenderResult result = new RenderResult();
        result.name = "scaled";
        result.initFromBitmap(scaled);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return result;
    }

    /** A small buffer of a media image whose longer side is about thumbSize (the whole image for <= 0). */
    public synchronized RenderResult getTinyThumbBuffer(long imageId, Object canceller, long thumbSize, Enum<?> kind) {
        ImageBufferWrapper source;
        synchronized (this) {
            source = sources.get(imageId);
        }
        Bitmap bitmap = source != null ? source.getBitmap() : decodeMediaImage(imageId, (int) thumbSize);
        if (bitmap == null) {
            return null;
        }
        RenderResult result = new RenderResult();
        result.name = "thumb_" + imageId;
        if (thumbSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > thumbSize) {
            float scale = (float) thumbSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            result.attachBitmap(scaled);
        } else if (source != null) {
            result.initFromBitmap(bitmap);
        } else {
            result.attachBitmap(bitmap);
        }
        return result;
    }

    /** The size of the source of an image (0 x 0 when unknown). */
    public ImageInfo getImageInfo(long imageId) {
        ImageBufferWrapper source = source(imageId);
        return new ImageInfo(new ViewSize(source == null ? 0 : source.getWidth(), source == null ? 0 : source.getHeight()));
    }

    public ViewInfo getDesiredSize(long imageId) {
        ImageBufferWrapper source = source(imageId);
        return source == null ? null : new ViewInfo(new ViewSize(source.getWidth(), source.getHeight()));
    }

    // ---- tasks --------------------------------------------------------------------------------

    /** Renders the image developed with the setting and hands the buffer to the callback. */
    public void render(long imageId, double scale, DevelopSetting setting, TaskParams params, ViewEngineCallback callback) {
        RenderResult result = getImageBuffer(imageId, scale, setting, params != null ? params.roi : null);
        if (callback == null) {
            if (result != null) {
                result.release();
            }
            return;
        }
        if (result == null) {
            callback.onError("No image " + imageId, params);
        } else {
            callback.onComplete(new EngineResult(result), params);
        }
    }

    /** Hands the edit buffer of the image (developed with the setting) to the callback. */
    public void getEditBuffer(long imageId, double scale, DevelopSetting setting, Object callbackArg, EditBufferCallback callback) {
        RenderResult result = getImageBuffer(imageId, scale, setting, null);
        if (callback == null) {
            if (result != null) {
                result.release();
            }
            return;
        }
        if (result == null) {
            callback.onError("No image " + imageId, callbackArg);
        } else {
            callback.onComplete(new EditBufferResult(result), callbackArg);
        }
    }

    // ---- clearing -----------------------------------------------------------------------------

    /** Forgets what was made from the image; with removeSource also its source. */
    public synchronized void clearCache(long imageId, boolean removeSource) {
        dropResult(imageId);
        if (removeSource) {
            ImageBufferWrapper source = sources.remove(imageId);
            if (source != null) {
                source.release();
            }
        }
    }

    public void clearCache(long imageId) {
        clearCache(imageId, false);
    }

    public void clearSourceBuffer(long imageId) {
        clearCache(imageId, true);
    }

    public void releaseImageBuffer(long imageId, boolean keepSource) {
        clearCache(imageId, !keepSource);
    }

    /** Frees every buffer of the engine. */
    public synchronized void reset() {
        for (ImageBufferWrapper source : sources.values()) {
            source.release();
        }
        sources.clear();
        for (RenderResult result : results.values()) {
            result.release();
        }
        results.clear();
        imageData.clear();
        if (cachedImage != null) {
            cachedImage.release();
            cachedImage = null;
        }
        cachedSource = null;
        cachedViewId = NO_ID;
    }

    /** Frees the buffers that were made for showing (the sources stay). */
    public synchronized void releaseTextures() {
        for (RenderResult result : results.values()) {
            result.release();
        }
        results.clear();
    }

    /** Makes a Bitmap the source of the current view. */
    public void setBitmap(Bitmap bitmap) {
        ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.attachBitmap(bitmap);
        long id = currentViewId != NO_ID ? currentViewId : StatusManager.getInstance().getCurrentImageId();
        setImageBuffer(id, buffer);
    }

    /** Reads an image file into a buffer (used by {@link ImageBufferWrapper#ImageBufferWrapper(FileDescriptor)}). */
    static Bitmap decode(FileDescriptor fd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
