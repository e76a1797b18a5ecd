/*
 * Draws a pie sector filled with a bitmap stretched over the whole view: setBitmap installs a
 * shader, setBitmap and onSizeChanged scale it to the view size, and setPercentage sets how much
 * of the circle, starting at the top, is drawn.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pf.common.utility.Bitmaps;

public class SectorShapeView extends View {
    private final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Shader shader;
    private float percentage;
    private Bitmap bitmap;

    public SectorShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SectorShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateShaderMatrix(int w, int h) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own: a 200x100 bitmap in a 100x100 view is scaled by 0.5
        // across and 1 down.
        matrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Starts at -90 degrees, the top, and sweeps clockwise with the center included; 0.25
        // draws the quarter from twelve to three o'clock.
        canvas.drawArc(rect, -90, percentage * 360, true, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateShaderMatrix(w, h);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = Bitmaps.isValid(bitmap) ?  bitmap : null;

        shader = Bitmaps.isValid(bitmap) ?
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : new Shader();

        paint.setShader(shader);

        updateShaderMatrix(getWidth(), getHeight());

        invalidate();
    }

    public final void setPercentage(float percentage) {
        // only moves forward, except for a reset to 0 or a jump to 1
        if (percentage != 1.0f && percentage != 0f && percentage < this.percentage) {
            return;
        }
        // E.g. at 0.5, a call with 0.3 is ignored while 0 or 1 is taken.
        this.percentage = percentage;
        invalidate();
    }
}
