package com.torletro.beautycircle.utility;

import android.text.format.DateUtils;

import java.util.Date;

/** Times of posts and notifications as the feed shows them. */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /**
     * How long ago the date was ("5 minutes ago", "yesterday", ...), in the device's language; a
     * date in the future reads as "0 minutes ago".
     */
    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long time = Math.min(date.getTime(), now);
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
