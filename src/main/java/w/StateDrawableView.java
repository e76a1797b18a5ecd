/*
 * Builds a view's background from per-state drawables given as custom attributes and can paint a
 * pressed highlight shape over it. The constructor collects the drawables into a StateListDrawable
 * and reads the highlight's shape, color and padding. onDraw paints the highlight while the view
 * is pressed, and setPressed triggers the redraw.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;

import com.pf.common.R;

public class StateDrawableView extends View {
    private final RectF pressRect = new RectF();
    /**
     * Its color comes from the pressed_color attribute; when that is unset the Paint keeps its
     * default black.
     */
    private final Paint pressPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * 0 draws no highlight, 1 a rectangle, 2 an oval.
     */
    private int pressShape;
    /**
     * Fraction of the width and height left empty on each side of the highlight.
     */
    private float pressPadding;

    public StateDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public StateDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor nothing is read, so no background is set and no highlight is drawn.
        if (isInEditMode()) {
            return;
        }

        boolean use = false;

        final StateListDrawable sld = new StateListDrawable();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateDrawable);

        Drawable disabledDrawable = null;
        Drawable activatedDrawable = null;
        Drawable selectedDrawable = null;
        Drawable pressedDrawable = null;
        Drawable defaultDrawable = null;

        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            final int attr = a.getIndex(i);

            if (attr == R.styleable.StateDrawable_drawable_disabled) {
                disabledDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.StateDrawable_drawable_activated) {
                activatedDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.StateDrawable_drawable_selected) {
                selectedDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.StateDrawable_drawable_pressed) {
                pressedDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.StateDrawable_drawable_default) {
                defaultDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.StateDrawable_pressed_shape) {
                pressShape = a.getInt(attr, 0);
            } else if (attr == R.styleable.StateDrawable_pressed_color) {
                pressPaint.setColor(a.getColor(attr, 0));
            } else if (attr == R.styleable.StateDrawable_pressed_padding) {
                // Base and parent base are both 1, so a value of 10% gives 0.1; the default 0
                // means no padding.
                pressPadding = a.getFraction(attr, 1, 1, 0);
            }
        }

        a.recycle();

        // states are matched in the order they are added, the default one last
        if (disabledDrawable != null) {
            // Because of this order, a disabled view that is also pressed shows the disabled
            // drawable.
            sld.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            use = true;
        }
        if (activatedDrawable != null) {
            sld.addState(new int[]{android.R.attr.state_activated}, activatedDrawable);
            use = true;
        }
        if (selectedDrawable != null) {
            sld.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            use = true;
        }
        if (pressedDrawable != null) {
            sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            use = true;
        }
        if (defaultDrawable != null) {
            sld.addState(new int[]{}, defaultDrawable);
            use = true;
        }

        // The background is replaced only when at least one drawable was given; otherwise a
        // background from XML stays.
        if (use) {
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                setBackground(sld);
            } else {
                setBackgroundDrawable(sld);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed() && pressShape != 0) {
            int w = getWidth();
            int h = getHeight();

            // Example: a 200x100 view with padding 0.1 gives the rect (20, 10, 180, 90).
            float left = w * pressPadding;
            float top = h * pressPadding;
            pressRect.set(left, top, w - left, h - top);

            switch (pressShape) {
                case 1:
                    canvas.drawRect(pressRect, pressPaint);
                    break;
                case 2:
                    canvas.drawOval(pressRect, pressPaint);
                    break;
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws only when a highlight shape exists, since otherwise onDraw has nothing to add.
        if (pressShape != 0) {
            invalidate();
        }
    }

}
