/*
 * Fills the view with one solid color, two or three colors split by corner triangles, or four
 * color blocks, and can show it as an oval. Each public setter stores its colors, sets colorCount
 * and calls invalidate. onDraw calls drawByMode, which paints solidColor first and then the
 * triangles or blocks over it. The triangle paths and the oval mask depend on the view size, so
 * onSizeChanged rebuilds them. From Lollipop on, the oval comes from outline clipping; on older
 * versions an inverse oval path is erased after drawing.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.pf.common.dimen.StatusBarColorCompat;
import com.pf.common.utility.BitmapUtils2;

public class MultiColorView extends View {
    /**
     * Read once from attributes; it chooses outline clipping or the mask path, and later changes
     * are not applied.
     */
    private boolean circular;
    /**
     * ONE draws only solidColor, TWO and THREE draw the two corner triangles over it, and FOUR
     * draws four color blocks over it.
     */
    private enum ColorCount {
        ONE, TWO, THREE, FOUR;
    }
    private ColorCount colorCount = ColorCount.ONE;
    /**
     * Only Boolean.TRUE gives four vertical strips; false or null gives a 2x2 grid.
     */
    public Boolean columnLayout = false;
    /**
     * Rebuilt only in onSizeChanged when circular is set, and drawn only below Lollipop.
     */
    private final Path circlePath = new Path();
    private final Paint maskPaint = BitmapUtils2.newPaint();
    private int solidColor = 0;
    /**
     * Fraction of the width and height that each corner triangle's legs cover; 1 means the full
     * edges.
     */
    private float splitRatio = 1;
    private final Path topLeftPath = new Path();
    private final Path bottomRightPath = new Path();
    private final Paint topLeftPaint = BitmapUtils2.newPaint();
    private final Paint bottomRightPaint= BitmapUtils2.newPaint();
    /**
     * These are read only in FOUR mode, at draw time.
     */
    private int topLeftColor = 0, topRightColor = 0, bottomLeftColor = 0, bottomRightColor = 0;

    public MultiColorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MultiColorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void updateCirclePath() {
        final int w = getWidth();
        final int h = getHeight();
        circlePath.rewind();
        circlePath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        // With inverse fill the path covers everything outside the oval, so drawing it with the
        // mask paint erases the corners.
        circlePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /**
     * Example: w=200, h=100, ratio 0.5 gives the top-left triangle (0,0),(100,0),(0,50) and the
     * bottom-right one (200,50),(200,100),(100,100). With ratio 1 the two triangles meet on the
     * diagonal from (w,0) to (0,h) and cover the whole view.
     */
    private void updateSplitPaths() {
        final int w = getWidth();
        final int h = getHeight();
        final float topLeftW = w * splitRatio;
        final float topLeftH = h * splitRatio;
        topLeftPath.rewind();
        topLeftPath.moveTo(0, 0);
        topLeftPath.lineTo(topLeftW, 0);
        topLeftPath.lineTo(0, topLeftH);
        topLeftPath.close();
        bottomRightPath.rewind();
        bottomRightPath.moveTo(w, h - topLeftH);
        bottomRightPath.lineTo(w, h);
        bottomRightPath.lineTo(w - topLeftW, h);
        bottomRightPath.close();
    }

    private void drawByMode(final Canvas canvas) {
        // In THREE mode this solid color stays visible in the band between the two triangles.
        canvas.drawColor(solidColor);
        if (colorCount == ColorCount.TWO || colorCount == ColorCount.THREE) {
            drawTriangles(canvas);
        } else if (colorCount == ColorCount.FOUR) {
            drawQuadrants(canvas);
        }
    }

    private void drawQuadrants(final Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // Math.round keeps the edges on whole pixels; for w=201 the halves split at 101 and the
        // quarters at 50, so the strips are 0-50, 50-101, 101-151 and 151-201.
        final int topLeftW = Math.round(w * 0.5f);
        final int topLeftH = Math.round(h * 0.5f);
        final int fourthW = Math.round(w * 0.25f);
        if (Boolean.TRUE.equals(columnLayout)) {
            // Each block is drawn between save and restore so that its clip does not narrow the
            // clips of the blocks after it.
            canvas.save();
            canvas.clipRect(0, 0, fourthW, h);
            canvas.drawColor(topLeftColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(fourthW, 0, topLeftW, h);
            canvas.drawColor(topRightColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(topLeftW, 0, fourthW + topLeftW, h);
            canvas.drawColor(bottomLeftColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(fourthW + topLeftW, 0, w, h);
            canvas.drawColor(bottomRightColor);
            canvas.restore();
        } else {
            canvas.save();
            canvas.clipRect(0, 0, topLeftW, topLeftH);
            canvas.drawColor(topLeftColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(topLeftW, 0, w, topLeftH);
            canvas.drawColor(topRightColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, topLeftH, topLeftW, h);
            canvas.drawColor(bottomLeftColor);
            canvas.restore();
            canvas.save();
            canvas.clipRect(topLeftW, topLeftH, w, h);
            canvas.drawColor(bottomRightColor);
            canvas.restore();
        }
    }

    private void drawTriangles(final Canvas canvas) {
        canvas.drawPath(topLeftPath, topLeftPaint);
        canvas.drawPath(bottomRightPath, bottomRightPaint);
    }

    private void readAttributes(final AttributeSet attrs) {
        // With no attributes, circular stays false.
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, StatusBarColorCompat.RoundedColorView);
            circular = a.getBoolean(StatusBarColorCompat.RoundedColorView_circular, false);
            a.recycle();
        }
        // Calls the superclass directly because the overridden setBackgroundColor sends colors to
        // setOneColor.
        super.setBackgroundColor(Color.TRANSPARENT);
        topLeftPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomRightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (circular) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void getOutline(final android.view.View view, final Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                setClipToOutline(true);
            }
        } else {
            // DST_OUT clears the view's existing pixels where the black mask path is drawn; the path
            // is inverse-filled, so everything outside the oval is cleared.
            maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            maskPaint.setColor(Color.BLACK);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (circular) {
                // The layer makes DST_OUT act on this view's own pixels instead of what lies behind
                // it.
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    public void setFourColors(final int topLeftColor,
                              final int topRightColor,
                              final int bottomLeftColor,
                              final int bottomRightColor ) {
        this.topLeftColor = topLeftColor;
        this.topRightColor = topRightColor;
        this.bottomLeftColor = bottomLeftColor;
        this.bottomRightColor = bottomRightColor;
        colorCount = ColorCount.FOUR;
        invalidate();
    }

    /**
     * mixColor goes through setOneColor into solidColor; that call sets ONE, which the next lines
     * replace with THREE. Before layout the size is zero, and onSizeChanged rebuilds the paths
     * once the real size is known.
     */
    public void setThreeColors(final int topLeftColor, final int mixColor, final int bottomRightColor, final float xyRatio) {
        topLeftPaint.setColor(topLeftColor);
        setOneColor(mixColor);
        bottomRightPaint.setColor(bottomRightColor);
        splitRatio = xyRatio;
        colorCount = ColorCount.THREE;
        updateSplitPaths();
        invalidate();
    }
    public void setTwoColors(final int topLeftColor, final int bottomRightColor) {
        // Ratio 1 makes the triangles cover the whole view. colorCount is read at draw time, so
        // setting TWO after the queued invalidate still takes effect.
        setThreeColors(topLeftColor, topLeftColor, bottomRightColor, 1);
        colorCount = ColorCount.TWO;
    }



    @Override
    protected void onDraw(final Canvas canvas) {
        drawByMode(canvas);
        // For lower API
        if (circular && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Drawn after the content so that DST_OUT removes the corners that were already
            // painted.
            canvas.drawPath(circlePath, maskPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (circular) {
            updateCirclePath();
        }
        // FOUR mode reads the size at draw time, so only the triangle modes need their paths
        // rebuilt.
        if (colorCount == ColorCount.TWO || colorCount == ColorCount.THREE) {
            updateSplitPaths();
        }
    }

    @Deprecated
    @Override
    public void setBackgroundColor(final int color) {
        // The real background stays transparent, and the color becomes the solid fill, so it is
        // clipped and masked like the other modes.
        super.setBackgroundColor(Color.TRANSPARENT);
        setOneColor(color);
    }

    public void setOneColor(final int color) {
        solidColor = color;
        colorCount = ColorCount.ONE;
        invalidate();
    }
}
