package com.torletro.beautycircle.controller.activity;

/**
 * The search screen. {@link #source} names where the last search was started from ("search",
 * "trending_tag"), set by the search page when it starts one.
 */
public class SearchActivity extends PfPageSearchActivity {

    /** Where the search was started from. */
    public static String source;
}
