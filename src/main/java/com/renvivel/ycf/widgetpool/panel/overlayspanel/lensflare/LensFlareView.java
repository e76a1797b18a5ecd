/*
 * Draws a rectangular frame with a rotate handle over an image area and turns touches into a
 * pivot, a scale and a rotation for that frame. Each transform is a committed part (pivot,
 * baseScale, baseRotation) times an in-gesture part (panOffset, scaleFactor, rotationDelta); a
 * finger lift or two-finger end folds the second into the first and notifies the
 * TransformListener. One finger on the frame pans, one finger on the handle scales and rotates
 * around the pivot, and two fingers scale and rotate together. Each onDraw also paints flat colors
 * into an offscreen bitmap, and hitTest reads its pixels to decide what a touch landed on.
 * setImageSize and setContentSize must be given nonzero sizes before anything is drawn, and single
 * taps fade the whole view in or out.
 */
package com.renvivel.ycf.widgetpool.panel.overlayspanel.lensflare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.BitmapUtils2;

public class LensFlareView extends View {
    private PointF touchPoint;
    private RectF cropRect;
    /**
     * Chosen on ACTION_DOWN from the hit test, or by the two-finger handler; reset to NONE when a
     * gesture ends.
     */
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * First-touch position: pan deltas and the starting radius and angle of a handle drag are
     * measured from it. Zeroed on ACTION_UP.
     */
    private float downX = 0, downY = 0;
    BitmapDrawable rotateHandle = (BitmapDrawable) getResources().getDrawable(R.drawable.btnl_rotate_control_n);

    /**
     * Flat fill colors painted into the hit-test buffer; hitTest needs exact pixel equality, so
     * both must differ from each other and from the white background cleared each frame.
     */
    private int centerColor = 0xffff0000;
    private int handleColor = 0xff00ff00;

    /**
     * Made in onSizeChanged at the view's size; onDraw and hitTest use it without a null check, so
     * they depend on a size change having happened first.
     */
    private Bitmap buffer = null;
    private Canvas bufferCanvas = null;
    private Path framePath = new Path();
    private int frameColor = 0xffffffff;
    private int frameStrokeWidth = 2;

    private final Paint paint = new Paint();

    /**
     * Both stay 0 until updateScaleLimits succeeds; getScale treats 0 as unusable and then skips
     * clamping.
     */
    private float maxScale = 0;
    private float minScale = 0;
    private float baseScale = .8f;
    /**
     * Committed rotation in radians; rotationDelta is added during a gesture.
     */
    private float baseRotation = 0;
    /**
     * Pivot in fractions of getFitRect's width and height, so (.5, .5) is the fit rect's center.
     */
    private PointF pivot = new PointF(.5f, .5f); // relative pivot position in image
    /**
     * In-gesture rotation in radians, 0 when idle.
     */
    private float rotationDelta = 0;
    /**
     * In-gesture scale multiplier on baseScale, 1 when idle.
     */
    private float scaleFactor = 1;
    /**
     * In-gesture pivot shift, in the same fit-rect fractions as pivot.
     */
    private PointF panOffset = new PointF(0f, 0f); // offset from the current drag
    // image size in pixel
    private int imageWidth = 0, imageHeight = 0;

    // content size in pixel
    private int contentWidth = 0, contentHeight = 0;

