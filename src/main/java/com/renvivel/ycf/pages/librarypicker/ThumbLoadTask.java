/*
 * Loads a thumbnail for one photo id off the main thread and shows it in an ItemView.
 * doInBackground runs load, which tries three sources in order: a scaled copy of the ViewEngine
 * bitmap (only when useCache is set), then the system mini thumbnail turned to match the record's
 * orientation, and then a tiny thumb buffer that the ViewEngine renders and that is copied into a
 * new ARGB_8888 bitmap. The chosen bitmap is kept in a field. onPostExecute then sets it on the
 * view only if the view still holds the same photo id, updates the item state and reports to the
 * callback.
 */
package com.renvivel.ycf.pages.librarypicker;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.TaskCallback;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.database.ThumbKind;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.albumpage.AlbumItemView;
import com.renvivel.ycf.pages.librarypicker.photopage.PhotoItemView;
import com.renvivel.ycf.utility.BitmapUtils;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

public class ThumbLoadTask extends ProxyAsyncTask<Void, Void, Boolean> {
    private final ViewEngine viewEngine = ViewEngine.getInstance();
    private final ItemView itemView;
    private final long photoId;
    private final TaskCallback callback;
    /**
     * Static, so every task shares one media store database.
     */
    private static final ImageDatabase database = DatabaseManager.getMediaStore();
    /**
     * Set during the background load and read in onLoadResult on the main thread after
     * doInBackground has returned.
     */
    private Bitmap bitmap;
    private boolean useCache = false;

    public ThumbLoadTask(final ItemView thumb, final long photoId, final TaskCallback callback, boolean useCache) {
        itemView = thumb;
        this.photoId = photoId;
        this.callback = callback;
        this.useCache = useCache;
    }

