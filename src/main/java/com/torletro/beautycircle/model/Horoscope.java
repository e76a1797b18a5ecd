/*
 * Describes a horoscope item that can be stored in Cache. getCacheId combines the simple class
 * name with id. toCache builds a new Cache entry from that key, the full class name, lastModified
 * and the toString() output.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;

import java.util.Date;

public class Horoscope extends Model implements Cache.Cacheable {
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getCacheId() {
        // Example: id 42 gives "Horoscope_42", and a null id gives "Horoscope_null".
        return Horoscope.class.getSimpleName() + "_" + id;
    }

    @Override
    public Cache toCache() {
        Cache cache = new Cache();
        cache.id = getCacheId();
        cache.type = Horoscope.class.getName();
        cache.lastModified = lastModified;
        // Stores the object's toString() text as the cached payload.
        cache.data = this.toString();
        return cache;
    }

    public Long id;
    public String title;
    public Uri imageUrl;
    public Long likeCount;
    public Long commentCount;
    public String locale;
    public Date lastModified;
    public Long lookDownloadCount;
    public Long videoViewCount;
    public Long postId;
    public Long circleInCount;
}
