/*
 * A view that draws a single collage text and opens the date picker when a date text is tapped.
 * setTemplateItem builds a new painter from a template text, using the scale at that moment and
 * the date control already set, so setScale and setCollageDatePickerCtrl must come first. Date
 * changes reach the view by two routes: the painter's own listener updates the text, and this
 * view's redraw listener repaints it. The view registers redraw on the control's date holder when
 * the control is set and removes it when the view is detached.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.renvivel.ycf.textbubble.utility.TypefaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A view that shows one text of a frame or collage through its {@link CollageTextPainter}. A tap
 * on a date text opens the date picker of its {@link CollageDatePickerCtrl}.
 */
public class CollageTextView extends View {
    /**
     * The constructor creates a default painter, and setTemplateItem replaces it. setTextPainter
     * can also set it to null, which is why onDraw and onTouchEvent check for null.
     */
    private CollageTextPainter textPainter;
    private CollageDatePickerCtrl datePickerCtrl;
    private CollageTemplateParser.Collage.Text templateItem;
    /** Template pixels to view pixels, for texts made from a collage template. */
    private double scale = 1.0;
    /**
     * postInvalidate can be called from any thread, so a date change fired from the picker can
     * always schedule a repaint.
     */
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };

    public CollageTextView(Context context) {
        super(context);
        textPainter = new CollageTextPainter(context);
    }

    public void setTextPainter(CollageTextPainter textPainter) {
        this.textPainter = textPainter;
        invalidate();
    }

    public CollageTextPainter getTextPainter() {
        return textPainter;
    }

    public void setCollageDatePickerCtrl(CollageDatePickerCtrl ctrl) {
        this.datePickerCtrl = ctrl;
        // Only a control set before setTemplateItem gives its date holder to the painter. A
        // control set later only repaints the view.
        if (ctrl != null) {
            ctrl.getDatePicker().addListener(redraw);
        }
    }

    public CollageDatePickerCtrl getCollageDatePickerCtrl() {
        return datePickerCtrl;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public CollageTemplateParser.Collage.Text getTemplateItem() {
        return templateItem;
    }

    /** Lays the painter out from a template text: its box, size, colour, style, shadow and text. */
    public void setTemplateItem(CollageTemplateParser.Collage.Text item) {
        this.templateItem = item;
        setTag(item);
        final CollageTextPainter painter = new CollageTextPainter(getContext());
        // The template box is converted to view pixels here. The painter's position and width are
        // therefore in this view's coordinates, which is also what onTouchEvent tests against.
        final CollageParams.Rect rect = item.layout != null ? item.layout.getRect(scale) : null;
        if (rect != null) {
            painter.setPosition(rect.x, rect.y);
            painter.setWidth(rect.width);
        }
        // The font size is scaled and rounded: size 14 at scale 1.5 gives 21.
        painter.setSize((int) Math.round(item.getSize() * scale));
        painter.setColor(item.getColor());
        // The shadow is applied only when radius, offset and colour are all present; otherwise the
        // new paint has no shadow layer.
        if (item.shadowRadius != null && item.shadowOffset != null && item.shadowColor != null) {
            painter.setShadow(item.getShadow());
        }
        final int style = item.fontStyle != null ? item.fontStyle.getStyleFlags() : Typeface.NORMAL;
        final Typeface family = item.fontFamily != null ? TypefaceUtils.getTypeface(item.fontFamily.value) : null;
        // A null family gives the default typeface with the requested style.
        painter.setTypeface(Typeface.create(family, style));
        // Any align value other than center or right leaves the paint's default left alignment.
        if (item.align != null && item.align.value != null) {
            if ("center".equalsIgnoreCase(item.align.value)) {
                painter.setTextAlign(Paint.Align.CENTER);
            } else if ("right".equalsIgnoreCase(item.align.value)) {
                painter.setTextAlign(Paint.Align.RIGHT);
            }
        }
        if (item.type != null && item.type.isDatetime() && item.format != null && item.format.value != null) {
            // Locale.US keeps month and day names the same on every device. Today's date is shown
            // until setDatePicker swaps in the holder's date.
            final SimpleDateFormat format = new SimpleDateFormat(item.format.value, Locale.US);
            painter.setDateFormat(format);
            painter.setText(format.format(new Date()));
            if (datePickerCtrl != null) {
                painter.setDatePicker(datePickerCtrl.getDatePicker());
            }
        } else {
            painter.setText(item.getText());
        }
        setTextPainter(painter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textPainter != null) {
            textPainter.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that are not on a date text return false and are not consumed. Returning true
        // from ACTION_DOWN inside the box is what lets the matching ACTION_UP arrive here.
        if (textPainter == null || datePickerCtrl == null || !textPainter.isDate()
                || !textPainter.getRect().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            datePickerCtrl.showDatePicker(getContext());
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (datePickerCtrl != null) {
            // Removing the listener stops the shared holder from keeping a reference to this
            // detached view and repainting it.
            datePickerCtrl.getDatePicker().removeListener(redraw);
        }
        super.onDetachedFromWindow();
    }
}
