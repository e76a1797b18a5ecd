package app.layer;

import android.graphics.Bitmap;

/** Frees the pixels of template bitmaps that are no longer drawn. */
final class BitmapRecycler {

    private BitmapRecycler() {
    }

    /** Recycles the bitmap unless it is null or already recycled. */
    static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
