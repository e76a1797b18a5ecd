/*
 * Shows a before/after pair stacked in a LayerDrawable, with the second bitmap underneath and the
 * first on top inside a horizontally clipping ClipDrawable, so that drawable's level sets how much
 * of the first shows from the left. initialize() must run first; until then, and again after
 * reset(), the empty flag makes setImages, the compare toggles and onDraw do nothing. setImages
 * fits both bitmaps to the view, pads them to a shared size and builds a divider strip. onDraw
 * places the divider, a handle and optional labels at the split using the image matrix, and a
 * private touch listener drags the split and updates the clip level.
 */
package w;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvivel.ycf.R;
import com.pf.common.utility.BitmapUtils2;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ResUtils;

import w.drawable.EmptyDrawable;

/**
 * CenterInsideCompareView behaves like a normal AppCompatImageView but responds to setImages, setLabels, disableCompare
 * and enableCompare to display two bitmaps and the compare handler slider.
 * initialize should be called before any action of image setting or compare setting.
 */
public class CenterInsideCompareView extends AppCompatImageView {

    public CenterInsideCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterInsideCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Horizontal slop in pixels on each side of the divider within which a down event starts a
     * drag.
     */
    private static final float VISIBLE_RANGE_PX = 50.0f;
    private final Paint paint = BitmapUtils2.newPaint();
    private final RectF imageRect = new RectF();
    private final RectF handleRect = new RectF();
    private final RectF leftLabelRect = new RectF();
    private final RectF rightLabelRect = new RectF();
    private Bitmap sliderBitmap;
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap handleBitmap;
    private Bitmap leftLabelBitmap;
    private Bitmap rightLabelBitmap;
    /**
     * Index 0 holds the after drawable and index 1 the ClipDrawable that setBeforeDrawableLevel
     * casts.
     */
    protected LayerDrawable layerDrawable;
    protected boolean compareEnabled;
    /**
     * Split as a fraction of the displayed image width; multiplied by 10000 it becomes the clip
     * level.
     */
    protected float splitPosition = 0.5f;
    /**
     * True until initialize() and again after reset().
     */
    private boolean empty = true;

