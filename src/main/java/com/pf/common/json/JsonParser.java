/*
 * Holds a shared Gson built with default GsonBuilder settings, plus a helper that reads one object
 * of a given class from an input stream. The helper hands the reader to IO.closeQuietly whether or
 * not parsing succeeds.
 */
package com.pf.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pf.common.io.IO;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public final class JsonParser {

    // serialize null or empty strings as null
    static class StringAdapter implements JsonSerializer<String> {
        @Override
        public JsonElement serialize(String src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            if (null == src || src.isEmpty()) {
                return null;
            } else {
                return new JsonPrimitive(src);
            }
        }
    }

    /**
     * The caller's stream is wrapped by IO.toReader, and that reader is passed to IO.closeQuietly
     * in the finally block even when fromJson throws.
     */
    public static <T> T parseFromStream(final InputStream inputStream, final Class<T> typeOfT) {
        final InputStreamReader inputStreamReader = IO.toReader(inputStream);
        try {
            return gson.fromJson(inputStreamReader, typeOfT);
        } finally {
            IO.closeQuietly(inputStreamReader);
        }
    }

    private static final StringAdapter stringAdapter = new StringAdapter();

    /**
     * Gson instances are thread-safe, so this single public instance can be shared by all callers.
     */
    public static final Gson gson = new GsonBuilder().create();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(String.class, stringAdapter);
        gsonBuilder.create();
    }
}
