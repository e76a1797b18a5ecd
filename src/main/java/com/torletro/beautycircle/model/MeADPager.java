/*
 * Holds one pager item: an id, a DisplayType of Unknown, Me or Ad, and three Uri links.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

public class MeADPager extends Model {
    public Long id;
    public DisplayType type;
    public Uri eventLink;
    public Uri imageUrl;
    public Uri redirectUrl;

    public enum DisplayType {
        Unknown,
        Me,
        Ad
    }
}
