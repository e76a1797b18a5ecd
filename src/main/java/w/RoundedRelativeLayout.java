/*
 * Clips a RelativeLayout and its children to a circle or a rounded rectangle read from the
 * RoundedColorView attributes. On Lollipop and later an outline provider with clip-to-outline does
 * the work. On older versions the view draws into a hardware layer and, after the children are
 * drawn, paints the shape path with a PorterDuff xfermode chosen by an integer attribute. Paths
 * are allocated once in readAttributes and rebuilt in onSizeChanged to match the new size.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.pf.common.R;
import com.pf.common.utility.BitmapUtils2;
import com.pf.common.utility.Log;

/**
 * Rounded relative layout.
 *
 */
public class RoundedRelativeLayout extends RelativeLayout {

    /**
     * Used only on older versions, where its xfermode decides which part of the drawn content
     * survives the shape.
     */
    private final Paint clearPaint = BitmapUtils2.newPaint();
    private boolean circular;
    private int porterDuffMode;
    private float cornerRadius;

    /**
     * At most one of these is allocated, for circle or corner mode, and only before Lollipop;
     * dispatchDraw and onSizeChanged choose the same one by the same test.
     */
    private Path circlePath;
    private Path roundRectPath;

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void buildOvalPath() {

        // On Lollipop and later the outline provider does the clipping, so no path is needed.
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            int w = getWidth();
            int h = getHeight();

            circlePath.rewind();
            circlePath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        }
    }

    private void buildRoundRectPath() {

        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            int w = getWidth();
            int h = getHeight();

            roundRectPath.rewind();
            roundRectPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    /**
     * Maps the integer attribute onto PorterDuff modes; values with no case, such as 2, 8, 10 or
     * anything above 17, fall back to DST_IN.
     */
    private static PorterDuff.Mode toPorterDuffMode(int mode) {
        switch (mode) {
            case 0 :
                return PorterDuff.Mode.ADD;
            case 1 :
                return PorterDuff.Mode.CLEAR;
            case 3 :
                return PorterDuff.Mode.DST;
            case 4 :
                return PorterDuff.Mode.DST_ATOP;
            case 5 :
                return PorterDuff.Mode.DST_IN;
            case 6 :
                return PorterDuff.Mode.DST_OUT;
            case 7 :
                return PorterDuff.Mode.DST_OVER;
            case 9 :
                return PorterDuff.Mode.MULTIPLY;
            case 11 :
                return PorterDuff.Mode.SCREEN;
            case 12 :
                return PorterDuff.Mode.SRC;
            case 13 :
                return PorterDuff.Mode.SRC_ATOP;
            case 14 :
                return PorterDuff.Mode.SRC_IN;
            case 15 :
                return PorterDuff.Mode.SRC_OUT;
            case 16 :
                return PorterDuff.Mode.SRC_OVER;
            case 17:
                return PorterDuff.Mode.XOR;
            default:
                return PorterDuff.Mode.DST_IN;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs, circular stays false and cornerRadius 0, so no shape is drawn on older
        // versions and the outline is a plain rectangle.
        if (attrs != null) {
            final Context context = getContext();
            final TypedArray rca = context.obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            circular = rca.getBoolean(R.styleable.RoundedColorView_circular, false);
            // The default 5 maps to DST_IN, which keeps the layout's content only where the black
            // shape is drawn.
            porterDuffMode = rca.getInteger(R.styleable.RoundedColorView_porter_duff_mode, 5);
            cornerRadius = rca.getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius, 0);
            rca.recycle();
        }

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    if (circular) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    } else {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                }
            });

            // Clips the children to the outline as well as the shadow, which makes the layout
            // itself appear rounded.
            setClipToOutline(true);
        } else {
            // draw into an own layer so the xfermode mask only affects this view's content
            setLayerType(View.LAYER_TYPE_HARDWARE, null);

            if (circular) {
                circlePath = new Path();
            } else if (cornerRadius > 0) {
                roundRectPath = new Path();
            }

            clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            clearPaint.setColor(Color.BLACK);
            clearPaint.setXfermode(new PorterDuffXfermode(toPorterDuffMode(porterDuffMode)));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            if (circular) {
                // Drawn after super.dispatchDraw so the mask applies to the children already drawn
                // on the layer.
                canvas.drawPath(circlePath, clearPaint);
            } else if (cornerRadius > 0f) {
                canvas.drawPath(roundRectPath, clearPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Rebuilds the path for the new size, spanning (0,0) to (w,h).
        super.onSizeChanged(w, h, oldW, oldH);
        if (circular) {
            buildOvalPath();
        } else if (cornerRadius > 0f) {
            buildRoundRectPath();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Backgrounds handed to this method are logged as a warning and never applied.
        Log.w("RoundedRelativeLayout", "setBackgroundDrawable", new UnsupportedOperationException("RTFM!!!"));
    }
}
