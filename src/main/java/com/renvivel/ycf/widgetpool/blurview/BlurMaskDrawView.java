/*
 * Draws the on-screen guides for a focus-blur effect whose mode and parameters come from a
 * BlurPanel: a solid inner outline and a dashed outer outline, each with a dark shadow stroke,
 * plus draggable node bitmaps, for circle, linear and ellipse modes. Focus parameters are in image
 * units and are mapped to view pixels with the scale and offsets from setFocusTransform; nothing
 * is drawn until a panel is set and that scale is positive. In ellipse mode onDraw also paints
 * four colour-coded discs into an off-screen mask that onSizeChanged creates at view size, and
 * hitTest reads one mask pixel to tell which outer vertex was touched, so hitTest reflects the
 * most recent ellipse draw. fadeIn and fadeOut animate the view's alpha, and scheduleHide fades it
 * out after a delay unless it is already faded.
 */
package com.renvivel.ycf.widgetpool.blurview;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.torletro.clgpuimage.CLFocusEffectFilter;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.widgetpool.panel.blurpanel.BlurPanel;

public class BlurMaskDrawView extends View {

    private final int colorWhite = 0xFFFFFFFF;
    /**
     * Colour given to an outline while the BlurPanel reports that its parameter is being adjusted;
     * otherwise colorWhite is used.
     */
    private final int colorHighlight = 0xFFFDDB1D;

    private Paint centerPaint;

    private Paint ellipseNodePaint;

    private Paint innerFocusPaint;
    private Paint innerShadowPaint;
    private Paint outerFocusPaint;
    private Paint outerShadowPaint;

    /**
     * Points to either the normal or the pressed bitmap and is swapped by setCenterPressed;
     * ellipseNode below is swapped the same way by setEllipsePressed.
     */
    private Bitmap centerNode;
    private Bitmap ellipseNode;
    private Bitmap centerNodeNormal;
    private Bitmap centerNodePressed;
    private Bitmap ellipseNodeNormal;
    private Bitmap ellipseNodePressed;

    /**
     * Reused for the bounds of every oval in onDraw, so its contents are overwritten between
     * successive draws.
     */
    private RectF focusRect;

    // Temp objects.
    private PointF linePoints[];
    /**
     * Rebuilt from linePoints for each group of lines in linear mode; reset before each group so
     * earlier lines are not drawn again.
     */
    private Path linePath;

    // View size.
    private int viewWidth = 0;
    private int viewHeight = 0;

    // Scale and translate of the focus.
    private float focusScale = 0.0f;
    private float focusOffsetX = 0.0f;
    private float focusOffsetY = 0.0f;

    private BlurPanel blurPanel = null;

    /**
     * For finding hit node.
     */
    private Bitmap maskBitmap = null;
    /**
     * Both the mask bitmap and its canvas are null until the first onSizeChanged and are replaced
     * on each size change.
     */
    private Canvas maskCanvas = null;
    private Paint circlePaint;

    /**
     * Exact ARGB values painted into the mask; hitTest maps each back to one vertex, so they must
     * stay distinct from each other and from the white background.
     */
    private final int colorRed = 0xFFFF0000;
    private final int colorGreen = 0xFF00FF00;
    private final int colorBlue = 0xFF0000FF;
    private final int colorYellow = 0xFFFFFF00;

    /**
     * Result of hitTest; NONE covers points outside the mask and any pixel that is not exactly one
     * of the four marker colours.
     */
    public enum EllipseVerticesHitTestValue {
        LEFT, TOP, RIGHT, BOTTOM, NONE
    }

