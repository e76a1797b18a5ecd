/*
 * Draws an oval vignette outline with four edge handles, placing them from the center point and
 * radius that the attached VignettePanel reports on each onDraw. Nothing is drawn until setPanel
 * has been called. setTouchHighlight swaps the handle or center bitmaps between normal and pressed
 * images, and the panel's current action picks the outline color. fadeIn, fadeOut and scheduleHide
 * control visibility through alpha animations, with scheduleHide fading the view out after a
 * delay.
 */
package com.renvivel.ycf.widgetpool.vignetteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.panel.vignettepanel.VignettePanel;
import com.renvivel.ycf.widgetpool.panel.vignettepanel.VignettePanel.actionType;

public class VignetteDrawView extends View {

	private Paint bitmapPaint;
	private Bitmap centerBitmap;
	private Bitmap topHandle;
	private Bitmap bottomHandle;
	private Bitmap rightHandle;
	private Bitmap leftHandle;
	private Paint outerPaint;
	private Paint innerPaint;
	private RectF ovalBounds;

	private VignettePanel panel;

	private Bitmap centerNormal;
	private Bitmap centerPressed;
	private Bitmap handleNormal;
	private Bitmap handlePressed;
	private final int whiteColor = 0xffffffff;
	private final int highlightColor = 0xfffddb1d;

