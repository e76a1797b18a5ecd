/*
 * Sorts Uris into video links by host or by file name, and extracts YouTube video ids. Host checks
 * lowercase the host with Locale.US and use endsWith, so subdomains such as m.youtube.com also
 * match. isYoutubeUrl is true only when an id can be extracted, so a youtube.com link with no v
 * parameter is not treated as video.
 */
package com.torletro.you.utility;

import android.net.Uri;

import java.util.Locale;

public class VideoUrlUtils
{
    public static String getYoutubeVideoId(Uri uri)
    {
        String result = null;
        if (uri == null)
            return null;
        try
        {
            String host = uri.getHost();
            if (host != null)
            {
                host = host.toLowerCase(Locale.US);
                // For youtube.com the id comes from the v query parameter, so ".../watch?v=abc"
                // gives "abc", and the result stays null when v is absent.
                if (host.endsWith("youtube.com"))
                    result = uri.getQueryParameter("v");
                else if (host.endsWith("youtu.be"))
                {
                    // For youtu.be the id is the path without its leading slash: "/abc" becomes
                    // "abc".
                    result = uri.getPath();
                    if (result != null)
                        result = result.substring(1);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isMp4Url(Uri uri)
    {
        if (uri == null) return false;

        String path = uri.getLastPathSegment();
        // The suffix check is case-sensitive, so "clip.MP4" does not count and a query string does
        // not affect the result.
        return (path != null && path.endsWith(".mp4"));
    }

    public static boolean isVideoUrl(Uri uri)
    {
        // The checks run in this order and stop at the first match.
        return isYoutubeUrl(uri) || isYoukuUrl(uri) || isMp4Url(uri);
    }

    public static boolean isYoutubeUrl(Uri uri)
    {
        try
        {
            String videoId = getYoutubeVideoId(uri);
            return videoId != null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isYoukuUrl(Uri uri)
    {
        if (uri == null) return false;

        try
        {
            String host = uri.getHost();
            if (host != null)
                return host.toLowerCase(Locale.US).endsWith("youku.com");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
