/*
 * Shows an image from a detection pass as a single-color overlay that is revealed from the top
 * down as a scan advances. When the view is created, a background task asks the view engine for a
 * preview-sized image buffer, cropped to the viewer's end bounds when they differ. The task turns
 * the buffer into a bitmap rotated and mirrored to the view's orientation, publishes it, and then
 * reports success or failure to the listener. The progress value sets how much of the bitmap's
 * height is painted. Destroying the view cancels the task and recycles the bitmap.
 */
package com.renvivel.ycf.widgetpool.spotView;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.ROI;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.pf.common.utility.Log;

/**
 * Must be hosted by an EditViewActivity, since initViewState casts the host activity to that type.
 */
public class SpotView extends Fragment
{
    /**
     * Connects the detect task to the public SpotListener; setListener builds one from a listener.
     */
    public interface DetectCallback
    {
        void onComplete();

        void onFailure();
    }

    /**
     * Runs on the thread pool; only onPostExecute touches the callback, back on the UI thread.
     */
    private class SpotDetectTask extends AsyncTask<Void, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            ImageBufferWrapper imageBuffer = createImageBuffer();
            if (imageBuffer == null) {
                Log.v(SPOT_TAG, "get ImageBufferWrapper null");
                return false;
            } else {
                try
                {
                    // renderSpot releases the buffer and publishes the bitmap itself; any
                    // exception it throws is reported as a failure.
                    renderSpot(imageBuffer);
                    return true;
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // With no listener set, the result is dropped, and a later setListener call does not
            // replay it.
            if (callback != null) {
                if (success) {
                    callback.onComplete();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Paints the top fraction of the display bitmap given by getScale, placed relative to the
     * view's center.
     */
    private class SpotDrawView extends View
    {
        private Paint paint = new Paint();
        private RectF bounds = new RectF();
        private Rect sourceRect = new Rect();

        public SpotDrawView(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // Nothing is drawn until the task has published a bitmap, and nothing is drawn after
            // releaseResources clears it.
            if (displayBitmap == null) {
                Log.v(SPOT_TAG, "The display bitmap is null");
                return;
            }

            if (viewInfo == null) {
                Log.v(SPOT_TAG, "The view info is null");
                return;
            }

            int canvasWidth = getWidth();
            int canvasHeight = getHeight();
            float left;
            float top;
            float imageWidth;
            float imageHeight;

            float[] values = new float[9];
            viewInfo.matrix.getValues(values);
            // values[0] is the matrix's x scale, used as the zoom of the viewer image.
            float currentScale = values[0];
            float matrixWidth = currentScale * viewInfo.imageWidth;
            float matrixHeight = currentScale * viewInfo.imageHeight;
            ImageViewer.ViewBounds bounds = viewInfo.startBounds;
            // Without start bounds, the whole zoomed image is centered; all coordinates are
            // relative to the canvas center set below.
            if (bounds == null) {
                left = -matrixWidth / 2;
                top = -matrixHeight / 2;
                imageWidth = matrixWidth;
                imageHeight = matrixHeight;
            }
            else {

                // When the zoomed image overflows the canvas but the bounds are narrower, the
                // bounds hug one canvas edge: a canvas of 1000 and bounds of 600 give a left of
                // -500 (flush left) when getLeft() > 0, else -500 + 400 = -100, so the right edge
                // meets +500.
                if (matrixWidth > canvasWidth && bounds.getWidth() < canvasWidth) {
                    left = bounds.getLeft() > 0 ? -canvasWidth / 2 : (-canvasWidth / 2 + (canvasWidth - bounds.getWidth()));
                } else {
                    left = -bounds.getWidth() / 2;
                }

                // The same edge choice is made vertically, using the top of the bounds.
                if (matrixHeight > canvasHeight && bounds.getHeight() < canvasHeight) {
                    top = bounds.getTop() > 0 ? -canvasHeight / 2 : (-canvasHeight / 2 + (canvasHeight - bounds.getHeight()));
                } else {
                    top = -bounds.getHeight() / 2;
                }

                imageWidth = bounds.getWidth();
                imageHeight = bounds.getHeight();
            }


            // Moves the origin to the canvas center so the negative left and top values computed
            // above land on screen.
            canvas.translate(canvasWidth / 2.0F, canvasHeight / 2.0F);

            paint.setColorFilter(colorFilter);
            paint.setFilterBitmap(true);
            // Destination and source heights are both cut by the progress fraction, so the
            // revealed strip is not stretched: with scale 0.25 and an 800 px tall bitmap, source
            // rows 0 to 200 fill the top quarter of the bounds.
            imageHeight = imageHeight * getScale();

            this.bounds.left = left;
            this.bounds.top = top;
            this.bounds.right = this.bounds.left + imageWidth;
            this.bounds.bottom = this.bounds.top + imageHeight;

            sourceRect.left = 0;
            sourceRect.top = 0;
            sourceRect.right = displayBitmap.getWidth();
            sourceRect.bottom = (int)(displayBitmap.getHeight() * getScale());
            canvas.drawBitmap(displayBitmap, sourceRect, this.bounds, paint);
        }
    }

    private final String SPOT_TAG = "BC_LOG";
    private SpotDrawView spotDrawView;
    private ViewEngine viewEngine;
    private Refreshable.ViewState viewInfo;
    /**
     * Non-null only while a detection run is live; renderSpot checks it under the fragment's lock
     * before publishing.
     */
    private AsyncTask<Void, Integer, Boolean> detectTask = null;
    private DetectCallback callback;
    /**
     * Reveal fraction from 0 to 1; it starts at 0, so nothing shows until setProgress is called.
     */
    private float scale;
    /**
     * Published by renderSpot on the worker thread and recycled by releaseResources.
     */
    private Bitmap displayBitmap;
    private ColorFilter colorFilter;

    /**
     * Consumes every touch, so events do not pass to views beneath the overlay while the blocker
     * is attached.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return true;
        }
    };

    private void attachTouchBlocker()
    {
        spotDrawView.setOnTouchListener(touchBlocker);
    }

    private void initViewState() {
        viewEngine = ViewEngine.getInstance();
        // A null view state makes onCreateView skip detection entirely.
        viewInfo = ((EditViewActivity)getActivity()).getSingleViewState();
        // A multiply color of 0xff000000 zeroes each pixel's RGB and the add color replaces it,
        // while alpha is kept, so the bitmap's shape is painted in one color.
        colorFilter = new LightingColorFilter(0xff000000, Globals.getColorCompat(R.color.spot_detect_detecting));
    }

    private void renderSpot(final ImageBufferWrapper imageBuffer)
    {
        // Runs on the worker thread.
        if (imageBuffer == null || viewInfo == null) {
            Log.v(SPOT_TAG, "Invalid parameter");
            return;
        }

        Bitmap srcBitmap = BitmapUtils2.createBitmap((int)imageBuffer.getWidth(),
                (int)imageBuffer.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Pixels are copied out before the buffer is released; the buffer is not used after this.
        imageBuffer.copyToBitmap(srcBitmap);
        imageBuffer.release();

        if (srcBitmap != null) {
            int bitmapWidth = srcBitmap.getWidth();
            int bitmapHeight = srcBitmap.getHeight();
            int tempWidth = bitmapWidth;
            int tempHeight = bitmapHeight;

            int rotate = 0;
            int flipX = 1;
            int flipY = 1;

            // Quarter turns swap the output width and height; the mirrored variants flip the
            // source's y axis before rotating, which after a 90 or 270 degree turn mirrors the
            // result horizontally.
            if (viewInfo.orientation == UIImageOrientation.ImageRotate90 ||
                    viewInfo.orientation == UIImageOrientation.ImageRotate270 ||
                    viewInfo.orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal ||
                    viewInfo.orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
                rotate = (viewInfo.orientation == UIImageOrientation.ImageRotate90 ||
                        viewInfo.orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal? 90 : 270);
                flipY = (viewInfo.orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal ||
                        viewInfo.orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal? -1 : 1);
                tempWidth = bitmapHeight;
                tempHeight = bitmapWidth;
            }
            else if (viewInfo.orientation == UIImageOrientation.ImageRotate180) {
                rotate = 180;
            }

            // The plain mirror orientations leave rotate at 0 and negate only one axis.
            if (viewInfo.orientation == UIImageOrientation.ImageFlipHorizontal) {
                flipX = -1;
            }

            if (viewInfo.orientation == UIImageOrientation.ImageFlipVertical) {
                flipY = -1;
            }

            Bitmap bitmap = BitmapUtils2.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // The canvas steps compose so the source is centered on the origin by srcMatrix, then
            // mirrored, rotated and moved to the output center: a 400x300 source turned 90 degrees
            // fills a 300x400 bitmap.
            canvas.translate(tempWidth / 2, tempHeight / 2);
            canvas.rotate(rotate);
            canvas.scale(flipX, flipY);
            Matrix srcMatrix = new Matrix();
            srcMatrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            canvas.drawBitmap(srcBitmap, srcMatrix, null);
            canvas.restore();
            // Shares the fragment's lock with releaseResources: if the view was torn down during
            // rendering, the new bitmap is recycled rather than published, so it cannot outlive
            // the fragment.
            synchronized (this) {
                if (detectTask == null || detectTask.isCancelled()) {
                    bitmap.recycle();
                } else {
                    displayBitmap = bitmap;
                }
            }
        }
    }

    private void detachTouchBlocker()
    {
        spotDrawView.setOnTouchListener(null);
    }

    private ImageBufferWrapper createImageBuffer()
    {

        if (viewInfo == null) {
            Log.v(SPOT_TAG, "can't get viewer info");
            return null;
        }

        // Returns null when there is no view state; otherwise returns the engine's buffer at
        // preview scale.
        ImageViewer.ViewBounds bounds = viewInfo.endBounds;
        boolean shouldCrop = false;
        int filterRange = 2;
        // Crops only when the end bounds differ from startScale or endScale by more than 2 in
        // width or height; otherwise roi stays null.
        if (bounds != null &&
                (Math.abs(bounds.getWidth() - viewInfo.startScale) > filterRange ||
                        Math.abs(bounds.getHeight() - viewInfo.endScale) > filterRange)) {
            shouldCrop = true;
        }

        // The smaller of the two ratios is used, so the buffer fits in both directions: 1080/1440
        // = 0.75 and 1920/1920 = 1 give 0.75.
        float previewScale = Math.min(viewInfo.startScale / viewInfo.viewWidth, viewInfo.endScale / viewInfo.viewHeight);
        ROI roi = null;
        if (bounds != null && shouldCrop) {
            roi = new ROI(0, 0, 0, 0, bounds.getOrientation());
            // Bounds are mapped into buffer coordinates by dividing by the preview scale and
            // flooring: with scale 0.5, a left of 10.7 becomes 21.
            roi.setLeft((int)Math.floor(bounds.getLeft() / previewScale));
            roi.setTop((int)Math.floor(bounds.getTop() / previewScale));
            roi.setWidth((int)Math.floor(bounds.getWidth() / previewScale));
            roi.setHeight((int)Math.floor(bounds.getHeight() / previewScale));
        }

        return viewEngine.getImageBuffer(null, previewScale, roi);
    }

    /**
     * Synchronized with renderSpot's publish step; cancel(true) also interrupts the worker, and
     * clearing the task makes a late render recycle its bitmap.
     */
    private synchronized void releaseResources()
    {
        if (detectTask != null) {
            detectTask.cancel(true);
            detectTask = null;
        }

        if (displayBitmap != null) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
    }

    public float getScale()
    {
        return scale;
    }

    /** Hears when the detected spots are ready to be revealed, or that detection failed and the view is done. */
    public interface SpotListener
    {
        void onReady();

        void onClosed();
    }

    /** The listener hears the detection's end: ready on success, closed on failure; null stops listening. */
    public void setListener(final SpotListener listener)
    {
        // A null listener clears the callback, so a finishing task reports nothing.
        callback = listener == null ? null : new DetectCallback()
        {
            @Override
            public void onComplete()
            {
                listener.onReady();
            }

            @Override
            public void onFailure()
            {
                listener.onClosed();
            }
        };
    }

    /** The scan has reached this fraction (0 to 1) of the image: the spots above it are shown. */
    public void setProgress(Float progress)
    {
        // Null becomes 0 and out-of-range values are clamped, so 1.5 gives 1 and -0.2 gives 0.
        scale = progress == null ? 0f : Math.max(0f, Math.min(1f, progress));
        // Before onCreateView there is no view yet; the value is kept for the first draw.
        if (spotDrawView != null) {
            spotDrawView.invalidate();
        }
    }

    /** The scan is over: every detected spot is shown. */
    public void finishScan()
    {
        setProgress(1f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        spotDrawView = new SpotDrawView(inflater.getContext());
        spotDrawView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // State must be set before the task starts, because the task reads viewInfo and
        // viewEngine.
        initViewState();
        attachTouchBlocker();

        // Without view state no task runs, so neither listener method is ever called.
        if (viewInfo != null) {
            detectTask = new SpotDetectTask();
            // The thread pool lets detection run alongside other AsyncTasks instead of queuing on
            // the serial executor.
            detectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        }

        return spotDrawView;
    }

    @Override
    public void onDestroyView()
    {
        // Cancels detection and frees the bitmap once the view is gone.
        super.onDestroyView();
        detachTouchBlocker();
        releaseResources();
    }
}