    /**
     * Set true by fadeOut and false by fadeIn at the moment the animation starts, not when it
     * ends.
     */
    private boolean faded = false;
    private final Handler handler = new Handler();
    private int hideDelayMillis = 2000;
    /**
     * Skips fadeOut when the view is already faded, so a late timer does not restart the fade-out
     * animation.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!faded) {
                fadeOut();
            }
        }
    };

    public BlurMaskDrawView(Context context) {
        super(context);
        initResources();
    }

    public BlurMaskDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * In a layout editor preview nothing is loaded, which leaves the paints, bitmaps and buffers
     * null.
     */
    private void initResources() {
        if (isInEditMode())
            return;

        // Center node bitmaps.
        centerNodeNormal = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_crop_node_n)).getBitmap();
        // Pressed and normal center bitmaps come from the same drawables as the ellipse node
        // bitmaps loaded below.
        centerNodePressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_crop_node_p)).getBitmap();
        centerNode = centerNodeNormal;
        centerPaint = new Paint();
        centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Vertex node bitmap.
        ellipseNodeNormal = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_crop_node_n)).getBitmap();
        ellipseNodePressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_crop_node_p)).getBitmap();
        ellipseNode = ellipseNodeNormal;
        ellipseNodePaint = new Paint();
        ellipseNodePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Inner.
        innerFocusPaint = new Paint();
        innerFocusPaint.setColor(colorWhite);
        innerFocusPaint.setStrokeWidth(4f);
        innerFocusPaint.setStyle(Paint.Style.STROKE);
        innerFocusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        innerShadowPaint = new Paint();
        innerShadowPaint.setColor(Color.BLACK);
        innerShadowPaint.setStrokeWidth(1f);
        innerShadowPaint.setStyle(Paint.Style.STROKE);
        innerShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Outer.
        outerFocusPaint = new Paint();
        outerFocusPaint.setColor(colorWhite);
        outerFocusPaint.setStrokeWidth(4f);
        outerFocusPaint.setStyle(Paint.Style.STROKE);
        // Outer outline dashes are 10 px on and 10 px off, starting at phase 0.
        android.graphics.DashPathEffect dashEffectO2 = new android.graphics.DashPathEffect(
                new float[] {
                    10, 10
                }, 0);
        outerFocusPaint.setPathEffect(dashEffectO2);
        outerFocusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        outerShadowPaint = new Paint();
        outerShadowPaint.setColor(Color.BLACK);
        // The 6 px black shadow is 1 px wider than the 4 px white stroke on each side, and its 12
        // on / 8 off dashes with phase 1 cover path positions -1 to 11 against white at 0 to 10,
        // leaving a 1 px dark margin around every white dash.
        outerShadowPaint.setStrokeWidth(6f);
        outerShadowPaint.setStyle(Paint.Style.STROKE);
        android.graphics.DashPathEffect dashEffectO1 = new android.graphics.DashPathEffect(
                new float[] {
                    12, 8
                }, 1);
        outerShadowPaint.setPathEffect(dashEffectO1);
        outerShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Find hit vertices.
        circlePaint = new Paint();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Drawing.
        focusRect = new RectF();
        // Two-point output buffer filled by computeCutPoints with the ends of one line.
        linePoints = new PointF[] {
                new PointF(), new PointF()
        };
        linePath = new Path();
    }

    /**
     * Only source of the focus mode and parameters that onDraw reads.
     */
    public void setBlurPanel(BlurPanel panel) {
        blurPanel = panel;
    }

    /**
     * Does not invalidate the view; the new transform is used on the next onDraw.
     */
    public void setFocusTransform(float scale, float offsetX, float offsetY) {
        focusScale = scale;
        focusOffsetX = offsetX;
        focusOffsetY = offsetY;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
        maskBitmap = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurPanel == null) {
            return;
        }

        if (blurPanel.getFocusMode() == CLFocusEffectFilter.FocusMode.NONE) {
            return;
        }

        // A zero or negative scale would collapse or mirror every guide, so drawing waits for a
        // positive scale.
        if (focusScale <= 0.0f) {
            return;
        }

        if (blurPanel.getFocusMode() == CLFocusEffectFilter.FocusMode.CIRCLE) {
            CLFocusEffectFilter.CircleParams circleParams = blurPanel.getCircleFocusParams();
            float posX = focusOffsetX + circleParams.centerX * focusScale;
            float posY = focusOffsetY + circleParams.centerY * focusScale;
            // Integer division centres the node bitmap on the focus centre, e.g. a 40 px bitmap at
            // posX 110 is drawn from x 90.
            int centerLeft = (int) (posX - centerNode.getWidth() / 2);
            int centerTop = (int) (posY - centerNode.getHeight() / 2);
            float innerRx = circleParams.innerRadius * focusScale;
            // Circle mode multiplies the horizontal radius by aspectRatio, whereas ellipse mode
            // divides by it; e.g. radius 100, scale 0.5 and aspect 1.5 give rx 50 and ry 75 here.
            float innerRy = innerRx * circleParams.aspectRatio;
            float outerRx = circleParams.outerRadius * focusScale;
            float outerRy = outerRx * circleParams.aspectRatio;

            // Inner bounding rect.
            focusRect.left = posX - innerRx;
            focusRect.top = posY - innerRy;
            focusRect.right = posX + innerRx;
            focusRect.bottom = posY + innerRy;

            // Inner circle.
            innerFocusPaint.setColor(blurPanel.isAdjusting(BlurPanel.AdjustParameterType.CIRCLE_FOCUS_INNER_RADIUS) ? colorHighlight : colorWhite);
            canvas.drawOval(focusRect, innerFocusPaint);

            // Inner circle shadow.
            focusRect.left = posX - innerRx - 2f;
            focusRect.top = posY - innerRy - 2f;
            focusRect.right = posX + innerRx + 2f;
            focusRect.bottom = posY + innerRy + 2f;
            canvas.drawOval(focusRect, innerShadowPaint);

            // Outer circle shadow.
            focusRect.left = posX - outerRx;
            focusRect.top = posY - outerRy;
            focusRect.right = posX + outerRx;
            focusRect.bottom = posY + outerRy;
            canvas.drawOval(focusRect, outerShadowPaint);

            // Outer circle.
            outerFocusPaint.setColor(blurPanel.isAdjusting(BlurPanel.AdjustParameterType.CIRCLE_FOCUS_OUTER_RADIUS) ? colorHighlight : colorWhite);
            canvas.drawOval(focusRect, outerFocusPaint);

            // Center node.
            canvas.drawBitmap(centerNode, centerLeft, centerTop, centerPaint);
        }

        else if (blurPanel.getFocusMode() == CLFocusEffectFilter.FocusMode.LINEAR) {
            CLFocusEffectFilter.LinearParams linearParams = blurPanel.getLinearFocusParams();
            float posX = focusOffsetX + linearParams.centerX * focusScale;
            float posY = focusOffsetY + linearParams.centerY * focusScale;
            int centerLeft = (int) (posX - centerNode.getWidth() / 2);
            int centerTop = (int) (posY - centerNode.getHeight() / 2);
            float innerW = linearParams.innerDistance * focusScale;
            float outerW = linearParams.outerDistance * focusScale;

            // Center node.
            canvas.drawBitmap(centerNode, centerLeft, centerTop, centerPaint);

            // The focus axis runs through the centre with direction (cos(-angle), sin(-angle));
            // (lineA, lineB) is its unit normal, so adding d to lineC shifts the line by d pixels,
            // e.g. angle 0 gives lineA 0, lineB -1, lineC posY and the line y = posY + d.
            float cosTheta = (float)Math.cos(-linearParams.angle);
            float sinTheta = (float)Math.sin(-linearParams.angle);
            float lineA = sinTheta;
            float lineB = -cosTheta;
            float lineC = -(lineA * posX + lineB * posY);
            float radiusPlus = 0.0f;
            float radiusMinus = 0.0f;
            // Shadow lines are pushed 2 px further from the centre than the white lines on both
            // sides.
            float shadowOffset = 2.0f;

            // Line of the inner offset plus.
            radiusPlus = innerW;
            radiusMinus = -innerW;
            linePath.reset();
            // Each computeCutPoints call overwrites linePoints, so the first line's moveTo and
            // lineTo must be added to the path before the second call.
            computeCutPoints(lineA, lineB, lineC + radiusPlus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            computeCutPoints(lineA, lineB, lineC + radiusMinus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            innerFocusPaint.setColor(blurPanel.isAdjusting(BlurPanel.AdjustParameterType.LINEAR_FOCUS_INNER_DISTANCE) ? colorHighlight : colorWhite);
            canvas.drawPath(linePath, innerFocusPaint);

            linePath.reset();
            // Plus side moves outward by adding the shadow offset and minus side by subtracting
            // it, keeping both shadows outside their white lines.
            computeCutPoints(lineA, lineB, lineC + radiusPlus + shadowOffset, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            computeCutPoints(lineA, lineB, lineC + radiusMinus - shadowOffset, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            canvas.drawPath(linePath, innerShadowPaint);

            // Line of the outer offset plus.
            radiusPlus = outerW;
            radiusMinus = -outerW;
            linePath.reset();
            computeCutPoints(lineA, lineB, lineC + radiusPlus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            computeCutPoints(lineA, lineB, lineC + radiusMinus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            // Outer shadow is drawn first; the path is then rebuilt with the same offsets so the
            // white dashes land exactly over it.
            canvas.drawPath(linePath, outerShadowPaint);
            linePath.reset();
            computeCutPoints(lineA, lineB, lineC + radiusPlus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            computeCutPoints(lineA, lineB, lineC + radiusMinus, viewWidth, viewHeight, linePoints);
            linePath.moveTo(linePoints[0].x, linePoints[0].y);
            linePath.lineTo(linePoints[1].x, linePoints[1].y);
            outerFocusPaint.setColor(blurPanel.isAdjusting(BlurPanel.AdjustParameterType.LINEAR_FOCUS_OUTER_DISTANCE) ? colorHighlight : colorWhite);
            canvas.drawPath(linePath, outerFocusPaint);
        }

        else if (blurPanel.getFocusMode() == CLFocusEffectFilter.FocusMode.ELLIPSE) {
            CLFocusEffectFilter.EllipseParams ellipseParams = blurPanel.getEllipseFocusParams();
            float posX = focusOffsetX + ellipseParams.centerX * focusScale;
            float posY = focusOffsetY + ellipseParams.centerY * focusScale;
            // Everything up to restore is drawn in a frame rotated about the centre by -angle, so
            // the ellipse rects stay axis-aligned in that frame.
            canvas.save();
            canvas.rotate((float)Math.toDegrees(-ellipseParams.angle), posX, posY);
            int centerLeft = (int) (posX - centerNode.getWidth() / 2);
            int centerTop = (int) (posY - centerNode.getHeight() / 2);
            float innerRx = ellipseParams.innerRadius * focusScale;
            // Ellipse mode divides by aspectRatio, e.g. rx 60 with aspect 2 gives ry 30.
            float innerRy = innerRx / ellipseParams.aspectRatio;
            float outerRx = ellipseParams.outerRadius * focusScale;
            float outerRy = outerRx / ellipseParams.aspectRatio;

            // Inner bounding rect.
            focusRect.left = posX - innerRx;
            focusRect.top = posY - innerRy;
            focusRect.right = posX + innerRx;
            focusRect.bottom = posY + innerRy;

            // Inner ellipse.
            innerFocusPaint.setColor(blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_INNER_RADIUS) ? colorHighlight : colorWhite);
            canvas.drawOval(focusRect, innerFocusPaint);

            // Inner ellipse shadow.
            focusRect.left = posX - innerRx - 2f;
            focusRect.top = posY - innerRy - 2f;
            focusRect.right = posX + innerRx + 2f;
            focusRect.bottom = posY + innerRy + 2f;
            canvas.drawOval(focusRect, innerShadowPaint);

            // Outer ellipse shadow.
            focusRect.left = posX - outerRx;
            focusRect.top = posY - outerRy;
            focusRect.right = posX + outerRx;
            focusRect.bottom = posY + outerRy;
            canvas.drawOval(focusRect, outerShadowPaint);

            // Outer ellipse.
            boolean selected = blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_OUTER_RADIUS)||
                    blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_OUTER_LEFT)||
                    blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_OUTER_RIGHT)||
                    blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_OUTER_TOP)||
                    blurPanel.isAdjusting(BlurPanel.AdjustParameterType.ELLIPSE_FOCUS_OUTER_BOTTOM);
            outerFocusPaint.setColor(selected ? colorHighlight : colorWhite);
            canvas.drawOval(focusRect, outerFocusPaint);

            // focusRect still holds the outer ellipse here; left and right handles use centerTop,
            // computed from centerNode's height, and the top and bottom handles use centerLeft,
            // from centerNode's width.
            float leftNodeLeft = focusRect.left - ellipseNode.getWidth()/2;
            float leftNodeTop = focusRect.top - ellipseNode.getHeight()/2;
            float rightNodeLeft = focusRect.right - ellipseNode.getWidth()/2;
            float rightNodeTop = focusRect.bottom - ellipseNode.getHeight()/2;
            canvas.drawBitmap(ellipseNode, leftNodeLeft, centerTop, ellipseNodePaint);
            canvas.drawBitmap(ellipseNode, centerLeft, leftNodeTop, ellipseNodePaint);
            canvas.drawBitmap(ellipseNode, rightNodeLeft, centerTop, ellipseNodePaint);
            canvas.drawBitmap(ellipseNode, centerLeft, rightNodeTop, ellipseNodePaint);

            // The mask is cleared to white on each ellipse draw and given the drawing canvas's
            // current matrix, including the rotation, so the discs land where the rotated handles
            // appear.
            maskCanvas.drawColor(colorWhite);
            maskCanvas.setMatrix(canvas.getMatrix());
            circlePaint.setColor(colorRed);
            // Disc radius is the full node width, e.g. a 40 px node gives an 80 px wide hit disc;
            // where discs overlap, the later colour overwrites the earlier, so yellow, drawn last,
            // wins.
            maskCanvas.drawCircle(focusRect.left, posY, ellipseNode.getWidth(), circlePaint);
            circlePaint.setColor(colorBlue);
            maskCanvas.drawCircle(focusRect.right, posY, ellipseNode.getWidth(), circlePaint);
            circlePaint.setColor(colorGreen);
            maskCanvas.drawCircle(posX, focusRect.top, ellipseNode.getWidth(), circlePaint);
            circlePaint.setColor(colorYellow);
            maskCanvas.drawCircle(posX, focusRect.bottom, ellipseNode.getWidth(), circlePaint);
            // Undoes the rotation applied by the save and rotate above, so later drawing on this
            // canvas is unrotated.
            canvas.restore();
        }
    }

    /**
     * For the line a*x + b*y + c = 0, computes its crossings with the lines x = 0, y = 0, x =
     * xRange and y = yRange, scores each by how far it lies beyond that border's segment, and
     * writes the two lowest-scoring points to cutPoints. E.g. x - 2y + 100 = 0 in 300 by 200 gives
     * (0,50) and (300,200) at distance 0 and x = -100 at distance 100, so the output is (0,50) and
     * (300,200). If a and b are both zero, both outputs stay at (0,0).
     */
    private void computeCutPoints(float a, float b, float c, float xRange, float yRange, PointF[] cutPoints) {
        cutPoints[0].x = 0.0f;
        cutPoints[0].y = 0.0f;
        cutPoints[1].x = 0.0f;
        cutPoints[1].y = 0.0f;

        // Candidate cut points on the four borders.
        PointF[] points = new PointF[] {
                new PointF(), new PointF(), new PointF(), new PointF()
        };
        boolean[] pointEnabes = new boolean[] {
                false, false, false, false
        };
        float[] pointDistance = new float[] {
                0.0f, 0.0f, 0.0f, 0.0f
        };
        int pointIndex[] = new int[] {
                -1, -1
        };
        float pointDist[] = new float[] {
                Float.MAX_VALUE, Float.MAX_VALUE
        };

        // Find all cut points.
        pointEnabes[0] = b != 0.0f;
        // A crossing with x = 0 needs b non-zero; solving with x = 0 gives y = -c / b.
        if (pointEnabes[0]) {
            points[0].x = 0.0f;
            points[0].y = -c / b;
            // Distance is zero when the crossing lies within 0 to yRange, otherwise how far it
            // falls beyond the nearer end.
            if (points[0].y < 0.0f)
                pointDistance[0] = -points[0].y;
            else if (points[0].y > yRange)
                pointDistance[0] = points[0].y - yRange;
            else
                pointDistance[0] = 0.0f;
        }

        pointEnabes[1] = a != 0.0f;
        // A crossing with y = 0 needs a non-zero and gives x = -c / a.
        if (pointEnabes[1]) {
            points[1].x = -c / a;
            points[1].y = 0.0f;
            if (points[1].x < 0.0f)
                pointDistance[1] = -points[1].x;
            else if (points[1].x > xRange)
                pointDistance[1] = points[1].x - xRange;
            else
                pointDistance[1] = 0.0f;
        }

        pointEnabes[2] = b != 0.0f;
        if (pointEnabes[2]) {
            points[2].x = xRange;
            // Substituting x = xRange gives y = (-a * xRange - c) / b.
            points[2].y = (-a * xRange - c) / b;
            if (points[2].y < 0.0f)
                pointDistance[2] = -points[2].y;
            else if (points[2].y > yRange)
                pointDistance[2] = points[2].y - yRange;
            else
                pointDistance[2] = 0.0f;
        }

        pointEnabes[3] = a != 0.0f;
        if (pointEnabes[3]) {
            // Substituting y = yRange gives x = (-b * yRange - c) / a.
            points[3].x = (-b * yRange - c) / a;
            points[3].y = yRange;
            if (points[3].x < 0.0f)
                pointDistance[3] = -points[3].x;
            else if (points[3].x > xRange)
                pointDistance[3] = points[3].x - xRange;
            else
                pointDistance[3] = 0.0f;
        }

        // Find the closest on as first cut point.
        pointIndex[0] = -1;
        pointIndex[1] = -1;
        pointDist[0] = Float.MAX_VALUE;
        pointDist[1] = Float.MAX_VALUE;
        // Keeps the best two candidates by distance in border order; on equal distance the earlier
        // candidate stays ahead.
        for (int i = 0; i < 4; ++i) {
            if (!pointEnabes[i])
                continue;

            // First cut point.
            if (pointIndex[0] == -1) {
                pointDist[0] = pointDistance[i];
                pointIndex[0] = i;
                cutPoints[0].x = points[i].x;
                cutPoints[0].y = points[i].y;
                continue;
            }

            // If the new point is closer, update first and second one.
            if (pointDistance[i] < pointDist[0]) {
                pointIndex[1] = pointIndex[0];
                pointDist[1] = pointDist[0];
                cutPoints[1].x = cutPoints[0].x;
                cutPoints[1].y = cutPoints[0].y;
                pointIndex[0] = i;
                pointDist[0] = pointDistance[i];
                cutPoints[0].x = points[i].x;
                cutPoints[0].y = points[i].y;
                continue;
            }

            // Second one.
            if (pointIndex[1] == -1 || pointDistance[i] < pointDist[1]) {
                pointIndex[1] = i;
                pointDist[1] = pointDistance[i];
                cutPoints[1].x = points[i].x;
                cutPoints[1].y = points[i].y;
            }
        }
    }

    /**
     * Half the width of whichever center bitmap, normal or pressed, is current.
     */
    public float getCenterPointRadius() {
        return centerNode.getWidth() / 2.0f;
    }

    /**
     * Does not invalidate; the swapped bitmap shows on the next draw.
     */
    public void setCenterPressed(boolean isPressed) {
        if (isPressed)
            centerNode = centerNodePressed;
        else
            centerNode = centerNodeNormal;
    }

    public void setEllipsePressed(boolean isPressed) {
        if (isPressed)
            ellipseNode = ellipseNodePressed;
        else
            ellipseNode = ellipseNodeNormal;
    }

    /**
     * Coordinates are view pixels; maskBitmap must already exist, so this relies on onSizeChanged
     * having run. Only exact colour matches count, so anti-aliased disc edges blended with white
     * return NONE, and in other modes the mask keeps whatever the last ellipse draw left.
     */
    public EllipseVerticesHitTestValue hitTest(int x, int y) {
        EllipseVerticesHitTestValue hitResult = EllipseVerticesHitTestValue.NONE;
        if (x >= 0 && x < maskBitmap.getWidth() && y >= 0 && y < maskBitmap.getHeight()) {
            int pixelValue = maskBitmap.getPixel(x, y);
            // The colour fields are final ints initialised with constants, which lets them serve
            // as case labels.
            switch (pixelValue) {
                case colorRed: {
                    hitResult = EllipseVerticesHitTestValue.LEFT;
                    break;
                }

                case colorBlue: {
                    hitResult = EllipseVerticesHitTestValue.RIGHT;
                    break;
                }

                case colorGreen: {
                    hitResult = EllipseVerticesHitTestValue.TOP;
                    break;
                }

                case colorYellow: {
                    hitResult = EllipseVerticesHitTestValue.BOTTOM;
                    break;
                }

                default: {
                    break;
                }
            }
        }
        return hitResult;
    }

    public boolean isFaded() {
        return faded;
    }

    public void fadeIn() {
        // Fill-after keeps the view at the final alpha once the 400 ms animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setFillAfter(true);
        this.startAnimation(alphaAnimation);

        faded = false;
    }

    public void fadeOut() {
        // Mirror of fadeIn, animating alpha from 1 to 0 over 400 ms and holding the transparent
        // end state.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setFillAfter(true);
        this.startAnimation(alphaAnimation);

        faded = true;
    }

    public void scheduleHide() {
        // Removing the pending callback first makes repeated calls restart the 2000 ms countdown
        // instead of queuing several hides.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelayMillis);
    }

}
