/*
 * Draws one centered line of text as an outline plus a fill, with the font scaled to a fraction of
 * the view's height. Two Paints share alignment and size. updateTextSize keeps their size equal to
 * height times textHeightRatio and runs on every ratio change and every size change. onDraw paints
 * the stroke first and the fill on top, both at the same baseline.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pf.common.utility.SecureRandomProvider;

public class StrokeTextView extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    private String text;
    private float textHeightRatio;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokePaint = createPaint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT);
        strokePaint.setStrokeWidth(2.5f);
        strokePaint.setTextAlign(Paint.Align.CENTER);

        fillPaint = createPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(Typeface.DEFAULT);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        // Defaults: empty text, half the height, black fill and a fully transparent stroke, so no
        // outline shows until a stroke color is set; sizes computed here use a height of 0 until
        // onSizeChanged runs.
        setText("");
        setTextHeightRatio(0.5f);
        setTextFillColor(0xFF000000);
        setTextStrokeColor(0);

        // Layout preview only: shows a random digit from 0 to 9 with a white outline so the view
        // is visible in the editor.
        if (isInEditMode()) {
            setText(String.valueOf(SecureRandomProvider.get().nextInt(10)));
            setTextHeightRatio(0.4f);
            setTextFillColor(0xFF000000);
            setTextStrokeColor(0xFFFFFFFF);
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        return paint;
    }

    private void updateTextSize() {
        strokePaint.setTextSize(getHeight() * textHeightRatio);
        fillPaint.setTextSize(getHeight() * textHeightRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x is the horizontal center because both paints use Align.CENTER. y moves the baseline so
        // the glyph box is centered vertically; ascent is negative, so with height 100, ascent -46
        // and descent 12, y = 50 - (-34)/2 = 67.
        int x = getWidth() / 2;
        int y = (int)(getHeight() / 2 - (fillPaint.descent() + fillPaint.ascent()) / 2);

        // The stroke goes first so the fill covers the inner half of the outline.
        canvas.drawText(text, x, y, strokePaint);
        canvas.drawText(text, x, y, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateTextSize();
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }

        this.text = text;
        invalidate();
    }

    public void setTextFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Clamps the ratio into 0..1, so 1.5 becomes 1, then resizes both paints at once.
     */
    public void setTextHeightRatio(float textHeight) {
        if (textHeight < 0f) {
            textHeight = 0f;
        }

        if (textHeight > 1f) {
            textHeight = 1f;
        }

        textHeightRatio = textHeight;

        updateTextSize();
        invalidate();
    }

    public void setTextStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }
}
