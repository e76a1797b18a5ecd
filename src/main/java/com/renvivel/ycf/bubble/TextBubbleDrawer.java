/*
 * Renders one text bubble: a template bubble image, an optional blurred shadow of that image, and
 * a separate text bitmap laid out inside the template's text rectangle. All template geometry
 * lives in a 320x320 space that is mapped onto the bubble's width and height times scale. Setters
 * store a value and then call updateMatrices, which recomputes the bubble and handle rectangles
 * and the transforms, and can redraw the text bitmap; text-affecting setters go through
 * updateLayout first. draw stacks rotation, translation and an optional mirror; hit tests map
 * touches back through inverseMatrix, and touch events go to a BubbleTouchHandler holding this
 * instance.
 */
package com.renvivel.ycf.bubble;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.textbubble.utility.TextBubbleLayout;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.widgetpool.textbubble.TextBubbleView;

import java.io.File;

/**
 * <code>TextBubbleDrawer</code> draws a text bubble (draw method) in TextBubbleView.
 */
public class TextBubbleDrawer {

    /**
     * Upper bound for the scaled text bitmap; updateMatrices skips rebuilding the text bitmap once
     * either scaled side reaches this size.
     */
    public static final int maxBitmapWidth = DatabaseHelper.getMaxBitmapSize();
    public static final int maxBitmapHeight = DatabaseHelper.getMaxBitmapSize();
    /**
     * Each handle is a square of side handleSize centred on a bubble corner, reaching
     * handlePadding to each side of that corner.
     */
    public static final int handlePadding = Globals.getDimensionPixelSize(R.dimen.t12dp);
    public static final int handleSize = handlePadding * 2;
    public static final int minWidth;
    public static final int minHeight;

