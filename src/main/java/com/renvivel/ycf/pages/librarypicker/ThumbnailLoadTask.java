/*
 * Loads one photo's thumbnail in the background for an ItemView, then shows it and reports to an
 * optional TaskHandle. doInBackground stores the first bitmap it gets from a scaled ViewEngine
 * bitmap (only with useCache), the orientation-corrected MediaStore mini thumbnail, or a tiny
 * ViewEngine buffer sized by the view's type. onPostExecute draws it only if the view still holds
 * the same photo id, and sets the item to Loaded or Error. On cancellation, onCancelled runs
 * instead.
 */
package com.renvivel.ycf.pages.librarypicker;

import com.renvivel.ycf.database.ThumbKind;
import com.renvivel.ycf.utility.BitmapUtils2;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.database.ImageRecord;
import com.renvivel.ycf.kernelctrl.ImageBufferWrapperHelper;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.librarypicker.albumpage.AlbumItemView;
import com.renvivel.ycf.pages.librarypicker.photopage.PhotoItemView;
import com.renvivel.ycf.utility.BitmapUtils;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

public class ThumbnailLoadTask extends NativeAsyncTask<Void, Void, Boolean> {

    private final ViewEngine viewEngine = ViewEngine.getInstance();
    /**
     * Static, so all tasks share one media-store handle fetched when the class is initialised.
     */
    private static final ImageDatabase database = DatabaseManager.getMediaStore();

    private final ItemView itemView;
    private final long photoId;
    /**
     * Set in doInBackground and read by onPostExecute; stays null when loading fails.
     */
    private Bitmap bitmap;

    private final TaskHandle callback;
    private boolean useCache;

    /**
     * callback may be null; each use checks it.
     */
    public ThumbnailLoadTask(ItemView itemView, long photoId, TaskHandle callback, boolean useCache) {
        this.itemView = itemView;
        this.photoId = photoId;
        this.callback = callback;
        this.useCache = useCache;
    }

    /**
     * Same 200-pixel cap and 64-pixel floor as the other ViewEngine path: 300x900 scales to
     * 66x200, is stored in the bitmap field and gives true; 1000x250 scales to 200x50 and gives
     * false. The photoId parameter shadows the field.
     */
    private boolean loadCachedThumbnail(final long photoId) {
        try {
            final Bitmap bitmap = ImageBufferWrapperHelper.getBitmapFromViewEngine(photoId);
            if (bitmap != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();

                if (Math.max(bw, bh) > 200) {
                    if (bw > bh) {
                        bw = 200;
                        bh = (int) (bw * ((float) bh / bitmap.getWidth()));
                    } else {
                        bh = 200;
                        bw = (int) (bh * ((float) bw / bitmap.getHeight()));
                    }
                }

                if (Math.min(bw, bh) < 64) {
                    return false;
                }

                final Bitmap result = Bitmap.createScaledBitmap(bitmap, bw, bh, false);
                if (result != null) {
                    this.bitmap = result;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BC_LOG", "Can't get bitmap from ViewEngine");
        }
        return false;
    }

    /**
     * Uses the field photoId; up to three attempts when getThumbnail throws, none when it returns
     * null.
     */
    private Bitmap loadSystemThumbnail() {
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

    @Override
    protected Boolean doInBackground(final Void... voids) {
        // An early cancel skips all work; AsyncTask then calls onCancelled rather than
        // onPostExecute, so this return value goes unused.
        if (isCancelled()) return false;
        // Stays -1, with ThumbKind.DEFAULT, when the view is neither a PhotoItemView nor an
        // AlbumItemView.
        long thumbSize = -1;
        final long id = photoId;

        // Try load by ViewEngine
        // From cache
        if (useCache && loadCachedThumbnail(id)) {
            return true;
        }

        // No record means false, which onPostExecute turns into the Error state.
        DatabaseHelper2 item = database.queryById(id);
        if (item == null) {
            return false;
        }

        // Try load by system database
        final Bitmap systemThumbnail = loadSystemThumbnail();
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

            bitmap = matrix != null ? Bitmaps.createTransformedBitmap(systemThumbnail, 0, 0, systemThumbnail.getWidth(), systemThumbnail.getHeight(), matrix, false) : systemThumbnail;
            Log.v("BC_LOG", "use systemThumbnail");
            return true;

        } else {
            Log.v("BC_LOG", "getTinyThumbBuffer()");
            // Photo cells ask for a 256 LARGE buffer, album cells for a 64 SMALL one.
            ThumbKind type = ThumbKind.DEFAULT;

            if (itemView instanceof PhotoItemView) {
                thumbSize = 256;
                type = ThumbKind.LARGE;
            } else if (itemView instanceof AlbumItemView) {
                thumbSize = 64;
                type = ThumbKind.SMALL;
            }

            // decodeCanceller is this task's own, passed to the native decode.
            final ImageBufferWrapper newBuffer = viewEngine.getTinyThumbBuffer(id, decodeCanceller, thumbSize, type);
            if (newBuffer == null) {

                return false;
            } else {

                // Cancellation is checked before and after allocating the bitmap, and each early
                // exit releases the native buffer, which would otherwise stay held.
                if (isCancelled()) {
                    newBuffer.release();
                    return false;
                }
                final Bitmap bmp = BitmapUtils2.createBitmap((int) newBuffer.getWidth(), (int) newBuffer.getHeight(), Bitmap.Config.ARGB_8888);

                if (isCancelled() || bmp == null) {
                    newBuffer.release();
                    return false;
                }
                newBuffer.copyToBitmap(bmp);
                // Free buffer memory (We have the bitmap)
                newBuffer.release();
                if (bmp != null) {
                    bitmap = bmp;
                }
                return true;
            }
        }
    }

    /**
     * Runs on the UI thread. If the view's item id no longer equals photoId, the bitmap is
     * dropped, the item state is left alone and the callback fails. Otherwise false marks the item
     * Error. True marks it Loaded, draws the bitmap and, in developer mode, shows the record's
     * width and height.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        final LibraryItem libraryItem = itemView.getItem();
        final long libraryItemId = libraryItem.getId();

        if (photoId != libraryItemId) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        if (!result) {
            libraryItem.setState(ItemState.Error);
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        libraryItem.setState(ItemState.Loaded);

        itemView.getImageView().setImageBitmap(bitmap);
        if (DeveloperMode.isDeveloperMode()) {
            if (itemView instanceof PhotoItemView) {
                DatabaseHelper2 item = database.queryById(photoId);
                if (item != null) {
                    ((PhotoItemView) itemView).showDebugInfo(item.getWidth(), item.getHeight());
                }
            }
        }
        if (callback != null) {
            callback.complete();
        }
    }

    /**
     * Marks the item the view holds at this moment as Canceled and reports cancel to the callback,
     * if any.
     */
    @Override
    protected void onCancelled() {
        itemView.getItem().setState(ItemState.Canceled);
        if (callback != null) {
            callback.cancel();
        }
    }
}