	private boolean hidden = false;
	/**
	 * Bound to the Looper of the thread that constructs the view, so hideRunnable runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int delayMillis = 2000;

	public VignetteDrawView(Context context) {
		super(context);

		initResources();
	}

	public VignetteDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResources();
	}

	public void initResources() {
		centerNormal = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.btn_crop_node_n)).getBitmap();
		centerPressed = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.btn_crop_node_n)).getBitmap();
		handleNormal = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.btn_control_box_n)).getBitmap();
		handlePressed = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.btn_control_box_p)).getBitmap();

		// Every handle and the center start with their normal bitmaps; setTouchHighlight switches
		// them later.
		centerBitmap = centerNormal;
		topHandle = handleNormal;
		bottomHandle = handleNormal;
		leftHandle = handleNormal;
		rightHandle = handleNormal;

		bitmapPaint = new Paint();

		outerPaint = new Paint();
		outerPaint.setColor(whiteColor);
		outerPaint.setStrokeWidth(4F);
		outerPaint.setStyle(Style.STROKE);
		outerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		innerPaint = new Paint();
		innerPaint.setColor(0xFF000000);
		innerPaint.setStrokeWidth(1F);
		innerPaint.setStyle(Style.STROKE);
		innerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		ovalBounds = new RectF();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (panel != null) {
			final PointF center = panel.getCenterPoint();
			final PointF radius = panel.getRadius();

			// Offsets use integer halves of the center bitmap's size: with center (100,200),
			// radius (50,30) and a 40x40 bitmap, the top handle goes at (80,150) and the right
			// handle at (130,180).
			final float centerPointLeft = center.x - centerBitmap.getWidth()
					/ 2;
			final float centerPointTop = center.y - centerBitmap.getHeight()
					/ 2;

			// Every handle, not only the center, is offset by the center bitmap's half-width and
			// half-height.
			final float leftHandleTop = center.y - centerBitmap.getHeight() / 2;
			final float leftHandleRight = center.x
					- radius.x
					- centerBitmap.getWidth() / 2;
			final float rightHandleTop = center.y - centerBitmap.getHeight()
					/ 2;
			final float rightHandleLeft = center.x + radius.x
					- centerBitmap.getWidth() / 2;

			final float topHandleTop = center.y - radius.y
					- centerBitmap.getHeight() / 2;
			final float topHandleLeft = center.x - centerBitmap.getWidth() / 2;
			final float bottomHandleTop = center.y + radius.y
					- centerBitmap.getHeight() / 2;
			final float bottomHandleLeft = center.x - centerBitmap.getWidth()
					/ 2;

			final float ovalLeft = center.x - radius.x;
			final float ovalTop = center.y - radius.y;
			final float ovalRight = center.x + radius.x;
			final float ovalBottom = center.y + radius.y;

			// Draw the Oval.
			ovalBounds.left = ovalLeft;
			ovalBounds.top = ovalTop;
			ovalBounds.right = ovalRight;
			ovalBounds.bottom = ovalBottom;

			// Any of the five circle actions, TOUCH_CIRCLE_OTHER included, colors the outline with
			// highlightColor; otherwise it is white.
			boolean radiusTouch = panel
					.isCurrentAction(actionType.TOUCH_CIRCLE_LEFT)
					|| panel.isCurrentAction(actionType.TOUCH_CIRCLE_TOP)
					|| panel.isCurrentAction(actionType.TOUCH_CIRCLE_RIGHT)
					|| panel.isCurrentAction(actionType.TOUCH_CIRCLE_BOTTOM)
					|| panel.isCurrentAction(actionType.TOUCH_CIRCLE_OTHER);

			outerPaint.setColor(radiusTouch ? highlightColor : whiteColor);
			canvas.drawOval(ovalBounds, outerPaint);

			// Draw the black border.
			ovalBounds.left = ovalLeft - 2F;
			ovalBounds.top = ovalTop - 2F;
			ovalBounds.right = ovalRight + 2F;
			ovalBounds.bottom = ovalBottom + 2F;
			canvas.drawOval(ovalBounds, innerPaint);

			// Draw the handles.
			canvas.drawBitmap(topHandle, topHandleLeft, topHandleTop, bitmapPaint);
			canvas.drawBitmap(this.bottomHandle, bottomHandleLeft,
					bottomHandleTop, bitmapPaint);
			canvas.drawBitmap(leftHandle, leftHandleRight, leftHandleTop,
					bitmapPaint);
			canvas.drawBitmap(rightHandle, rightHandleLeft, rightHandleTop,
					bitmapPaint);
		}
	}

	public void setPanel(VignettePanel panel) {
		this.panel = panel;
	}

	public float getCenterPointRadius() {
		// Half the center bitmap's width as a float, e.g. 20.5 for a 41px bitmap, unlike the
		// integer halves used in onDraw.
		return centerBitmap.getWidth() / 2.f;
	}

	public void setTouchHighlight(actionType actionType, boolean highlight) {
		if (highlight) {
			// When highlighting, any of the four side actions presses all four handles together,
			// TOUCH_CENTER presses only the center, and every other action changes nothing.
			switch (actionType) {
			case TOUCH_CIRCLE_LEFT:
			case TOUCH_CIRCLE_TOP:
			case TOUCH_CIRCLE_RIGHT:
			case TOUCH_CIRCLE_BOTTOM:
				leftHandle = handlePressed;
				topHandle = handlePressed;
				rightHandle = handlePressed;
				bottomHandle = handlePressed;
				break;
			case TOUCH_CENTER:
				centerBitmap = centerPressed;
				break;
			default:
				break;
			}
		} else {
			// When clearing, default shares the side cases, so any action other than TOUCH_CENTER
			// restores all four handles to normal.
			switch (actionType) {
			case TOUCH_CIRCLE_LEFT:
			case TOUCH_CIRCLE_TOP:
			case TOUCH_CIRCLE_RIGHT:
			case TOUCH_CIRCLE_BOTTOM:
			default:
				leftHandle = handleNormal;
				topHandle = handleNormal;
				rightHandle = handleNormal;
				bottomHandle = handleNormal;
				break;
			case TOUCH_CENTER:
				centerBitmap = centerNormal;
				break;
			}
		}
	}

	public boolean isHidden(){
		return hidden;
	}

	public void fadeIn(){
		Animation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(400);
		fadeInAnimation.setRepeatCount(0);
		fadeInAnimation.setRepeatMode(Animation.REVERSE);
		// Fill-after keeps the final alpha once the 400ms animation ends; hidden is set as it
		// starts, not when it finishes.
		fadeInAnimation.setFillAfter(true);
		startAnimation(fadeInAnimation);
		hidden = false;
	}

	public void fadeOut(){
		Animation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(400);
		fadeOutAnimation.setRepeatCount(0);
		fadeOutAnimation.setRepeatMode(Animation.REVERSE);
		fadeOutAnimation.setFillAfter(true);
		startAnimation(fadeOutAnimation);
		// hidden turns true at once, so isHidden and a pending hideRunnable see the fade as done
		// before it ends.
		hidden = true;
	}

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips a second fade-out when the view is already hidden.
			if (!hidden) {
				fadeOut();
			}
		}
	};

	public void scheduleHide(){
		// Removing the pending run first restarts the countdown, so repeated calls within the
		// delay lead to a single fade-out after the last one.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, this.delayMillis);
	}
}
