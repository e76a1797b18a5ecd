/*
 * Turns a past timestamp into a short relative-age label, and builds a combined counts line for a
 * TextView, taking every pattern from string resources through ResUtils. Both methods are static
 * and keep no state. setCountText also decides whether the TextView is shown at all.
 */
package com.torletro.beautycircle.utility;

import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.StringRes;
import com.torletro.beautycircle.StringResourceIds;
import com.pf.common.utility.ResUtils;

import java.util.Date;
import java.util.Locale;

public class DateCountFormatter {

    /**
     * Picks the first unit whose threshold the elapsed time strictly exceeds, checking week, then
     * day, then hour, and falls back to minutes; each division truncates. A gap of exactly
     * 3,600,000 ms is not over one hour, so it reads as 60 minutes, while 5,400,000 ms gives hour
     * = 1. A null date yields an empty string.
     */
    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return "";
        }
        long diffMS = System.currentTimeMillis() - date.getTime();
        // The week threshold, 604,800,000 ms, is computed in int arithmetic and still fits, so it
        // does not overflow.
        if (diffMS > 7 * 24 * 3600 * 1000) {
            int week = (int) (diffMS / (7 * 24 * 3600 * 1000));
            return String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_short_time_week), week);
        }
        if (diffMS > 24 * 3600 * 1000) {
            int day = (int) (diffMS / (24 * 3600 * 1000));
            return String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_short_time_day), day);
        }
        if (diffMS > 3600 * 1000) {
            int hour = (int) (diffMS / (3600 * 1000));
            return String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_short_time_hour), hour);
        }
        int min = (int) (diffMS / (60 * 1000));
        // Anything under one minute is shown as one minute rather than zero. This includes a
        // future date, which makes diffMS negative.
        if (min < 1) {
            min = 1;
        }
        return String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_short_time_min), min);
    }

    /**
     * Appends each positive count in a fixed order, separated by three spaces: likes, comments,
     * circles, tries, joins, votes, then video views. The plural form is chosen by the count cast
     * to int, and the pattern is filled with the full value. Zero, negative and null counts are
     * left out; with only likeCount 3 and commentCount 1, the text is the like pattern, three
     * spaces, then the comment pattern. Returns true only when text was set and the view made
     * visible.
     */
    public static boolean setCountText(
            TextView textView, long likeCount, long commentCount, long circleCount, long tryCount,
            Integer joinCount, Long voteCount, long videoCount) {
        if (textView == null) {
            return false;
        }
        String countText = "";
        if (likeCount > 0) {
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_like_count_capital, (int) likeCount, likeCount);
        }
        if (commentCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_comment_count_capital, (int) commentCount, commentCount);
        }
        if (circleCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_circle_count_capital, (int) circleCount, circleCount);
        }
        if (tryCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_try_count_capital, (int) tryCount, tryCount);
        }
        if (joinCount != null && joinCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_join_count_capital, joinCount, joinCount);
        }
        if (voteCount != null && voteCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_vote_count_capital, voteCount.intValue(), voteCount);
        }
        if (videoCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResUtils.getPluralString(StringRes.bc_countpattern_video_view_count_capital, (int)videoCount, videoCount);
        }
        if (countText.isEmpty()) {
            textView.setVisibility(View.GONE);
            return false;
        }
        try {
            textView.setText(countText);
        } catch(NullPointerException npe) {
        }
        textView.setVisibility(View.VISIBLE);
        return true;
    }

}
