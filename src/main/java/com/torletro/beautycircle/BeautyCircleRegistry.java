package com.torletro.beautycircle;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torletro.beautycircle.model.network.NetworkUser;

import java.util.ArrayList;

/**
 * Entry points the host app's screens call into the feed library with: sharing a photo from the
 * host's share page as a new post, and the user-type badge the feed shows next to an avatar.
 */
public final class BeautyCircleRegistry {
    private BeautyCircleRegistry() {
    }

    /**
     * Opens the post editor on the shared media (an image uri string); content, when given, fills
     * the post's text.
     */
    public static void shareMedia(Activity activity, String mediaUri, String content) {
        if (activity == null || TextUtils.isEmpty(mediaUri)) {
            return;
        }
        ArrayList<String> uris = new ArrayList<>();
        uris.add(mediaUri);
        Intents.startWritePostWithImages(activity, -1L, uris, content, false, null, null, null, null);
    }

    /** Shows the badge of the user type (e.g. "Expert") on badgeView, or hides it for a type without one. */
    public static void setUserTypeBadge(ImageView badgeView, String userType) {
        if (badgeView == null) {
            return;
        }
        int resId = NetworkUser.getUserTypeBadgeResId(userType, null, null);
        if (resId == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setImageResource(resId);
            badgeView.setVisibility(View.VISIBLE);
        }
    }
}
