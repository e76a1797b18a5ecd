/*
 * Builds the daily horoscope shown to the user and the greeting shown beside it.
 * fetchDailyHoroscope requests page 1 of horoscope posts, tagged "Basic" through
 * fetchHoroscopeTask or "Daily" directly, and chains a task that wraps the first post list in a
 * DailyHoroscope. The sign comes from the signed-in user's birth date, or from the current time
 * when there is none: getZodiacSignAt and getZodiacSign work it out, and indexOfSign turns it into
 * an index. That index selects matching entries in the parallel tables signNames, signTitleIds and
 * signDailyIds. bindGreeting separately picks an icon and greeting text from the hour of the day.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Utils for horoscope feature
 */

public class HoroscopeUtils {
    /**
     * Result of fetchDailyHoroscope. It holds the first post list of the response, the sign index
     * into the tables below, and the fetch time.
     */
    public static class DailyHoroscope extends Model {
        public ArrayList<Post> posts;
        /**
         * True whenever the sign was taken from the user's stored birth date, not only on the
         * birthday itself.
         */
        public boolean isBirthday;
        public int signIndex;
        public long timeStamp;
    }

    /**
     * Order starts at AQUARIUS (index 0) and ends at CAPRICORN (index 11). signTitleIds and
     * signDailyIds use the same order, so one signIndex selects the name, title string and daily
     * drawable together. Reordering one array means reordering all three.
     */
    public static final String[] signNames = new String[]{
            "AQUARIUS", "PISCES", "ARIES", "TAURUS", "GEMINI", "CANCER",
            "LEO", "VIRGO", "LIBRA", "SCORPIO", "SAGITTARIUS", "CAPRICORN"
    };

    /**
     * Title string resource per sign, aligned index for index with signNames.
     */
    public static final int[] signTitleIds = new int[]{
            StringResourceIds.bc_horoscope_title_aquarius, StringResourceIds.bc_horoscope_title_pisces, StringResourceIds.bc_horoscope_title_aries,
            StringResourceIds.bc_horoscope_title_taurus, StringResourceIds.bc_horoscope_title_gemini, StringResourceIds.bc_horoscope_title_cancer,
            StringResourceIds.bc_horoscope_title_leo, StringResourceIds.bc_horoscope_title_virgo, StringResourceIds.bc_horoscope_title_libra,
            StringResourceIds.bc_horoscope_title_scorpio, StringResourceIds.bc_horoscope_title_sagittarius, StringResourceIds.bc_horoscope_title_capricorn
    };

    /**
     * Daily horoscope drawable per sign, aligned index for index with signNames.
     */
    public static final int[] signDailyIds = new int[]{
            DrawableResources.bc_daily_horo_aquarius, DrawableResources.bc_daily_horo_pisces, DrawableResources.bc_daily_horo_aries,
            DrawableResources.bc_daily_horo_taurus, DrawableResources.bc_daily_horo_gemini, DrawableResources.bc_daily_horo_cancer,
            DrawableResources.bc_daily_horo_leo, DrawableResources.bc_daily_horo_virgo, DrawableResources.bc_daily_horo_libra,
            DrawableResources.bc_daily_horo_scorpio, DrawableResources.bc_daily_horo_sagittarius, DrawableResources.bc_daily_horo_capricorn
    };

    /**
     * Returns the account's birth date as epoch millis, parsed from the "yyyy-MM-dd" text. Returns
     * null when there is no user info or when parseDate yields null.
     */
    public static Long getBirthdayMillis() {
        UserInfo userInfo = AccountManager.getUserInfo();
        if (userInfo != null) {
            Date date = DateTimeUtils.parseDate(userInfo.birthDay, "yyyy-MM-dd");
            if (date != null) {
                return date.getTime();
            }
        }
        return null;
    }

