/*
 * Draws a blinking highlight over a template preview: a filled outline of the user photo area and
 * a frame around the template's text box. Both shapes are scaled from preview-area coordinates and
 * centred in this view. updateHighlight recomputes the geometry from a Template and reads the
 * view's current size, so it must run after layout. startAnimation, show and hide then control
 * visibility through the hidden flag and the view's alpha. The blink is one AnimatorSet built at
 * construction, and its end listener sets hidden back to true.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torletro.roma.entity.Template;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.AspectFitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom view for outlining template text
 */

public class TemplateTextHighlightView extends View {
    private Paint fillPaint = new Paint();
    private Paint outerBorderPaint = new Paint();
    private Paint innerBorderPaint = new Paint();
    /**
     * Null when the template gives no text bounds; onDraw then skips the text frame.
     */
    private RectF highlightRect = null;
    private Path outlinePath = new Path();
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Stays null when the resource is not a nine-patch or loading it throws, and onDraw then falls
     * back to rounded-rectangle strokes.
     */
    private NinePatchDrawable ninePatchDrawable = null;
    /**
     * Starts true so nothing is drawn before show or startAnimation; package-visible so
     * AnimationEndListener can set it.
     */
    boolean hidden = true;
    /**
     * Read once at construction, so a directory created later does not turn on the photo-area fill
     * for this view.
     */
    private boolean sceneDirExists = false;

    public TemplateTextHighlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public TemplateTextHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // In a layout editor preview the paints, drawable, animations and directory check are all
        // skipped.
        if (this.isInEditMode()) {
            return;
        }

        fillPaint.setColor(getResources().getColor(R.color.scene_template_text_fill_color));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        outerBorderPaint.setColor(getResources().getColor(R.color.scene_template_text_outer_border_color));
        outerBorderPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a hairline, one pixel wide whatever the canvas scale.
        outerBorderPaint.setStrokeWidth(0);
        outerBorderPaint.setAntiAlias(true);

        innerBorderPaint.setColor(getResources().getColor(R.color.scene_template_text_inner_border_color));
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        innerBorderPaint.setStrokeWidth(0);
        innerBorderPaint.setAntiAlias(true);

        try {
            Drawable resource = getResources().getDrawable(R.drawable.scene_text_highlight);
            if(resource instanceof NinePatchDrawable)
                ninePatchDrawable = (NinePatchDrawable)resource;
        } catch (Exception e) {
        }

        buildAnimations();