    static {
        minWidth = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_width);
        minHeight = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_height);
    }

    /**
     * Wraps any angle into [0, 360) by whole turns, e.g. -30 becomes 330 and 725 becomes 5 after
     * two subtractions.
     */
    public static float normalizeAngle(float a) {
        while (a < 0.0f) {
            a += 360f;
        }

        while (a >= 360f) {
            a -= 360f;
        }

        return a;
    }

    /**
     * Bubble position and size in unscaled units; updateMatrices multiplies each by scale before
     * building rectangles and bitmaps.
     */
    float offsetX;
    float offsetY;
    float bubbleWidth;
    float bubbleHeight;
    float originX = 0f;
    float originY = 0f;

    /**
     * Rotation in degrees, kept in [0, 360) by setRotation, applied about the bubble centre.
     */
    float rotation;
    float scale;

    /**
     * The drawer recycles this bitmap, shadowBitmap and textBitmap itself whenever it replaces
     * them and in recycle.
     */
    private Bitmap bubbleBitmap;
    private Bitmap textBitmap;
    private Bitmap shadowBitmap;
    private Bitmap bitmapStart;
    private Bitmap bitmapEnd;
    private Bitmap bitmapExtra;
    private String text;
    private String templateId;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint bitmapPaint;
    private Paint outlinePaint;
    private Paint textPaint;
    private Paint handlePaint;
    private Paint clearPaint;
    private Paint shadowPaint;
    private int bitmapAlpha;

    private int fillColor;
    private int fillAlpha;

    private int strokeColor;
    private int strokeAlpha;

    private float textSize;
    /**
     * Sticky flag: setTextInternal only ORs into it, so once true it stays true; draw uses it to
     * decide whether text goes into exported output.
     */
    private boolean textChanged = false;
    public boolean hasText = false; // true if the template provides its own text.

    private Typeface typeface;
    private TextBubbleLayout.LayoutResult textLayout;
    private boolean shadowEnabled = false;
    private boolean showOutline = false;
    /**
     * Blur parameters handed to BitmapUtils2.createShadowBitmap when the bubble shadow is rebuilt.
     */
    private float blurX = 16.0f;
    private float blurY = 16.0f;
    private float blurZ = 16f;
    /**
     * Shadow layer settings for text, used by drawText only when no bubble or shadow bitmap is
     * present.
     */
    private float shadowRadius = 4.0f;
    private float shadowDx = 2.0f;
    private float shadowDy = 2.0f;
    /**
     * Shared by the bubble shadow bitmap, shadowPaint and the text shadow layer.
     */
    private int shadowColor = 0xbe000000;

    private boolean flipped = false;
    /**
     * Bubble bounds in scaled but unrotated canvas coordinates; the handle rectangles sit on its
     * bottom corners.
     */
    private RectF bubbleRect = new RectF();
    private RectF resizeHandleRect = new RectF();
    private RectF flipHandleRect = new RectF();
    /**
     * Maps the text layout into the text bitmap; rebuilt in updateMatrices only while a layout
     * exists.
     */
    private Matrix drawMatrix = new Matrix();

    /**
     * rotationMatrix and inverseMatrix rotate by opposite angles about the same pivot, so
     * inverseMatrix undoes the on-screen rotation for hit tests.
     */
    private Matrix rotationMatrix = new Matrix();
    private Matrix flipMatrix = new Matrix();
    private Matrix translationMatrix = new Matrix();
    Matrix inverseMatrix = new Matrix();
    /**
     * Text area in the 320x320 template space; flippedTemplateRect is the same area mirrored about
     * x = 160.
     */
    private RectF templateRect;
    private RectF flippedTemplateRect;
    private Matrix templateMatrix;
    private Matrix inverseTemplateMatrix;

    // touch handler
    private BubbleTouchHandler touchHandler;

    /**
     * True only after a caller sets the value directly; applyTemplate keeps such values instead of
     * the template's.
     */
    private boolean typefaceSet = false;
    private boolean fillColorSet = false;
    private boolean strokeColorSet = false;

    private boolean debugDraw = false;

    /**
     * Paints are created before any setter runs because the setters write into them. Early setters
     * reach updateMatrices while scale and size are still zero, so no text bitmap is built; the
     * text layout first runs once setTypeface supplies a typeface, and setSize(320, 320) after
     * resetScale produces the first 320x320 text bitmap. resetFlags runs last so these defaults do
     * not count as caller choices.
     */
    public TextBubbleDrawer(Bitmap start, Bitmap end, Bitmap extra) {
        bitmapStart = start;
        bitmapEnd = end;
        bitmapExtra = extra;

        strokePaint = createPaint(Paint.Style.STROKE);
        // With a transparent stroke, setStrokeAlpha returns early and leaves the stroke paint
        // untouched.
        setStrokeColor(Color.TRANSPARENT);
        setStrokeWidth(2.5f);

        fillPaint = createPaint(Paint.Style.FILL);
        setFillColor(Color.BLACK);

        outlinePaint = createPaint(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setShadowLayer(1.0f, 2.0f, 2.0f, Color.BLACK);

        handlePaint = BitmapUtils2.createDefaultPaint();

        bitmapPaint = BitmapUtils2.createDefaultPaint();
        textPaint = BitmapUtils2.createDefaultPaint();

        clearPaint = BitmapUtils2.createDefaultPaint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases destination pixels; drawText uses it on the separate text bitmap, so it
        // cuts glyph interiors without touching the bubble image.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        shadowPaint = BitmapUtils2.createDefaultPaint();
        shadowPaint.setColor(shadowColor);

        // Default text area is the whole template square.
        templateRect = new RectF(0f, 0f, 320f, 320f);
        flippedTemplateRect = new RectF(0f, 0f, 320f, 320f);
        templateMatrix = new Matrix();
        inverseTemplateMatrix = new Matrix();

        touchHandler = new BubbleTouchHandler(this);

        setText("");
        setTextSize(42f);
        setTypeface(Typeface.DEFAULT);
        setFillAlpha(0xff);
        setStrokeAlpha(0xff);
        setBitmapAlpha(0xff);

        resetScale();
        updateLayout();
        setOffset(0f, 0f);
        setSize(320f, 320f);
        setOrigin(320f, 320f);
        setRotation(0f);

        resetFlags();

        // Debug outlines are drawn when the textbubble folder exists.
        debugDraw = new File(NetworkManager.APP_DATA_DIR + "/textbubble/").exists();
    }

    /**
     * Constructs a <code>TextBubbleDrawer</code>
     *
     * @param start handle image for scale operation
     * @param end handle image for flip operation
     * @param extra extra image
     * @param template Template to create text layout
     */
    public TextBubbleDrawer(Bitmap start, Bitmap end, Bitmap extra, TextBubbleTemplate template) {
        // Template values are applied through the setters and then resetFlags marks them as
        // template defaults rather than caller choices. The flipped rectangle must be derived
        // before either rectangle is shrunk, because it mirrors the unshrunk templateRect; both
        // are then shrunk the same way the bubble image is in rebuildBitmaps, and the final
        // updateLayout uses the template rectangle instead of the default one.
        this(start, end, extra);
        templateId = template.guid;
        setFillColor(template.textColor);
        setStrokeColor(template.strokeColor);
        setTypeface(template.getTypeface());
        bubbleBitmap = template.loadBubbleImage();
        templateRect = template.getTextRect();
        templateMatrix = template.getTextMatrix();
        setFillAlpha(template.textOpacity);
        setBitmapAlpha(template.bubbleOpacity);
        setShadowEnabled(template.shadow);

        updateFlippedRect();
        scaleRect(templateRect);
        scaleRect(flippedTemplateRect);

        updateLayout();
        rebuildBitmaps();
        resetFlags();
    }

    private void resetFlags() {
        typefaceSet = false;
        fillColorSet = false;
        strokeColorSet = false;
    }

    /**
     * Mirrors the text area about x = 160, e.g. (40, 60, 200, 180) becomes (120, 60, 280, 180). If
     * the template matrix cannot be inverted, the inverse simply copies it.
     */
    private void updateFlippedRect() {
        flippedTemplateRect.set(320f - templateRect.right, templateRect.top, 320f - templateRect.left, templateRect.bottom);
        if (!templateMatrix.invert(inverseTemplateMatrix)) {
            inverseTemplateMatrix.set(templateMatrix);
        }
    }

    /**
     * Redraws the bubble image at 90 percent, centred in a bitmap of the same size, leaving a
     * transparent margin. For a 200x100 image, w = 180, h = 90 and the image starts at (10, 5).
     * The old bitmap is recycled only after the swap; any exception leaves bubbleBitmap as it was.
     */
    private void shrinkBitmap() {
        if (!BitmapUtils2.isBitmapValid(bubbleBitmap)) {
            return;
        }

        final float shrinkRatio = 0.9f;

        int width = bubbleBitmap.getWidth();
        int height = bubbleBitmap.getHeight();
        int w = Math.round(width * shrinkRatio);
        int h = Math.round(height * shrinkRatio);
        float x = (width - w) / 2f;
        float y = (height - h) / 2f;

        RectF paddedRect = new RectF(x, y, x + w, y + h);

        Bitmap b = null;
        try {
            b = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawBitmap(bubbleBitmap, null, paddedRect, BitmapUtils2.createDefaultPaint());

            Bitmap old = bubbleBitmap;
            bubbleBitmap = b;
            BitmapUtils2.recycleBitmap(old);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Shrinks a rectangle by 0.9 about the template centre (160, 160) so the text area follows the
     * shrunk bubble image; a left edge of 40 becomes (40 - 160) * 0.9 + 160 = 52.
     */
    private void scaleRect(RectF rect) {
        final PointF center = new PointF(320f / 2f, 320f / 2f);

        Matrix m = new Matrix();
        m.postTranslate(-center.x, -center.y);
        m.postScale(0.9f, 0.9f);
        m.postTranslate(center.x, center.y);
        float[] pts = {rect.left, rect.top, rect.right, rect.bottom};
        m.mapPoints(pts);
        rect.set(pts[0], pts[1], pts[2], pts[3]);
    }

    /**
     * Lays text out only once a rectangle, text, typeface and positive size exist; in every case
     * it then calls updateMatrices(true) to redraw the text bitmap. The last argument is the
     * smaller of textSize and the cap: for a 160-high rectangle and size 42 the first pass uses
     * min(42, 60) = 42, and a fitted result is laid out again with min(42, 40) = 40.
     */
    private void updateLayout() {
        if (templateRect != null && text != null && typeface != null && textSize > 0f) {
            if (flipped) {
                float maxTextSize = (flippedTemplateRect.height() / 4f) * 1.5f;
                textLayout = TextBubbleLayout.layoutText(320, 320, flippedTemplateRect, text, typeface, fillColor, shadowEnabled, textSize,
                        (textSize < maxTextSize) ? textSize : maxTextSize);

                // Retry with the text size capped at a quarter of the text rect height.
                if (textLayout.isFitted()) {
                    maxTextSize = flippedTemplateRect.height() / 4f;
                    textLayout = TextBubbleLayout.layoutText(320, 320, flippedTemplateRect, text, typeface, fillColor, shadowEnabled, textSize,
                            (textSize < maxTextSize) ? textSize : maxTextSize);
                }
            } else {
                float maxTextSize = (templateRect.height() / 4f) * 1.5f;
                textLayout = TextBubbleLayout.layoutText(320, 320, templateRect, text, typeface, fillColor, shadowEnabled, textSize,
                        (textSize < maxTextSize) ? textSize : maxTextSize);

                // Retry with the text size capped at a quarter of the text rect height.
                if (textLayout.isFitted()) {
                    maxTextSize = templateRect.height() / 4f;
                    textLayout = TextBubbleLayout.layoutText(320, 320, templateRect, text, typeface, fillColor, shadowEnabled, textSize,
                            (textSize < maxTextSize) ? textSize : maxTextSize);
                }
            }
        }

        updateMatrices(true);
    }

    /**
     * Each call shrinks the current bubble image by another 10 percent, so it runs once right
     * after a template image is loaded. The shadow is built from the shrunk image so its outline
     * matches what is drawn.
     */
    private void rebuildBitmaps() {
        if (BitmapUtils2.isBitmapValid(bubbleBitmap)) {
            shrinkBitmap();

            BitmapUtils2.recycleBitmap(shadowBitmap);
            shadowBitmap = null;
            shadowBitmap = BitmapUtils2.createShadowBitmap(bubbleBitmap, bubbleBitmap.getWidth(), bubbleBitmap.getHeight(), blurX, blurY, blurZ, shadowColor);
        }
    }

    /**
     * Stretches the bitmap onto a width by height area at the canvas origin through
     * TextBubbleLayout.createFitMatrix; a null canvas or invalid bitmap draws nothing.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, Paint paint, float width, float height) {
        if (canvas == null) {
            return;
        }

        if (!BitmapUtils2.isBitmapValid(bitmap)) {
            return;
        }

        Matrix m = TextBubbleLayout.createFitMatrix(bitmap.getWidth(), bitmap.getHeight(), width, height);
        canvas.drawBitmap(bitmap, m, paint);
    }

    private void drawText(Canvas canvas, RectF rect, Matrix matrix) {
        if (canvas == null || rect == null || textLayout == null) {
            return;
        }

        // Text shadows are only painted when there is neither a bubble nor a shadow bitmap.
        if (shadowEnabled && !BitmapUtils2.isBitmapValid(bubbleBitmap) && !BitmapUtils2.isBitmapValid(shadowBitmap)) {
            if (strokeColor == Color.TRANSPARENT) {
                fillPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                strokePaint.clearShadowLayer();
            } else {
                fillPaint.clearShadowLayer();
                strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        } else {
            fillPaint.clearShadowLayer();
            strokePaint.clearShadowLayer();
        }

        canvas.save();
        canvas.concat(matrix);

        if (debugDraw) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.CYAN);
            p.setStrokeWidth(2f);
            canvas.drawRect(rect, p);
        }

        // Transparent fill: stroke, then erase the glyph interiors, leaving hollow outlines.
        // Transparent stroke: fill only. Both set: stroke, erase, then fill, so the fill is not
        // drawn over the part of the stroke lying inside the glyphs.
        if (fillColor == Color.TRANSPARENT) {
            textLayout.drawPaths(canvas, strokePaint);
            textLayout.drawPaths(canvas, clearPaint);
        } else if (strokeColor == Color.TRANSPARENT) {
            textLayout.drawPaths(canvas, fillPaint);
        } else {
            textLayout.drawPaths(canvas, strokePaint);
            textLayout.drawPaths(canvas, clearPaint);
            textLayout.drawPaths(canvas, fillPaint);
        }

        canvas.restore();
    }

    public static Paint createPaint(Paint.Style style) {
        Paint p = BitmapUtils2.createDefaultPaint();
        p.setStyle(style);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    /**
     * Limits alpha to 0..255, e.g. 300 becomes 255 and -5 becomes 0.
     */
    private static int clampAlpha(int a) {
        if (a < 0) {
            a = 0;
        } else if (a > 255) {
            a = 255;
        }

        return a;
    }

    /**
     * Applies to both the bubble and shadow paints; only matrices are refreshed because the text
     * bitmap does not depend on this alpha.
     */
    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = clampAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        updateMatrices(false);
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setRotation(float degrees) {
        rotation = normalizeAngle(degrees);
        updateMatrices(false);
    }

    /**
     * Sets the alpha of the selection outline and the handles.
     *
     * @param alpha
     *            The new alpha.
     */
    public void setShadowAlpha(int alpha) {
        alpha = clampAlpha(alpha);
        outlinePaint.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
    }

    public void setOffset(float ox, float oy) {
        offsetX = ox;
        offsetY = oy;
        updateMatrices(false);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrices(true);
    }

    public void setSize(float width, float height) {
        applySize(width, height, true);
    }

    void applySize(float width, float height, boolean updateMatrices) {
        bubbleWidth = width;
        bubbleHeight = height;
        updateMatrices(updateMatrices);
    }

    /**
     * With a transparent fill the alpha is only stored; setFillColor later re-applies it, e.g.
     * setFillAlpha(128) and then setFillColor(Color.RED) gives red at alpha 128.
     */
    public void setFillAlpha(int alpha) {
        fillAlpha = clampAlpha(alpha);
        if (fillColor == Color.TRANSPARENT) {
            return;
        }
        fillPaint.setAlpha(fillAlpha);

        updateMatrices(true);
    }

    public void setFillColor(int color) {
        // Paint.setColor also replaces the paint's alpha, which is why the stored alpha is applied
        // again right after.
        fillColor = color;
        fillPaint.setColor(color);
        setFillAlpha(getFillAlpha());
        updateMatrices(true);
        fillColorSet = true;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateLayout();
    }

    public void setText(String text) {
        setTextInternal(text, false);
    }

    /**
     * Null text is stored as an empty string.
     */
    public void setTextInternal(String text, boolean textChanged) {
        if (text == null) {
            text = "";
        }

        this.text = text;
        this.textChanged |= textChanged;
        updateLayout();
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = clampAlpha(alpha);
        if (strokeColor == Color.TRANSPARENT) {
            return;
        }
        strokePaint.setAlpha(strokeAlpha);
        updateMatrices(true);
    }

    /**
     * Same pattern as setFillColor: setting the colour resets the paint alpha, so the stored
     * stroke alpha is re-applied.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(color);
        setStrokeAlpha(getStrokeAlpha());
        updateMatrices(true);
        strokeColorSet = true;
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        updateMatrices(true);
    }

    /**
     * A null typeface throws at getStyle. Whatever the style, the stored typeface comes from
     * Typeface.create with the original style applied last.
     */
    public void setTypeface(Typeface typeface) {
        int style = typeface.getStyle();

        if (style == Typeface.NORMAL) {
            typeface = Typeface.create(typeface, Typeface.ITALIC);
            typeface = Typeface.create(typeface, Typeface.NORMAL);
        } else {
            typeface = Typeface.create(typeface, Typeface.NORMAL);
            typeface = Typeface.create(typeface, style);
        }

        this.typeface = typeface;
        updateLayout();
        typefaceSet = true;
    }

    /**
     * Only the text layout switches to the mirrored rectangle; the bubble image itself is mirrored
     * at draw time through flipMatrix.
     */
    public void toggleFlip() {
        flipped = !flipped;
        updateLayout();
    }

    /**
     * Example: offset (10, 20), size 100x50 and scale 2 give bubbleRect (20, 40, 220, 140), with
     * the resize handle centred on (220, 140) and the flip handle on (20, 140). All matrices are
     * refreshed before any early return, so only the text bitmap can be left stale.
     */
    void updateMatrices(boolean updateBitmaps) {
        float scaledBubbleWidth = this.bubbleWidth * scale;
        float scaledBubbleHeight = this.bubbleHeight * scale;

        float left = (this.offsetX * scale);
        float top = (this.offsetY * scale);
        float right = left + scaledBubbleWidth;
        float bottom = top + scaledBubbleHeight;

        bubbleRect.set(left, top, right, bottom);

        float resizeLeft = right - handlePadding;
        float resizeTop = bottom - handlePadding;
        resizeHandleRect.set(resizeLeft, resizeTop, resizeLeft + handleSize, resizeTop + handleSize);

        float flipLeft = left - handlePadding;
        float flipTop = bottom - handlePadding;
        flipHandleRect.set(flipLeft, flipTop, flipLeft + handleSize, flipTop + handleSize);

        // For a text point the order is: fit the layout into 320x320, move the text-rect centre to
        // the origin, apply the template matrix (its inverse when flipped), move the centre back,
        // then scale the 320 square to the scaled bubble size.
        if (textLayout != null) {
            drawMatrix.reset();

            if (flipped) {
                drawMatrix.postConcat(inverseTemplateMatrix);
            } else {
                drawMatrix.postConcat(templateMatrix);
            }

            float textLayoutOriginX;
            float textLayoutOriginY;

            if (flipped) {
                textLayoutOriginX = flippedTemplateRect.left + flippedTemplateRect.width() / 2f;
                textLayoutOriginY = flippedTemplateRect.top + flippedTemplateRect.height() / 2f;
            } else {
                textLayoutOriginX = templateRect.left + templateRect.width() / 2f;
                textLayoutOriginY = templateRect.top + templateRect.height() / 2f;
            }

            Matrix fit = TextBubbleLayout.createFitMatrix(textLayout.getWidth(), textLayout.getHeight(), 320f, 320f);
            fit.postTranslate(-textLayoutOriginX, -textLayoutOriginY);

            drawMatrix.preConcat(fit);

            Matrix fitRect = TextBubbleLayout.createFitMatrix(320f, 320f, bubbleWidth * scale, bubbleHeight * scale);
            fitRect.preTranslate(textLayoutOriginX, textLayoutOriginY);

            drawMatrix.postConcat(fitRect);
        }

        // The rotation pivot is the bubble centre in canvas coordinates, while the flip pivot is
        // the centre in local coordinates because draw applies flipMatrix after translationMatrix.
        float bubbleOriginX = ((this.bubbleWidth * scale) / 2f);
        float bubbleOriginY = ((this.bubbleHeight * scale) / 2f);

        float translateX = this.offsetX * scale;
        float translateY = this.offsetY * scale;

        float tempPivotX = translateX + bubbleOriginX;
        float tempPivotY = translateY + bubbleOriginY;

        float tempNegPivotX = -tempPivotX;
        float tempNegPivotY = -tempPivotY;

        rotationMatrix.reset();
        rotationMatrix.postTranslate(tempNegPivotX, tempNegPivotY);
        rotationMatrix.postRotate(this.rotation);
        rotationMatrix.postTranslate(tempPivotX, tempPivotY);

        flipMatrix.reset();
        flipMatrix.postTranslate(-bubbleOriginX, -bubbleOriginY);
        flipMatrix.postScale(-1f, 1f);
        flipMatrix.postTranslate(bubbleOriginX, bubbleOriginY);

        inverseMatrix.reset();
        inverseMatrix.postTranslate(tempNegPivotX, tempNegPivotY);
        inverseMatrix.postRotate(-this.rotation);
        inverseMatrix.postTranslate(tempPivotX, tempPivotY);

        translationMatrix.reset();
        translationMatrix.postTranslate(translateX, translateY);

        // No text bitmap is built for zero or negative size or scale, or when a truncated scaled
        // side reaches the maximum; the previous text bitmap then stays in place. For width 300
        // and scale 1.5 the bitmap is 450 pixels wide.
        if (updateBitmaps) {
            if (this.bubbleWidth <= 0 || this.bubbleHeight <= 0 || this.scale <= 0) {
                return;
            }

            if ((int) (this.bubbleWidth * scale) >= maxBitmapWidth || (int) (this.bubbleHeight * scale) >= maxBitmapHeight) {
                return;
            }

            BitmapUtils2.recycleBitmap(textBitmap);
            textBitmap = null;

            textBitmap = BitmapUtils2.createBitmap((int) (this.bubbleWidth * scale), (int) (this.bubbleHeight * scale), Bitmap.Config.ARGB_8888);

            if (flipped) {
                drawText(new Canvas(textBitmap), flippedTemplateRect, drawMatrix);
            } else {
                drawText(new Canvas(textBitmap), templateRect, drawMatrix);
            }
        }
    }

    /**
     * Old bubble and shadow bitmaps are recycled before the new image loads. Typeface and colours
     * come from the template only when the caller has not set them, and the flag is cleared again
     * afterwards so the template value still does not count as a caller choice. hasText records
     * only whether the template supplies text, even when text is passed in. The rectangle steps
     * then match the template constructor.
     */
    public void applyTemplate(TextBubbleTemplate template, String text) {
        templateId = template.guid;
        BitmapUtils2.recycleBitmap(bubbleBitmap);
        bubbleBitmap = null;
        BitmapUtils2.recycleBitmap(shadowBitmap);
        shadowBitmap = null;

        bubbleBitmap = template.loadBubbleImage();
        templateRect = template.getTextRect();
        templateMatrix = template.getTextMatrix();

        if (!typefaceSet) {
            setTypeface(template.getTypeface());
            typefaceSet = false;
        }

        if (!fillColorSet) {
            setFillColor(template.textColor);
            fillColorSet = false;
        }

        if (!strokeColorSet) {
            setStrokeColor(template.strokeColor);
            strokeColorSet = false;
        }

        String templateText = template.getText();
        if (templateText == null) {
            templateText = Globals.getInstance().getResources().getString(R.string.scene_template_default_string);
            hasText = false;
        } else {
            hasText = true;
        }

        setText(text == null ? templateText : text);

        updateFlippedRect();

        scaleRect(templateRect);
        scaleRect(flippedTemplateRect);

        updateLayout();
        rebuildBitmaps();
    }

    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        updateMatrices(true);
    }

    public int getBitmapAlpha() {
        return this.bitmapAlpha;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public int getFillAlpha() {
        return this.fillAlpha;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public String getText() {
        return this.text;
    }

    public int getStrokeAlpha() {
        return this.strokeAlpha;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public boolean isShadowEnabled() {
        return this.shadowEnabled;
    }

    /**
     * Touches are rotated back into the unrotated space where bubbleRect lives; both handle tests
     * below work the same way.
     */
    public boolean hitBubble(float x, float y) {
        float[] pts = {x, y};
        inverseMatrix.mapPoints(pts);
        return bubbleRect.contains(pts[0], pts[1]);
    }

    public boolean hitResizeHandle(float x, float y) {
        float[] pts = {x, y};
        inverseMatrix.mapPoints(pts);
        return resizeHandleRect.contains(pts[0], pts[1]);
    }

    public boolean hitFlipHandle(float x, float y) {
        float[] pts = {x, y};
        inverseMatrix.mapPoints(pts);
        // Matches draw, which shows the flip handle only when there is a bubble image.
        return flipHandleRect.contains(pts[0], pts[1]) && BitmapUtils2.isBitmapValid(bubbleBitmap);
    }

    public boolean isTypefaceSet() {
        return this.typefaceSet;
    }

    public void onTouch(TextBubbleView parent, MotionEvent event, float x, float y, RectF screenRect) {
        touchHandler.handleTouch(parent, event, x, y, screenRect);
    }

    /**
     * After this, draw skips the freed bitmaps because of its validity checks.
     */
    public void recycle() {
        bitmapStart = null;
        typeface = null;
        BitmapUtils2.recycleBitmap(bubbleBitmap);
        bubbleBitmap = null;
        BitmapUtils2.recycleBitmap(shadowBitmap);
        shadowBitmap = null;
        BitmapUtils2.recycleBitmap(textBitmap);
        textBitmap = null;
    }

    /**
     * The outer save holds the rotation and the inner one the translation; the mirror is popped
     * before the text, so the text bitmap, already laid out in the mirrored rectangle, is not
     * reversed. When exporting, text is drawn only if it was changed or the template supplies it.
     * The outline and handles use the rotated but untranslated canvas because bubbleRect already
     * includes the scaled offset.
     */
    public void draw(Canvas canvas, boolean exporting) {
        canvas.save();

        canvas.concat(rotationMatrix);

        canvas.save();
        canvas.concat(translationMatrix);

        if (flipped) {
            canvas.save();
            canvas.concat(flipMatrix);
        }

        if (shadowEnabled && BitmapUtils2.isBitmapValid(shadowBitmap)) {
            drawBitmapAt(canvas, shadowBitmap, shadowPaint, (this.bubbleWidth * scale), (this.bubbleHeight * scale));
        }

        if (BitmapUtils2.isBitmapValid(bubbleBitmap)) {
            drawBitmapAt(canvas, bubbleBitmap, bitmapPaint, (this.bubbleWidth * scale), (this.bubbleHeight * scale));
        }

        if (flipped) {
            canvas.restore();
        }

        if ((textChanged || hasText || !exporting)) {
            if (BitmapUtils2.isBitmapValid(textBitmap)) {
                drawBitmapAt(canvas, textBitmap, textPaint, (this.bubbleWidth * scale), (this.bubbleHeight * scale));
            }
        }

        canvas.restore();

        if (showOutline && !exporting) {
            // Draw selection and handles.
            canvas.drawRect(bubbleRect, outlinePaint);

            if (BitmapUtils2.isBitmapValid(bitmapStart)) {
                canvas.drawBitmap(bitmapStart, null, resizeHandleRect, handlePaint);
            }

            if (BitmapUtils2.isBitmapValid(bubbleBitmap) && BitmapUtils2.isBitmapValid(bitmapEnd)) {
                canvas.drawBitmap(bitmapEnd, null, flipHandleRect, handlePaint);
            }
        }

        canvas.restore();
    }

    /**
     * Also redraws the text bitmap at scale 1.
     */
    public void resetScale() {
        scale = 1.0f;
        updateMatrices(true);
    }
}
