package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain Java stand-in for the memory of the native makeup engine, which is not part of this build
 * (see UIVenusJNI and CommonJNI): the structs and vectors the SWIG wrappers create live here, each
 * under the handle that the wrapper keeps as its native pointer. A struct keeps its fields by
 * name; a struct-typed field is a struct of its own, handed out by handle as the native engine
 * hands out a pointer into the owning struct.
 */
final class NativeHeap {

    /** A native struct: its fields by name; a struct-typed field holds a Struct. */
    static final class Struct {
        final long handle;
        final Map<String, Object> fields = new HashMap<>();

        Struct(long handle) {
            this.handle = handle;
        }
    }

    /** A native vector (std::vector); elements are boxed values, Strings or Structs. */
    static final class Vector {
        final long handle;
        final List<Object> elements = new ArrayList<>();

        Vector(long handle) {
            this.handle = handle;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private NativeHeap() {
    }

    /** Keeps any object under a new handle (an engine object such as an image buffer). */
    static long put(Object object) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    static Object get(long handle) {
        return handle == 0 ? null : objects.get(handle);
    }

    static long newStruct() {
        return newStructObject().handle;
    }

    private static Struct newStructObject() {
        Struct struct = new Struct(nextHandle.getAndIncrement());
        objects.put(struct.handle, struct);
        return struct;
    }

    static long newVector() {
        Vector vector = new Vector(nextHandle.getAndIncrement());
        objects.put(vector.handle, vector);
        return vector.handle;
    }

    /** Frees the object and every struct it holds. */
    static void delete(long handle) {
        Object object = objects.remove(handle);
        if (object instanceof Struct) {
            for (Object value : ((Struct) object).fields.values()) {
                free(value);
            }
        } else if (object instanceof Vector) {
            for (Object value : ((Vector) object).elements) {
                free(value);
            }
        }
    }

    private static void free(Object value) {
        if (value instanceof Struct) {
            delete(((Struct) value).handle);
        } else if (value instanceof Vector) {
            delete(((Vector) value).handle);
        }
    }

    /** A new struct or vector with a deep copy of the contents of handle (copy constructor). */
    static long copy(long handle) {
        Object source = get(handle);
        if (source instanceof Vector) {
            long copy = newVector();
            assign(copy, handle);
            return copy;
        }
        long copy = newStruct();
        assign(copy, handle);
        return copy;
    }

    /** Replaces the contents of target with a deep copy of those of source (assignment). */
    static void assign(long target, long source) {
        Object to = get(target);
        Object from = get(source);
        if (to == null || from == null || to == from) {
            return;
        }
        if (to instanceof Struct && from instanceof Struct) {
            Struct t = (Struct) to;
            for (Object value : t.fields.values()) {
                free(value);
            }
            t.fields.clear();
            for (Map.Entry<String, Object> entry : ((Struct) from).fields.entrySet()) {
                t.fields.put(entry.getKey(), copyValue(entry.getValue()));
            }
        } else if (to instanceof Vector && from instanceof Vector) {
            Vector t = (Vector) to;
            for (Object value : t.elements) {
                free(value);
            }
            t.elements.clear();
            for (Object value : ((Vector) from).elements) {
                t.elements.add(copyValue(value));
            }
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof Struct) {
            return get(copy(((Struct) value).handle));
        }
        if (value instanceof Vector) {
            return get(copy(((Vector) value).handle));
        }
        return value;
    }

    static Struct struct(long handle) {
        Object object = get(handle);
        return object instanceof Struct ? (Struct) object : null;
    }

    static Vector vector(long handle) {
        Object object = get(handle);
        return object instanceof Vector ? (Vector) object : null;
    }

    // ---- fields of a struct ----

    static Object field(long handle, String name) {
        Struct struct = struct(handle);
        return struct == null ? null : struct.fields.get(name);
    }

    static void setField(long handle, String name, Object value) {
        Struct struct = struct(handle);
        if (struct != null) {
            free(struct.fields.put(name, value));
        }
    }

    static int getInt(long handle, String name) {
        Object value = field(handle, name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static long getLong(long handle, String name) {
        Object value = field(handle, name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    static float getFloat(long handle, String name) {
        Object value = field(handle, name);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    static boolean getBoolean(long handle, String name) {
        Object value = field(handle, name);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * The struct-typed field name of the struct, made empty on first use; the handle points into
     * the owning struct, so writes through it change the owner.
     */
    static long member(long handle, String name) {
        Struct struct = struct(handle);
        if (struct == null) {
            return 0;
        }
        Object value = struct.fields.get(name);
        if (value instanceof Struct) {
            return ((Struct) value).handle;
        }
        if (value instanceof Vector) {
            return ((Vector) value).handle;
        }
        Struct member = newStructObject();
        struct.fields.put(name, member);
        return member.handle;
    }

    /** The vector-typed field name of the struct, made empty on first use. */
    static long vectorMember(long handle, String name) {
        Struct struct = struct(handle);
        if (struct == null) {
            return 0;
        }
        Object value = struct.fields.get(name);
        if (value instanceof Vector) {
            return ((Vector) value).handle;
        }
        long vector = newVector();
        struct.fields.put(name, get(vector));
        return vector;
    }

    /** Copies the struct at valueHandle into the field name (a null value leaves it as it is). */
    static void setMember(long handle, String name, long valueHandle) {
        if (valueHandle == 0) {
            return;
        }
        Object value = get(valueHandle);
        long member = value instanceof Vector ? vectorMember(handle, name) : member(handle, name);
        assign(member, valueHandle);
    }

    // ---- vectors ----

    static int size(long handle) {
        Vector vector = vector(handle);
        return vector == null ? 0 : vector.elements.size();
    }

    static void add(long handle, Object value) {
        Vector vector = vector(handle);
        if (vector != null) {
            vector.elements.add(value);
        }
    }

    /** Appends a copy of the struct at valueHandle. */
    static void addStruct(long handle, long valueHandle) {
        Vector vector = vector(handle);
        if (vector != null) {
            vector.elements.add(valueHandle == 0 ? newStructObject() : get(copy(valueHandle)));
        }
    }

    static Object element(long handle, int index) {
        Vector vector = vector(handle);
        if (vector == null || index < 0 || index >= vector.elements.size()) {
            throw new IndexOutOfBoundsException("vector index out of range");
        }
        return vector.elements.get(index);
    }

    static void clear(long handle) {
        Vector vector = vector(handle);
        if (vector != null) {
            for (Object value : vector.elements) {
                free(value);
            }
            vector.elements.clear();
        }
    }

    /** The handle of a struct or vector held in a vector or field. */
    static long handleOf(Object value) {
        if (value instanceof Struct) {
            return ((Struct) value).handle;
        }
        if (value instanceof Vector) {
            return ((Vector) value).handle;
        }
        return 0;
    }

    /** Whether the two structs hold equal fields (structs compared field by field). */
    static boolean sameContents(long first, long second) {
        return equalValues(get(first), get(second));
    }

    private static boolean equalValues(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a instanceof Struct && b instanceof Struct) {
            Map<String, Object> fa = ((Struct) a).fields;
            Map<String, Object> fb = ((Struct) b).fields;
            if (!fa.keySet().equals(fb.keySet())) {
                return false;
            }
            for (Map.Entry<String, Object> entry : fa.entrySet()) {
                if (!equalValues(entry.getValue(), fb.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Vector && b instanceof Vector) {
            List<Object> ea = ((Vector) a).elements;
            List<Object> eb = ((Vector) b).elements;
            if (ea.size() != eb.size()) {
                return false;
            }
            for (int i = 0; i < ea.size(); i++) {
                if (!equalValues(ea.get(i), eb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return a != null && a.equals(b);
    }
}
