/*
 * Gives a view a background of rounded or circular fill with an optional border. RoundedDrawable
 * paints the shape and rebuilds its rectangles lazily, driven by a dirty flag that bounds changes
 * and circle-mode switches set. create() picks an outline-aware subclass on Lollipop and later, so
 * shadows and clipping follow the same round rect. Delegate reads the styled attributes, takes
 * over the host view's color background and pushes radius, circle mode and border into the
 * drawable. Both this view and RoundedColorLayout forward their setters to a Delegate.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.pf.common.R;

public final class RoundedColorView extends View {

    abstract static class  RoundedDrawable extends Drawable {
        /**
         * Holds only the alpha, color filter and dither state for the Drawable contract and
         * getOpacity; draw paints with fillPaint and strokePaint instead.
         */
        private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * FILL makes applyGravity stretch the shape over the whole bounds; circle mode then
         * squares it by insetting.
         */
        private int gravity = Gravity.FILL;

        final Rect outlineBounds = new Rect();

        private final RectF fillRect = new RectF();
        private final RectF strokeRect = new RectF();

        /**
         * Set whenever bounds or circle mode change; updatePaths rebuilds the rectangles only
         * while it is true.
         */
        private boolean dirty = true;
        private boolean circular;

        private float radius;


        RoundedDrawable() {
            fillPaint.setColor(Color.TRANSPARENT);
            strokePaint.setColor(Color.TRANSPARENT);
        }

        public static RoundedDrawable create() {
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                return new OutlineDrawable();
            } else {
                return new CompatDrawable();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            updatePaths();
            // Fill first, then the stroke on top; both paints start transparent, so nothing shows
            // until a color is set.
            canvas.drawRoundRect(fillRect, radius, radius, fillPaint);
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            if (alpha != contentPaint.getAlpha()) {
                contentPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            contentPaint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public void setDither(boolean dither) {
            contentPaint.setDither(dither);
            invalidateSelf();
        }

        @Override
        public int getIntrinsicWidth() {
            return 1;
        }

        @Override
        public int getIntrinsicHeight() {
            return 1;
        }

        @Override
        public int getAlpha() {
            return contentPaint.getAlpha();
        }

        @Override
        public ColorFilter getColorFilter() {
            return contentPaint.getColorFilter();
        }

        public float getRadius() {
            return radius;
        }

        public void setFillColor(int color) {
            fillPaint.setColor(color);
            invalidateSelf();
        }

        public void setStrokeColor(int color) {
            strokePaint.setColor(color);
            invalidateSelf();
        }

        public void setStrokeWidth(float strokeWidth) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // OPAQUE only for a full-bounds, non-circular, square-cornered shape whose content
            // alpha and fill color are both fully opaque, where a radius of up to 0.05 px counts
            // as square; every other case reports TRANSLUCENT.
            return gravity == Gravity.FILL && !circular && contentPaint.getAlpha() >= 255 && !isSignificantRadius(radius)
                    && Color.alpha(fillPaint.getColor()) >= 255
                    ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }

        private static boolean isSignificantRadius(float radius) {
            return radius > 0.05F;
        }

        public void setRadius(float radius) {
            // A new radius alone needs no path rebuild because draw reads radius directly; leaving
            // circle mode does, because outlineBounds was squared, so dirty is forced only when
            // circular was set.
            if (this.radius != radius || circular) {
                dirty |= circular;
                circular = false;
                this.radius = radius;
                invalidateSelf();
            }
        }

        private void updateRadiusFromBounds() {
            // Half the shorter side: bounds of 100x60 give a radius of 30.
            radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        }

        public void setCircular2(boolean circular) {
            this.circular = circular;
            dirty = true;
            if (circular) {
                updateRadiusFromBounds();
                invalidateSelf();
            } else {
                // circular is already false here, so this resets radius to 0 and a corner radius
                // has to be set again afterwards.
                setRadius(0);
            }
        }

        void updatePaths() {
            if (!dirty) {
                return;
            }
            if (circular) {

                final int edge = Math.min(getBounds().width(), getBounds().height());

                applyGravity(gravity, edge, edge, getBounds(), outlineBounds);

                // Example with 100x60 bounds and FILL gravity: applyGravity ignores the 60x60 size
                // and returns the full 100x60 rect, so w = 60, hInset = 20 and vInset = 0, giving
                // a centered 60x60 square with radius 30.
                int w = Math.min(outlineBounds.width(), outlineBounds.height());

                int hInset = Math.max(0, (outlineBounds.width() - w) / 2);
                int vInset = Math.max(0, (outlineBounds.height() - w) / 2);
                outlineBounds.inset(hInset, vInset);
                radius = w * 0.5f;
            } else {
                applyGravity(gravity, getBounds().width(), getBounds().height(), getBounds(), outlineBounds);
            }

            fillRect.set(outlineBounds);

            // Half the stroke width, because a stroke is centered on its path; insetting by it
            // keeps the whole border inside outlineBounds, e.g. a width of 4 moves each edge in by
            // 2.
            float strokeWidth = strokePaint.getStrokeWidth() / 2f;
            strokeRect.set(outlineBounds.left + strokeWidth,
                    outlineBounds.top + strokeWidth,
                    outlineBounds.right - strokeWidth,
                    outlineBounds.bottom - strokeWidth);
            dirty = false;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // In circle mode the radius follows the new size at once; the rectangles wait for the
            // next draw or getOutline because of dirty.
            if (circular) {
                updateRadiusFromBounds();
            }
            dirty = true;
        }

        /**
         * Places a w by h box inside in according to gravity and writes it to bounds; the
         * subclasses differ only in which Gravity helper does it.
         */
        abstract void applyGravity(int gravity, int w, int h, Rect in, Rect bounds);


        @TargetApi(VERSION_CODES.LOLLIPOP)
        private static class OutlineDrawable extends RoundedDrawable {
            /**
             * Rebuilds the rectangles first so the outline used for shadows and clipping matches
             * what draw paints.
             */
            @Override
            public void getOutline(Outline outline) {
                updatePaths();
                outline.setRoundRect(outlineBounds, getRadius());
            }

            @Override
            void applyGravity(int gravity, int w, int h, Rect in, Rect bounds) {
                Gravity.apply(gravity, w, h, in, bounds, 0);
            }
        }

        private static class CompatDrawable extends RoundedDrawable {
            @Override
            void applyGravity(int gravity, int w, int h, Rect in, Rect bounds) {
                GravityCompat.apply(gravity, w, h, in, bounds, 0);
            }
        }
    }


    static final class Delegate {
        private RoundedDrawable drawable;

        private boolean circular;
        private float cornerRadius;

        private float borderWidth;
        private int borderColor;

        private final View view;

        public Delegate(final View view, final AttributeSet attrs, final int defStyle) {
            this.view = view;
            final Context context = view.getContext();
            final TypedArray rca = context.obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            // Read as whole pixels; absent attributes give 0, which means square corners and no
            // border.
            cornerRadius = rca.getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius, 0);
            circular = rca.getBoolean(R.styleable.RoundedColorView_circular, false);
            borderWidth = rca.getDimensionPixelOffset(R.styleable.RoundedColorView_border_width, 0);
            borderColor = rca.getColor(R.styleable.RoundedColorView_border_color, 0);
            rca.recycle();

            // Runs after the attributes are read, because updateDrawable applies them to the new
            // drawable.
            setupBackground();
        }

        private void updateDrawable() {
            if (circular) {
                // Circle mode overrides cornerRadius; the stored corner radius takes effect again
                // once circular is turned off.
                drawable.setCircular2(true);
            } else {
                drawable.setRadius(cornerRadius);
            }

            // A border is applied only when the width is positive and the color is not
            // transparent.
            if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
                drawable.setStrokeWidth(borderWidth);
                drawable.setStrokeColor(borderColor);
            }
        }

        private void setupBackground() {
            drawable = RoundedDrawable.create();

            // A plain color background already set on the view becomes the fill color before the
            // background is replaced; any other kind of background is dropped.
            Drawable background = view.getBackground();

            if (background instanceof ColorDrawable) {
                drawable.setFillColor(((ColorDrawable) background).getColor());
            }

            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }

            updateDrawable();
        }

        public void setCircular3(boolean circular) {
            this.circular = circular;
            updateDrawable();
        }

        public void setColor2(int color) {
            drawable.setFillColor(color);
        }

        public void setCornerRadius2(final float cornerRadius) {
            this.cornerRadius = cornerRadius;
            updateDrawable();
        }
    }


    private final Delegate delegate;

    public RoundedColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        delegate = new Delegate(this, attrs, defStyle);
    }

    public void setCircular(boolean circular) {
        if (delegate != null) {
            delegate.setCircular3(circular);
        }
    }

    public void setColor(final int color) {
        if (delegate != null) {
            delegate.setColor2(color);
        }
    }

    public void setCornerRadius(final float cornerRadius) {
        if (delegate != null) {
            delegate.setCornerRadius2(cornerRadius);
        }
    }
}
