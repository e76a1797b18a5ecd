package com.nostra13.universalimageloader;

// Stand-in for UICImageView (an image view of the app's image-loader library, package com.nostra13.universalimageloader,
// not served by any registry): an ImageView whose setImageURI also loads remote (http/https) and content URIs,
// here through Glide; a null URI clears the picture.

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public class UICImageView extends AppCompatImageView {

    public UICImageView(Context context) {
        super(context);
    }

    public UICImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(this).load(uri).into(this);
    }
}
