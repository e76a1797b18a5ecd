/*
 * Static helpers for checking, resolving and playing videos. They classify a Uri as YouTube,
 * Youku, MP4 or HLS by its host or last path segment, and resolve content or file Uris to file
 * paths through MediaStore. They also read thumbnails and durations and hold posted videos to a
 * length of 3 to 180 seconds, showing a dialog when a video falls outside it. playYoutubeVideo
 * picks between the in-app YouTube screen and a generic URL opener. A static initializer reads the
 * YouTube developer key resource once at class load and exposes only an encoded form.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.YouTubeActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.renvivel.billing.StringCipher;
import com.renvivel.utility.ImageUtils;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.android.StorageDirs;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.dialogs.AlertDialog;

public class VideoUtils {
    /**
     * "NO_KEY" when the key resource is empty, otherwise the key encoded with StringCipher.
     */
    public static final String safeDeveloperKey;
    private static final String developerKey;

    /**
     * Under scoped storage, file Uris are turned into content Uris and ImageUtils loads the
     * thumbnail. Otherwise ThumbnailUtils gets a path: content Uris are resolved through
     * getPathFromUri, file Uris use their absolute path, and any other scheme gets an empty path.
     */
    public static Bitmap getVideoThumbnail(Context context, Uri uri) {
        if (StorageDirs.isScopedStorage()) {
            return ImageUtils.loadVideoThumbnail(context, "file".equals(uri.getScheme()) ? UriUtils.toContentUri(uri) : uri);
        }
        return ThumbnailUtils.createVideoThumbnail("content".equals(uri.getScheme()) ?
                        getPathFromUri(context, uri) : "file".equals(uri.getScheme()) ?
                        new File(uri.getPath()).getAbsolutePath() : "", MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Equal sides count as portrait: 1080x1080 is PORTRAIT and 1920x1080 is LANDSCAPE.
     */
    public static VideoPlayCtrl.Orientation getOrientation(int width, int height) {
        if (width > height) {
            return VideoPlayCtrl.Orientation.LANDSCAPE;
        }
        return VideoPlayCtrl.Orientation.PORTRAIT;
    }

    /**
     * Returns an empty string when nothing is found or any step throws. A Uri without a scheme is
     * used only if the file exists. Other schemes are queried through the content resolver, and
     * the DATA column of the first row is read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = "";
        try {
            if (uri.getScheme() != null && uri.getScheme().equals("file")) {
                path = new File(uri.getPath()).getAbsolutePath();
            } else if (uri.getScheme() == null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
            } else {
                String[] proj = {MediaStore.Video.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (columnIndex != -1)
                                path = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return path;
    }

    public static String getYoutubeVideoId(Uri uri) {
        String videoId = null;
        if (uri != null) {
            try {
                String host = Objects.requireNonNull(uri.getHost()).toLowerCase(Locale.US);
                if (host.endsWith("youtube.com")) {
                    videoId = uri.getQueryParameter("v");
                } else if (host.endsWith("youtu.be")) {
                    videoId = uri.getPath();
                    if (videoId != null) {
                        videoId = videoId.substring(1);
                    }
                }
            } catch (Exception ex) {
                Log.e("VideoUtils", "", ex);
            }
        }
        return videoId;
    }

    // Checking if URI is HLS (.m3u8)
    public static boolean isHlsUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        final String lastPathSegment = uri.getLastPathSegment();
        // The suffix test is case-sensitive, so "clip.M3U8" is not matched.
        return (lastPathSegment != null && !TextUtils.isEmpty(lastPathSegment) && lastPathSegment.endsWith(".m3u8"));
    }

    /**
     * Returns true once a video id is found, even if starting the screen then throws, since that
     * exception is only logged. The in-app YouTubeActivity is used only when it reports itself
     * available and the YouTube package is enabled; otherwise the URL is opened through
     * Intents.openVideoUrl.
     */
    public static boolean playYoutubeVideo(Activity activity, Uri youtubeUri) {
        boolean handled = false;
        try {
            String videoId = getYoutubeVideoId(youtubeUri);
            if (videoId != null) {
                handled = true;
                if (YouTubeActivity.isAvailable() &&
                        PackageUtils.isPackageEnabled(AppContext.get(), "com.google.android.youtube")) {
                    Intents.startYouTubeActivity(activity, videoId, youtubeUri.toString());
                } else {
                    Intents.openVideoUrl(activity, youtubeUri.toString(), 2);
                }
            }
        } catch (Exception ex) {
            Log.e("VideoUtils", "", ex);
        }
        return handled;
    }

    /**
     * True only for a LIVE post type, matched case-insensitively, with a live tag whose status is
     * non-empty and not "Pending".
     */
    public static boolean isLivePost(Post post) {
        if (post == null || TextUtils.isEmpty(post.postType)) {
            return false;
        }

        if (!"LIVE".equalsIgnoreCase(post.postType) || post.tags == null || post.tags.liveTag == null) {
            return false;
        }

        return !TextUtils.isEmpty(post.tags.liveTag.status) && !"Pending".equalsIgnoreCase(post.tags.liveTag.status);
    }

    // Checking if URI is MP4
    public static boolean isMp4Uri(Uri uri) {
        if (uri == null) {
            return false;
        }

        final String lastPathSegment = uri.getLastPathSegment();
        return (lastPathSegment != null && !TextUtils.isEmpty(lastPathSegment) && lastPathSegment.endsWith(".mp4"));
    }

    // Checking if the file is MP4
    public static boolean isMp4File(Context context, String videoPath) {
        if (videoPath == null)
            return false;

        final String videoStartsWith = "/external/video/media";

        if (videoPath.startsWith(videoStartsWith))
            videoPath = "content://media/" + videoPath;

        final String path = getPathFromUri(context, Uri.parse(videoPath));

        if (!TextUtils.isEmpty(path))
            videoPath = path;

        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] proj = { MediaStore.Video.Media.MIME_TYPE };
        final String selection = MediaStore.Video.Media.DATA + "=?";
        final String[] args;

        args = new String[]{ videoPath };
        final Cursor cursor = context.getContentResolver().query(videoUri, proj, selection, args, null);

        if (cursor == null)
            return false;
        // Zero or several matching rows are both treated as not MP4.
        if (cursor.getCount() != 1) {
            cursor.close();
            return false;
        }

        cursor.moveToFirst();
        final int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

        if (columnIndex == -1) {
            cursor.close();
            return false;
        }

        final String mimeType = cursor.getString(columnIndex);

        if (mimeType.equals("video/mp4")) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Durations are truncated to whole seconds before the 3 to 180 second check, with both ends
     * allowed. For example, 2999 ms becomes 2 s and is rejected as too short, while 180999 ms
     * becomes 180 s and is accepted.
     */
    public static boolean isDurationValid(Activity activity, String path, Uri uri) {
        final long videoDuration; // In Second

        // Clearing the Uri sends file Uris to the path-based duration lookup below.
        if (uri != null &&
                "file".equals(uri.getScheme())) {
            path = uri.getPath();
            uri = null;
        }

        if (uri != null) {
            final String[] projection = {MediaStore.Video.Media.DURATION};
            final Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                long durationInMillis;
                try {
                    cursor.moveToFirst();

                    durationInMillis = cursor.getLong(cursor.getColumnIndex(projection[0]));
                } finally {
                    cursor.close();
                }

                // A zero duration from MediaStore is retried through MediaPlayer; if that fails
                // too, the value stays 0 and the video is rejected as too short.
                if (durationInMillis == 0) {
                    try {
                        final android.media.MediaPlayer mp = android.media.MediaPlayer.create(activity, uri);
                        durationInMillis = mp.getDuration();
                        mp.release();
                    } catch (Exception e) {
                        Log.d("VideoUtils", "Fail to get duration by MediaPlayer");
                    }
                }

                videoDuration = TimeUnit.MILLISECONDS.toSeconds(durationInMillis);
            } else {
                // When the query returns no cursor, the duration counts as 0 and the too-short
                // dialog follows.
                videoDuration = 0;
            }
        } else {
            videoDuration = TimeUnit.MILLISECONDS.toSeconds(com.pf.common.utility.VideoUtils.getVideoDuration(activity, path));
        }

        if (videoDuration < 3L) {
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_write_post_message_video_too_short);
            builder.show();

            return false;
        } else if (videoDuration > 180L) {
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_write_post_message_video_too_long);
            builder.show();

            return false;
        }

        return true;
    }

    /**
     * Content Uris are replaced by a file Uri when a path can be resolved, so the extension checks
     * see the real file name; otherwise the content Uri is checked as is.
     */
    public static boolean isSupportedVideoUri(Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            final String path = FileUtils2.getPath(AppContext.get(), uri);
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            }
        }
        return isYoutubeUri(uri) ||
                isYoukuUri(uri) ||
                isMp4Uri(uri) ||
                isHlsUri(uri);
    }

    // Only MP4 and M3U8 URIs are direct video URIs
    public static boolean isDirectVideoUri(Uri uri) {
        return isMp4Uri(uri) || isHlsUri(uri);
    }

    // Checking if URI is youtube
    public static boolean isYoutubeUri(Uri uri) {
        // Any Uri from which getYoutubeVideoId gets an id counts, including youtu.be short links.
        return getYoutubeVideoId(uri) != null;
    }

    // Checking if URI is youku
    public static boolean isYoukuUri(Uri uri) {
        if (uri != null) {
            try {
                // A Uri without a host makes requireNonNull throw; the exception is logged and the
                // method returns false.
                return Objects.requireNonNull(uri.getHost()).toLowerCase(Locale.US).endsWith("youku.com");
            } catch (Exception ex) {
                Log.e("VideoUtils", "", ex);
            }
        }
        return false;
    }
    static {
        // Runs at class load and reads the resource through AppContext, so AppContext must be set
        // up before VideoUtils is first used.
        developerKey = AppContext.get().getString(StringResourceIds.youtube_developer_key);
        safeDeveloperKey = (developerKey.isEmpty()) ? "NO_KEY" : StringCipher.encode(developerKey, "CIPHER_KEY_PLACEHOLDER");
    }
}
