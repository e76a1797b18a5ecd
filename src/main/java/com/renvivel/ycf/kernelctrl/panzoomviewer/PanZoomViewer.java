package com.renvivel.ycf.kernelctrl.panzoomviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.renvivel.ycf.kernelctrl.BirdView;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.TouchEventDispatcher;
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
        birdViewFrame.setColor(Color.WHITE);
        birdViewFrame.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A snapshot of the view for pages that draw over it (spots): the image and view sizes, the
     * placement matrix, the scale and the image bounds in the view (start and end alike, as no
     * zoom animation runs in a snapshot).
     */
    public Refreshable.ViewState getViewState() {
        final Refreshable.ViewState state = new Refreshable.ViewState();
        state.displayWidth = getWidth();
        state.displayHeight = getHeight();
        state.viewWidth = getWidth();
        state.viewHeight = getHeight();
        state.imageWidth = imageInfo.width;
        state.imageHeight = imageInfo.height;
        state.startScale = imageInfo.transform.scale;
        state.endScale = imageInfo.transform.scale;
        state.matrix = new android.graphics.Matrix(imageInfo.transform.matrix);
        state.orientation = imageInfo.orientation;
        state.startBounds = new ViewBounds(getImageBounds());
        state.endBounds = new ViewBounds(getImageBounds());
        return state;
    }

    public void setPanZoomEnabled(boolean enabled) {
        panZoomEnabled = enabled;
    }

    private ImageEventType eventHandler = ImageEventType.DEFAULT;
    private float touchDownX;
    private float touchDownY;
    private boolean touchMoved;

    /**
     * Which kind of image events the touches are: DEFAULT pans and zooms; any other (EDIT, BLUR,
     * ...) sends one-finger touches to the image event listeners (ImageEventType's registry) in
     * view coordinates, and pan and zoom are off.
     */
    public void setEventHandler(ImageEventType handler) {
        eventHandler = handler != null ? handler : ImageEventType.DEFAULT;
        setPanZoomEnabled(eventHandler == ImageEventType.DEFAULT);
    }

    public ImageEventType getEventHandler() {
        return eventHandler;
    }

    private boolean fireImageEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                touchMoved = false;
                ImageEventType.getInstance().fireDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (x != touchDownX || y != touchDownY) {
                    touchMoved = true;
                }
                ImageEventType.getInstance().fireMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ImageEventType.getInstance().fireUp(x, y, touchMoved);
                return true;
            default:
                return false;
        }
    }

    private TouchEventDispatcher touchDispatcher;
    private BirdView birdView;
    private ImageView customCursorView;

    /**
     * Starts the viewer: touches go to the dispatcher (the edit tools listen there) besides the
     * pan and zoom; the options say whether pan and zoom are on.
     */
    public void initialize(TouchEventDispatcher dispatcher, ViewOptions options) {
        touchDispatcher = dispatcher;
        if (dispatcher != null) {
            dispatcher.setView(this);
        }
        setPanZoomEnabled(options == null || options.enabled);
    }

    /** Shows the image: its size, then the fast background, the whole image and the current view. */
    public void bindImage(long imageId, ImageLoader.BufferLoadOptions cachedImageOptions, ImageLoader.BufferLoadOptions viewOptions) {
        setImageId(imageId);
        loadBuffer(ImageLoader.BufferName.fastBg, null);
        loadBuffer(ImageLoader.BufferName.cachedImage, cachedImageOptions);
        loadBuffer(ImageLoader.BufferName.curView, viewOptions);
    }

    /** The separate bird view widget: placed where the bird view shows, hidden with it. */
    public void setBirdView(BirdView birdView) {
        this.birdView = birdView;
    }

    /** An image that follows the finger while a tool edits (pan and zoom off). */
    public void setCustomCursorView(ImageView cursorView) {
        this.customCursorView = cursorView;
        if (cursorView != null) {
            cursorView.setVisibility(INVISIBLE);
        }
    }

    /** Back to the whole image fitted in the view. */
    public void resetZoom() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        requestLayoutUpdate();
        onViewChanged();
    }

    private void moveCursor(MotionEvent event) {
        if (customCursorView == null) {
            return;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || panZoomEnabled) {
            customCursorView.setVisibility(INVISIBLE);
            return;
        }
        customCursorView.setX(event.getX() - customCursorView.getWidth() / 2f);
        customCursorView.setY(event.getY() - customCursorView.getHeight() / 2f);
        customCursorView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveCursor(event);
        if (touchDispatcher != null) {
            touchDispatcher.handleMotionEvent(event, false);
        }
        if (eventHandler != ImageEventType.DEFAULT && event.getPointerCount() == 1 && fireImageEvent(event)) {
            return true;
        }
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
        if (birdView != null) {
            birdView.updatePosition(mode, getWidth(), getHeight(), x, y);
        }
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
        if (birdView != null) {
            birdView.reset();
        }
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
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(birdViewBitmap, source, target, birdViewPaint);
        if (birdViewOverlay != null && !birdViewOverlay.isRecycled()) {
            canvas.drawBitmap(birdViewOverlay, source, target, birdViewPaint);
        }
        canvas.restore();
        canvas.drawRect(target, birdViewFrame);
    }
}
