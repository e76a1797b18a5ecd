/*
 * Image view that sizes itself from its drawable's aspect ratio, fixing the shorter side at 110 dp
 * and ignoring the parent's measure specs.
 */
package com.torletro.you.sticker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pf.common.utility.ResUtils;

public class StickerImageView extends ImageView {

    private final static int DEFAULT_SIZE = ResUtils.dpToPx(110);

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null ) {
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            // Drawables with no intrinsic size, which report -1 or 0, fall back to normal
            // ImageView measuring.
            if ((width <= 0) || (height <= 0)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Taller than wide: the width is fixed and the height scaled, e.g. a 50x100 drawable
            // gives a height of twice DEFAULT_SIZE.
            if (width < height) {
                setMeasuredDimension(
                        DEFAULT_SIZE,
                        Math.round((float)DEFAULT_SIZE / width * height)
                );
            }
            else {
                // Wider or square: the height is fixed and the width scaled, so a square drawable
                // gives DEFAULT_SIZE both ways.
                setMeasuredDimension(
                        Math.round((float)DEFAULT_SIZE / height * width),
                        DEFAULT_SIZE
                );
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
