/*
 * Builds and reports "BC_PostID" events describing operations on a post. Several convenience
 * constructors read fields from a Post, or take horoscope details, and fill the remaining slots
 * with null or -1 before forwarding to one full constructor that writes the map. A separate
 * constructor reports stay and video times instead. Both reporting constructors read three pieces
 * of shared static state: an optional version override and a shop-look source type and id, which
 * setShopLookSource stores and putShopLookSource appends to each event's params.
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import app.analytics.AnalyticsEvent;

import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class PostEvent extends AnalyticsEvent {
    /**
     * Public and mutable. When it is empty, both reporting constructors fall back to version "27".
     */
    public static String version = "";
    /**
     * The shop-look source pair is shared by all events and stays in effect until
     * setShopLookSource is called again.
     */
    private static String shopLookSourceId = null;
    private static String shopLookSourceType = null;

    /**
     * True only when the stored type equals one of the five source constants. Comparison is by
     * equals on the constant, so a null type gives false.
     */
    private static boolean isYmkSource() {
        return PostEvent.YMK_TOP_BANNER.equals(shopLookSourceType)
                || PostEvent.YMK_LAUNCHER_TILE.equals(shopLookSourceType)
                || PostEvent.YCP_LAUNCHER_TILE.equals(shopLookSourceType)
                || PostEvent.PUSH_NOTIFICATION.equals(shopLookSourceType)
                || PostEvent.BROADCAST_ROOM.equals(shopLookSourceType);
    }

    /**
     * The type is always put, even as null. The id is added only when it is non-empty and the type
     * passes isYmkSource. The same map is returned, and it is package-private so other events here
     * can reuse it.
     */
    static Map<String, String> putShopLookSource(Map<String, String> params) {
        params.put("shop_look_source_type", shopLookSourceType);
        if (!TextUtils.isEmpty(shopLookSourceId) && isYmkSource()) {
            params.put("shop_look_source_id", shopLookSourceId);
        }
        return params;
    }

    public static void setShopLookSource(String source_type, String source_id) {
        shopLookSourceType = source_type;
        shopLookSourceId = source_id;
    }

    public static final String YMK_TOP_BANNER = "ymk_top_banner";
    public static final String YMK_LAUNCHER_TILE = "ymk_launcher_tile";
    public static final String YCP_LAUNCHER_TILE = "ycp_launcher_tile";
    /**
     * Unlike the lower-case constants above, this value and the one below are mixed case, and the
     * equals checks are case-sensitive.
     */
    public static final String PUSH_NOTIFICATION = "Push_Notification";
    public static final String BROADCAST_ROOM = "Broadcast_Room";
    /**
     * These keys are private. The constructor parameters named ENTRANCE_OF_POST and
     * ENTERANCE_OF_POST_ID shadow the two entrance constants, so the code must write
     * PostEvent.-qualified names to reach the key strings.
     */
    private static final String ENTRANCE_OF_POST = "entrance_of_post";
    private static final String VIA_SOURCE_TYPE = "via_source_type";
    private static final String ENTERANCE_OF_POST_ID = "entrance_of_post_id";
    private static final String HOROSCOPE_TYPE = "horoscope_type";
    private static final String HOROSCOPE_ID = "horoscope_id";
    private static final String PRODUCT_ID = "product_id";

    /**
     * Takes soldOut and locale explicitly but derives the post type and live status from post. A
     * null post yields null for both, and there is no product id, no horoscope, no via source type
     * and post_index -1, which omits it.
     */
    public PostEvent(String source, String operation, Long postId,
                     Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                     String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, Post post,
                     Boolean soldOut, String locale) {
        this(source, operation, postId, userId, formeraction, waterfall,
                referralPostId, searchKeyword, sourceNotification, ENTRANCE_OF_POST, ENTERANCE_OF_POST_ID,
                null, null, post != null ? post.postType: null, post != null ? post.getLiveStatus() : null, null,
                soldOut, locale, -1, null);
    }

    /**
     * Derives both the sold-out flag and the locale from post. hasNoLinkButton() fills the
     * sold-out slot, so a true result is reported as look_status "soldout".
     */
    public PostEvent(String source, String operation, Long postId,
                     Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                     String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, Post post) {
        this(source, operation, postId, userId, formeraction, waterfall,
                referralPostId, searchKeyword, sourceNotification, ENTRANCE_OF_POST, ENTERANCE_OF_POST_ID,
                null, null, post != null ? post.postType: null, post != null ? post.getLiveStatus() : null, null,
                post != null ? post.hasNoLinkButton() : null, post != null ? post.getLocale() : null, -1, null);
    }

    /**
     * Same as the Post-only form but also passes a via source type, which is sent when non-null.
     */
    public PostEvent(String source, String operation, Long postId,
                     Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                     String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, Post post, String viaSourceType) {
        this(source, operation, postId, userId, formeraction, waterfall,
                referralPostId, searchKeyword, sourceNotification, ENTRANCE_OF_POST, ENTERANCE_OF_POST_ID,
                null, null, post != null ? post.postType: null, post != null ? post.getLiveStatus() : null, null,
                post != null ? post.hasNoLinkButton() : null, post != null ? post.getLocale() : null, -1, viaSourceType);
    }

    /**
     * Same as the Post-only form but passes a list position. Any negative index is dropped.
     */
    public PostEvent(String source, String operation, Long postId,
                     Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                     String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, Post post, int post_index) {
        this(source, operation, postId, userId, formeraction, waterfall,
                referralPostId, searchKeyword, sourceNotification, ENTRANCE_OF_POST, ENTERANCE_OF_POST_ID,
                null, null, post != null ? post.postType: null, post != null ? post.getLiveStatus() : null, null,
                post != null ? post.hasNoLinkButton() : null, post != null ? post.getLocale() : null, post_index, null);
    }
    /**
     * Horoscope form. The post type is given directly, and live status, product, sold-out and
     * locale are all null, so look_status is never sent.
     */
    public PostEvent(String source, String operation, Long postId,
                                      Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                                      String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, String horoscope_type,
                                      Long horoscope_id, String postType) {
        this(source, operation, postId, userId, formeraction, waterfall,
                referralPostId, searchKeyword, sourceNotification, ENTRANCE_OF_POST, ENTERANCE_OF_POST_ID,
                horoscope_type, horoscope_id, postType, null, null, null, null, -1, null);
    }

    /**
     * The full constructor that every other post-operation constructor forwards to. Nullable
     * strings are put as-is, so keys like source or waterfall may be present with null values,
     * while the Long and Boolean arguments add their keys only when non-null.
     */
    public PostEvent(String source, String operation, Long postId,
                                      Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword,
                                      String sourceNotification, String ENTRANCE_OF_POST, String ENTERANCE_OF_POST_ID, String horoscope_type,
                                      Long horoscope_id, String postType, String live_status, Long productId, Boolean soldOut,
                                      String locale, int post_index, String viaSourceType) {
        super("BC_PostID");
        Map<String, String> params = new HashMap<>();
        params.put("source",source);
        params.put("formeraction",formeraction);
        params.put("waterfall",waterfall);
        params.put("operation",operation);
        params.put("post_type", postType);

        if (postId != null) {
            params.put("postID",postId.toString());
        }
        if (userId != null) {
            params.put("userID",userId.toString());
        }
        params.put("referral_post_id",referralPostId);
        params.put("search_keyword", searchKeyword);
        params.put("source_notification", sourceNotification);
        // Any operation other than "show" and "related_post_show" gets test_id and group_id keys
        // holding null values, which HashMap accepts.
        if (!"show".equals(operation) && !"related_post_show".equals(operation)){
            params.put("test_id",null);
            params.put("group_id",null);
        }
        // The qualified name is the key constant "entrance_of_post", and the unqualified argument
        // is the value passed in.
        params.put(PostEvent.ENTRANCE_OF_POST,ENTRANCE_OF_POST);
        params.put(PostEvent.ENTERANCE_OF_POST_ID, ENTERANCE_OF_POST_ID);
        params.put(HOROSCOPE_TYPE, horoscope_type);
        if (horoscope_id != null) {
            params.put(HOROSCOPE_ID, horoscope_id.toString());
        }

        if (productId != null) {
            params.put(PostEvent.PRODUCT_ID, productId.toString());
        }
        params.put("live_status", live_status);
        // true becomes "soldout" and false becomes "normal". A null Boolean leaves look_status out
        // instead of unboxing.
        if (soldOut != null) {
            params.put("look_status", soldOut ? "soldout" : "normal");
        }
        params.put("event_locale", locale);
        // Convenience constructors pass -1 when there is no index, so only zero or larger is
        // reported.
        if (post_index >= 0)
            params.put("post_index", Integer.toString(post_index));
        if (viaSourceType != null)
            params.put(VIA_SOURCE_TYPE, viaSourceType);
        // An empty or null override falls back to "27", so clearing version restores the default.
        if (!StringUtils2.isEmpty(version)) {
            params.put("ver", version);
        } else {
            params.put("ver", "27");
        }
        // Runs after every other key, so the shop-look keys reflect the static state when this
        // event is built.
        putShopLookSource(params);

        setParams(params);
        addCommonParamsAndReport();
    }

    /**
     * Stay-time report with no operation or post id. staytime and related_post_staytime are always
     * sent, even when zero. video_time is sent only when non-null. Here the unqualified
     * ENTRANCE_OF_POST is the constant key, because the parameter is named entranceOfPost.
     */
    public PostEvent(long staytime, Long videoTime, long relatedPostStaytime, String postType, String live_status,
                     String entranceOfPost, String ENTERANCE_OF_POST_ID, String locale) {
        super("BC_PostID");
        Map<String, String> params = new HashMap<>();
        params.put("staytime", Long.toString(staytime));
        params.put("related_post_staytime", Long.toString(relatedPostStaytime));
        if (videoTime != null)
            params.put("video_time", Long.toString(videoTime));
        params.put("post_type", postType);

        params.put("live_status",live_status);

        params.put(ENTRANCE_OF_POST,entranceOfPost);
        params.put(PostEvent.ENTERANCE_OF_POST_ID, ENTERANCE_OF_POST_ID);
        params.put("event_locale", locale);
        if (!StringUtils2.isEmpty(version)) {
            params.put("ver", version);
        } else {
            params.put("ver", "27");
        }
        putShopLookSource(params);
        setParams(params);
        addCommonParamsAndReport();
    }
}
