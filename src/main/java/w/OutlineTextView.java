/*
 * Draws its text twice per frame, first as a stroke in outlineColor and then filled with
 * fillColors. onDraw switches the paint style and text color between the two passes. Changing the
 * text color requests a redraw, so drawingOutline makes invalidate do nothing during onDraw.
 * setText stores text with a space on each side, and getText removes those spaces again.
 */
package w;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pf.common.dimen.StatusBarColorCompat;

public class OutlineTextView extends AppCompatTextView {

    private boolean drawingOutline;
    private Paint.Join strokeJoin;
    private float strokeMiter;
    private int outlineColor;
    /**
     * Field initializers run after the superclass constructor, so this captures the text colors
     * set in XML.
     */
    private ColorStateList fillColors = getTextColors();

    public OutlineTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void setOutlineStrokeWidth(final float density) {
        // The outline stroke is twice the given value plus one: 3 gives 7px, and 0 gives 1px.
        getPaint().setStrokeWidth(density * 2 + 1);
    }

    @Override
    public CharSequence getText(){
        final CharSequence text = super.getText();
        // Drops the single space that setText adds on each side.
        if (text != null && text.length() >= 2 && text.charAt(0) == ' '
                && text.charAt(text.length() - 1) == ' ') {
            return text.subSequence(1, text.length() - 1);
        }
        return text;
    }

    @Override
    public void invalidate() {
        if ( drawingOutline ) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawingOutline = true;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeJoin(strokeJoin);
        // A negative miter, the -1 default when unset, leaves the paint's own miter in place.
        if(strokeMiter >= 0){
            getPaint().setStrokeMiter(strokeMiter);
        }
        setTextColor(outlineColor);
        super.onDraw(canvas);
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fillColors);
        super.onDraw(canvas);
        drawingOutline = false;
    }

    public void setOutLineTextColor(final int color) {
        // Sets the colors for the fill pass; it does not invalidate, so the change appears at the
        // next draw.
        fillColors = ColorStateList.valueOf(color);
    }

    public void setOutlineColor(final int outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setOutlineWidth(final float outlineWidth) {
        setOutlineStrokeWidth(outlineWidth);
        invalidate();
    }

    public void setStrokeJoin(final Paint.Join join) {
        this.strokeJoin = join;
        invalidate();
    }

    public void setStrokeMiter(final float strokeMiter) {
        if(strokeMiter < 0){
            throw new IllegalArgumentException("The value of miter must be >= 0.");
        }
        this.strokeMiter = strokeMiter;
        invalidate();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Pads the text with a space on each side. Null clears the text.
        if (text == null) {
            super.setText(text, type);
            return;
        }
        super.setText(" " + text + " ", type);
    }

    public OutlineTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, StatusBarColorCompat.OutlineTextView);
        strokeJoin = Paint.Join.MITER;

        outlineColor = a.getColor(StatusBarColorCompat.OutlineTextView_outlineColor, 0);
        // -1 means the attribute was not set; see the check in onDraw.
        strokeMiter = a.getFloat(StatusBarColorCompat.OutlineTextView_strokeMiter, -1);

        // Values other than 0, 1 and 2 keep MITER.
        switch (a.getInt(StatusBarColorCompat.OutlineTextView_strokeJoin, 0)){
            case 0:
                strokeJoin = Paint.Join.MITER;
                break;
            case 1:
                strokeJoin = Paint.Join.ROUND;
                break;
            case 2:
                strokeJoin = Paint.Join.BEVEL;
                break;
        }
        setOutlineStrokeWidth(a.getDimensionPixelSize(StatusBarColorCompat.OutlineTextView_outlineWidth, 0));

        a.recycle();
    }
}