    /**
     * Returns the chained handleTask rather than the network task, so callers receive a
     * DailyHoroscope (or null) and never the raw response. now is captured once, so the request
     * time, the fallback sign date and timeStamp all agree.
     */
    public static PromisedTask<?, ?, DailyHoroscope> fetchDailyHoroscope(boolean onlyBasic, boolean isExactSign) {
        final Long userId = AccountManager.getUserId();
        final long now = System.currentTimeMillis();

        PromisedTask<?, ?, NetworkPost.PostListResponse> fetchTask;
        if (onlyBasic) {
            // The basic variant goes through the pass-through task of fetchHoroscopeTask, with the
            // same page 1, no user filter and the user id to check.
            fetchTask = fetchHoroscopeTask(null, 1, "Basic", now, userId, isExactSign);
        } else {
            fetchTask = NetworkPost.listHoroscopePosts(null, 1, "Daily", now, userId, isExactSign);
        }

        PromisedTask<NetworkPost.PostListResponse, Void, DailyHoroscope> handleTask = new PromisedTask<NetworkPost.PostListResponse, Void, DailyHoroscope>() {
            @Override
            protected DailyHoroscope convert(NetworkPost.PostListResponse data) {
                // No response or an empty results list gives a null horoscope instead of an empty
                // one, as does a null first list below. Callers must handle null.
                if (data == null || CollectionUtils.isEmpty(data.results)) {
                    return null;
                }
                // Only the first list of results is used; any further lists are ignored.
                ArrayList<Post> postList = data.results.get(0);
                if (postList == null) {
                    return null;
                }

                DailyHoroscope dailyHoroscope = new DailyHoroscope();
                dailyHoroscope.posts = postList;

                // A signed-out user (null userId) never gets a birthday-based sign, even if user
                // info is cached. Without a birth date the sign for today is used, e.g. a fetch on
                // 25 March gives ARIES.
                Long date = userId != null ? HoroscopeUtils.getBirthdayMillis() : null;
                if (date != null) {
                    dailyHoroscope.isBirthday = true;
                } else {
                    date = now;
                }
                String zodiacSign = HoroscopeUtils.getZodiacSignAt(date);
                // getZodiacSign only returns names present in signNames, so signIndex here is
                // always between 0 and 11, never -1.
                dailyHoroscope.signIndex = HoroscopeUtils.indexOfSign(zodiacSign);
                dailyHoroscope.timeStamp = now;
                return dailyHoroscope;
            }
        };
        // Chaining after the returned task is built makes convert run on the fetched response once
        // it arrives.
        fetchTask.then(handleTask);
        return handleTask;
    }

