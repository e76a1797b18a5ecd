package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvivel.ycf.kernelctrl.TouchEventDispatcher;
import com.renvivel.ycf.utility.BitmapUtils2;

/**
 * Overlays a bitmap sized to the view at fixed translucency and passes every touch to
 * TouchEventDispatcher.
 */
public class DrawingView extends View {
	public enum drawMode {
		FOREGROUND,
		BACKGROUND
	}

	Bitmap bitmap;
	Paint overlayPaint;

	private Paint clearPaint;
	private drawMode mode = drawMode.FOREGROUND;
	private int imageWidth;
	private int imageHeight;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public DrawingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public void initPaints() {
		overlayPaint = new Paint();
		overlayPaint.setColor(Color.RED);
		// 80 of 255 is about 31% opacity.
		overlayPaint.setAlpha(80);

		clearPaint = new Paint();
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setColor(Color.RED);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	}

	public void setDrawMode(drawMode mode) {
		this.mode = mode;
	}

	/** The size of the photo the mask belongs to: the mask is shown where the photo sits, fitted into the view. */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	/**
	 * Copies the mask into the overlay, scaled onto the photo's area; in BACKGROUND mode the overlay shows
	 * the photo outside the mask. The caller holds the mask's lock only for this call, so it is copied here.
	 */
	public void setBitmap(Bitmap mask) {
		if (bitmap == null || mask == null) {
			return;
		}
		final RectF imageRect = getImageRect();
		final Canvas c = new Canvas(bitmap);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.drawBitmap(mask, null, imageRect, null);
		if (mode == drawMode.BACKGROUND) {
			c.drawRect(imageRect, clearPaint);
		}
		postInvalidate();
	}

	/** Frees the overlay bitmap. */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private RectF getImageRect() {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		if (imageWidth <= 0 || imageHeight <= 0) {
			return new RectF(0, 0, w, h);
		}
		final float scale = Math.min((float) w / imageWidth, (float) h / imageHeight);
		final float left = (w - imageWidth * scale) / 2f;
		final float top = (h - imageHeight * scale) / 2f;
		return new RectF(left, top, left + imageWidth * scale, top + imageHeight * scale);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// bitmap is created only in onSizeChanged, so it exists only after the first size change.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, overlayPaint);
		}
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new bitmap is made on each resize, sized w by h so it draws unscaled at 0,0. Earlier
        // content is not carried over.
        bitmap = BitmapUtils2.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){

		TouchEventDispatcher.getInstance().handleMotionEvent(event, false);

		// Returning true consumes the whole gesture, so parent views never receive it.
		return true;

	}
}