    /**
     * Returns null when no record matches the id. Otherwise it makes up to three identical
     * getThumbnail calls, going on to the next only if the previous one threw. It logs only when
     * the third call throws, and then returns null.
     */
    private Bitmap loadThumbnail() {
        final ImageRecord record = database.queryById(photoId);
        if (record != null) {
            final long mediaId = record.getMediaId();
            final ContentResolver cr = Globals.getInstance().getContentResolver();
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                try {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                } catch (Exception e1) {
                    try {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } catch (Exception e2) {
                        Log.e("BC_LOG", "trySystemThumbnail::cannot load thumbnail");
                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Fits the longer side to 200 while keeping the aspect ratio. For example, 800x600 gives
     * height (int)(200*600/800)=150 and width 200, and since 150 >= 64 it is used. A 300x50 image
     * gives a height of 33 and is rejected, as is any result whose shorter side is under 64 (for
     * example 100x40). It stores the result in the bitmap field only on success.
     */
    private boolean loadScaledBitmap(final long photoId) {
        try {
            Bitmap bmp = ImageBufferWrapperHelper.getBitmapFromViewEngine(photoId);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                if (Math.max(width, height) > 200) {
                    if (width > height) {
                        height = (int) (200 * ((float) height / (float) width));
                        width = 200;
                    } else {
                        width = (int) (200 * ((float) width / (float) height));
                        height = 200;
                    }
                }

                if (Math.min(width, height) >= 64) {
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
                    if (scaledBitmap != null) {
                        bitmap = scaledBitmap;
                        return true;
                    } else
                        return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BC_LOG", "Can't get bitmap from ViewEngine");
        }
        return false;
    }

    protected Boolean load(final Void... args) {
        // Check if task has been cancelled.
        if (isCancelled()) {
            return false;
        }

        final long photoId = this.photoId;

        // Without useCache, or when the cached bitmap is missing or too small, the system
        // thumbnail is tried next.
        if (useCache && loadScaledBitmap(photoId)) {
            return true;
        }

        // A missing record ends the load here. loadThumbnail queries the same id again.
        final ImageRecord record = database.queryById(photoId);
        if (record == null)
            return false;

        final Bitmap bitmap = loadThumbnail();
        if (bitmap != null) {
            Matrix m = null;
            // Orientations that are not listed leave m null, so the thumbnail is used unrotated.
            switch (record.getOrientation()) {
                case ImageRotate270:
                    (m = new Matrix()).setRotate(270);
                    break;
                case ImageRotate180:
                    (m = new Matrix()).setRotate(180);
                    break;
                case ImageRotate90:
                    (m = new Matrix()).setRotate(90);
                    break;

                case ImageRotate270AndFlipHorizontal:
                    (m = new Matrix()).setScale(-1, 1);
                    m.preRotate(270);
                    break;
                case ImageRotate90AndFlipHorizontal:
                    (m = new Matrix()).setScale(-1, 1);
                    m.preRotate(90);
                    break;

                case ImageFlipHorizontal:
                    (m = new Matrix()).setScale(-1, 1);
                    break;

                case ImageFlipVertical:
                    (m = new Matrix()).setScale(1, -1);
                    break;
            }

            this.bitmap = (m != null) ? Bitmaps.createTransformedBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false) : bitmap;
            Log.d("BC_LOG", "use systemThumbnail");
            return true;
        }

        Log.d("BC_LOG", "getTinyThumbBuffer()");

        // Photo items ask for a LARGE thumb of 256 and album items a SMALL one of 64. Any other
        // view passes -1 and DEFAULT.
        ThumbKind thumbKind = ThumbKind.DEFAULT;
        long thumbSize = -1;

        if (itemView instanceof PhotoItemView) {
            thumbSize = 256;
            thumbKind = ThumbKind.LARGE;
        }
        else if (itemView instanceof AlbumItemView) {
            thumbSize = 64;
            thumbKind = ThumbKind.SMALL;
        }

        // Uses the DecodeCanceller this task owns through ProxyAsyncTask.
        final RenderResult renderResult = viewEngine.getTinyThumbBuffer(photoId, decodeCanceller, thumbSize, thumbKind);
        // A null result means no pixels could be rendered, so the load fails.
        if (renderResult == null)
            return false;

        // Check if task has been cancelled.
        if (isCancelled()) {
            renderResult.release();
            return false;
        }
        Bitmap myBitmap = BitmapUtils2.createBitmap((int) renderResult.getWidth(),
                (int) renderResult.getHeight(), Bitmap.Config.ARGB_8888);

        // Check if task has been cancelled.
        if (isCancelled()) {
            renderResult.release();
            return false;
        }
        renderResult.copyToBitmap(myBitmap);
        renderResult.release();

        if (myBitmap == null)
            return false;
        // Cache data
        this.bitmap = myBitmap;

        return true;
    }

    @Override
    protected void onCancelled() {
        // Only marks the item Canceled if the view still shows this photo. The callback hears
        // onCancel in either case.
        final LibraryItem item = itemView.getItem();
        if (item.getId() == photoId) {
            item.setState(ItemState.Canceled);
        }
        if (callback != null) {
            callback.onCancel();
        }
    }

    protected void onLoadResult(final Boolean result) {
        final LibraryItem item = itemView.getItem();

        // We must check if the item bound to this View is changed.
        final long currentPhotoId = item.getId();
        // The view was reused for another photo, so this bitmap is dropped and the other item's
        // state is left alone.
        if (photoId != currentPhotoId) {
            // Item has been changed.
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // A failed load marks the item Error and never touches the ImageView.
        if (!result) {
            // Load fail
            item.setState(ItemState.Error);
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        item.setState(ItemState.Loaded);

        itemView.getImageView().setImageBitmap(bitmap);

        final boolean isPhotoItem = itemView instanceof PhotoItemView;
        // In developer mode, photo items show the record's stored width and height.
        if (DeveloperMode.isDeveloperMode() && isPhotoItem) {
            final ImageRecord imageRecord = database.queryById(photoId);
            if (imageRecord != null) {
                ((PhotoItemView) itemView).showDebugInfo(imageRecord.getWidth(), imageRecord.getHeight());
            }
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        // Runs on the background thread.
        return load(params);
    }

    @Override
    protected void onPostExecute(Boolean o) {
        onLoadResult(o);
    }
}