        // Check if scene directory exists
        File sceneDir = new File(NetworkManager.APP_DATA_DIR + "/scene/");
        sceneDirExists = sceneDir.exists();
    }

    /**
     * A non-static inner class, so any subclass, such as AnimationEndListener, needs an enclosing
     * view instance.
     */
    class NoOpAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animator) { }
        @Override
        public void onAnimationRepeat(Animator animator) { }
        @Override
        public void onAnimationStart(Animator animator) { }
        @Override
        public void onAnimationEnd(Animator animator) { }
    }

    /**
     * Blink timeline, played in order: alpha 0 to 1 over 500 ms, 750 ms at full alpha, then alpha
     * 1 to 0 over 250 ms, 1500 ms in all.
     */
    private void buildAnimations() {
        List<Animator> blinkAnims = new ArrayList<>();

        ValueAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new LinearInterpolator());
        blinkAnims.add(fadeIn);

        // Animates nothing; ofInt(0) serves only as a 750 ms hold between the two fades.
        ValueAnimator solid = ValueAnimator.ofInt(0);
        solid.setDuration(750);
        solid.setInterpolator(new LinearInterpolator());
        blinkAnims.add(solid);

        ValueAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOut.setDuration(250);
        fadeOut.setInterpolator(new LinearInterpolator());
        blinkAnims.add(fadeOut);

        animatorSet.playSequentially(blinkAnims);
        animatorSet.addListener(new AnimationEndListener(this));
    }

    public void startAnimation() {
        // Cancelling a running AnimatorSet also delivers onAnimationEnd, which sets hidden to
        // true, so hidden is set to false only after the cancel.
        animatorSet.cancel();
        hidden = false;
        invalidate();
        animatorSet.start();
    }

    public void show() {
        animatorSet.cancel();
        hidden = false;
        // Unlike startAnimation, this sets full alpha directly because no fade will run.
        setAlpha(1f);
        invalidate();
    }

    public void hide() {
        animatorSet.cancel();
        hidden = true;
        setAlpha(0f);
        invalidate();
    }

    public void updateHighlight(Template template, int[] availablePreviewArea) {
        // Cleared first so a template without text bounds leaves no old frame behind.
        highlightRect = null;
        RectF resizedTextBounds;

        int panelWidth = getWidth();
        int panelHeight = getHeight();

        // Compute scaling and offsets between the preview area and the panel
        Point previewSize = AspectFitUtils.computeFitSize(panelWidth, panelHeight, availablePreviewArea[0], availablePreviewArea[1]);
        // Example: for a 1000x1000 preview area fitted as 1080x1080 in a 1080x1920 panel, the
        // offsets are 0 and 420 and both scales are 1.08.
        float xOffset = (panelWidth - previewSize.x) / 2f;
        float yOffset = (panelHeight - previewSize.y) / 2f;
        float xScale = previewSize.x / (float)availablePreviewArea[0];
        float yScale = previewSize.y / (float)availablePreviewArea[1];

        // Bounds are read as x, y, width, height; {10, 20, 100, 50} becomes the rect (10, 20, 110,
        // 70) before scaling.
        int[] textBounds = template.computeTextBounds(availablePreviewArea);
        if(textBounds != null) {
            highlightRect = new RectF(
                    textBounds[0],
                    textBounds[1],
                    textBounds[0] + textBounds[2],
                    textBounds[1] + textBounds[3]
            );

            // This is an alias, not a copy, so the set call rescales highlightRect itself in
            // place.
            resizedTextBounds = highlightRect;
            // With the example numbers above, (10, 20, 110, 70) becomes (10.8, 441.6, 118.8,
            // 495.6).
            resizedTextBounds.set(
                    (resizedTextBounds.left * xScale) + xOffset,
                    (resizedTextBounds.top * yScale) + yOffset,
                    (resizedTextBounds.right * xScale) + xOffset,
                    (resizedTextBounds.bottom * yScale) + yOffset
            );
        }

        // rewind clears the previous outline but keeps its storage for reuse.
        outlinePath.rewind();
        List<PointF> points = template.getUserPhotoArea(availablePreviewArea);
        // With no photo area the outline stays empty, while the text frame computed above is kept.
        if(points == null)
            return;

        PointF scaledAndOffsetPoints[] = new PointF[points.size()];
        for (int i = 0; i < points.size(); i++) {
            PointF oldPoint = points.get(i);
            float newX = (oldPoint.x * xScale) + xOffset;
            float newY = (oldPoint.y * yScale) + yOffset;
            scaledAndOffsetPoints[i] = new PointF(newX, newY);
        }

        // The first point starts the outline and each later point adds a straight edge.
        for(int i = 0; i < scaledAndOffsetPoints.length; i++) {
            if(i == 0)
                outlinePath.moveTo(scaledAndOffsetPoints[i].x, scaledAndOffsetPoints[i].y);
            else
                outlinePath.lineTo(scaledAndOffsetPoints[i].x, scaledAndOffsetPoints[i].y);
        }

        // Adds a closing edge back to the first point; a single point leaves only a move, so
        // nothing is drawn.
        if(scaledAndOffsetPoints.length > 1) {
            outlinePath.lineTo(scaledAndOffsetPoints[0].x, scaledAndOffsetPoints[0].y);
        }
    }

    // Draws baseRect grown by borderSize on each side as a rounded rect with radii rx and ry.
    // paint contains the paint instructions to be used on the border.
    private void drawRoundBorder(Canvas canvas, RectF baseRect, float rx, float ry, float borderSize, Paint paint) {
        // A negative borderSize shrinks the rect instead, which onDraw uses for the inner line.
        RectF rect = new RectF(baseRect.left - borderSize, baseRect.top - borderSize, baseRect.right + borderSize, baseRect.bottom + borderSize);
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // hidden is checked before anything is drawn, so a hidden view draws nothing even at full
        // alpha.
        if(hidden)
            return;

        // The photo area is filled with the same paint as the text box.
        if(sceneDirExists) {
            // Draw user photo area
            canvas.drawPath(outlinePath, fillPaint);
        }

        if(highlightRect == null){
            return;
        }
        if(ninePatchDrawable == null){
            // Draw text outline
            drawRoundBorder(canvas, highlightRect, 3, 3, 0f, fillPaint);
            // Layered over the fill: a hairline 1 px inside the text box, one on its edge, then an
            // outer hairline 1 px outside, all with corner radii 3.
            drawRoundBorder(canvas, highlightRect, 3, 3, -1f, innerBorderPaint);
            drawRoundBorder(canvas, highlightRect, 3, 3, 0f, innerBorderPaint);
            drawRoundBorder(canvas, highlightRect, 3, 3, 1f, outerBorderPaint);
        }else {
            // The nine-patch is stretched over the text box grown by 3 px on each side; the int
            // casts drop fractional edges.
            ninePatchDrawable.setBounds((int)(highlightRect.left - 3), (int)(highlightRect.top - 3), (int)(highlightRect.right + 3), (int)(highlightRect.bottom + 3));
            ninePatchDrawable.draw(canvas);
        }
    }
}
