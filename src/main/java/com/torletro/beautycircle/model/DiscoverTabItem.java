package com.torletro.beautycircle.model;

/**
 * One button of the discover page's tab strip: the tab type the init answer names (e.g. "BRAND",
 * "LIVE"), the icon drawn on it and its label.
 */
public class DiscoverTabItem {
    public String type;
    public int displayImage;
    public String displayName;
}
