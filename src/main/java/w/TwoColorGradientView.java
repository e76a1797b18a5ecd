/*
 * Fills the view with a diagonal two-color gradient, drawn either as a full rectangle or, when the
 * circular attribute is true, as an oval inside its bounds. The gradient runs from the top-left to
 * the bottom-right corner, so both setColors and onSizeChanged rebuild it. The oval path is
 * rebuilt on size changes only when circular is set, and circular is read once at construction.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pf.common.res.Styleable;

public class TwoColorGradientView extends View
{
    private final Paint gradientPaint;
    /**
     * Filled directly with the gradient paint rather than used as a canvas clip.
     */
    private final Path clipPath;
    private boolean circular;
    /**
     * Both colors are 0, fully transparent, until setColors is called, so the view draws nothing
     * visible.
     */
    private int startColor;
    private int endColor;

    public TwoColorGradientView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        clipPath = new Path();
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        readAttributes(attrs);
    }

    public TwoColorGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        readAttributes(attrs);
    }

    private void updateClipPath()
    {
        final int w = getWidth();
        final int h = getHeight();
        final RectF r = new RectF(0, 0, w, h);
        clipPath.rewind();
        clipPath.addOval(r, Path.Direction.CW);
    }

    private void readAttributes(@Nullable AttributeSet attrs)
    {
        if (attrs != null)
        {
            // circular comes from the RoundedColorView attribute set and defaults to false; with
            // no attributes it stays false.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.RoundedColorView);
            circular = ta.getBoolean(Styleable.RoundedColorView_circular, false);
            ta.recycle();
        }
    }

    private void updateGradient()
    {
        // The four stops hold startColor solid over the first 30% of the diagonal, blend over the
        // middle 40% and hold endColor over the last 30%. In a 100 by 100 view the center point
        // sits at 50%, halfway through the blend.
        final LinearGradient gradient = new LinearGradient(
            0, 0, getWidth(), getHeight(),
            new int[] { startColor, startColor, endColor, endColor },
            new float[] { 0f, .3f, .7f, 1f },
            Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
    }

    public void setColors(int startColor, int endColor)
    {
        this.startColor = startColor;
        this.endColor = endColor;
        // If called before layout, the gradient is built for a zero size; onSizeChanged rebuilds
        // it once the view has its real size.
        updateGradient();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (circular)
        {
            canvas.drawPath(clipPath, gradientPaint);
        }
        else
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();

        if (circular)
        {
            updateClipPath();
        }
    }
}
