package com.renvivel.ycf.kernelctrl.panzoomviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvivel.ycf.kernelctrl.BirdView;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.ViewAnimationUtils;

/**
 * An image viewer the user pans (drag) and zooms (pinch, double tap) and that can show a bird view:
 * a magnified square of a bitmap around a point, drawn in the top left corner, e.g. under the
 * finger of a brush.
 */
public class PanZoomViewer extends ImageViewer implements Refreshable {

    /** How zoomTo places the image: centerFocus moves the given view point to the view centre. */
    public enum ScaleMode {
        centerFocus,
        keepFocus
    }

    /** What the viewer tells StatusManager's viewer listeners. */
    public enum ViewerEvent {
        imageLoaded,
        viewChanged,
        zoomStarted,
        zoomEnded
    }

    /** A feature point of a face that the user moved, with its new place in image coordinates. */
    public static class FacePointChange {
        public final FeaturePoints featurePoints;
        public final PointF point;

        public FacePointChange(FeaturePoints featurePoints, PointF point) {
            this.featurePoints = featurePoints;
            this.point = point;
        }
    }

    private static final long ZOOM_ANIMATION_MS = 300L;
    private static final float BIRD_VIEW_ZOOM = 2f;
    private static final int BIRD_VIEW_SIZE_DP = 120;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean panZoomEnabled = true;
    private ValueAnimator zoomAnimator;

    private BirdView.BirdViewMode birdViewMode;
    private Bitmap birdViewBitmap;
    private Bitmap birdViewOverlay;
    private float birdViewX;
    private float birdViewY;
    private final Paint birdViewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint birdViewFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PanZoomViewer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PanZoomViewer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                StatusManager.getInstance().dispatchViewer(ViewerEvent.zoomStarted);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(imageInfo.transform.scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                onViewChanged();
                StatusManager.getInstance().dispatchViewer(ViewerEvent.zoomEnded);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                final float target = imageInfo.transform.scale > imageInfo.transform.minScale * 1.01f
                        ? imageInfo.transform.minScale
                        : Math.min(imageInfo.transform.maxScale, imageInfo.transform.minScale * 2f);
                zoomTo(ScaleMode.keepFocus, e.getX(), e.getY(), target, null);
                return true;
            }
        });
        birdViewFrame.setStyle(Paint.Style.STROKE);
        birdViewFrame.setColor(0xFFFFFFFF);
        birdViewFrame.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    public void setPanZoomEnabled(boolean enabled) {
        panZoomEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!panZoomEnabled) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onViewChanged();
        }
        return handled || super.onTouchEvent(event);
    }

    /** After a pan or zoom the current view is rendered again for the new region. */
    private void onViewChanged() {
        refreshBuffer(ImageLoader.BufferName.curView);
        StatusManager.getInstance().dispatchViewer(ViewerEvent.viewChanged);
    }

    /**
     * Animates the zoom to the given scale. centerFocus brings the view point (x, y) to the view
     * centre; keepFocus keeps the image point under (x, y) in place. The callback hears the end.
     */
    public void zoomTo(final ScaleMode mode, final float x, final float y, float scale,
                       final ViewAnimationUtils.AnimationCallback callback) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        final float startScale = imageInfo.transform.scale;
        final float endScale = Math.max(imageInfo.transform.minScale, Math.min(imageInfo.transform.maxScale, scale));
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(ZOOM_ANIMATION_MS);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastX = x;
            private float lastY = y;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float f = (float) animation.getAnimatedValue();
                if (mode == ScaleMode.centerFocus) {
                    // The focus point travels to the centre while the scale changes around it.
                    final float fx = x + (centerX - x) * f;
                    final float fy = y + (centerY - y) * f;
                    translate(fx - lastX, fy - lastY);
                    lastX = fx;
                    lastY = fy;
                    setScale(startScale + (endScale - startScale) * f, fx, fy);
                } else {
                    setScale(startScale + (endScale - startScale) * f, x, y);
                }
            }
        });
        zoomAnimator.addListener(new ViewAnimationUtils.AnimationCallback() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                onViewChanged();
            }
        });
        if (callback != null) {
            zoomAnimator.addListener(callback);
        }
        zoomAnimator.start();
    }

    // ---- bird view ---------------------------------------------------------------------------

    /**
     * Shows the magnified part of bitmap (in its own pixels) around (x, y), with an optional
     * overlay drawn over it at the same scale.
     */
    public void showBirdView(BirdView.BirdViewMode mode, int x, int y, Bitmap bitmap, Bitmap overlay) {
        birdViewMode = mode;
        birdViewBitmap = bitmap;
        birdViewOverlay = overlay;
        birdViewX = x;
        birdViewY = y;
        invalidate();
    }

    /** Moves the bird view focus; x and y are fractions of the bitmap size. */
    public void setBirdViewFocus(float x, float y) {
        if (birdViewBitmap != null) {
            birdViewX = x * birdViewBitmap.getWidth();
            birdViewY = y * birdViewBitmap.getHeight();
            invalidate();
        }
    }

    public void hideBirdView() {
        birdViewMode = null;
        birdViewBitmap = null;
        birdViewOverlay = null;
        invalidate();
    }

    public boolean isBirdViewShown() {
        return birdViewMode != null && birdViewBitmap != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isBirdViewShown() || birdViewBitmap.isRecycled()) {
            return;
        }
        final float size = BIRD_VIEW_SIZE_DP * getResources().getDisplayMetrics().density;
        final int half = (int) (size / BIRD_VIEW_ZOOM / 2f);
        final Rect source = new Rect((int) birdViewX - half, (int) birdViewY - half, (int) birdViewX + half, (int) birdViewY + half);
        final RectF target = new RectF(0, 0, size, size);
        canvas.save();
        canvas.clipRect(target);
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(birdViewBitmap, source, target, birdViewPaint);
        if (birdViewOverlay != null && !birdViewOverlay.isRecycled()) {
            canvas.drawBitmap(birdViewOverlay, source, target, birdViewPaint);
        }
        canvas.restore();
        canvas.drawRect(target, birdViewFrame);
    }
}
