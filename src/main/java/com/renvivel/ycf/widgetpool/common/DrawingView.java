package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// bitmap is created only in onSizeChanged, so it exists only after the first size change.
		canvas.drawBitmap(bitmap, 0, 0, overlayPaint);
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
