package com.torletro.beautycircle.model;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvivel.model.Model;

/**
 * A circle (a user's named collection of posts) as the circle lists give it. Fields are the JSON
 * keys of the server's answer. The ids -2 and -3 stand for the built-in "likes" and "add" items.
 */
public class CircleBasic extends Model {
    public Long id;
    public String circleName;
    public Uri iconUrl;
    /** The circle's kind ("R_ON" and "NONE" circles cannot be shared to). */
    public String gAttr;
    /** Which built-in circle this is (e.g. the review circle); null for a circle of the user's own. */
    public String defaultType;
    public Boolean isSecret;
    public Long circleCreatorId;
    /** A letter avatar made for a circle without icon; not part of the JSON. */
    public transient Bitmap iconBmp;

    public Long getId() {
        return id;
    }
}
