package com.renvivel.model;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the JSON models. The public (non-transient) fields of a subclass are its JSON keys;
 * {@link #toString()} gives the JSON of the object. Uri fields are written as their string form,
 * Date fields as milliseconds since the epoch. Parsing never throws: a null or malformed text
 * gives null.
 */
public class Model {

    /** Marker of models that carry the metadata of an item. */
    public interface MetaModel {
    }

    /** A width and a height, as the server sends the size of an image. */
    public static class Size extends Model {
        public int width;
        public int height;
    }

    /** A JSON object of string keys, kept as a map. */
    public static class JSONMap<T> extends HashMap<String, T> {
        @Override
        public String toString() {
            return gson().toJson(this);
        }
    }

    private static final class UriAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.toString());
        }

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            String s = json.getAsString();
            return s.isEmpty() ? null : Uri.parse(s);
        }
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            String s = json.getAsString();
            try {
                return new Date(Long.parseLong(s));
            } catch (NumberFormatException e) {
                try {
                    return new Date((long) Double.parseDouble(s));
                } catch (NumberFormatException e2) {
                    throw new JsonParseException("Not a time in milliseconds: " + s, e2);
                }
            }
        }
    }

    /**
     * Calls {@link #postProcess()} on every model (nested ones too) once its fields are parsed, and reads a list, map
     * or model that comes as JSON text in a string (a push message's flat data map holds its "rules" and "actions"
     * so) from that text.
     */
    private static final class PostProcessFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> raw = type.getRawType();
            if (!Collection.class.isAssignableFrom(raw) && !Map.class.isAssignableFrom(raw)
                    && !Model.class.isAssignableFrom(raw)) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T value = in.peek() == JsonToken.STRING ? delegate.fromJson(in.nextString()) : delegate.read(in);
                    if (value instanceof Model) {
                        ((Model) value).postProcess();
                    }
                    return value;
                }
            };
        }
    }

    private static Gson sGson;

    protected static synchronized Gson gson() {
        if (sGson == null) {
            GsonBuilder builder = new GsonBuilder()
                    .registerTypeHierarchyAdapter(Uri.class, new UriAdapter())
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .disableHtmlEscaping();
            ModelX.register(builder);
            builder.registerTypeAdapterFactory(new PostProcessFactory());
            sGson = builder.create();
        }
        return sGson;
    }

    /** The JSON of the given object, or null for null. */
    public static String toJson(Object model) {
        if (model == null) {
            return null;
        }
        return gson().toJson(model);
    }

    /** The JSON of the given object as a JSONObject; null for null or when it is no JSON object. */
    public static JSONObject toJsonObject(Object model) {
        if (model == null) {
            return null;
        }
        try {
            return new JSONObject(gson().toJson(model));
        } catch (Exception e) {
            return null;
        }
    }

    /** The items (models, strings or numbers) as a JSON array; empty for null. */
    public static JSONArray toJsonArray(Collection<?> items) {
        if (items == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(gson().toJson(items));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static <T> T fromJson(Class<T> cls, String json) {
        if (json == null || cls == null) {
            return null;
        }
        try {
            return gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(Class<T> cls, JSONObject json) {
        // A null object reads as an empty one: CategoryType.FRAMES.fromJson uses the result of a missing tree file.
        return fromJson(cls, json == null ? "{}" : json.toString());
    }

    /** A JSON object as a map of the given value type, or null when the text is not such an object. */
    public static <T> JSONMap<T> parseMap(Class<T> valueClass, String json) {
        if (json == null) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(HashMap.class, String.class, valueClass).getType();
            HashMap<String, T> map = gson().fromJson(json, type);
            if (map == null) {
                return null;
            }
            JSONMap<T> result = new JSONMap<>();
            result.putAll(map);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The items of a JSON array; null when the array is null or does not hold such items. */
    public static <T> ArrayList<T> parseList(Class<T> cls, String json) {
        if (json == null || cls == null) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
            return gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> ArrayList<T> parseList(Class<T> cls, JSONArray json) {
        return json == null ? null : parseList(cls, json.toString());
    }

    /** As {@link #parseList(Class, JSONArray)}, item by item: an item that does not parse is left out. */
    public static <T> ArrayList<T> parseModelList(Class<T> cls, JSONArray json) {
        if (json == null || cls == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            Object item = json.opt(i);
            if (item == null || item == JSONObject.NULL) {
                continue;
            }
            T value = fromJson(cls, item instanceof String ? JSONObject.quote((String) item) : item.toString());
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * The model's "id" key: its public {@code id} field when that holds a number, else null. Models
     * whose id lives elsewhere override it.
     */
    public Long getId() {
        try {
            Object id = getClass().getField("id").get(this);
            return id instanceof Number ? ((Number) id).longValue() : null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /** Called after the fields of this model are parsed; models that derive state from them override it. */
    protected void postProcess() {
    }

    /** The JSON of this model. */
    @Override
    public String toString() {
        return gson().toJson(this);
    }
}
