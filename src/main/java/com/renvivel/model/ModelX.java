package com.renvivel.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Base of the template models that were written as XML: an element's attributes and text values
 * are {@link Attribute} and {@link ValueElement} fields holding a string, child elements are
 * fields of ModelX type (or lists of them). The templates are stored as JSON of the same shape,
 * where an attribute or a value element is a plain string (an object with a "value" key is
 * read as well, and is written for a value element with fields of its own). A template may
 * also come wrapped in an object whose only key is its tag name.
 */
public class ModelX extends Model {

    /** The XML name of an element or field, where it differs from the Java name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface XmlName {
        String value();
    }

    /** The name of the root element of a model. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface XmlRoot {
        String name();
    }

    /** The name of the element that a field is read from. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface XmlElement {
        /** Empty: the field's own name. */
        String name() default "";
    }

    /** The name space (wrapping key) of a model. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Namespace {
        String name();
    }

    /** An attribute of an element: its text value. */
    public static class Attribute {
        public String value;

        public Attribute(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** The text value of an element. */
    public static class ValueElement {
        public String value;

        public ValueElement() {
        }

        public ValueElement(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private static String textOf(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            JsonElement v = json.getAsJsonObject().get("value");
            return (v == null || v.isJsonNull()) ? null : v.getAsString();
        }
        return json.getAsString();
    }

    private static final class AttributeAdapter implements JsonSerializer<Attribute>, JsonDeserializer<Attribute> {
        @Override
        public JsonElement serialize(Attribute src, Type typeOfSrc, JsonSerializationContext context) {
            return (src == null || src.value == null) ? JsonNull.INSTANCE : new JsonPrimitive(src.value);
        }

        @Override
        public Attribute deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String text = textOf(json);
            if (text == null) {
                return null;
            }
            if (typeOfT instanceof Class && typeOfT != Attribute.class) {
                // Subclasses of Attribute (as FontStyle) are made through their (String) constructor.
                try {
                    return (Attribute) ((Class<?>) typeOfT).getConstructor(String.class).newInstance(text);
                } catch (Exception e) {
                    throw new JsonParseException(e);
                }
            }
            return new Attribute(text);
        }
    }

    private static final class ValueElementAdapter implements JsonSerializer<ValueElement>, JsonDeserializer<ValueElement> {
        @Override
        public JsonElement serialize(ValueElement src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null || src.value == null) {
                return JsonNull.INSTANCE;
            }
            // Subclasses keep their own fields as the element's other members.
            JsonObject obj = new JsonObject();
            obj.addProperty("value", src.value);
            try {
                for (Class<?> c = src.getClass(); c != ValueElement.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isTransient(mod) || field.isSynthetic()) {
                            continue;
                        }
                        field.setAccessible(true);
                        Object v = field.get(src);
                        if (v != null) {
                            obj.add(field.getName(), context.serialize(v, field.getGenericType()));
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new JsonParseException(e);
            }
            return obj.size() > 1 ? obj : new JsonPrimitive(src.value);
        }

        @Override
        public ValueElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String text = textOf(json);
            if (text == null) {
                return null;
            }
            if (typeOfT instanceof Class && typeOfT != ValueElement.class) {
                // Subclasses of ValueElement (as Makeup.Pattern_guid) are made through their no-arg
                // constructor; their own fields are read from the element's other members.
                try {
                    ValueElement element = (ValueElement) ((Class<?>) typeOfT).getConstructor().newInstance();
                    element.value = text;
                    if (json.isJsonObject()) {
                        for (Class<?> c = (Class<?>) typeOfT; c != ValueElement.class; c = c.getSuperclass()) {
                            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                                JsonElement member = json.getAsJsonObject().get(field.getName());
                                if (member != null && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                                    field.setAccessible(true);
                                    field.set(element, context.deserialize(member, field.getGenericType()));
                                }
                            }
                        }
                    }
                    return element;
                } catch (Exception e) {
                    throw new JsonParseException(e);
                }
            }
            return new ValueElement(text);
        }
    }

    static void register(GsonBuilder builder) {
        builder.registerTypeHierarchyAdapter(Attribute.class, new AttributeAdapter())
                .registerTypeHierarchyAdapter(ValueElement.class, new ValueElementAdapter())
                .setFieldNamingStrategy((Field f) -> {
                    XmlElement element = f.getAnnotation(XmlElement.class);
                    if (element != null && !element.name().isEmpty()) {
                        return element.name();
                    }
                    XmlName name = f.getAnnotation(XmlName.class);
                    return name != null ? name.value() : f.getName();
                });
    }

    private static String tagNameOf(Class<?> cls) {
        XmlRoot root = cls.getAnnotation(XmlRoot.class);
        if (root != null) {
            return root.name();
        }
        Namespace ns = cls.getAnnotation(Namespace.class);
        if (ns != null) {
            return ns.name();
        }
        XmlName name = cls.getAnnotation(XmlName.class);
        if (name != null) {
            return name.value();
        }
        String simple = cls.getSimpleName();
        return simple.isEmpty() ? simple : Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
    }

    /** The tag name of this element: its XmlRoot/Namespace/XmlName, else its class name in lower camel case. */
    protected String getTagName() {
        return tagNameOf(getClass());
    }

    /**
     * Parses a template. When the text is an object whose only key is the tag name of the model,
     * the value under that key is the model. Null when the text does not parse.
     */
    public static <T> T parse(Class<T> cls, String json) {
        if (json == null || cls == null) {
            return null;
        }
        try {
            JsonElement tree = JsonParser.parseString(json);
            if (tree.isJsonObject()) {
                JsonObject obj = tree.getAsJsonObject();
                String tag;
                try {
                    Object model = cls.getDeclaredConstructor().newInstance();
                    tag = (model instanceof ModelX) ? ((ModelX) model).getTagName() : tagNameOf(cls);
                } catch (Exception e) {
                    tag = tagNameOf(cls);
                }
                if (obj.size() == 1 && obj.has(tag) && obj.get(tag).isJsonObject()) {
                    tree = obj.get(tag);
                }
            }
            return gson().fromJson(tree, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
