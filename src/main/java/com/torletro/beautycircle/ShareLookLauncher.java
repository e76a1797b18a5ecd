package com.torletro.beautycircle;

import android.app.Activity;
import android.text.TextUtils;

/**
 * The "Share Look" entry of the discover page: the photo the user picked from the gallery or
 * took with the camera (an image uri) is opened in the post editor as a new post.
 */
public final class ShareLookLauncher {
    private ShareLookLauncher() {
    }

    public static void start(Activity activity, String imageUri) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(imageUri)) {
            return;
        }
        Intents.openPostEditor(activity, imageUri);
    }
}