    /**
     * The bitmap's width is the measured text advance truncated to int and its height a fixed
     * 25dp, with the baseline 15dp down, so the glyphs must fit that band.
     */
    private static Bitmap createTextBitmap(String text, int textSize) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextScaleX(1.0f);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);

        Bitmap textBitmap = Bitmap.createBitmap((int) textPaint.measureText(text), ResUtils.dimenPx(R.dimen.t25dp),
                Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.drawText(text, 0, ResUtils.dimenPx(R.dimen.t15dp), textPaint);
        return textBitmap;
    }

    private void drawSplit(Canvas canvas) {
        final float viewWidth = this.getWidth();
        final float viewHeight = this.getHeight();
        final Pair<Float, Float> displaySize = getDisplaySize();
        final float displayWidth = displaySize.first;
        final float displayHeight = displaySize.second;

        //Scale the divider to the displayed height
        final float sRatio = 1f * displayHeight / sliderBitmap.getHeight();
        // sliderBitmap is created as tall as firstBitmap, so the scaled strip matches the image's
        // displayed height.
        final float dWidth = sliderBitmap.getWidth() * sRatio;
        final float dHeight = sliderBitmap.getHeight() * sRatio;

        // The offsets put back the margins CENTER_INSIDE leaves around the image: a 1000px-wide
        // view showing 800px of image gives offsetX 100.
        final float offsetX = (viewWidth > displayWidth)
                ? (viewWidth - displayWidth) * 0.5f
                : 0;
        final float offsetY = (viewHeight > displayHeight) ? (viewHeight - displayHeight) * 0.5f : 0;

        //position of the divider
        final float left = displayWidth * splitPosition - dWidth * 0.5f; //center align

        //set imageRect for draw, and for touch detector
        imageRect.set(left + offsetX, offsetY, left + dWidth + offsetX, dHeight + offsetY);

        //set handleRect for handler and imageRect draw
        handleRect.set(imageRect.right, (viewHeight * 0.5f) - ResUtils.dimenPx(R.dimen.t15dp), imageRect.right + ResUtils.dimenPx(R.dimen.t6dp), (viewHeight * 0.5f) + ResUtils.dimenPx(R.dimen.t15dp));
        // At split 0.5 with display width 800 and offsetX 100, the divider is centred at x = 500.
        // The handle drawn next sits just right of it, 6dp wide and 30dp tall, centred on the
        // view's vertical middle, not the image's.
        canvas.drawBitmap(sliderBitmap, null, imageRect, this.paint);
        canvas.drawBitmap(handleBitmap, null, handleRect, this.paint);

        //set labels for draw
        if (leftLabelBitmap == null || rightLabelBitmap == null) {
            // Labels are drawn only after setLabels has created both bitmaps.
            return;
        }
        final float margin = ResUtils.dimenPx(R.dimen.t6dp);
        // Both labels are bottom-aligned with the divider: the left one ends 6dp left of it, and
        // the right one starts 6dp past its right edge, clearing the 6dp handle.
        leftLabelRect.set(imageRect.left - leftLabelBitmap.getWidth() - margin, imageRect.bottom - leftLabelBitmap.getHeight(), imageRect.left - margin, imageRect.bottom);
        rightLabelRect.set(imageRect.right + margin, imageRect.bottom - rightLabelBitmap.getHeight(), imageRect.right + rightLabelBitmap.getWidth() + margin, imageRect.bottom);
        canvas.drawBitmap(leftLabelBitmap, null, leftLabelRect, this.paint);
        canvas.drawBitmap(rightLabelBitmap, null, rightLabelRect, this.paint);
    }

    /**
     * Reads scale X and scale Y (indices 0 and 4) from the image matrix and caps each by
     * firstBitmap's size, so firstBitmap must be set. A 1000x2000 view showing a fitted 1000x800
     * bitmap at scale 1 yields min(1000, 1000) by min(2000, 800), that is 1000x800.
     */
    private Pair<Float, Float> getDisplaySize() {
        float[] matrixValues = new float[9];
        this.getImageMatrix().getValues(matrixValues);

        float displayWidth = Math.min(this.getWidth() * matrixValues[0], firstBitmap.getWidth());
        float displayHeight = Math.min(this.getHeight() * matrixValues[4], firstBitmap.getHeight());

        return Pair.create(displayWidth, displayHeight);
    }

    /**
     * Centres mBitmap on a black bitmap of the given size, truncated to int. setImages passes the
     * larger width and height of the pair, so both offsets are zero or positive there.
     */
    public static Bitmap centerOnCanvas(Bitmap mBitmap, float screenWidth, float screenHeight) {
        final Bitmap canvasBitmap = Bitmap.createBitmap((int) screenWidth, (int) screenHeight, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Canvas bCanvas = new Canvas(canvasBitmap);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bCanvas.drawColor(Color.parseColor("#000000"));

        bCanvas.drawBitmap(mBitmap, (screenWidth - mBitmap.getWidth()) / 2.0f, (screenHeight - mBitmap.getHeight()) / 2.0f, paint);
        return canvasBitmap;
    }

    /**
     * A solid white strip 1dp wide; drawSplit stretches it to the displayed height.
     */
    private static Bitmap createDividerBitmap(int height) {
        Bitmap bitmap = Bitmap.createBitmap(ResUtils.dimenPx(R.dimen.t1dp), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#FFFFFF"));
        return bitmap;
    }

    private boolean isNearSplit(float x) {
        return x > imageRect.left - VISIBLE_RANGE_PX && x < imageRect.right + VISIBLE_RANGE_PX;
    }

    /**
     * A uniform scale by the smaller ratio fits the bitmap inside the view, enlarging or shrinking
     * it: a 500x400 bitmap in a 1000x2000 view takes min(2, 5) = 2 and becomes 1000x800. It uses
     * the current view size, so the view must already be laid out.
     */
    private Bitmap scaleToView(Bitmap bitmap) {
        float wScale = ((float) getWidth()) / bitmap.getWidth();
        float hScale = ((float) getHeight()) / bitmap.getHeight();
        float cScale = wScale < hScale ? wScale : hScale;
        Matrix matrix = new Matrix();
        matrix.postScale(cScale, cScale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * before becomes the clipped top layer and after the bottom one. Level 10000 shows before in
     * full; in compare mode the level follows the split, so 0.5 gives 5000 and the left half of
     * before over the right half of after.
     */
    private void setDrawables(Drawable before, Drawable after) {
        ClipDrawable afterClipDrawable = new ClipDrawable(before, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layerDrawable = new LayerDrawable(new Drawable[]{after, afterClipDrawable});
        setImageDrawable(layerDrawable);
        int level = 10000;
        if (compareEnabled) {
            level = (int) (10000 * splitPosition);
        }
        setBeforeDrawableLevel(level);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        super.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float startSplit;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While compare is off, every event is consumed and ignored.
                if (!compareEnabled) {
                    return true;
                }

                ViewParent parent = v.getParent();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A drag starts only when images are set and the touch lands near the
                        // divider; downX and startSplit anchor the move so the split follows the
                        // finger.
                        if (firstBitmap != null && isNearSplit(event.getX())) {
                            dragging = true;
                            downX = event.getX();
                            startSplit = splitPosition;
                        } else {
                            dragging = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!dragging) {
                            break;
                        }
                        // Keeps a scrolling parent from taking over the gesture for the rest of
                        // the drag; ACTION_UP lets it intercept again.
                        parent.requestDisallowInterceptTouchEvent(true);
                        float delta = event.getX() - downX;
                        float displayWidth = getDisplaySize().first;
                        // The move is converted to a fraction of the displayed width: with width
                        // 800, dragging +200px from 0.5 gives 0.75 and level 7500.
                        splitPosition = startSplit + delta / displayWidth;
                        splitPosition = Math.min(1.0f, Math.max(0.0f, splitPosition));  //keep the position in 1~0

                        //keep the divider away from the edges
                        if (splitPosition > 1.0f || splitPosition < 0.0f) {
                            break;
                        } else if (splitPosition > 0.97) {
                            splitPosition = 0.97f;
                        } else if (splitPosition < 0.03) {
                            splitPosition = 0.03f;
                        }
                        // By this point the split lies within 0.03 to 0.97, so the divider never
                        // reaches either edge of the image.
                        setBeforeDrawableLevel((int) (10000 * splitPosition));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }

                return true;
            }
        });
    }

    public void disableCompare() {
        compareEnabled = false;
        if (empty) {
            return;
        }
        //hide the before drawable, so only the after one shows
        setBeforeDrawableLevel(0);
    }

    /**
     * Each enable recentres the split at 0.5 instead of keeping the last dragged position.
     */
    public void enableCompare() {
        compareEnabled = true;
        if (empty) {
            return;
        }
        splitPosition = 0.5f;
        int level = (int) (splitPosition * 10000);
        setBeforeDrawableLevel(level);
    }

    /**
     * Does its work once per empty state; later calls are no-ops until reset(). Both layers start
     * as EmptyDrawable, so layerDrawable exists before any level change.
     */
    public void initialize() {
        if (!empty) {
            return;
        }
        empty = false;

        // Any Throwable from decoding the handle is caught so that setup still finishes.
        try {
            handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_challenge_beforeafter_bar_wht);
        } catch (Throwable e) {
            // intentional fall through
        }

        setScaleType(ScaleType.CENTER_INSIDE);
        setDrawables(new EmptyDrawable(), new EmptyDrawable());
        initTouchListener();
    }

    /**
     * Clears the image and the three bitmaps but keeps the labels, the handle, compareEnabled and
     * splitPosition; initialize() must run again before images are accepted.
     */
    public void reset() {
        empty = true;
        setImageDrawable(null);
        sliderBitmap = null;
        firstBitmap = null;
        secondBitmap = null;
    }

    public void setImages(Bitmap before, Bitmap after) {
        if (empty) {
            return;
        }
        // Returns early only when passed the very object already held in firstBitmap.
        if (before == firstBitmap) {
            return;
        }
        if (after != null) {

            before = scaleToView(before);
            after = scaleToView(after);

            //equalize the size of both bitmap
            float width = (before.getWidth() > after.getWidth()) ? before.getWidth() : after.getWidth();
            float height = (before.getHeight() > after.getHeight()) ? before.getHeight() : after.getHeight();
            // Both bitmaps are padded to the larger width and height: fitted sizes of 1000x800 and
            // 900x2000 give each a 1000x2000 canvas, so the two layers line up.
            firstBitmap = centerOnCanvas(before, width, height);
            secondBitmap = centerOnCanvas(after, width, height);
        } else {
            firstBitmap = scaleToView(before);
            secondBitmap = null;
        }

        //create the divider bitmap
        sliderBitmap = createDividerBitmap(firstBitmap.getHeight());

        setDrawables(new BitmapDrawable(this.getResources(), firstBitmap), (secondBitmap != null) ? new BitmapDrawable(this.getResources(), secondBitmap) : new EmptyDrawable());
    }

    /**
     * Index 1 is the ClipDrawable built in setDrawables, so initialize() must have run.
     */
    protected void setBeforeDrawableLevel(int level) {
        ClipDrawable headImageDrawable = (ClipDrawable) layerDrawable.getDrawable(1);
        headImageDrawable.setLevel(level);
        headImageDrawable.invalidateSelf();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (empty) {
            return;
        }
        super.onDraw(canvas);
        if (compareEnabled && Bitmaps.isValid(sliderBitmap)) {
            drawSplit(canvas);
        }
    }

    /**
     * The labels become bitmaps here and show on the next drawSplit.
     */
    public void setLabels(String leftLabel, String rightLabel) {
        final int textSize = ResUtils.dimenPx(R.dimen.t12dp);
        leftLabelBitmap = createTextBitmap(leftLabel, textSize);
        rightLabelBitmap = createTextBitmap(rightLabel, textSize);
    }

    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resId) {
        throw new UnsupportedOperationException();
    }

    /**
     * initTouchListener installs its listener through super, so this override only stops outside
     * callers from replacing the drag handling.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }
}
