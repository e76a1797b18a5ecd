/*
 * Groups the feed library's resource ids into nested holder classes by resource kind, so screens
 * can reach them in one place. Each field copies the id of the entry with the same name in the
 * generated R class, under the matching kind. The holders share no state, and no call order is
 * needed. Reading a field gives the id that aapt assigned in the app's resource table.
 */
package com.torletro.beautycircle;

/**
 * Resource ids of the feed library by kind and name, as its screens look them up: each field is the id of
 * the resource of that name in the app's resource table (the R class made by aapt).
 */
public final class AppResources {

    /**
     * Dimension ids from R.dimen, one field per resource of the same name. A dimension that is
     * renamed or removed breaks the build here, not at the screen that uses it.
     */
    public static final class DimenRes {
        public static final int f72dp = R.dimen.f72dp;
        public static final int f80dp = R.dimen.f80dp;
        public static final int t10dp = R.dimen.t10dp;
    }

    /**
     * Drawable ids from R.drawable, under the resources' own names. This holder has only one
     * entry.
     */
    public static final class DrawableRes {
        public static final int bc_me_tab = R.drawable.bc_me_tab;
    }

    /**
     * View ids from R.id, one field per id of the same name. A lookup with one of these ids finds
     * a view only in a layout that declares that id.
     */
    public static final class IdRes {
        public static final int bc_invite_friend = R.id.bc_invite_friend;
        public static final int bc_list_view = R.id.bc_list_view;
        public static final int bc_review_div = R.id.bc_review_div;
        public static final int bc_search_div = R.id.bc_search_div;
        public static final int bc_search_header1 = R.id.bc_search_header1;
        public static final int bc_search_trending_tag = R.id.bc_search_trending_tag;
        public static final int bc_search_tutorial_review = R.id.bc_search_tutorial_review;
        public static final int bc_trending_tag = R.id.bc_trending_tag;
        public static final int bc_trending_tag_text = R.id.bc_trending_tag_text;
        public static final int bc_view_search_recommend_outter = R.id.bc_view_search_recommend_outter;
        public static final int bc_view_search_trending_tag_header_outter = R.id.bc_view_search_trending_tag_header_outter;
        public static final int fragment_main_panel = R.id.fragment_main_panel;
        public static final int product_brand = R.id.product_brand;
        public static final int product_name = R.id.product_name;
        public static final int product_rating = R.id.product_rating;
        public static final int product_thumb = R.id.product_thumb;
        public static final int recom_avatar1 = R.id.recom_avatar1;
        public static final int recom_avatar2 = R.id.recom_avatar2;
        public static final int recom_avatar3 = R.id.recom_avatar3;
        public static final int search_category_img = R.id.search_category_img;
        public static final int search_top_button = R.id.search_top_button;
        public static final int sharein_category_text = R.id.sharein_category_text;
        public static final int tab_container = R.id.tab_container;
        public static final int tab_selector = R.id.tab_selector;
        public static final int tab_status_fieldname = R.id.tab_status_fieldname;
        public static final int tried_count = R.id.tried_count;
    }

    /**
     * Layout ids from R.layout, under the names of the layout files they inflate. An id says
     * nothing about which view ids the layout contains.
     */
    public static final class LayoutRes {
        public static final int bc_activity_discover = R.layout.bc_activity_discover;
        public static final int bc_fragment_page_search = R.layout.bc_fragment_page_search;
        public static final int bc_view_footer = R.layout.bc_view_footer;
        public static final int bc_view_header_search = R.layout.bc_view_header_search;
        public static final int bc_view_item_category_search = R.layout.bc_view_item_category_search;
        public static final int bc_view_item_trending_tag = R.layout.bc_view_item_trending_tag;
        public static final int bc_widget_product_tab_name = R.layout.bc_widget_product_tab_name;
        public static final int bc_widget_product_tab_srcoll_view = R.layout.bc_widget_product_tab_srcoll_view;
    }

    /**
     * String ids from R.string, kept under their own names. The text is read from the resources at
     * lookup time, so it follows the locale in force then.
     */
    public static final class StringRes {
        public static final int bc_developer_multi_column = R.string.bc_developer_multi_column;
        public static final int bc_discovery_live = R.string.bc_discovery_live;
        public static final int bc_products_tab_brands = R.string.bc_products_tab_brands;
        public static final int bc_products_tab_eyes = R.string.bc_products_tab_eyes;
        public static final int bc_products_tab_face = R.string.bc_products_tab_face;
        public static final int bc_products_tab_hair = R.string.bc_products_tab_hair;
        public static final int bc_products_tab_home = R.string.bc_products_tab_home;
        public static final int bc_products_tab_lips = R.string.bc_products_tab_lips;
        public static final int bc_userinfo_store = R.string.bc_userinfo_store;
    }

    /**
     * A second holder of R.string ids, under the lowercase name string and separate from
     * StringRes. Its two fields are looked up the same way as the others.
     */
    public static final class string {
        public static final int bc_host_resume = R.string.bc_host_resume;
        public static final int bc_scheme = R.string.bc_scheme;
    }

    /**
     * The constructor is private so the class is never instantiated; it serves only as a namespace
     * for the nested holders.
     */
    private AppResources() {
    }
}
