package com.renvivel.ycf.kernelctrl.collageComposer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;

/**
 * Draws one text of a frame or collage: its text at a position (top-left, in the canvas's
 * pixels), size, colour, typeface and shadow, fitted into a width. A date text (one with a date
 * format and a shared date) shows the shared date and follows its changes.
 */
public class CollageTextPainter {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int x;
    private int y;
    private int size = 12;
    private int width;
    private int paddingRight;
    private int paddingBottom;
    private String sourceName;
    private SimpleDateFormat dateFormat;
    private CollageDatePickerCtrl.DateHolder datePicker;
    private final Runnable dateListener = new Runnable() {
        @Override
        public void run() {
            if (dateFormat != null && datePicker != null) {
                text = dateFormat.format(datePicker.getDate().getTime());
            }
        }
    };

    public CollageTextPainter(Context context) {
        this.context = context;
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
    }

    public Context getContext() {
        return context;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int size) {
        this.size = size;
        paint.setTextSize(size);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
    }

    public String getText() {
        return text;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public boolean isDate() {
        return dateFormat != null && datePicker != null;
    }

    /** A width of 0 or less leaves the text at its natural width. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setPadding(int right, int bottom) {
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setShadow(CollageParams.Shadow shadow) {
        if (shadow != null) {
            shadow.applyTo(paint);
        } else {
            paint.clearShadowLayer();
        }
    }

    public void setTextAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    /** Shows the shared date (formatted with the date format) from now on. */
    public void setDatePicker(CollageDatePickerCtrl.DateHolder datePicker) {
        if (this.datePicker != null) {
            this.datePicker.removeListener(dateListener);
        }
        this.datePicker = datePicker;
        if (datePicker != null) {
            datePicker.addListener(dateListener);
            dateListener.run();
        }
    }

    /** The box the text may use: position, width (or the text's width) and the line height, plus padding. */
    public Rect getRect() {
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        final int w = width > 0 ? width : (int) Math.ceil(paint.measureText(text));
        return new Rect(x, y, x + w + paddingRight, y + (fm.descent - fm.ascent) + paddingBottom);
    }

    /** The box the drawn text covers. */
    public Rect getTextBounds() {
        final Rect bounds = new Rect();
        final float scale = fitScale();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final int baseline = y - paint.getFontMetricsInt().ascent;
        final int left = x + alignOffset(paint.measureText(text) * scale);
        return new Rect(left + (int) (bounds.left * scale), baseline + (int) (bounds.top * scale),
                left + (int) Math.ceil(bounds.right * scale), baseline + (int) Math.ceil(bounds.bottom * scale));
    }

    public void draw(Canvas canvas) {
        if (text.isEmpty()) {
            return;
        }
        final float scale = fitScale();
        final int baseline = y - paint.getFontMetricsInt().ascent;
        final Paint.Align align = paint.getTextAlign();
        canvas.save();
        float anchor = x;
        final float boxWidth = width > 0 ? width : paint.measureText(text);
        if (align == Paint.Align.CENTER) {
            anchor = x + boxWidth / 2f;
        } else if (align == Paint.Align.RIGHT) {
            anchor = x + boxWidth;
        }
        canvas.scale(scale, scale, anchor, baseline);
        canvas.drawText(text, anchor, baseline, paint);
        canvas.restore();
    }

    /** A text wider than its width is drawn smaller to fit. */
    private float fitScale() {
        final float textWidth = paint.measureText(text);
        return (width > 0 && textWidth > width) ? width / textWidth : 1f;
    }

    private int alignOffset(float drawnWidth) {
        if (width <= 0) {
            return 0;
        }
        switch (paint.getTextAlign()) {
            case CENTER:
                return (int) ((width - drawnWidth) / 2);
            case RIGHT:
                return (int) (width - drawnWidth);
            default:
                return 0;
        }
    }
}
