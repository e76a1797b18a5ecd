package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * One button of the discover page's tab strip: the tab type the init answer names (e.g. "BRAND",
 * "LIVE"), the icon drawn on it and its label. Parsed from the stored option list, tabList holds
 * the tab types in the order they are shown.
 */
public class DiscoverTabItem extends Model {
    public String type;
    public int displayImage;
    public String displayName;
    public ArrayList<String> tabList;
}
