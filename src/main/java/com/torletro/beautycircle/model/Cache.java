package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stored cache entry: key, type name, serialized data and modification time.
 */
public class Cache extends Model {

    public static interface Cacheable {
        /**
         * The key the item is stored under. Items give it under one of three names (getCacheKey,
         * getCacheId, buildCacheId); getCacheKey hands on to getCacheId, getCacheId to
         * buildCacheId, and buildCacheId, when no item overrides it, gives the class name and hash
         * code of the item, so the chain always ends.
         */
        public default String getCacheKey() {
            return getCacheId();
        }

        public default String getCacheId() {
            return buildCacheId();
        }

        public default String buildCacheId() {
            return getClass().getName() + "_" + Integer.toHexString(hashCode());
        }

        public Cache toCache();
    }

    public static class CacheList extends Model implements Cacheable {

        private String cacheKey;

        /**
         * Prefixes the key with the class name, so "abc" becomes "CacheList_abc". Until this is
         * called, the key is null.
         */
        public void setCacheKey(String key) {
            cacheKey = CacheList.class.getSimpleName() + "_" + key;
        }

        @Override
        public String getCacheKey() {
            return cacheKey;
        }

        public long totalSize;
        public ArrayList<String> idList;

        /**
         * Stamps the current time and stores this list serialized.
         */
        @Override
        public Cache toCache() {
            Cache cache = new Cache();
            cache.id = getCacheKey();
            cache.lastModified = new Date(System.currentTimeMillis());
            cache.type = CacheList.class.getName();
            cache.data = toString();
            return cache;
        }
    }

    public String data;
    public String id;
    public Date lastModified;
    public String type;
}
