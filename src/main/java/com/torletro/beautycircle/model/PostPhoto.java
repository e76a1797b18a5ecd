/*
 * Model subclass holding an Android Uri and an id.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

public class PostPhoto extends Model {
    public Uri originalUrl;
    /**
     * Boxed Long, so id can be null, unlike a primitive long.
     */
    public Long id;
}
