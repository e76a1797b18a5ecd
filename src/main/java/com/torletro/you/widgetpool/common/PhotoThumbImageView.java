/*
 * Sizes an image view from its drawable rather than from the measure specs the parent passes in.
 * The static computeScaledSize scales any image to a width of thumbSize and keeps its aspect
 * ratio, and applyScaledSize writes that size into a view's layout params. onMeasure keeps the
 * layout params' size when its aspect ratio is close to the drawable's, and otherwise uses
 * computeScaledSize. It then raises each side to at least thumbSize / 2.4.
 */
package com.torletro.you.widgetpool.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pf.common.utility.ResUtils;

public class PhotoThumbImageView extends ImageView {

    /**
     * 150 dp in pixels, computed once when the class loads; the example figures below assume 300
     * px.
     */
    private static final int thumbSize = ResUtils.dpToPx(150);

    public PhotoThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Width always becomes thumbSize and height keeps the ratio; for example, 600x400 gives a
     * factor of 0.5 and so 300x200. Callers must pass a nonzero width, as onMeasure does.
     */
    public static Pair<Integer,Integer> computeScaledSize(int intrinsicWidth, int intrinsicHeight) {
        float scaleFactor = (float) thumbSize / (float) intrinsicWidth;

        int scaledWidth = (int) (scaleFactor * intrinsicWidth);
        int scaledHeight = (int) (scaleFactor * intrinsicHeight);

        return Pair.create(scaledWidth, scaledHeight);
    }

    public static void applyScaledSize(ImageView imageView, int imageWidth, int imageHeight) {
        Pair<Integer, Integer> scaledSize = computeScaledSize(imageWidth, imageHeight);

        // Only RelativeLayout params are resized; params of any other type are left as they are.
        if (imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            imageView.getLayoutParams().width = scaledSize.first;
            imageView.getLayoutParams().height = scaledSize.second;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            // A drawable without an intrinsic size, such as a plain color, falls back to normal
            // ImageView measuring.
            if (width > 0 && height > 0) {


                int scaledWidth = 0;
                int scaledHeight = 0;


                ViewGroup.LayoutParams lp = getLayoutParams();

                // The aspect ratios must differ by at most 0.05; for example, a 400x300 drawable
                // (1.333) matches 200x150 params but not 200x200 params (1.0).
                boolean fromLayout = lp != null && lp.width > 0 && lp.height > 0 && Math.abs((float)width / (float)height - (float)getLayoutParams().width / (float)getLayoutParams().height) <= 0.05f;

                if (fromLayout) { // Use the layout size when it matches the drawable's aspect ratio
                    scaledWidth = getLayoutParams().width;
                    scaledHeight = getLayoutParams().height;
                }

                if (scaledWidth == 0 || scaledHeight == 0) {
                    Pair<Integer, Integer> scaledSize = computeScaledSize(width, height);
                    scaledHeight = scaledSize.second;
                    scaledWidth = scaledSize.first;
                }

                // Enforce a minimum size
                float minSize = (float) thumbSize / 2.4f;
                // Each side is clamped on its own, to 125 px at a thumbSize of 300, so a very wide
                // or tall image loses its aspect ratio here.
                if (scaledWidth < minSize) {
                    scaledWidth = (int) minSize;
                }
                if (scaledHeight < minSize) {
                    scaledHeight = (int) minSize;
                }
                // The parent's measure specs are ignored on this path.
                setMeasuredDimension(scaledWidth, scaledHeight);

            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
