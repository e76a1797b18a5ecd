/*
 * Draws count indicator drawables in a horizontal row centred in the view. The highlight drawable
 * is used at index and the normal drawable everywhere else. Each setter stores its value and
 * invalidates, so the row is redrawn on the next pass.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.ycf.utility.IndexUtils;

/**
 * Draws one indicator per item and highlights the one at the current index.
 */
public class IndicatorView extends View{

    private int count = 0;
    /**
     * -1 means no indicator is highlighted.
     */
    private int index = -1;
    private int margin = 0;
    private Drawable   normalDrawable = null;
    private Drawable   highlightDrawable = null;

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCount() {
        return count;
    }

    public Drawable getHighlightDrawable() {
        return highlightDrawable;
    }

    public int getIndex() {
        return index;
    }

    public float getMargin() {
        return margin;
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isInEditMode()){
            return;
        }
        if (count <= 0 || margin < 0) {
            return;
        }
        // Centres the row of item centres. For example, width 200, count 5 and margin 30 give x =
        // (200 - 120) / 2 = 40, so the centres fall at 40, 70, 100, 130 and 160.
        int x = (getWidth() - (count - 1) * margin) / 2;
        for (int i = 0; i < count; i++) {
            Drawable drawable = (i == index) ? highlightDrawable : normalDrawable;
            if (drawable == null) {
                continue;
            }
            // Only the bounds' width and height are used to centre the drawable, so a drawable
            // left with empty bounds draws nothing.
            Rect rect = drawable.getBounds();
            int left = x + i * margin -  rect.width() / 2;
            int top = (getHeight() - rect.height()) / 2;

            canvas.save();
            canvas.translate(left, top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setCount(int count) {
        this.count = count;
        // A count of zero or less clears the highlight. A positive count keeps the current index,
        // and an index at or past count simply matches no item in onDraw.
        if (this.count <= 0) {
            index = -1;
        }
        invalidate();
    }

    public void setHighlightDrawable(Drawable highlightDrawable) {
        this.highlightDrawable = highlightDrawable;
        invalidate();
    }

    public void setIndex(int index) {
        IndexUtils.checkIndex(index, count);
        this.index = index;
        invalidate();
    }

    public void setMargin(int margin) {
        this.margin = margin;
        invalidate();
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        invalidate();
    }

}
