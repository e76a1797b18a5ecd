/*
 * Loads picker thumbnails on top of BaseImageLoader, with one worker per Activity kept in a static
 * weak map and created by getOrCreate on first request. decodeImage turns a ThumbRequest into a
 * bitmap by trying three sources in order. The first is a ViewEngine bitmap scaled to at most 200
 * pixels, tried only when the request enables cache. The second is the MediaStore mini thumbnail,
 * turned to match the record's orientation, and the last is a tiny ViewEngine buffer copied into
 * an ARGB_8888 bitmap. The last two need a media-store record for the photo id.
 */
package com.renvivel.ycf.pages.librarypicker;

import com.renvivel.ycf.database.ThumbKind;
import com.renvivel.ycf.utility.BitmapUtils2;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.torletro.youcammakeup.jniproxy.DecodeCanceller;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.BaseImageLoader;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache;
import com.renvivel.ycf.utility.BitmapUtils;
import com.pf.common.check.ArgumentChecks;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.util.Map;

public final class PickerThumbnailWorker extends BaseImageLoader {

    /**
     * A WeakHashMap keyed by Activity, so an entry goes away once its Activity key is collected;
     * getOrCreate is the only writer.
     */
    private static final Map<Activity, PickerThumbnailWorker> workersByActivity = new java.util.WeakHashMap<Activity, PickerThumbnailWorker>();

    private final ImageDatabase database;

    private PickerThumbnailWorker(Context context) {
        super(context);
        database = DatabaseManager.getMediaStore();
    }

    /**
     * The view's context must itself be an Activity; a wrapped context fails this cast with
     * ClassCastException.
     */
    public static PickerThumbnailWorker forView(View v) {
        return getOrCreate((Activity) v.getContext());
    }

    /**
     * Always builds a new worker and does not put it in the map. A memory-only cache (disk cache
     * off, memory ratio 0.15) is attached only when the lifecycle guard accepts the activity;
     * otherwise no cache is added.
     */
    public static PickerThumbnailWorker create(Activity activity) {
        PickerThumbnailWorker worker = new PickerThumbnailWorker(activity);

        if (LifecycleGuards.activityCondition(activity).check()) {
            ImageCache.ImageCacheParams para = new ImageCache.ImageCacheParams(activity, null);
            para.useDiskCache = false;
            para.setMemoryCacheRatio(0.15f);
            worker.addImageCache(activity.getFragmentManager(), para);
        }

        return worker;
    }

