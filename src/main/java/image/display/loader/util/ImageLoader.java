package image.display.loader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a thumbnail into an image view through Glide: the path may be a file path or a content or
 * web URI. The placeholder shows while loading and stays if the image cannot be read; the image is
 * decoded at most size x size pixels and cropped to fill the view.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void loadImage(Context context, ImageView view, String path, int placeholderResId, int size) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .override(size, size)
                .centerCrop();
        Glide.with(context).load(path).apply(options).into(view);
    }
}