    /**
     * The hit circle painted into the buffer has radius 2 * handleRadius, i.e. 72 px around the
     * handle.
     */
    private int handleRadius = 36; // circle area for handle icon
    /**
     * Pixel minimums read when the class loads; updateScaleLimits turns them into minScale.
     */
    public static final int MIN_BOX_WIDTH = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_width);
    public static final int MIN_BOX_HEIGHT = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_height);
    /**
     * Inset of cropRect from the view edges; falls back to 30 px if the dimension lookup throws.
     */
    public static final int BOX_MARGIN;
    private boolean hidden = false;
    private final Handler handler = new Handler();
    private TransformListener listener = null;
    private int selectedIndex = -1;
    /**
     * Five degrees in radians; getNormalizedAngle snaps any angle within this of a multiple of 90
     * degrees.
     */
    public static final float ROTATION_EPSILON = (float) Math.toRadians(5);

    static {
        int margin = 30;
        try {
            margin = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_margin);
        } catch (Exception ignore) {

        }

        BOX_MARGIN = margin;
    }

    /**
     * Rechecks hidden when it runs, since show or hide may have run between posting and running.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!hidden) {
                hide();
            }
        }
    };

    public LensFlareView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // tapListener is a field initializer, so it is already set when this constructor body
        // runs.
        gestureDetector = new GestureDetector(context, tapListener);
        touchPoint = new PointF();
    }

    /**
     * Letterboxes the image into the view, fits the content's aspect ratio inside that area,
     * scales by getScale and centers. Example: view 1000x500 and image 2000x1000 (both ratio 2)
     * give a 1000x500 area; content 1000x1000 (ratio 1 < 2) fits as 500x500; scale .8 makes
     * 400x400, offset (300, 50), so the rect is (300, 50, 700, 450).
     */
    private Rect getDisplayRect() {
        Rect dispRect = new Rect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float viewWidthF = (float) viewWidth;
        float viewHeightF = (float) viewHeight;
        float imageRatio = (float) imageWidth / (float) imageHeight;
        float viewRatio = viewWidthF / viewHeightF;
        float displayWidth, displayHeight;
        // Image narrower than the view: the height fills and the width shrinks.
        if (imageRatio < viewRatio) {
            // resize with reference to viewHeight
            displayWidth = imageRatio * viewHeight;
            displayHeight = viewHeight;
        } else {
            // resize with reference to viewWidth
            displayHeight = viewWidthF / imageRatio;
            displayWidth = viewWidthF;
        }
        float xOffset = (viewWidthF - displayWidth) / 2f;
        float yOffset = (viewHeightF - displayHeight) / 2f;

        // compute the content rect (exclude padding area)
        float contentRatio = (float) contentWidth / contentHeight;
        float contentDisplayWidth;
        float contentDisplayHeight;
        float contentXDispOffset;
        float contentYDispOffset;
        // Same test one level down: content narrower than the image area fills its height.
        if (contentRatio < imageRatio) {
            // resize with reference to displayHeight
            contentDisplayWidth = contentRatio * displayHeight;
            contentDisplayHeight = displayHeight;
        } else {
            contentDisplayHeight = displayWidth / contentRatio;
            contentDisplayWidth = displayWidth;
        }

        // Scaling after fitting keeps the rect centered in the image area, because the offsets
        // below are computed from the scaled size.
        contentDisplayWidth *= getScale();
        contentDisplayHeight *= getScale();
        contentXDispOffset = (displayWidth - contentDisplayWidth) / 2f;
        contentYDispOffset = (displayHeight - contentDisplayHeight) / 2f;

        xOffset += contentXDispOffset;
        yOffset += contentYDispOffset;

        dispRect.set((int) xOffset, (int) yOffset, (int) (xOffset + contentDisplayWidth), (int) (yOffset + contentDisplayHeight));
        return dispRect;
    }

    /**
     * Removing first keeps at most one hide pending however often this is called; post runs it on
     * a later pass of the looper of the thread that built the view.
     */
    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        handler.post(hideRunnable);
    }

    /**
     * Repeats the fit math of getDisplayRect for a given size but without scaling, then sets
     * limits on the scale factor. Example: fitted content 500x500 with minimums 100x50 gives
     * minScale max(.2, .1) = .2 and maxScale min(2, 2) = 2, so neither side exceeds 1000 px. Any
     * zero input returns early, leaving the old limits so getScale can retry later.
     */
    private void updateScaleLimits(int maxWidth, int maxHeight) {
        if (imageWidth == 0 || imageHeight == 0 || contentWidth == 0 || contentHeight == 0 || maxWidth == 0 || maxHeight == 0) {
            return;
        }

        float maxWidthF = (float) maxWidth;
        float maxHeightF = (float) maxHeight;

        float imageRatio = (float) imageWidth / imageHeight;
        float viewRatio = maxWidthF / maxHeightF;
        if (imageRatio < viewRatio) {
            // resize with reference to viewHeight
            maxWidthF = imageRatio * maxHeightF;
        } else {
            // resize with reference to viewWidth
            maxHeightF = maxWidthF / imageRatio;
        }

        // compute the content rect (exclude padding area)
        float contentRatio = (float) contentWidth / contentHeight;
        if (contentRatio < imageRatio) {
            // resize with reference to displayHeight
            maxWidthF = contentRatio * maxHeightF;
        } else {
            maxHeightF = maxWidthF / contentRatio;
        }

        minScale = Math.max(MIN_BOX_WIDTH / maxWidthF, MIN_BOX_HEIGHT / maxHeightF);
        maxScale = Math.min(1000.0f / maxWidthF, 1000.0f / maxHeightF);
    }

    /**
     * Writes the clamped position to touchPoint. A point inside cropRect is kept as is. Started
     * inside and now outside: clamped to the rect edges. Started and now both outside: on each
     * side where the start lay beyond the edge, the point may not go farther out than the start;
     * otherwise it is clamped to that edge. Example: left 30, downX 10, x 5 gives 10.
     */
    private void clampTouch(float x, float y) {
        // if touch point is outside crop rect, and the first touch point is inside the crop rect
        // then clamp the touch point to the crop rect
        if (!cropRect.contains(x, y) && cropRect.contains(downX, downY)) {
            if (x < cropRect.left) {
                x = cropRect.left;
            }
            if (x > cropRect.right) {
                x = cropRect.right;
            }
            if (y < cropRect.top) {
                y = cropRect.top;
            }
            if (y > cropRect.bottom) {
                y = cropRect.bottom;
            }
        } else if (!cropRect.contains(x, y) && !cropRect.contains(downX, downY)) {
            // neither first touch point or last touch point is inside crop rect
            // let the touch point moved to the side near its initial position
            if (downX < cropRect.left) {
                if (x < downX) {
                    x = downX;
                }
            } else {
                if (x < cropRect.left) {
                    x = cropRect.left;
                }
            }

            if (downX > cropRect.right) {
                if (x > downX) {
                    x = downX;
                }
            } else {
                if (x > cropRect.right) {
                    x = cropRect.right;
                }
            }

            if (downY < cropRect.top) {
                if (y < downY) {
                    y = downY;
                }
            } else {
                if (y < cropRect.top) {
                    y = cropRect.top;
                }
            }

            if (downY > cropRect.bottom) {
                if (y > downY) {
                    y = downY;
                }
            } else {
                if (y > cropRect.bottom) {
                    y = cropRect.bottom;
                }
            }
        }
        touchPoint.x = x;
        touchPoint.y = y;
    }

    /**
     * Centers the drawable's intrinsic square on (cx, cy), using its intrinsic width for both
     * sides.
     */
    private void drawHandle(
            Canvas dc, Drawable d, float cx, float cy) {
        int handleWidth = d.getIntrinsicWidth();
        int d2 = handleWidth / 2;
        int l = (int) cx - d2;
        int t = (int) cy - d2;
        d.setBounds(l, t, l + handleWidth, t + handleWidth);
        d.draw(dc);
    }

    /**
     * Reads the buffer pixel from the last onDraw, so hits follow the frame as last drawn.
     * Out-of-bounds points and any other color give NONE; with antialiasing on, blended edge
     * pixels also match neither color.
     */
    private HittestResult hitTest(int x, int y) {
        if (x < 0 || x >= buffer.getWidth() || y < 0 || y >= buffer.getHeight()) {
            return HittestResult.NONE;
        }

        // The handle circle is drawn after the frame fill, so where they overlap the pixel reads
        // as HANDLE.
        int c = buffer.getPixel(x, y);
        if (c == handleColor) {
            return HittestResult.HANDLE;
        } else if (c == centerColor) {
            return HittestResult.CENTER;
        }
        return HittestResult.NONE;
    }

    /**
     * Zero counts as unusable too, so limits that were never set are treated like NaN or infinity.
     */
    private boolean isUsableFloat(float f) {
        return !Float.isInfinite(f) && !Float.isNaN(f) && f != 0;
    }

    /**
     * The image letterboxed into the view, with no content fit or scale. Pivot and pan offsets are
     * fractions of this rect. Example: view 1000x500, image 1000x1000 gives a 500x500 rect at left
     * 250, top 0.
     */
    private Rect getFitRect() {
        Rect fitRect = new Rect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float viewWidthF = (float) viewWidth;
        float viewHeightF = (float) viewHeight;
        float imageRatio = (float) imageWidth / (float) imageHeight;
        float viewRatio = viewWidthF / viewHeightF;
        float displayWidthF, displayHeightF;
        if (imageRatio < viewRatio) {
            // resize with reference to viewHeight
            displayWidthF = imageRatio * viewHeightF;
            displayHeightF = viewHeightF;
        } else {
            // resize with reference to viewWidth
            displayHeightF = viewWidthF / imageRatio;
            displayWidthF = viewWidthF;
        }
        float left = (viewWidthF - displayWidthF) / 2f;
        float top = (viewHeightF - displayHeightF) / 2f;

        fitRect.set((int) left, (int) top, (int) (left + displayWidthF), (int) (top + displayHeightF));
        return fitRect;
    }

    /**
     * Recomputes the limits lazily when either is 0, NaN or infinite, then clamps. Example:
     * baseScale .8 times scaleFactor 3 is 2.4, clamped to maxScale 2. With limits still unusable
     * the raw product is returned.
     */
    public float getScale() {
        float scale = baseScale * scaleFactor;
        if (!isUsableFloat(minScale) || !isUsableFloat(maxScale)) {
            updateScaleLimits(getWidth(), getHeight());
        }

        if (isUsableFloat(minScale) && isUsableFloat(maxScale)) {
            scale = Math.min(Math.max(scale, minScale), maxScale);
        }
        return scale;
    }

    /**
     * PAN and ZOOM_ROTATE come from one finger; the two-finger variants differ by whether the
     * fingers' starting midpoint hit the frame.
     */
    private enum TouchMode {
        NONE, PAN, ZOOM_ROTATE, TWOFINGER_ZOOM_ROTATE, TWOFINGER_ZOOM_ROTATE_OUTSIDEFOCUS
    }

    private enum HittestResult {
        NONE, CENTER, HANDLE
    }

    /**
     * Only a changed index has any effect; losing focus while visible starts a fade-out.
     */
    public void setSelection(int selectedIndex, boolean gainFocus) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            if (!gainFocus) {
                if (!hidden) {
                    scheduleHide();
                }
            }
        }
    }

    /**
     * Before layout the view size is 0, so updateScaleLimits returns early and onSizeChanged sets
     * the limits later.
     */
    public void setImageSize(int imageWidth, int imageHeight) {
        if (this.imageWidth != imageWidth || this.imageHeight != imageHeight) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            updateScaleLimits(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setContentSize(int contentWidth, int contentHeight) {
        if (this.contentWidth != contentWidth || this.contentHeight != contentHeight) {
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            updateScaleLimits(getWidth(), getHeight());
            invalidate();
        }
    }

    public void showIfHidden() {
        if (hidden) {
            show();
        }
    }

    /**
     * Alpha is reset to 1 first because hide leaves it at 0 when its fade ends; hidden is cleared
     * at once, not when the 300 ms fade ends.
     */
    public void show() {
        AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
        alpha.setDuration(300);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setFillAfter(true);

        setAlpha(1.0f);
        startAnimation(alpha);
        hidden = false;
    }

    /**
     * hidden is set at once, so touches are ignored during the fade; setAlpha(0) at the end keeps
     * the view invisible after the animation.
     */
    public void hide() {
        AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
        alpha.setDuration(300);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(alpha);
        hidden = true;
    }

    /**
     * Draws the visible frame and handle, then paints the same shapes with the same transform into
     * the hit-test buffer. The buffer is only updated when the view is shown and all sizes are
     * set; otherwise it keeps its last contents.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isShown()) {
            return;
        }

        if (contentWidth == 0 || contentHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return; // waiting for setImageSize and setContentSize called
        }

        Rect fitRect = getFitRect();
        Rect displayRect = getDisplayRect();

        float cx = (float) displayRect.left;
        float cy = (float) displayRect.top;
        float outerRectWidthF = (float) displayRect.width();
        float outerRectHeightF = (float) displayRect.height();
        float innerRectWidthF = (float) displayRect.width();
        float innerRectHeightF = (float) displayRect.height();

        canvas.save();

        // Transform order: move to the rect's top-left, shift by the pivot's distance from the
        // fit-rect center, then rotate around the rect's center. Example: pivot.x .6 in a 500 px
        // fit rect moves the frame 50 px right.
        canvas.translate(cx, cy);

        // apply pivot offset
        PointF pivot = getPivot();
        canvas.translate((pivot.x - .5f) * fitRect.width(), (pivot.y - .5f) * fitRect.height());

        canvas.translate(displayRect.width() / 2, displayRect.height() / 2);
        canvas.rotate((float) (getNormalizedAngle() * 180 / Math.PI));
        canvas.translate(-displayRect.width() / 2, -displayRect.height() / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        paint.setStrokeWidth(frameStrokeWidth);
        paint.setAntiAlias(true);
        canvas.drawLine(0, 0, 0, innerRectHeightF, paint);
        canvas.drawLine(outerRectWidthF, 0, outerRectWidthF, innerRectHeightF, paint);
        canvas.drawLine(0, 0, outerRectWidthF, 0, paint);
        canvas.drawLine(0, innerRectHeightF, outerRectWidthF, innerRectHeightF, paint);

        // The handle sits on the bottom-right corner, where the buffer's hit circle is also drawn.
        drawHandle(canvas, rotateHandle, outerRectWidthF, outerRectHeightF);

        // update off screen canvas used for hit testing
        bufferCanvas.drawColor(0xffffffff);
        // Copying the on-screen matrix places the buffer shapes on the same pixels as the visible
        // frame, after the white clear has erased the last frame's shapes.
        bufferCanvas.setMatrix(canvas.getMatrix());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        framePath.reset();
        framePath.moveTo(0, 0);
        framePath.lineTo(innerRectWidthF, 0);
        framePath.lineTo(innerRectWidthF, innerRectHeightF);
        framePath.lineTo(0, innerRectHeightF);
        framePath.close();
        bufferCanvas.drawPath(framePath, paint);

        paint.setColor(handleColor);
        bufferCanvas.drawCircle(outerRectWidthF, outerRectHeightF, 2.0f * handleRadius, paint);

        canvas.restore();
    }

    /**
     * A new buffer is needed for each size because hit tests index it with view coordinates.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // create off screen bitmap and canvas
        buffer = BitmapUtils2.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        // init crop rect inside the view, inset by the margin
        cropRect = new RectF(BOX_MARGIN, BOX_MARGIN, w - BOX_MARGIN, h - BOX_MARGIN);

        // init scale limits
        updateScaleLimits(w, h);
    }

    /**
     * Handles confirmed single taps: a hidden view shows on any tap, and a visible view hides when
     * the tap misses both frame and handle. Taps are ignored while contentWidth is 0.
     */
    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            if (!isUsableFloat(contentWidth)) {
                return true;
            }
            final float tx = e.getX();
            final float ty = e.getY();

            final HittestResult hitTest = hitTest((int) tx, (int) ty);
            if (!hidden) {
                if (hitTest == HittestResult.NONE) {
                    hide();
                }
            } else {
                show();
            }
            return true;
        }
    }

    private GestureTapListener tapListener = new GestureTapListener();
    private GestureDetector gestureDetector;

    /**
     * The gesture detector always sees the event so a tap can bring back a hidden view; everything
     * else is skipped while hidden. The two-finger tracker runs before the single-finger logic.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (hidden) {
            return true;
        }

        twoFingerTracker.onTouch(event);

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            final HittestResult hitTest = hitTest((int) downX, (int) downY);
            // A down that misses both shapes leaves touchMode as it was, which is NONE after the
            // last lift.
            switch (hitTest) {
                case HANDLE:
                    touchMode = TouchMode.ZOOM_ROTATE;
                    break;
                case CENTER:
                    touchMode = TouchMode.PAN;
                    break;
                default:
                    break;
            }
        }
        // Commits the gesture: pivot gains panOffset, baseRotation takes the snapped angle,
        // baseScale the clamped scale, then the in-gesture values reset. Listener call and redraw
        // happen only when a listener is set, as in the move cases.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchMode = TouchMode.NONE;
            PointF pivot = getPivot();
            this.pivot.set(pivot.x, pivot.y);
            baseRotation = getNormalizedAngle();
            baseScale = getScale();
            panOffset.set(0, 0);
            rotationDelta = 0;
            scaleFactor = 1;
            downX = 0;
            downY = 0;
            if (listener != null) {
                listener.onTransformChanged();
                invalidate();
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            switch (this.touchMode) {
                case PAN: {
                    this.clampTouch(event.getX(), event.getY());
                    final float x = this.touchPoint.x;
                    final float y = this.touchPoint.y;
                    float dx = x - this.downX;
                    float dy = y - this.downY;
                    Rect fitRect = getFitRect();
                    // Pixel drag becomes a fit-rect fraction. Example: 50 px right in a 500 px
                    // wide fit rect sets panOffset.x to .1.
                    panOffset.set(dx / fitRect.width(), dy / fitRect.height());
                    if (listener != null) {
                        listener.onTransformChanged();
                        invalidate();
                    }
                }
                    break;
                case ZOOM_ROTATE: {
                    // The pivot in fit-rect pixels is the display rect's center, matching the
                    // onDraw translation. Scale is the ratio of the current to the starting
                    // distance from it, and rotation the angle between the two vectors. Example:
                    // down 100 px right of the pivot, now 100 px below it: scaleFactor 1,
                    // rotationDelta +pi/2.
                    PointF pivot = getPivot();
                    Rect fitRect = getFitRect();

                    PointF oldMouse = new PointF(downX - fitRect.left, downY - fitRect.top);
                    float oldDx = oldMouse.x - (pivot.x * fitRect.width());
                    float oldDy = oldMouse.y - (pivot.y * fitRect.height());
                    float oldRadius = (float) Math.sqrt(oldDx * oldDx + oldDy * oldDy);

                    PointF newMouse = new PointF(event.getX() - fitRect.left, event.getY() - fitRect.top);
                    float newDx = newMouse.x - (pivot.x * fitRect.width());
                    float newDy = newMouse.y - (pivot.y * fitRect.height());

                    float newRadius = (float) Math.sqrt(newDx * newDx + newDy * newDy);

                    scaleFactor = newRadius / oldRadius;

                    float oldAngle = (float) Math.atan2(oldDy, oldDx);
                    float newAngle = (float) Math.atan2(newDy, newDx);

                    rotationDelta = newAngle - oldAngle;

                    if (listener != null) {
                        listener.onTransformChanged();
                        invalidate();
                    }
                }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Committed pivot plus in-gesture offset, returned as a new object each call.
     */
    public PointF getPivot() {
        return new PointF(pivot.x + panOffset.x, pivot.y + panOffset.y);
    }

    public interface TransformListener {
        void onTransformChanged();
    }

    public void setListener(final TransformListener listener) {
        this.listener = listener;
    }

    public void scheduleHideIfVisible() {
        if (!hidden) {
            scheduleHide();
        }
    }

    private TwoFingerTracker twoFingerTracker = new TwoFingerTracker(new TwoFingerHandler());

    /**
     * Maps tracker output onto the view's transform: scale and rotation come straight from the
     * tracker, and panOffset is where the pivot moves when scaled and rotated around a center
     * point.
     */
    private class TwoFingerHandler implements TwoFingerListener {
        @Override
        public boolean onTwoFingerBegin(final TwoFingerTracker tracker) {
            final float midX = tracker.getMidX();
            final float midY = tracker.getMidY();
            final HittestResult hitTest = hitTest((int) midX, (int) midY);
            if (hitTest == HittestResult.CENTER) {
                touchMode = TouchMode.TWOFINGER_ZOOM_ROTATE;
            } else {
                touchMode = TouchMode.TWOFINGER_ZOOM_ROTATE_OUTSIDEFOCUS;
            }
            return true;
        }

        @Override
        public void onTwoFingerEnd(final TwoFingerTracker tracker) {
            PointF pivot = getPivot();
            LensFlareView.this.pivot.set(pivot.x, pivot.y);
            baseRotation = getNormalizedAngle();
            baseScale = getScale();
            panOffset.set(0, 0);
            rotationDelta = 0;
            scaleFactor = 1;

            touchMode = TouchMode.NONE;
            if (listener != null) {
                listener.onTransformChanged();
                invalidate();
            }
        }

        @Override
        public boolean onTwoFingerMove(final TwoFingerTracker tracker) {
            if (touchMode == TouchMode.TWOFINGER_ZOOM_ROTATE
                    || touchMode == TouchMode.TWOFINGER_ZOOM_ROTATE_OUTSIDEFOCUS) {
                scaleFactor = tracker.getScaleRatio();
                rotationDelta = tracker.getRotationDelta();
                final float midX = tracker.getMidX();
                final float midY = tracker.getMidY();

                Rect fitRect = getFitRect();
                // Starting midpoint as fit-rect fractions, the same units as pivot. Outside the
                // frame the pivot itself is the center, so panOffset stays 0.
                PointF initMouse = new PointF((midX - fitRect.left) / fitRect.width(), (midY - fitRect.top) / fitRect.height());
                PointF translate = initMouse;
                if (touchMode == TouchMode.TWOFINGER_ZOOM_ROTATE_OUTSIDEFOCUS) {
                    translate = pivot;
                }

                // here we should apply the same scale and rotation to pivot with translate as the rotation center
                Matrix currentMat = new Matrix();
                currentMat.postTranslate(-translate.x, -translate.y);
                currentMat.postScale(scaleFactor, scaleFactor);
                currentMat.postRotate((float) (rotationDelta * 180.0 / Math.PI));
                currentMat.postTranslate(translate.x, translate.y);
                float[] pivotPos = new float[] { pivot.x, pivot.y };
                currentMat.mapPoints(pivotPos);
                panOffset.set(pivotPos[0] - pivot.x, pivotPos[1] - pivot.y);

                if (listener != null) {
                    listener.onTransformChanged();
                    invalidate();
                }
                return true;
            }
            return false;
        }
    }

    private interface TwoFingerListener {
        public boolean onTwoFingerBegin(TwoFingerTracker tracker);

        public void onTwoFingerEnd(TwoFingerTracker tracker);

        public boolean onTwoFingerMove(TwoFingerTracker tracker);
    }

    /**
     * Tracks the first two pointer ids and reports the scale ratio and rotation of the vector
     * between them, measured from where they were at the last pointer down.
     */
    private class TwoFingerTracker {
        private TwoFingerListener listener;
        private boolean inProgress = false;

        private float startX0, startY0, startX1, startY1;
        private float scaleRatio;
        private float rotationDelta;
        private int pointerId0, pointerId1;

        public TwoFingerTracker(final TwoFingerListener listener) {
            this.listener = listener;
            this.pointerId0 = -1;
            this.pointerId1 = -1;
        }

        /**
         * Angle of the second vector minus that of the first, in radians between -2pi and 2pi.
         * Example: fingers side by side, then one directly below the other gives +pi/2.
         */
        private float computeAngle(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
            float vx0 = x0 - x1;
            float vy0 = y0 - y1;

            float vx1 = x2 - x3;
            float vy1 = y2 - y3;

            float angle0 = (float) Math.atan2(vy0, vx0);
            float angle1 = (float) Math.atan2(vy1, vx1);

            return angle1 - angle0;
        }

        /**
         * Ratio of the vectors' lengths; if both start points coincide len0 is 0 and the result is
         * infinite, or NaN if the current points coincide too.
         */
        private float computeScaleRatio(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
            float vx0 = x0 - x1;
            float vy0 = y0 - y1;

            float vx1 = x2 - x3;
            float vy1 = y2 - y3;

            float len0 = (float) Math.sqrt(vx0 * vx0 + vy0 * vy0);
            float len1 = (float) Math.sqrt(vx1 * vx1 + vy1 * vy1);

            return len1 / len0;
        }

        public float getMidX() {
            return (startX0 + startX1) / 2f;
        }

        public float getMidY() {
            return (startY0 + startY1) / 2f;
        }

        public float getScaleRatio() {
            return this.scaleRatio;
        }

        public float getRotationDelta() {
            return this.rotationDelta;
        }

        public boolean onTouch(final MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (pointerId0 != -1 && pointerId1 != -1 && inProgress) {
                        float currentX0 = event.getX(event.findPointerIndex(pointerId0));
                        float currentY0 = event.getY(event.findPointerIndex(pointerId0));

                        float currentX1 = event.getX(event.findPointerIndex(pointerId1));
                        float currentY1 = event.getY(event.findPointerIndex(pointerId1));

                        rotationDelta = computeAngle(startX1, startY1, startX0, startY0, currentX1, currentY1, currentX0, currentY0);
                        scaleRatio = computeScaleRatio(startX1, startY1, startX0, startY0, currentX1, currentY1, currentX0, currentY0);

                        if (listener != null) {
                            inProgress = listener.onTwoFingerMove(this);
                        }
                    }

                    break;
                // The first id comes from ACTION_DOWN, so the new pointer fills the second slot. A
                // third finger keeps both ids but rereads the start positions and calls
                // onTwoFingerBegin again, restarting ratio and angle from the current spread.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scaleRatio = 1;
                    rotationDelta = 0;
                    pointerId0 = pointerId0 == -1 ? event.getPointerId(event.getActionIndex()) : pointerId0;
                    pointerId1 = pointerId1 == -1 ? event.getPointerId(event.getActionIndex()) : pointerId1;

                    startX0 = event.getX(event.findPointerIndex(pointerId0));
                    startY0 = event.getY(event.findPointerIndex(pointerId0));

                    startX1 = event.getX(event.findPointerIndex(pointerId1));
                    startY1 = event.getY(event.findPointerIndex(pointerId1));

                    if (listener != null) {
                        inProgress = listener.onTwoFingerBegin(this);
                    }

                    break;
                // Clears whichever tracked id lifted, yet calls onTwoFingerEnd for any lifted
                // pointer; moves are then ignored until the next pointer down.
                case MotionEvent.ACTION_POINTER_UP:
                    pointerId0 = (event.getPointerId(event.getActionIndex()) == pointerId0) ? -1 : pointerId0;
                    pointerId1 = (event.getPointerId(event.getActionIndex()) == pointerId1) ? -1 : pointerId1;
                    rotationDelta = 0;
                    scaleRatio = 1;

                    if (listener != null) {
                        listener.onTwoFingerEnd(this);
                    }
                    inProgress = false;
                    startY1 = 0;
                    startX1 = 0;
                    startY0 = 0;
                    startX0 = 0;
                    break;

                case MotionEvent.ACTION_DOWN:
                    pointerId0 = event.getPointerId(event.getActionIndex());
                    break;
                case MotionEvent.ACTION_UP:
                    pointerId0 = -1;
                    pointerId1 = -1;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Adds delta to the committed rotation, removes one full turn when the size passes 2pi
     * (keeping the sign), then snaps to a multiple of 90 degrees within ROTATION_EPSILON.
     * Examples: 87 becomes 90, -183 becomes -180, 362 becomes 2 then 0, 370 becomes 10 and stays.
     */
    public float getNormalizedAngle() {
        float normalizedAngle = baseRotation + rotationDelta;

        final float absNormalizedAngle = Math.abs(normalizedAngle);
        if (absNormalizedAngle > Math.toRadians(360)) {
            normalizedAngle = (normalizedAngle > 0f) ?
                    (float) (absNormalizedAngle - Math.toRadians(360)) : -(float) (absNormalizedAngle - Math.toRadians(360));
        }

        float absAngle = Math.abs(normalizedAngle);

        // snap to the nearest right angle when close enough
        if (Math.abs(absAngle - Math.toRadians(0)) < ROTATION_EPSILON ||
                Math.abs(absAngle - Math.toRadians(360)) < ROTATION_EPSILON) {
            normalizedAngle = (float) Math.toRadians(0);
        } else if (Math.abs(absAngle - Math.toRadians(90)) < ROTATION_EPSILON) {
            normalizedAngle = normalizedAngle > 0 ? (float) Math.toRadians(90) : (float) Math.toRadians(-90);
        } else if (Math.abs(absAngle - Math.toRadians(180)) < ROTATION_EPSILON) {
            normalizedAngle = normalizedAngle > 0 ? (float) Math.toRadians(180) : (float) Math.toRadians(-180);
        } else if (Math.abs(absAngle - Math.toRadians(270)) < ROTATION_EPSILON) {
            normalizedAngle = normalizedAngle > 0 ? (float) Math.toRadians(270) : (float) Math.toRadians(-270);
        }

        return normalizedAngle;
    }
}
