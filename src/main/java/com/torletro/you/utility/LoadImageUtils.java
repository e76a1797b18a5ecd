package com.torletro.you.utility;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torletro.you.DrawableIds;
import com.torletro.you.friends.Friend;

/**
 * Loads the chat module's pictures into image views through Glide: a friend's avatar (circle
 * cropped, the default picture while loading or when there is none) and any image by file path or
 * URI.
 */
public final class LoadImageUtils {

    /** The picture shown for a user without an avatar. */
    public static final int DEFAULT_AVATAR = DrawableIds.u_pic_default;

    private LoadImageUtils() {
    }

    public static void loadAvatar(Context context, Friend friend, ImageView view) {
        String avatar = friend != null ? friend.avatar : null;
        if (avatar == null || avatar.isEmpty() || "null".equals(avatar)) {
            Glide.with(context).clear(view);
            view.setImageResource(DEFAULT_AVATAR);
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(DEFAULT_AVATAR)
                .error(DEFAULT_AVATAR)
                .circleCrop();
        Glide.with(context).load(avatar).apply(options).into(view);
    }

    public static void loadImage(String path, ImageView view) {
        Glide.with(view.getContext()).load(path).into(view);
    }
}