    public static String getSignName(int signIndex) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..11, including the -1 that
        // indexOfSign returns for an unknown name.
        return HoroscopeUtils.signNames[signIndex];
    }

    public static String getZodiacSignAt(long timestamp) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(timestamp);
        // Calendar.MONTH is zero-based, hence the +1 to match the 1..12 months that getZodiacSign
        // expects. The date is read in the device's default time zone.
        int month = dateTime.get(Calendar.MONTH) + 1;
        int day = dateTime.get(Calendar.DAY_OF_MONTH);
        return getZodiacSign(month, day);
    }

    /**
     * Get the associated sign name of the input month/day
     */
    public static String getZodiacSign(int month, int day) {
        // Conditions are tested top to bottom. Anything that matches none of them falls through to
        // SAGITTARIUS, which covers 23 November to 21 December and also any out-of-range month.
        // Examples: (12, 25) gives CAPRICORN, (2, 19) gives AQUARIUS, (2, 20) gives PISCES, (12,
        // 21) gives SAGITTARIUS.
        return (month == 1 && day <= 20) || (month == 12 && day >= 22) ? "CAPRICORN" :
                (month == 1 && day > 20) || (month == 2 && day <= 19) ? "AQUARIUS" :
                        (month == 2 && day > 19) || (month == 3 && day <= 20) ? "PISCES" :
                                (month == 3 && day > 20) || (month == 4 && day <= 20) ? "ARIES" :
                                        (month == 4 && day > 20) || (month == 5 && day <= 21) ? "TAURUS" :
                                                (month == 5 && day > 21) || (month == 6 && day <= 21) ? "GEMINI" :
                                                        (month == 6 && day > 21) || (month == 7 && day <= 22) ? "CANCER" :
                                                                (month == 7 && day > 22) || (month == 8 && day <= 22) ? "LEO" :
                                                                        (month == 8 && day > 22) || (month == 9 && day <= 23) ? "VIRGO" :
                                                                                (month == 9 && day > 23) || (month == 10 && day <= 23) ? "LIBRA" :
                                                                                        (month == 10 && day > 23) || (month == 11 && day <= 22) ? "SCORPIO" :
                                                                                                ("SAGITTARIUS");
    }

    /**
     * Linear, case-sensitive search of signNames. Returns -1 for null or any name not in the
     * table, e.g. "aries" gives -1 and "ARIES" gives 2.
     */
    public static int indexOfSign(String signName) {
        for (int index = 0; index < HoroscopeUtils.signNames.length; index++) {
            if (HoroscopeUtils.signNames[index].equals(signName)) {
                return index;
            }
        }
        return -1;
    }

    public static PromisedTask<?, ?, NetworkPost.PostListResponse> fetchHoroscopeTask(String userId, Integer pageIndex, String tag, long datetime, Long checkUserId, boolean isExactSign) {
        PromisedTask<?, ?, NetworkPost.PostListResponse> fetchTask;

        // The request itself is started by listHoroscopePosts with the given paging, tag, time and
        // ids.
        fetchTask = NetworkPost.listHoroscopePosts(userId, pageIndex, tag, datetime, checkUserId, isExactSign);

        // pass-through task that forwards the fetched response
        PromisedTask<NetworkPost.PostListResponse, Void, NetworkPost.PostListResponse> dummyTask =
                new PromisedTask<NetworkPost.PostListResponse, Void, NetworkPost.PostListResponse>() {
                    @Override
                    protected NetworkPost.PostListResponse convert(NetworkPost.PostListResponse data) {
                        NetworkPost.PostListResponse postList = data;
                        return passThrough(postList);
                    }

                    protected NetworkPost.PostListResponse passThrough(NetworkPost.PostListResponse data) {
                        return data;
                    }
                };

        // The pass-through task is returned in place of fetchTask, so callers attach their own
        // tasks after it and receive the response unchanged.
        fetchTask.then(dummyTask);
        return dummyTask;
    }

    /**
     * Uses the device's local hour. A signed-in user gets the named greeting, even when
     * displayName is null; without user info the guest text is used.
     */
    public static void bindGreeting(Context context, ImageView ivIcon, TextView txtGreeting){
        final UserInfo userInfo = AccountManager.getUserInfo();
        final String displayName = userInfo != null ? userInfo.displayName : null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 17 show the sun: 6 to 11 is morning and 12 to 17 is afternoon. For example,
        // 17:30 gives the afternoon greeting.
        if (hour >= 6 && hour < 18) {
            ivIcon.setImageResource(DrawableResources.bc_daily_horo_icon_sun);
            if (hour < 12) {
                txtGreeting.setText(userInfo==null? context.getString(StringResourceIds.bc_daily_horoscope_good_morning_guest) :
                                    context.getString(StringResourceIds.bc_daily_horoscope_good_morning, displayName));
            } else {
                txtGreeting.setText(userInfo==null? context.getString(StringResourceIds.bc_daily_horoscope_good_afternoon_guest) :
                                     context.getString(StringResourceIds.bc_daily_horoscope_good_afternoon, displayName));
            }
        } else {
            ivIcon.setImageResource(DrawableResources.bc_daily_horo_icon_moon);
            // Outside 6 to 17 the moon is shown: hours 18 to 23 are evening and 0 to 5 are night.
            // For example, 03:00 gives the good-night text.
            if (hour >= 18) {
                txtGreeting.setText(userInfo==null? context.getString(StringResourceIds.bc_daily_horoscope_good_evening_guest) :
                                     context.getString(StringResourceIds.bc_daily_horoscope_good_evening, displayName));
            } else {
                txtGreeting.setText(userInfo==null? context.getString(StringResourceIds.bc_daily_horoscope_good_night_guest) :
                                    context.getString(StringResourceIds.bc_daily_horoscope_good_night, displayName));
            }
        }
    }
}