    /**
     * Asks MediaStore for the MINI_KIND thumbnail of the record's media id, with up to three
     * attempts when the call throws; a null return without an exception is not retried. Returns
     * null when photoId has no record or all three attempts throw.
     */
    private Bitmap loadSystemThumbnail(final long photoId) {
        DatabaseHelper2 item = database.queryById(photoId);

        if (item == null) {
            return null;
        } else {
            final long mediaId = item.getMediaId();
            final ContentResolver resolver = Globals.getInstance().getContentResolver();

            try {
                return MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                // Try twice
                try {
                    return MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                } catch (Exception e2) {
                    // Try three times
                    try {
                        return MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } catch (Exception e3) {
                        Log.i("BC_LOG", "trySystemThumbnail::cannot load thumbnail");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Scales the ViewEngine bitmap so its longer side is at most 200, keeping aspect ratio, and
     * returns null when the shorter side ends under 64 or anything throws. Example: 400x300
     * becomes 200x150 and is kept; 1000x250 becomes 200x50 and is rejected; 60x60 is not scaled
     * but is still rejected.
     */
    private Bitmap loadViewEngineThumbnail(final long photoId) {
        try {
            final Bitmap bitmap = ImageBufferWrapperHelper.getBitmapFromViewEngine(photoId);
            if (bitmap != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();

                if (Math.max(bw, bh) > 200) {
                    if (bw > bh) {
                        bw = 200;
                        // bw was already overwritten, so the ratio uses the source width: for
                        // 400x300, bh = 200 * 300/400 = 150.
                        bh = (int) (bw * ((float) bh / bitmap.getWidth()));
                    } else {
                        bh = 200;
                        bw = (int) (bh * ((float) bw / bitmap.getHeight()));
                    }
                }

                if (Math.min(bw, bh) < 64) {
                    return null;
                }

                return Bitmap.createScaledBitmap(bitmap, bw, bh, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BC_LOG", "Can't get bitmap from ViewEngine");
        }
        return null;
    }

    /**
     * Returns the worker stored for this activity, creating and storing one on first use, so later
     * calls with the same activity share it and its cache.
     */
    public static PickerThumbnailWorker getOrCreate(Activity activity) {
        ArgumentChecks.checkNotNull(activity);
        PickerThumbnailWorker create = workersByActivity.get(activity);
        if (create == null) {
            create = create(activity);
            workersByActivity.put(activity, create);
        }

        return create;
    }

    /**
     * The request travels as the loader's data object; decodeImage casts it back to ThumbRequest.
     */
    public void load(ThumbRequest request, ImageView view) {
        display(request, view, false);
    }

    /**
     * Returns the first bitmap any source yields, in the order below, or null when all fail;
     * isReuse is not read.
     */
    @Override
    protected Bitmap decodeImage(Object data, boolean isReuse) {
        final ThumbRequest request = (ThumbRequest) data;
        final long photoId = request.photoId;

        // Try load by ViewEngine
        // From cache
        if (request.cacheEnabled) {
            final Bitmap thumb = loadViewEngineThumbnail(photoId);
            if (thumb != null) {
                return thumb;
            }
        }

        // Without a record neither the system thumbnail nor the ViewEngine buffer is tried.
        DatabaseHelper2 item = database.queryById(photoId);
        if (item == null) {
            return null;
        }

        // Try load by system database
        final Bitmap systemThumbnail = loadSystemThumbnail(photoId);
        if (systemThumbnail != null) {

            Matrix matrix = new Matrix();

            // Check not default state
            switch (item.getOrientation()) {
                case ImageFlipVertical:
                    matrix.setScale(1, -1);
                    break;
                case ImageRotate90:
                    matrix.setRotate(90);
                    break;
                case ImageRotate180:
                    matrix.setRotate(180);
                    break;
                case ImageRotate270:
                    matrix.setRotate(270);
                    break;
                case ImageFlipHorizontal:
                    matrix.setScale(-1, 1);
                    break;
                case ImageRotate90AndFlipHorizontal:
                    matrix.setScale(-1, 1);
                    matrix.preRotate(90);
                    break;
                case ImageRotate270AndFlipHorizontal:
                    matrix.setScale(-1, 1);
                    matrix.preRotate(270);
                    break;
                default:
                    matrix = null;
                    break;
            }

            Log.v("PickerThumbnailWorker", "use systemThumbnail");

            return matrix != null ? Bitmaps.createTransformedBitmap(systemThumbnail, 0, 0, systemThumbnail.getWidth(), systemThumbnail.getHeight(), matrix, false) : systemThumbnail;
        }

        // Try load by ViewEngine
        Log.v("PickerThumbnailWorker", "getTinyThumbBuffer()");
        final ThumbKind type = request.thumbCategory;
        // A fresh local canceller, not tied to any task.
        final DecodeCanceller decodeCanceller = new DecodeCanceller();

        // Size and kind come only from setThumbType, so a request built without it passes size 0
        // and a null kind.
        final ImageBufferWrapper buffer = ViewEngine.getInstance().getTinyThumbBuffer(photoId, decodeCanceller, request.thumbSize, type);

        if (buffer == null) {
            return null;
        } else {
            // The buffer is released right after the copy, so its memory is not held past this
            // call.
            final Bitmap bmp = BitmapUtils2.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
            buffer.copyToBitmap(bmp);
            // Free buffer memory (We have the bitmap)
            buffer.release();

            return bmp;
        }
    }

    public static enum ThumbType {
        PHOTO_THUMB, ALBUM_THUMB
    }

    /**
     * Immutable request that only ThumbRequestBuilder creates; decodeImage reads its fields
     * directly.
     */
    static public class ThumbRequest {
        private final long photoId;
        private final long thumbSize;
        private final boolean cacheEnabled;
        private final ThumbKind thumbCategory;

        private ThumbRequest(ThumbRequestBuilder builder) {
            this.photoId = builder.photoId;
            this.thumbSize = builder.thumbSize;
            this.cacheEnabled = builder.cacheEnabled;
            this.thumbCategory = builder.thumbCategory;
        }
    }

    public static class ThumbRequestBuilder {
        private long photoId;
        private long thumbSize;
        private boolean cacheEnabled;
        private ThumbKind thumbCategory;

        public ThumbRequest build() {
            return new ThumbRequest(this);
        }

        public ThumbRequestBuilder setPhotoId(long photoId) {
            this.photoId = photoId;
            return this;
        }

        public ThumbRequestBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * PHOTO_THUMB and ALBUM_THUMB both give size 64 and ThumbKind.SMALL. A null thumbType
         * throws NullPointerException at the switch.
         */
        public ThumbRequestBuilder setThumbType(ThumbType thumbType) {
            switch (thumbType) {
                case PHOTO_THUMB:
                    thumbSize = 64;
                    thumbCategory = ThumbKind.SMALL;
                    break;
                case ALBUM_THUMB:
                    thumbSize = 64;
                    thumbCategory = ThumbKind.SMALL;
                    break;
                default:
                    break;
            }
            return this;
        }
    }
}
