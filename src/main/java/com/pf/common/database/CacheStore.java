package com.pf.common.database;

import com.pf.common.utility.HttpRequest;
import com.torletro.beautycircle.model.Cache;

/** Read access to the responses kept in {@link CacheDatabase}. */
public final class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    /** The cached response of the request, or null. */
    public Cache get(HttpRequest request) {
        return CacheDatabase.getInstance().get(request);
    }
}
