/*
 * An ImageView that calls one optional listener after its image or background is replaced through
 * setImageBitmap, setBackgroundDrawable or setBackgroundResource, and drops its drawable when it
 * is detached from a window.
 */
package com.renvivel.ycf.widgetpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListenImageView extends ImageView {
    public interface ImageChangeListener {
        void onImageChanged(ImageView imageView);
    }

    private ImageChangeListener listener;

    public ListenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the drawable releases the image on detach; setImageDrawable is not overridden,
        // so this does not notify the listener.
        setImageDrawable(null);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // The listener runs after the superclass call, so it sees the new background.
        if (listener != null) {
            listener.onImageChanged(this);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (listener != null) {
            listener.onImageChanged(this);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (listener != null) {
            listener.onImageChanged(this);
        }
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        this.listener = listener;
    }

}
