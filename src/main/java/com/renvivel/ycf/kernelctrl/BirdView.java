/*
 * Shows a magnifier inset: an enlarged square of the source image around a touch point, with
 * feature bitmaps placed on the face and a mask that shapes the result. render crops the source
 * around the point and draws the face, the features and the mask into the shared renderBitmap. It
 * then posts a message through handler, and the message handler copies the parameters into fields,
 * sets renderState and invalidates. onDraw paints the background and that bitmap. Separately,
 * updatePosition moves the view through its FrameLayout margins and mirrors it to the opposite
 * side when the touch point comes near it, and reset hides it again.
 */
package com.renvivel.ycf.kernelctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Joiner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BirdView extends View {
    private int viewWidth, viewHeight;
    /**
     * defaultPosition is the top-left margin in pixels used until updatePosition stores
     * viewPosition; reset sets viewPosition back to null, so the next placement starts again from
     * (5, 0).
     */
    private Point defaultPosition = new Point(5, 0), viewPosition = null;
    /**
     * The mask and background are decoded from resources in init; renderBitmap is the square
     * target that render redraws each time and then hands to onDraw through the render command.
     */
    private Bitmap maskBitmap = null, backgroundBitmap = null, renderBitmap = null;

    private Context context = null;

    protected int renderState = -1; // -1 BLANK, 0 COMMAND_CLEAR, 1 COMMAND_RENDER

    protected BirdViewMode viewMode = null;
    // skinSmoother, contentAwareFill, eyeDropper, featurePoint

    protected Float zoom = null;
    /**
     * These hold the last render command's parameters: the message handler writes them and onDraw
     * reads them, and every one except overlayBitmap must be non-null for anything to be drawn.
     */
    protected Bitmap faceBitmap = null;
    protected Integer offsetX = null, offsetY = null;
    protected Bitmap overlayBitmap = null;

    public enum BirdViewMode {skinSmoother, contentAwareFill, eyeDropper, featurePoint}

    public BirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BirdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs on the thread of the looper the handler is bound to, so the fields below change and
     * invalidate is called there, not on the thread that called render.
     */
    protected class RenderMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // A message whose obj is not a ParamArray is reported as unhandled by returning false.
            if (!(message.obj instanceof ImageViewer.ParamArray)) {
                return false;
            }

            ImageViewer.ParamArray sparseArray = (ImageViewer.ParamArray) message.obj;

            switch (message.what) {
                case 1: { // COMMAND_RENDER
                    // Clearing first means a key missing from the array leaves its field null
                    // rather than keeping a value from an earlier command.
                    resetRenderState();

                    // The keys 11 to 16 must match the ones sendRenderCommand puts, and each cast
                    // throws a ClassCastException if a value has another type.
                    viewMode = (BirdViewMode) sparseArray.get(11);
                    zoom = (Float) sparseArray.get(12);
                    faceBitmap = (Bitmap) sparseArray.get(13);
                    offsetX = (Integer) sparseArray.get(14);
                    offsetY = (Integer) sparseArray.get(15);
                    overlayBitmap = (Bitmap) sparseArray.get(16);

                    renderState = 1;

                    invalidate();

                    break;
                }

                // After a clear, renderState 0 falls into onDraw's default branch, which draws
                // nothing.
                case 0: { // COMMAND_CLEAR
                    resetRenderState();
                    renderState = 0;
                    invalidate();

                    break;
                }

                default:
                    Log.i("BC_LOG", "cannot handle render command: " + message.what);
                    return false;
            }

            return true;
        }
    }

    /**
     * Created in init with no explicit Looper, so it binds to the looper of the thread that
     * constructs the view.
     */
    protected Handler handler;

    private void init(Context context) {
        // The view starts hidden; within this class, updatePosition is what makes it visible.
        setVisibility(INVISIBLE);
        this.context = context;

        // context is assigned just above because initSize falls back to the 180 dp size when
        // context is null.
        initSize();

        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgbirdview_mask);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bird_view);

        // must call initSize() first
        renderBitmap = BitmapUtils2.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        handler = new Handler(new RenderMessageHandler());
    }

    /**
     * render draws into renderBitmap and onDraw draws the background, so neither should run after
     * these are released and set to null.
     */
    public void recycleBitmaps() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (renderBitmap != null) {
            renderBitmap.recycle();
            renderBitmap = null;
        }
    }

    /**
     * Extra pixels around the view's rectangle that still count as touching it in resolvePosition.
     */
    private int margin = 30;

    // moves the bird view to the opposite side when the touch point comes near it
    private Point resolvePosition(BirdViewMode viewMode, int viewportWidth, int viewportHeight, int x, int y) {
        int minThreshold = viewWidth, minThresholdHeight = viewHeight;
        Point newPosition = viewPosition != null ? viewPosition : defaultPosition;
        Point position = new Point();

        // The hit area is the view's current rectangle, or the default one before any placement,
        // grown by margin on every side.
        if (x >= (newPosition.x - margin) && x <= (newPosition.x + minThreshold + margin)
                && y >= (newPosition.y - margin) && y <= (newPosition.y + minThresholdHeight + margin)) {

            // Mirrors the position across the viewport, e.g. viewportWidth 1080, x 5 and viewWidth
            // 490 give 1080 − 5 − 490 = 585; because it mirrors the current spot, another hit
            // sends it back to the first side.
            position.x = viewportWidth - newPosition.x - minThreshold;
            position.y = viewportHeight - newPosition.y - minThresholdHeight;
        } else {
            position.x = newPosition.x;
            position.y = newPosition.y;
        }

        return position;
    }

    /**
     * Sets a square size: 180 dp as a fallback, otherwise the display width divided by
     * screenRatio, e.g. 1080 / 2.2 = 490.9, truncated to 490, with the height equal to the width.
     */
    private void initSize() {
        viewWidth = dpToPx(180);
        viewHeight = dpToPx(180);

        if (context == null)
            return;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            viewWidth = (int) (size.x / screenRatio);
            viewHeight = viewWidth;
        }
    }

    /**
     * Clears every command field so onDraw cannot combine values from two different commands.
     */
    private void resetRenderState() {
        viewMode = null;
        zoom = null;
        faceBitmap = null;

        offsetX = null;
        offsetY = null;
        overlayBitmap = null;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 180 dp at density 2.625 is
     * 472.5, plus 0.5 gives 473.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * zoomScale is the extra magnification applied on top of the viewer's zoom; screenRatio
     * divides the display width to size the view in initSize.
     */
    private float zoomScale = 1.2f, screenRatio = 2.2f;

    /**
     * Stretches the bitmap into a pixel-by-pixel square centred on (x, y), so a non-square bitmap
     * loses its aspect ratio.
     */
    private void drawPointBitmap(Canvas canvas,
                                 float pixel,
                                 float x, float y,
                                 float zoom,
                                 Bitmap bitmap) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        PointF position = new PointF(x, y);

        RectF dst;
        dst = new RectF();
        dst.left = position.x - pixel / 2;
        dst.top = position.y - pixel / 2;
        dst.right = dst.left + pixel;
        dst.bottom = dst.top + pixel;

        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    /**
     * Draws the bitmap at its own pixel size with its centre at (x, y), e.g. a 40×30 bitmap at
     * (100, 100) covers 80..120 by 85..115.
     */
    private void drawCenteredBitmap(Canvas canvas, Paint paint, float x, float y, Bitmap bitmap) {
        PointF p = new PointF(x, y);

        float sprayBitmapWidth = bitmap.getWidth();
        float sprayBitmapHeight = bitmap.getHeight();

        float left = p.x - sprayBitmapWidth / 2f;
        float top = p.y - sprayBitmapHeight / 2f;

        RectF dst = new RectF();
        dst.left = left;
        dst.top = top;
        dst.right = dst.left + sprayBitmapWidth;
        dst.bottom = dst.top + sprayBitmapHeight;
        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    /**
     * DST_IN keeps what is already on the canvas only where the mask has alpha, scaling the canvas
     * alpha by the mask alpha, so everything outside the mask shape turns transparent in the
     * ARGB_8888 renderBitmap; the mask is stretched to the full view size and must come after the
     * face and features to shape them too.
     */
    private void drawMask(Canvas canvas, int viewportWidth, int viewportHeight, float zoom) {
        Paint maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setAntiAlias(false);

        // draw mask, make the latest rendered image masked
        if (zoom * zoomScale > 1.0001f) {
            // Filtering is turned on only when the total magnification zoom × zoomScale is above
            // 1, with a small tolerance for float error.
            maskPaint.setFilterBitmap(true);
        }

        PorterDuffXfermode pdMultifly = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint.setXfermode(pdMultifly);

        Rect maskRect = new Rect(0, 0, viewportWidth, viewportHeight);
        canvas.drawBitmap(maskBitmap, null, maskRect, maskPaint);
    }

    /**
     * Reads entries 1 to 4 of points, so the list needs at least five; the line from entry 1 to
     * entry 2 sets the rotation and the width, and the line from entry 3 to entry 4 sets the
     * height.
     */
    private void drawMouthBitmap(Canvas canvas,
                                 float x, float y,
                                 float zoom,
                                 Bitmap bitmap,
                                 List<PointF> points) {
        PointF thirdPoint = points.get(1),
                fourthPoint = points.get(2),
                fifthPoint = points.get(3),
                sixthPoint = points.get(4);

        // calculate mouth rotation
        float rotationAngle = 0f;

        // atan of the slope gives an angle between −90 and 90 degrees, so the line's direction is
        // ignored; a vertical line gets ±90 directly to avoid dividing by zero.
        if (fourthPoint.x - thirdPoint.x != 0) {
            rotationAngle = (float) Math.atan((fourthPoint.y - thirdPoint.y) / (fourthPoint.x - thirdPoint.x));
            rotationAngle = (float) (180.f * rotationAngle / Math.PI);
        } else {
            rotationAngle = (fourthPoint.y - thirdPoint.y) > 0 ? 90.f : -90.f;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        PointF position = new PointF(x, y);

        // Both lengths grow by zoom and zoomScale, then the bitmap is scaled uniformly to fit
        // inside that box, e.g. a 100×50 bitmap in a 240×60 box gets min(2.4, 1.2) = 1.2 and
        // becomes 120×60.
        double pixel_x = Math.sqrt(Math.pow(fourthPoint.x - thirdPoint.x, 2) + Math.pow(fourthPoint.y - thirdPoint.y, 2));
        double pixel_y = Math.sqrt(Math.pow(sixthPoint.x - fifthPoint.x, 2) + Math.pow(sixthPoint.y - fifthPoint.y, 2));
        float width = (float) (pixel_x * zoom) * zoomScale;
        float height = (float) (pixel_y * zoom) * zoomScale;

        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());

        width = bitmap.getWidth() * scale;
        height = bitmap.getHeight() * scale;

        // The rectangle is centred on the origin after translate and rotate, so the bitmap turns
        // about (x, y); restore undoes the transform before the next feature is drawn.
        canvas.save();
        canvas.translate(position.x, position.y);
        canvas.rotate(rotationAngle);

        RectF dst;
        dst = new RectF();
        dst.left = -1 * width / 2;
        dst.top = -1 * height / 2;
        dst.right = width / 2;
        dst.bottom = height / 2;

        canvas.drawBitmap(bitmap, null, dst, paint);
        canvas.restore();
    }

    /**
     * Uses the same angle and size geometry as drawMouthBitmap, except that the centre is moved
     * and the bitmap covers the box instead of fitting inside it.
     */
    private void drawNoseBitmap(Canvas canvas,
                                float x, float y,
                                float zoom,
                                Bitmap bitmap,
                                List<PointF> points) {

        PointF thirdPoint = points.get(1),
                fourthPoint = points.get(2),
                fifthPoint = points.get(3),
                sixthPoint = points.get(4);

        // calculate nose rotation
        float rotationAngle = 0f;

        if (fourthPoint.x - thirdPoint.x != 0) {
            rotationAngle = (float) Math.atan((fourthPoint.y - thirdPoint.y) / (fourthPoint.x - thirdPoint.x));
            rotationAngle = (float) (180.f * rotationAngle / Math.PI);
        } else {
            rotationAngle = (fourthPoint.y - thirdPoint.y) > 0 ? 90.f : -90.f;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        PointF position = new PointF(x, y);
        // Shifts the centre by half the vector from entry 3 to entry 4, scaled by zoom and
        // zoomScale like the sizes below.
        position.x = position.x + ((sixthPoint.x - fifthPoint.x) / 2) * zoom * zoomScale;
        position.y = position.y + ((sixthPoint.y - fifthPoint.y) / 2) * zoom * zoomScale;

        double pixel_x = Math.sqrt(Math.pow(fourthPoint.x - thirdPoint.x, 2) + Math.pow(fourthPoint.y - thirdPoint.y, 2));
        double pixel_y = Math.sqrt(Math.pow(sixthPoint.x - fifthPoint.x, 2) + Math.pow(sixthPoint.y - fifthPoint.y, 2));
        float width = (float) (pixel_x * zoom) * zoomScale;  //magic number
        float height = (float) (pixel_y * zoom) * zoomScale; //magic number

        // max makes the bitmap cover the whole box, e.g. 100×50 in a 240×60 box gets max(2.4, 1.2)
        // = 2.4 and becomes 240×120.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());

        width = bitmap.getWidth() * scale;
        height = bitmap.getHeight() * scale;

        canvas.save();
        canvas.translate(position.x, position.y);
        canvas.rotate(rotationAngle);

        RectF dst;
        dst = new RectF();
        dst.left = -1 * width / 2;
        dst.top = -1 * height / 2;
        dst.right = width / 2;
        dst.bottom = height / 2;

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
        canvas.restore();
    }

    private void drawFace(Canvas canvas, ImageLoader.BitmapHolder srcBitmap, float zoom, Rect src, RectF dst) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(false);

        // draw src, smoothen the latest rendered image
        if (zoom * zoomScale > 1.0001f) {
            paint.setFilterBitmap(true);
        }

        // Filling black first means any area outside dst, or the whole view when the source bitmap
        // is null or recycled, stays black under the mask.
        canvas.drawColor(Color.BLACK);

        if (srcBitmap.bitmap != null && !srcBitmap.bitmap.isRecycled()) {
            canvas.drawBitmap(srcBitmap.bitmap, src, dst, paint);
        } else {
            Log.i("BC_LOG", "bitmap is null or recycled, return");
            return;
        }
    }

    /**
     * Maps each feature point from source-image coordinates into the view: point × scaleReverse
     * brings it into the same space as src, then the source left or top is subtracted and the
     * result is multiplied by pixelRatePoint. Only the first entry of each list is placed, and
     * features without a rendering bitmap are skipped.
     */
    private void drawFeatures(Canvas canvas,
                              float zoom,
                              int x,
                              int y,
                              Rect src,
                              RectF dst,
                              UIImageOrientation orientation,
                              Map<ImageViewer.FeaturePoints, List<PointF>> coordinates,
                              Map<ImageViewer.FeaturePoints, RectF> featureRegions,
                              Map<ImageViewer.FeaturePoints, Bitmap> renderingBitmaps,
                              ImageViewer.FeatureSets eSets) {

        float scaleReverse = 1f;

        if (zoom > 1.f) {
            scaleReverse = 1f / zoom;
        }

        float srcLeft = src.left, srcTop = src.top;
        // src.left is 0 whenever computeSourceRect clamped it, so the unclamped negative value is
        // rebuilt here; times pixelRatePoint it equals the dst offset, which keeps points aligned
        // with the shifted face, e.g. x 100, zoom 2, viewWidth 490 give (100 − 204.2) × 0.5 =
        // −52.1, times 2.4 is −125, matching dst.left 125.
        srcLeft = srcLeft == 0 ? (x - viewWidth / zoomScale / 2.f) * scaleReverse : srcLeft;
        srcTop = srcTop == 0 ? (y - viewHeight / zoomScale / 2.f) * scaleReverse : srcTop;

        float srcWidth = src.right - src.left;
        // The ratio of dst width to src width, which is zoomScale / scaleReverse when nothing was
        // trimmed, e.g. 1.2 / 0.5 = 2.4 at zoom 2.
        float pixelRatePoint = (dst.right - dst.left) / srcWidth;

        Paint paint = new Paint();

        // draw render bitmaps
        for (Map.Entry<ImageViewer.FeaturePoints, List<PointF>> coordinate : coordinates.entrySet()) {
            // coordinate[0] is the feature point
            PointF point = coordinate.getValue().get(0);
            Bitmap renderingBitmap = renderingBitmaps.get(coordinate.getKey());
            if (renderingBitmap == null) {
                continue;
            }

            if (coordinate.getKey() == ImageViewer.FeaturePoints.LeftEyeCenter || coordinate.getKey() == ImageViewer.FeaturePoints.RightEyeCenter) {
                // For SkinTonerSet the eye bitmap keeps its natural size; otherwise it is drawn as
                // a square.
                if (eSets == ImageViewer.FeatureSets.SkinTonerSet) {
                    drawCenteredBitmap(canvas,
                            paint,
                            (point.x * scaleReverse - srcLeft) * pixelRatePoint,
                            (point.y * scaleReverse - srcTop) * pixelRatePoint,
                            renderingBitmap
                    );

                } else {
                    // The side is the smallest of the widths and heights of both eye regions times
                    // zoom, so both eyes get the same size; featureRegions must hold both
                    // LeftEyeCenter and RightEyeCenter here.
                    RectF eyeRegion = featureRegions.get(ImageViewer.FeaturePoints.LeftEyeCenter);
                    float diameter = (eyeRegion.right - eyeRegion.left) * zoom, minDiameter;
                    minDiameter = (eyeRegion.bottom - eyeRegion.top) * zoom;

                    diameter = diameter < minDiameter ? diameter : minDiameter;

                    eyeRegion = featureRegions.get(ImageViewer.FeaturePoints.RightEyeCenter);
                    minDiameter = (eyeRegion.right - eyeRegion.left) * zoom;

                    diameter = diameter < minDiameter ? diameter : minDiameter;
                    minDiameter = (eyeRegion.bottom - eyeRegion.top) * zoom;

                    diameter = diameter < minDiameter ? diameter : minDiameter;

                    drawPointBitmap(canvas,
                            diameter,
                            (point.x * scaleReverse - srcLeft) * pixelRatePoint,
                            (point.y * scaleReverse - srcTop) * pixelRatePoint,
                            zoom,
                            renderingBitmap
                    );
                }
            } else if (coordinate.getKey() == ImageViewer.FeaturePoints.MouthCenter) {
                // The whole point list is passed on because the mouth and nose drawers read
                // entries 1 to 4 for angle and size.
                drawMouthBitmap(canvas,
                        (point.x * scaleReverse - srcLeft) * pixelRatePoint,
                        (point.y * scaleReverse - srcTop) * pixelRatePoint,
                        zoom,
                        renderingBitmap,
                        coordinate.getValue());
            } else if (coordinate.getKey() == ImageViewer.FeaturePoints.NoseTop) {
                drawNoseBitmap(canvas,
                        (point.x * scaleReverse - srcLeft) * pixelRatePoint,
                        (point.y * scaleReverse - srcTop) * pixelRatePoint,
                        zoom,
                        renderingBitmap,
                        coordinate.getValue());
            } else {
                // Any other feature is drawn unscaled and centred on its point.
                drawCenteredBitmap(canvas,
                        paint,
                        (point.x * scaleReverse - srcLeft) * pixelRatePoint,
                        (point.y * scaleReverse - srcTop) * pixelRatePoint,
                        renderingBitmap
                );
            }
        }
    }

    /**
     * Picks the part of the source bitmap around (x, y) and where it lands in the view, writing
     * both into src and dst; the dst/src ratio is zoomScale / scale, so the face shows at 1.2 ×
     * zoom when zoom is above 1 and at 1.2 otherwise.
     */
    private void computeSourceRect(BirdViewMode viewMode,
                                   ImageLoader.BitmapHolder srcBitmap,
                                   int x, int y,
                                   float zoom,
                                   Rect src, RectF dst) {

        // scale bitmap retrieved from ImageViewer to viewport size
        // when zoom is more than 1, fit to viewport size
        float scale = 1f;

        if (zoom > 1) {
            // these fall below 1
            scale = 1 / zoom;
        }

        float viewportWidth = viewWidth;
        float viewportHeight = viewHeight;

        // With viewWidth 490 and zoom 2, scale is 0.5 and the source square is 490 × 0.5 / 1.2 ≈
        // 204.2 pixels wide; x 300 gives a left edge of (300 − 204.2) × 0.5 ≈ 47.9.
        float sourceWidth = viewportWidth * scale / zoomScale;
        float sourceHeight = viewportHeight * scale / zoomScale;

        // note: x and y are relative position to view port
        float actualSrcLeft = (x - viewportWidth / zoomScale / 2) * scale;
        float actualSrcTop = (y - viewportHeight / zoomScale / 2) * scale;
        float actualDstLeft = 0, actualDstTop = 0;

        // Past the left or top image edge, src is clamped to 0 and dst is pushed right or down by
        // the cut-off amount in view pixels, e.g. a left of −52.1 at scale 0.5 gives a dst left of
        // 52.1 / 0.5 × 1.2 = 125.
        if (actualSrcLeft < 0) {
            actualDstLeft = 0 - actualSrcLeft / scale * zoomScale;
            actualSrcLeft = 0;
        }

        if (actualSrcTop < 0) {
            actualDstTop = 0 - actualSrcTop / scale * zoomScale;
            actualSrcTop = 0;
        }

        // Past the right or bottom edge, the excess is cut from the source size and the matching
        // view length from dst, so the strip beyond the image stays black.
        if (actualSrcLeft + sourceWidth > srcBitmap.bitmap.getWidth()) {
            float remain = Math.abs(actualSrcLeft + sourceWidth - srcBitmap.bitmap.getWidth());
            viewportWidth -= remain * zoomScale / scale;
            sourceWidth -= remain;
        }

        if (actualSrcTop + sourceHeight > srcBitmap.bitmap.getHeight()) {
            float remain = Math.abs(actualSrcTop + sourceHeight - srcBitmap.bitmap.getHeight());
            viewportHeight -= remain * zoomScale / scale;
            sourceHeight -= remain;
        }

        // The casts truncate, so the int src edges can be up to one pixel short of the float
        // values.
        src.left = (int) actualSrcLeft;
        src.top = (int) actualSrcTop;

        src.right = (int) (actualSrcLeft + sourceWidth);
        src.bottom = (int) (actualSrcTop + sourceHeight);

        dst.left = actualDstLeft;
        dst.top = actualDstTop;

        dst.right = actualDstLeft + viewportWidth;
        dst.bottom = actualDstTop + viewportHeight;
    }

    // for birdView
    private void drawRender(Canvas canvas,
                            BirdViewMode viewMode,
                            Float zoom,
                            Bitmap faceBitmap,
                            int offsetX,
                            int offsetY,
                            Bitmap overlayBitmap) {

        Paint paint = new Paint();
        Rect dst = canvas.getClipBounds();
        canvas.drawBitmap(backgroundBitmap, null, dst, paint);

        paint = new Paint();
        // Here the threshold uses zoom alone, not zoom × zoomScale as in drawFace and drawMask.
        if (zoom > 1.0001f) {
            paint.setFilterBitmap(true);
        }

        Rect src = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = faceBitmap.getWidth();
        src.bottom = faceBitmap.getHeight();

        // faceBitmap, which render sets to renderBitmap, is stretched over the whole clip area
        // above the background, so the background shows through wherever the mask left
        // transparency.
        dst = canvas.getClipBounds();
        canvas.drawBitmap(faceBitmap, src, dst, paint);

        // The overlay is centred in an offsetX × offsetY area using integer division, e.g. a
        // 100-pixel overlay in 490 gives (490 − 100) / 2 = 195; render passes null for it, so this
        // runs only for commands sent with an overlay.
        if (BitmapUtils2.isBitmapValid(overlayBitmap)) {
            int overlayWidth = overlayBitmap.getWidth(), overlayHeight = overlayBitmap.getHeight();
            canvas.drawBitmap(overlayBitmap,
                    (offsetX - overlayWidth) / 2,
                    (offsetY - overlayHeight) / 2,
                    paint
            );
        }
    }

    /**
     * x and y are the touch point in main-view coordinates, and only featurePoint mode with a
     * non-null source bitmap leads to drawing. The drawing into renderBitmap happens on the
     * caller's thread; the view updates later, when the handler runs the posted command.
     */
    public void render(
            BirdViewMode viewMode,
            int mainViewWidth, int mainViewHeight,
            int x, int y,
            ImageLoader.BitmapHolder srcBitmap,
            float zoom,
            ImageViewer.ViewportSize viewPortPadding,
            UIImageOrientation orientation,
            Map<ImageViewer.FeaturePoints, List<PointF>> coordinates,
            Map<ImageViewer.FeaturePoints, RectF> featureRegions,
            Map<ImageViewer.FeaturePoints, Bitmap> renderingBitmaps,
            ImageViewer.FeatureSets eSets) {

        if (srcBitmap == null || srcBitmap.bitmap == null) {
            return;
        }

        // feature point mode
        if (viewMode != BirdViewMode.featurePoint) {
            return;
        }

        Canvas canvas = null;
        Rect src;
        RectF dst;

        // change viewport offset to image source offset
        int viewPortX = (int) ((mainViewWidth - viewPortPadding.getWidth()) / 2.f);
        // The viewport is centred in the main view, so half the size difference is its offset,
        // e.g. a main width of 1080 and a viewport of 1000 give 40; subtracting it makes x and y
        // relative to the image.
        int viewPortY = (int) ((mainViewHeight - viewPortPadding.getHeight()) / 2.f);
        x -= viewPortX;
        y -= viewPortY;

        // draw face in the bird view
        src = new Rect();
        dst = new RectF();
        // The same renderBitmap is redrawn on every call and is also the bitmap onDraw paints, so
        // no new bitmap is allocated per frame.
        canvas = new Canvas(renderBitmap);

        // Order matters: drawFace fills black and draws the face, the features go on top, and the
        // mask comes last so it shapes both.
        computeSourceRect(viewMode, srcBitmap, x, y, zoom, src, dst);
        drawFace(canvas, srcBitmap, zoom, src, dst);
        drawFeatures(canvas,
                zoom,
                x,
                y,
                src,
                dst,
                orientation,
                coordinates,
                featureRegions,
                renderingBitmaps,
                eSets);

        // draw mask
        drawMask(canvas, viewWidth, viewHeight, zoom);
        // The view size is sent as offsetX and offsetY, which drawRender uses as the area to
        // centre an overlay in.
        sendRenderCommand(viewMode, zoom, renderBitmap, viewWidth, viewHeight, null);
    }

    /**
     * Packs the arguments under keys 11 to 16, the ones the message handler reads back, and posts
     * what 1, the render command; the view is redrawn only after the handler's thread processes
     * it.
     */
    protected void sendRenderCommand(BirdViewMode viewMode,
                                     Float zoom,
                                     Bitmap faceBitmap,
                                     int offsetX,
                                     int offsetY,
                                     Bitmap overlayBitmap) {
        ImageViewer.ParamArray sparseArray = ImageViewer.ParamArray.obtain();
        sparseArray.put(11, viewMode);
        sparseArray.put(12, zoom);
        sparseArray.put(13, faceBitmap);
        sparseArray.put(14, offsetX);
        sparseArray.put(15, offsetY);
        sparseArray.put(16, overlayBitmap);

        // what 1 is the render command
        Message message = Message.obtain(handler, 1, sparseArray);
        handler.sendMessage(message);
    }

    /**
     * Hides the view and forgets its position, so the next updatePosition starts from
     * defaultPosition.
     */
    public void reset() {
        viewPosition = null;
        setVisibility(INVISIBLE);
    }

    /**
     * The layout params must be FrameLayout.LayoutParams, since they are cast to that type here.
     */
    public void updatePosition(BirdViewMode viewMode, int viewportWidth, int viewportHeight, int x, int y) {
        int viewPortWidth = viewWidth;
        int viewPortHeight = viewHeight;
        viewPosition = resolvePosition(viewMode, viewportWidth, viewportHeight, x, y);
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) getLayoutParams();

        // Layout is requested only when the margins change, which avoids a relayout on every touch
        // move; width and height are set to the view's square size.
        if (viewPosition == null || ((layoutParam.leftMargin != viewPosition.x) || (layoutParam.topMargin != viewPosition.y))) {
            layoutParam.leftMargin = viewPosition.x;
            layoutParam.topMargin = viewPosition.y;
            layoutParam.width = viewPortWidth;
            layoutParam.height = viewPortHeight;
            setLayoutParams(layoutParam);
        }

        // The first placement after init or reset shows the view.
        if (getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Draws only for renderState 1; the initial -1 and the clear state 0 leave the canvas
     * untouched.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("BC_LOG", Joiner.on("").useForNull("null")
                .join(Arrays.asList(new String[]{"RENDER", "renderMethod#BV: " + renderState})));
        switch (renderState) {
            case 1: { // COMMAND_RENDER
                // overlayBitmap is the one command field allowed to be null.
                if (viewMode == null || zoom == null || faceBitmap == null
                        || offsetX == null || offsetY == null) {
                    Log.i("BC_LOG", Joiner.on("").useForNull("null")
                            .join(Arrays.asList(new String[]{"RENDER", "can't render BirdView"})));
                    break;
                }

                // frequently rendered, very expensive for performance
                drawRender(canvas, viewMode, zoom, faceBitmap, offsetX, offsetY, overlayBitmap);

                break;
            }

            default:
                break;
        }
    }
}
