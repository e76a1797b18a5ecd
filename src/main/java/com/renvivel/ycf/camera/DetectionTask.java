/*
 * Each badge is drawn into a square ARGB_8888 bitmap whose side comes from a dimension resource
 * read in the constructor. onPostExecute then hands both bitmaps to the view and sets the view's
 * width and offset to that side. It then restyles the borders, calls prepare on the helper and
 * redraws.
 */
package com.renvivel.ycf.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.renvivel.ycf.R;

/**
 * Loads the face badges of the face view (searching and found) off the UI thread, then makes
 * the view's drawables and readies its face detector.
 */
final class DetectionTask extends AsyncTask<Void, Void, Bitmap[]> {
    private final FaceDetectionView view;
    private final int badgeSize;

    DetectionTask(FaceDetectionView view) {
        this.view = view;
        // Rounded once, so both bitmaps and the view's width and offset share one whole-pixel
        // side.
        badgeSize = Math.round(view.getResources().getDimension(R.dimen.t24dp));
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        // The order matters, because onPostExecute reads index 0 as faceBitmap and index 1 as
        // faceBitmapAlt.
        return new Bitmap[]{render(R.drawable.image_face_detect_detecting), render(R.drawable.image_face_detect_detected)};
    }

    private Bitmap render(int drawableId) {
        final Drawable drawable = view.getResources().getDrawable(drawableId, view.getContext().getTheme());
        final Bitmap bitmap = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.ARGB_8888);
        // The drawable is stretched to fill the square, whatever its own size.
        drawable.setBounds(0, 0, badgeSize, badgeSize);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap[] badges) {
        view.faceBitmap = badges[0];
        view.faceBitmapAlt = badges[1];
        view.bitmapWidth = badgeSize;
        view.bitmapOffset = badgeSize;
        view.updateBorderStyles();
        // prepare comes after the badges are set because it may start detection at once for a
        // listener that arrived earlier.
        view.detectionHelper.prepare();
        view.invalidate();
    }
}
