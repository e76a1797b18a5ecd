package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.net.Uri;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;

/** What the links of posts are and where they open. */
public final class LinkUtils {

    private LinkUtils() {
    }

    /** Opens the link in a screen of this app; false (nothing opened) when none handles it. */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        return uri != null && Intents.handleDeepLink(activity, uri, null, null);
    }

    /** A link to a video (a video file, a stream or a video site). */
    public static boolean isVideoUrl(Uri uri) {
        return VideoUtils.isSupportedVideoUri(uri);
    }

    /** A video file the app's own player plays. */
    public static boolean isPlayableUrl(Uri uri) {
        return VideoUtils.isDirectVideoUri(uri);
    }

    /** A post whose attachment is a video. */
    public static boolean isVideoPost(Post post) {
        return post != null && post.hasPlayableUrl();
    }
}
