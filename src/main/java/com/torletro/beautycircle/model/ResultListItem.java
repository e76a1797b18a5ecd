/*
 * Holds one result entry: an action, two name variants and a list of article items.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class ResultListItem extends Model {
    public String action;
    public String actionName;
    public String actionNameV2;
    public ArrayList<ArticleItem> items;

    /**
     * Each article stores its url, avatar and deeplink as android.net.Uri objects rather than
     * strings.
     */
    public static class ArticleItem extends Model {
        public Uri url;
        public Uri avatar;
        public String userName;
        public String title;
        public String description;
        public Uri deeplink;
    }
}
