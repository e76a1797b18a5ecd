/*
 * Holds int ids for string resources, one public static final field each. Eight fields take
 * literal values at declaration, and the rest are blank finals assigned once in the static
 * initializer. Only the literal ones are compile-time constants that the compiler copies into code
 * using them, while the others are read from this class at run time. No field changes after class
 * initialization.
 */
package com.torletro.beautycircle;

public final class StringRes {
    /**
     * This is a blank final set in the static block, so it is not a constant expression and cannot
     * be a switch case label.
     */
    public static final int bc_contest_duration_pattern_join;
    public static final int bc_contest_duration_pattern_vote;
    public static final int bc_countpattern_circle_count_capital;
    public static final int bc_countpattern_circle_count_following;
    public static final int bc_countpattern_comment_count_capital;
    public static final int bc_countpattern_comment_count_following;
    public static final int bc_countpattern_comment_count_short = 2131558406;
    public static final int bc_countpattern_join_count_capital;
    public static final int bc_countpattern_like_count;
    public static final int bc_countpattern_like_count_capital;
    public static final int bc_countpattern_like_count_following;
    public static final int bc_countpattern_like_count_short = 2131558411;
    public static final int bc_countpattern_reply;
    public static final int bc_countpattern_try_count_capital;
    public static final int bc_countpattern_video_view_count_capital;
    public static final int bc_countpattern_vote_count_capital;
    public static final int bc_datepattern_long_ago_day = 2131558416;
    public static final int bc_datepattern_long_ago_hour = 2131558417;
    public static final int bc_datepattern_long_ago_minute = 2131558418;
    public static final int bc_me_status_circles;
    public static final int bc_me_status_followers;
    public static final int bc_me_status_followings;
    public static final int bc_me_status_likes;
    public static final int bc_me_status_looks;
    public static final int bc_me_status_photos;
    public static final int bc_me_status_posts;
    public static final int bc_me_status_products;
    public static final int bc_product_reviews;
    public static final int bc_product_user_review_desc = 2131558428;
    public static final int bc_search_suggestion_desciption_post_count;
    public static final int bc_search_suggestion_desciption_user_follower_count;
    public static final int bc_you_countpattern_like_count;
    public static final int u_download_photo_success = 2131558433;
    public static final int u_download_video_success = 2131558434;

    static {
        bc_contest_duration_pattern_join = 2131558400;
        bc_contest_duration_pattern_vote = 2131558401;
        bc_countpattern_circle_count_capital = 2131558402;
        bc_countpattern_circle_count_following = 2131558403;
        bc_countpattern_comment_count_capital = 2131558404;
        bc_countpattern_comment_count_following = 2131558405;
        bc_countpattern_join_count_capital = 2131558407;
        bc_countpattern_like_count = 2131558408;
        bc_countpattern_like_count_capital = 2131558409;
        bc_countpattern_like_count_following = 2131558410;
        bc_countpattern_reply = 2131558412;
        bc_countpattern_try_count_capital = 2131558413;
        bc_countpattern_video_view_count_capital = 2131558414;
        bc_countpattern_vote_count_capital = 2131558415;
        bc_me_status_circles = 2131558419;
        bc_me_status_followers = 2131558420;
        bc_me_status_followings = 2131558421;
        bc_me_status_likes = 2131558422;
        bc_me_status_looks = 2131558423;
        bc_me_status_photos = 2131558424;
        bc_me_status_posts = 2131558425;
        bc_me_status_products = 2131558426;
        bc_product_reviews = 2131558427;
        bc_search_suggestion_desciption_post_count = 2131558429;
        bc_search_suggestion_desciption_user_follower_count = 2131558430;
        bc_you_countpattern_like_count = 2131558431;
    }
}
