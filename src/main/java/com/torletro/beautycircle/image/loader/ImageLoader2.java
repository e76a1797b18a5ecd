package com.torletro.beautycircle.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads local pictures (file paths) into image views, decoded at the size the view shows them
 * (e.g. the square thumbnails of the photo picker). One loader per application.
 */
public final class ImageLoader2 {
    private static ImageLoader2 instance;
    private final Context context;

    private ImageLoader2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2(context);
        }
        return instance;
    }

    /** Decodes the picture at path to width x height (center crop) into view; the load follows the view's lifecycle. */
    public void loadImage(String path, ImageView view, int width, int height) {
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions().override(width, height).centerCrop();
        Glide.with(view.getContext() != null ? view.getContext() : context).load(path).apply(options).into(view);
    }
}
